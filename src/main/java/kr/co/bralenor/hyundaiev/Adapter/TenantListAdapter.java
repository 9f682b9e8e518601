/*
 * Shows contacts from a PhoneBook list as rows with a name, a number and an add button, and opens
 * AddTenantPopupActivity for the tapped contact. The building code, dong and ho given at
 * construction are the same for every row and are forwarded with the chosen contact's name and
 * phone number as intent extras.
 */
package kr.co.bralenor.hyundaiev.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.bralenor.hyundaiev.Model.PhoneBook;
import kr.co.bralenor.hyundaiev.Popup.AddTenantPopupActivity;
import kr.co.bralenor.hyundaiev.R;

public class TenantListAdapter extends RecyclerView.Adapter<TenantListAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<PhoneBook> mContactList;
    private String mBuildingCode = "";
    private String mDong = "";
    private String mHo = "";

    public TenantListAdapter(Activity activity, ArrayList<PhoneBook> contactList, String buildingCode, String dong, String ho) {
        mActivity = activity;
        // A null list becomes an empty one so getItemCount and onBindViewHolder never dereference
        // null; a non-null list is kept by reference, so the caller must call notify methods after
        // changing it.
        mContactList = contactList != null ? contactList : new ArrayList<>();
        mBuildingCode = buildingCode;
        mDong = dong;
        mHo = ho;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_tenant_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position comes from RecyclerView and is within 0..getItemCount()-1, which is
        // mContactList.size().
        PhoneBook phoneBook = mContactList.get(position);

        final String name = phoneBook.getUserName();
        final String phoneNumber = phoneBook.getUserPhoneNumber();

        holder.textViewName.setText(name);
        holder.textViewNumber.setText(phoneNumber);

        // A fresh listener is set on every bind, replacing the one from the row's previous
        // contact, so a recycled holder always opens the popup for the contact now shown.
        holder.textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, AddTenantPopupActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("buildingCode", mBuildingCode);
                intent.putExtra("dong", mDong);
                intent.putExtra("ho", mHo);

                mActivity.startActivity(intent);
                // Passing 0 for both animations makes the popup appear without a transition.
                mActivity.overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewName;
        private TextView textViewNumber;
        private TextView textViewAdd;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.textViewName);
            textViewNumber = itemView.findViewById(R.id.textViewNumber);
            textViewAdd = itemView.findViewById(R.id.textViewAdd);
        }
    }

}
