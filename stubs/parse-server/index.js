// Local stand-in for the hosted Parse backend the app's submit form sends carriers to:
// parse-server on PostgreSQL, files on the local disk, cloud code in cloud/main.js. Test use only.
'use strict';

const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The file adapter and the log folder resolve against the working directory: keep them here.
process.chdir(__dirname);

const port = Number(process.env.PARSE_STUB_PORT || 1337);
const mountPath = '/parse';

const config = {
  appId: 'ussd-app-id',
  clientKey: 'ussd-client-key',
  masterKey: 'ussd-master-key',
  maintenanceKey: 'ussd-maintenance-key',
  databaseURI: process.env.PARSE_STUB_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  serverURL: `http://127.0.0.1:${port}${mountPath}`,
  publicServerURL: `http://127.0.0.1:${port}${mountPath}`,
  host: '127.0.0.1',
  port,
  mountPath,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // Uploaded files land in files/uploads next to this file (ignored by git).
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'uploads' }),
  logsFolder: path.join(__dirname, 'logs'),
  // The app saves a "Submits" object and a file with only the client key and no user:
  // the class must be creatable by clients and uploads must be open to the public.
  allowClientClassCreation: true,
  fileUpload: {
    enableForPublic: true,
    enableForAnonymousUser: true,
    enableForAuthenticatedUser: true,
  },
};

ParseServer.startApp(config)
  .then(() => {
    console.log(`parse-server stand-in listening on ${config.serverURL}`);
  })
  .catch((err) => {
    console.error('parse-server stand-in failed to start:', err);
    process.exit(1);
  });
