// Stand-in for com.github.tamir7.contacts.Contact: a display name and its phone numbers.
package com.github.tamir7.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    public enum Field {
        /**
         * Only DisplayName exists in this stub, while the library's Field enum also names other
         * contact data such as phone numbers and emails.
         */
        DisplayName(Phone.DISPLAY_NAME);

        final String column;

        Field(String column) {
            this.column = column;
        }
    }

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    Contact(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
