/*
 * Reads every phone-number row from the device's contacts provider, sorted by display name with
 * locale-aware collation, and turns each row into a PhoneBook. Rows pass through an
 * insertion-ordered set before being copied into a list, and each list entry then gets its
 * position as its id.
 */
package kr.co.bralenor.hyundaiev.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kr.co.bralenor.hyundaiev.Model.PhoneBook;

public class ContactInfo {

    public static ArrayList<PhoneBook> getContactList(Context context) {
        Uri contacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone._ID};

        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        Cursor contactCursor = context.getContentResolver().query(contacts, projection, null, selectionArgs, sortOrder);

        // The set keeps the sort order and drops any item that PhoneBook's own equals finds equal
        // to one already added.
        LinkedHashSet<PhoneBook> hashlist = new LinkedHashSet<>();

        // Column indices follow the projection order: 0 number, 1 display name, 2 photo id, 3 row
        // _ID. An empty cursor skips the loop and yields an empty list.
        if (contactCursor.moveToFirst()) {
            do {
                PhoneBook item = new PhoneBook();
                long photo_id = contactCursor.getLong(2);
                long person_id = contactCursor.getLong(3);
                item.setPhoto_id(photo_id);
                item.setPerson_id(person_id);
                item.setUserPhoneNumber(contactCursor.getString(0));
                item.setUserName(contactCursor.getString(1));
                hashlist.add(item);

            } while (contactCursor.moveToNext());
        }
        contactCursor.close();

        ArrayList<PhoneBook> contactItem = new ArrayList<>(hashlist);

        // Ids are assigned after the set has filtered the rows, so they run from 0 to size-1
        // without gaps; three surviving rows get ids 0, 1 and 2.
        for (int i = 0; i < contactItem.size(); i++) {
            contactItem.get(i).setId(i);
        }

        return contactItem;
    }

}
