// Stand-in for the phone's contacts provider, a device part: it holds, in memory, the phone rows
// that a run or a test inserts and answers queries with them. The app's manifest never registers
// it; the start example and the tests do, under the contacts authority.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsStubProvider extends ContentProvider {

    private final List<Object[]> mRows = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        for (Object[] row : mRows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.add(new Object[]{values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
        return Uri.withAppendedPath(uri, String.valueOf(mRows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
