// Stand-in for the phone's contacts provider (Robolectric has none): ContactsContract's phones
// (contact id, display name, number) in an in-memory SQLite table. It answers the selection,
// arguments and sort order that it is sent, as the phone's provider would. Register it under
// ContactsContract.AUTHORITY and add contacts with insert(Phone.CONTENT_URI, {display_name, data1}).
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.CONTACT_ID + " INTEGER, "
                + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, " + Phone.HAS_PHONE_NUMBER + " INTEGER, "
                + Phone.PHOTO_ID + " INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String number = values.getAsString(Phone.NUMBER);
        row.put(Phone.HAS_PHONE_NUMBER, number == null || number.isEmpty() ? 0 : 1);
        long id = database.insert("phones", null, row);
        if (!values.containsKey(Phone.CONTACT_ID)) {
            row.put(Phone.CONTACT_ID, id);
            database.update("phones", row, Phone._ID + " = " + id, null);
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
