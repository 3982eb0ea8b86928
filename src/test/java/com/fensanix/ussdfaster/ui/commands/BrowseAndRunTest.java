/*
 * Robolectric tests that load the demo carrier before each test and then drive MainActivity and
 * FormActivity as a user would. Tapping a command in a ListView page either starts an ACTION_CALL
 * intent at once or opens FormActivity, and the form builds the dialled code from its inputs.
 * Extra carriers are parsed from inline JSON to cover digits, select and contact fields and
 * modifiers, while shortcuts build the FormActivity intent directly. The tap and openForm helpers
 * stand in for the user's tap and for the system's delivery of the started intent.
 */
package com.fensanix.ussdfaster.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fensanix.ussdfaster.Fixtures;
import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.ContactInfo;
import com.fensanix.ussdfaster.entities.Command;
import com.fensanix.ussdfaster.json.JsonParser;
import com.fensanix.ussdfaster.modifiers.CompleteModifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Browse the groups on the main screen, run commands (at once or through the form), the
 * recent-commands page, contact suggestions and home-screen shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndRunTest {

    /**
     * Set again before every test, so each test starts from a freshly imported demo carrier.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test relies on this data: the "Balance" group holds "Check balance" and "Top up",
        // and the "Services" group exists.
        Fixtures.importDemo(app);
    }

    @Test
    public void mainScreenHasAPagePerGroupListingItsCommands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();

        // One page for recent commands, which comes first, plus one page for each demo group, in
        // that order.
        assertEquals(3, pages.getCount());
        assertEquals("Recent", pages.getPageTitle(0).toString());
        assertEquals("Balance", pages.getPageTitle(1).toString());
        assertEquals("Services", pages.getPageTitle(2).toString());

        ListView balance = Fixtures.commandPage(main, "Balance");
        assertEquals(2, balance.getCount());
        assertEquals("Check balance", title(balance, 0));
        assertEquals("Top up", title(balance, 1));
        // Nothing has been dialled yet in this test, so the recent page starts empty.
        assertEquals(0, Fixtures.commandPage(main, "Recent").getCount());
    }

    @Test
    public void tapOnCommandWithoutFieldsDialsItAndRecentPageListsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recent = Fixtures.commandPage(main, "Recent");

        tap(Fixtures.commandPage(main, "Balance"), 0);
        // A command without fields starts the call straight away, so no form activity is started.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The '#' of "*111#" is percent-encoded in the tel URI, giving "tel:*111%23".
        assertEquals("tel:*111%23", call.getDataString());

        // Runs pending main-thread work so the recent page has been updated before its count is
        // read.
        idleMainLooper();
        assertEquals(1, recent.getCount());
        assertEquals("Check balance", title(recent, 0));

        // A recent command is dialled again at once and stays listed once.
        tap(recent, 0);
        assertEquals("tel:*111%23", shadowOf(main).getNextStartedActivity().getDataString());
        idleMainLooper();
        assertEquals(1, recent.getCount());
    }

    @Test
    public void formFillsDigitsAndSelectFieldsIntoTheDialledCode() throws Exception {
        // One group "Pay" whose template has the tags {sum} and {kind}: sum is a digits field
        // padded by a "0000" complete modifier, and kind is a select field with the options Water
        // = 7 and Gas = 8.
        new JsonParser(app).parseCarrier("{\"carrier\": {\"title\": \"Test\", \"group\": {\"title\": \"Pay\","
                + " \"command\": {\"title\": \"Pay bill\", \"description\": \"Pays a bill\","
                + " \"template\": \"*1*{sum}*{kind}#\", \"field\": ["
                + "{\"tag\": \"sum\", \"title\": \"Sum\", \"type\": \"digits\", \"description\": \"How much\","
                + " \"modifier\": {\"type\": \"complete\", \"template\": \"0000\"}},"
                + "{\"tag\": \"kind\", \"title\": \"Kind\", \"type\": \"select\", \"description\": \"Which bill\","
                + " \"customData\": {\"option\": [{\"text\": \"Water\", \"value\": \"7\"},"
                + " {\"text\": \"Gas\", \"value\": \"8\"}]}}]}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FormActivity form = openForm(main, "Pay", 0);

        assertEquals("Pay bill", ((TextView) form.findViewById(R.id.formCaption)).getText().toString());
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.fieldsContainer);
        // Each field adds three children in order: description, title with a colon, then its
        // input. Sum therefore takes children 0 to 2 and kind takes 3 to 5.
        assertEquals("How much", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("Sum:", ((TextView) fields.getChildAt(1)).getText().toString());
        assertEquals("Which bill", ((TextView) fields.getChildAt(3)).getText().toString());
        assertEquals("Kind:", ((TextView) fields.getChildAt(4)).getText().toString());

        ((EditText) fields.getChildAt(2)).setText("12");
        RadioGroup kind = (RadioGroup) fields.getChildAt(5);
        // The second radio button is Gas, so {kind} becomes "8".
        kind.getChildAt(1).performClick();
        form.findViewById(R.id.btnSend).performClick();

        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // "12" is padded by "0000" to "0012" and Gas gives 8, so "*1*{sum}*{kind}#" becomes
        // "*1*0012*8#", with '#' encoded as %23.
        assertEquals("tel:*1*0012*8%23", call.getDataString());
        assertTrue(form.isFinishing());
    }

    /** After an edit is saved, every modifier still applies, and a tag's brackets are matched as written. */
    @Test
    public void savedFieldKeepsAllItsModifiersAndItsTagIsFilledAsWritten() throws Exception {
        // The tag holds a space and parentheses, and the field carries two complete modifiers,
        // "000000" and then "1111".
        new JsonParser(app).parseCarrier("{\"carrier\": {\"title\": \"Test\", \"group\": {\"title\": \"Pay\","
                + " \"command\": {\"title\": \"Pay bill\", \"description\": \"Pays a bill\","
                + " \"template\": \"*1*{sum (uah)}#\", \"field\": {\"tag\": \"sum (uah)\", \"title\": \"Sum\","
                + " \"type\": \"digits\", \"description\": \"How much\", \"modifier\": ["
                + "{\"type\": \"complete\", \"template\": \"000000\"}, {\"type\": \"complete\", \"template\": \"1111\"}]}}}}}");
        // Opens the editor on the stored command and saves it unchanged, so the fields go through
        // the editor's save path before the form reads them.
        TemplateEditorTest.edit("Pay bill").onOptionsItemSelected(new RoboMenuItem(R.id.action_done));

        FormActivity form = openForm(Robolectric.buildActivity(MainActivity.class).setup().get(), "Pay", 0);
        ((EditText) ((LinearLayout) form.findViewById(R.id.fieldsContainer)).getChildAt(2)).setText("12");
        form.findViewById(R.id.btnSend).performClick();

        // Trace: "12" becomes "000012" under "000000", then "1111" keeps the last four characters,
        // giving "0012". The reverse order would give "001112". The literal tag "{sum (uah)}" is
        // replaced whole.
        assertEquals("tel:*1*0012%23", shadowOf(form).getNextStartedActivity().getDataString());
    }

    @Test
    public void completeModifierPadsShortAndTrimsLongInput() {
        CompleteModifier modifier = new CompleteModifier("0000");
        // A short input is padded on the left from the template, so "12" under "0000" gives
        // "0012".
        assertEquals("0012", modifier.modify("12"));
        // A long input keeps its last template-length characters, so "12345" gives "2345". An
        // input of equal length comes back unchanged.
        assertEquals("2345", modifier.modify("12345"));
        assertEquals("1234", modifier.modify("1234"));
    }

    @Test
    public void contactFieldSuggestsTheRecentNumberFirst() throws Exception {
        Fixtures.registerContacts();
        // Rows are inserted through the Phone content provider, and the names are chosen so that
        // alphabetical order puts Anna first.
        addContact("Anna", "0502222222");
        addContact("Zed", "0501111111");
        new JsonParser(app).parseCarrier("{\"carrier\": {\"title\": \"Test\", \"group\": {\"title\": \"Transfer\","
                + " \"command\": {\"title\": \"Send credit\", \"description\": \"Sends credit\","
                + " \"template\": \"*145*{number}#\", \"field\": {\"tag\": \"number\", \"title\": \"Number\","
                + " \"type\": \"contact\", \"description\": \"Whose number\"}}}}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        FormActivity form = openForm(main, "Transfer", 0);
        AutoCompleteTextView number = contactInput(form);
        // The number is typed in rather than picked from the suggestions, and it is still recorded
        // as used.
        number.setText("0501111111");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("tel:*145*0501111111%23", shadowOf(form).getNextStartedActivity().getDataString());

        // Anna sorts before Zed, but Zed's number was used last.
        ListAdapter suggestions = contactInput(openForm(main, "Transfer", 0)).getAdapter();
        assertEquals(2, suggestions.getCount());
        // Zed comes first although "Anna" sorts before "Zed", because Zed's number was the one
        // used last.
        assertEquals("0501111111", ((ContactInfo) suggestions.getItem(0)).Number);
        assertEquals("Zed", ((ContactInfo) suggestions.getItem(0)).DisplayName);
        assertEquals("0502222222", ((ContactInfo) suggestions.getItem(1)).Number);
    }

    @Test
    public void shortcutOpensTheFormOfItsCommand() {
        // Builds the intent directly with the command id, as a home-screen shortcut would, instead
        // of going through MainActivity.
        FormActivity form = shortcut(Fixtures.storedCommand(app, "Top up").getId());

        // "Top up" has a field, so the form stays open and waits for input.
        assertFalse(form.isFinishing());
        assertEquals("Top up", ((TextView) form.findViewById(R.id.formCaption)).getText().toString());
        form.findViewById(R.id.btnDismiss).performClick();
        assertTrue(form.isFinishing());
        // Dismissing closes the form without dialling anything.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void shortcutDialsACommandWithoutFieldsAndClosesOnAnUnknownId() {
        FormActivity dialled = shortcut(Fixtures.storedCommand(app, "Check balance").getId());
        assertEquals("tel:*111%23", shadowOf(dialled).getNextStartedActivity().getDataString());
        assertTrue(dialled.isFinishing());

        // 999 matches no demo command, so the form closes without starting anything.
        FormActivity unknown = shortcut(999);
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    private static String title(ListView list, int position) {
        // Each page's items are Command objects, so the title comes straight from the entity.
        return ((Command) list.getItemAtPosition(position)).getTitle();
    }

    private static void tap(ListView list, int position) {
        // Passes a row view taken from the adapter, together with the row's id, to the click
        // listener, as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /** Taps the command, and opens the form it starts as the system would: through a parcel. */
    private static FormActivity openForm(MainActivity main, String group, int position) {
        // The command page starts FormActivity instead of dialling, so the next started intent
        // must name that class.
        tap(Fixtures.commandPage(main, group), position);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), started.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back forces its extras through
        // marshalling. A command extra that does not survive this round trip fails here, not on a
        // device.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // Rewinds to the start of the parcel so the read starts where the write began.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the delivered intent's extras be unmarshalled with the app's own classes when
        // FormActivity reads them.
        delivered.setExtrasClassLoader(FormActivity.class.getClassLoader());
        return Robolectric.buildActivity(FormActivity.class, delivered).setup().get();
    }

    private static AutoCompleteTextView contactInput(FormActivity form) {
        // Child 2 is the input of the first field, which for a contact field is an
        // AutoCompleteTextView.
        return (AutoCompleteTextView) ((LinearLayout) form.findViewById(R.id.fieldsContainer)).getChildAt(2);
    }

    private void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    private FormActivity shortcut(long commandId) {
        // Command.putToExtrasId stores only the command's id in the intent, so the form has to
        // look the command up itself.
        Intent intent = Command.putToExtrasId(new Intent(app, FormActivity.class), commandId);
        return Robolectric.buildActivity(FormActivity.class, intent).setup().get();
    }
}
