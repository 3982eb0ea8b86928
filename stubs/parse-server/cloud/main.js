// Cloud code of the local stand-in for the hosted Parse backend: sendEmailNotification stands in
// for the mail service, which told the maintainers about new carrier submissions. It sends no mail:
// it logs every Submits object still marked isNew and returns how many there are.
'use strict';

Parse.Cloud.define('sendEmailNotification', async () => {
  const query = new Parse.Query('Submits');
  query.equalTo('isNew', true);
  query.ascending('createdAt');
  query.limit(1000);
  const submits = await query.find({ useMasterKey: true });
  console.log(`sendEmailNotification: ${submits.length} new submission(s)`);
  for (const submit of submits) {
    const file = submit.get('File');
    console.log(
      'sendEmailNotification: ' +
        JSON.stringify({
          objectId: submit.id,
          createdAt: submit.createdAt,
          Country: submit.get('Country'),
          CountryCode: submit.get('CountryCode'),
          Carrier: submit.get('Carrier'),
          CarrierCode: submit.get('CarrierCode'),
          Submitter: submit.get('Submitter'),
          Email: submit.get('Email'),
          Note: submit.get('Note'),
          File: file ? { name: file.name(), url: file.url() } : null,
        })
    );
  }
  return { count: submits.length };
});
