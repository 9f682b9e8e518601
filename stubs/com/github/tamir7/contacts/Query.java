// Stand-in for com.github.tamir7.contacts.Query: a ContentResolver query of ContactsContract's phones.
package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private final Context context;
    private final List<String> selection = new ArrayList<>();
    private final List<String> selectionArgs = new ArrayList<>();

    Query(Context context) {
        this.context = context;
    }

    public Query hasPhoneNumber() {
        selection.add(Phone.HAS_PHONE_NUMBER + " = 1");
        return this;
    }

    public Query whereContains(Contact.Field field, Object value) {
        selection.add(field.column + " LIKE ?");
        selectionArgs.add("%" + value + "%");
        return this;
    }

    /**
     * This stub loads only each contact's display name and phone numbers, while the library's find
     * fills every field asked for with include, which is all fields by default.
     */
    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection,
                String.join(" AND ", selection), selectionArgs.toArray(new String[0]), Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = contacts.get(cursor.getLong(0));
                if (contact == null) {
                    contact = new Contact(cursor.getString(1));
                    contacts.put(cursor.getLong(0), contact);
                }
                contact.getPhoneNumbers().add(new PhoneNumber(cursor.getString(2)));
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
