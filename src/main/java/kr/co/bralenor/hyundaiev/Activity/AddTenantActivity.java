/*
 * Lets the user pick a phone contact to add as a household member of the residence passed in
 * through the launching Intent. initActivity reads buildingCode, dong and ho, wires the
 * RecyclerView to ContactsRecyclerAdapter and reloads the list through loadContacts on every
 * change of the search text. Tapping a row's add view sends its cleaned name and number through
 * the listener to showAddFamilyConfirmDialog. That method forwards them, with the stored residence
 * fields, to AddTenantPopupActivity.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Query;

import java.util.List;

import kr.co.bralenor.hyundaiev.Adapter.BaseRecyclerAdapter;
import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Popup.AddTenantPopupActivity;
import kr.co.bralenor.hyundaiev.R;

/*
    세대원 추가. 연락처 화면.
 */
public class AddTenantActivity extends BaseActivity {

    /**
     * Receives the listener field, which is already set because field initializers run at
     * construction, before initActivity.
     */
    private ContactsRecyclerAdapter contactsRecyclerAdapter;
    /**
     * Residence identifiers copied from the launching Intent and passed unchanged to the popup;
     * each is null if its extra was absent.
     */
    private String buildingCode;
    private String dong;
    private String ho;

    @BindView(R.id.editTextSearch)
    EditText mEditTextSearch;

    @BindView(R.id.recyclerViewTenant)
    RecyclerView mRecyclerViewTenant;

    @OnClick(R.id.imageViewSetting)
    void onClickSetting(){
        startActivity(SettingActivity.class);
    }

    @OnClick(R.id.imageViewBack)
    void onClickBack() {
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_tenant;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        buildingCode = intent.getStringExtra("buildingCode");
        dong = intent.getStringExtra("dong");
        ho = intent.getStringExtra("ho");

        contactsRecyclerAdapter = new ContactsRecyclerAdapter(this, R.layout.add_tenant_item, listener);

        mRecyclerViewTenant.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerViewTenant.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewTenant.setAdapter(contactsRecyclerAdapter);

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the whole contact query on the UI thread with the current
                // search text.
                loadContacts();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Contacts must be initialized with a Context before loadContacts calls Contacts.getQuery.
        Contacts.initialize(this);
        loadContacts();
    }

    /**
     * Finds contacts that have a phone number and whose display name contains the search text,
     * then replaces the adapter contents with them.
     */
    private void loadContacts() {
        Query query = Contacts.getQuery();
        query.hasPhoneNumber();
        query.whereContains(Contact.Field.DisplayName, mEditTextSearch.getText().toString());
        List<Contact> contacts = query.find();
        // Clearing first keeps results of earlier searches from piling up in the list.
        contactsRecyclerAdapter.clearItems();
        contactsRecyclerAdapter.addItems(contacts);
    }

    private ContactsRecyclerAdapterListener listener = (name, phoneNumber) -> showAddFamilyConfirmDialog(name, phoneNumber);

    private void showAddFamilyConfirmDialog(String name, String phoneNumber) {
        Intent intent = new Intent(this, AddTenantPopupActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("buildingCode", buildingCode);
        intent.putExtra("dong", dong);
        intent.putExtra("ho", ho);
        startActivity(intent);
        // Zero for both animations opens the popup without a transition.
        overridePendingTransition(0,0);
    }

    /**
     * Binds each Contact to a row and reports add taps to the listener it was built with.
     */
    private static class ContactsRecyclerAdapter extends BaseRecyclerAdapter<Contact, ContactHolder> {

        private ContactsRecyclerAdapterListener listener;

        ContactsRecyclerAdapter(Context context, int resId, ContactsRecyclerAdapterListener listener) {
            super(context, resId);
            this.listener = listener;
        }

        @Override
        protected ContactHolder onCreateViewHolderBase(View itemView) {
            return new ContactHolder(itemView);
        }

        @Override
        protected void onBindViewHolderBase(ContactHolder holder, int position) {
            Contact contact = mItems.get(position);

            String name = contact.getDisplayName();
            // Only the first phone number is used, with every hyphen removed.
            String phoneNumber = contact.getPhoneNumbers().get(0).getNumber().replace("-", "");

            // For example "+82-10-1234-5678" becomes "+821012345678" and then "01012345678";
            // replace swaps every "+82" occurrence, not only the leading one.
            if (phoneNumber.startsWith("+82")) {
                phoneNumber = phoneNumber.replace("+82", "0");
            }

            holder.textViewName.setText(name);
            holder.textViewNumber.setText(phoneNumber);
            // The click lambda needs an effectively final copy because phoneNumber may be
            // reassigned above.
            String finalPhoneNumber = phoneNumber;
            holder.textViewAdd.setOnClickListener(v -> onClickItem(name, finalPhoneNumber));
        }

        private void onClickItem(String name, String phoneNumber) {
            // With a null listener, taps on the add view do nothing.
            if (listener != null) {
                this.listener.onClickItem(name, phoneNumber);
            }
        }
    }

    /**
     * Caches the row's name, number and add views so binding does not look them up again.
     */
    private static class ContactHolder extends RecyclerView.ViewHolder {

        private TextView textViewName, textViewNumber, textViewAdd;

        ContactHolder(View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.textViewName);
            textViewNumber = itemView.findViewById(R.id.textViewNumber);
            textViewAdd = itemView.findViewById(R.id.textViewAdd);
        }
    }

    /**
     * Callback from the adapter to the activity carrying the name and number shown in the tapped
     * row.
     */
    private interface ContactsRecyclerAdapterListener {
        void onClickItem(String name, String phoneNumber);
    }
}
