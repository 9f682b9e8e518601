// Stand-in for com.github.tamir7.contacts (no registry serves it): Contacts, Query, Contact and
// PhoneNumber, with only what AddTenantActivity calls. Query runs a real ContentResolver query of
// ContactsContract's phones.
package com.github.tamir7.contacts;

import android.content.Context;

public final class Contacts {

    private static Context context;

    private Contacts() {
    }

    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        return new Query(context);
    }
}
