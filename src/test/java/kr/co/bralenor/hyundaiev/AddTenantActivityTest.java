/*
 * Checks the add-tenant flow from the main screen against the fake server and a contacts provider.
 * The test logs in, launches the main screen and waits until the resident's dong and ho have
 * loaded. It then inserts phone contacts and opens the contact list from the main screen, where it
 * checks the intent extras, the rows shown, the search filter and the popup the add button starts.
 * Each step reads the intent recorded by the previous one, so the steps must run in this order.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import kr.co.bralenor.hyundaiev.Activity.AddTenantActivity;
import kr.co.bralenor.hyundaiev.Popup.AddTenantPopupActivity;
import phone.ContactsProvider;

public class AddTenantActivityTest extends TestHost {

    /**
     * Writes one row straight into the registered contacts provider; a null number is stored as a
     * contact with no number, which the list is expected to leave out.
     */
    private static void addContact(Activity activity, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        activity.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /**
     * Lays the list out at a fixed 1080x1920 size so the RecyclerView creates its child views
     * without a real screen, then reads each child as "name number". Only rows that fit in that
     * height are counted.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textViewNumber)).getText());
        }
        return rows;
    }

    @Test
    public void contactListFromTheMainScreenSearchesAndOpensThePopup() throws Exception {
        login("01012345678");
        Activity main = launch().get();
        // Registers the provider under the contacts authority, so the inserts below and the
        // activity's contact query reach it; it must run before addContact.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addContact(main, "김영희", "+8210-1111-2222");
        addContact(main, "박민수", "010-3333-4444");
        addContact(main, "이메일만", null);
        TextView dongHo = main.findViewById(R.id.textViewDongHo);
        // The dong and ho come from the server after login, and the tenant button passes them on,
        // so clicking before this text is filled would send empty extras.
        assertTrue(waitFor(() -> !dongHo.getText().toString().isEmpty()));

        main.findViewById(R.id.textViewTenantAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTenantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1A2B", intent.getStringExtra("buildingCode"));
        assertEquals("101", intent.getStringExtra("dong"));
        assertEquals("1203", intent.getStringExtra("ho"));
        Activity contacts = Robolectric.buildActivity(AddTenantActivity.class, intent).setup().get();
        RecyclerView list = contacts.findViewById(R.id.recyclerViewTenant);
        // Numbers are normalised: "+8210-1111-2222" is shown as "01011112222" (the +82 becomes 0
        // and the dashes go), and the contact with no number is left out.
        assertEquals(List.of("김영희 01011112222", "박민수 01033334444"), rows(list));

        ((EditText) contacts.findViewById(R.id.editTextSearch)).setText("민수");
        // The filter is asserted with no looper idle, so typing must re-filter the adapter at
        // once; rows() lays out again to pick up the change.
        assertEquals(List.of("박민수 01033334444"), rows(list));

        list.getChildAt(0).findViewById(R.id.textViewAdd).performClick();
        Intent popup = shadowOf(contacts).getNextStartedActivity();
        assertEquals(AddTenantPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("박민수", popup.getStringExtra("name"));
        assertEquals("01033334444", popup.getStringExtra("phoneNumber"));
        assertEquals("1203", popup.getStringExtra("ho"));

        contacts.findViewById(R.id.imageViewBack).performClick();
        // Runs the posted work the back click queued, so that finishing has taken effect before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contacts.isFinishing());
    }
}
