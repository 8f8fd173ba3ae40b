/*
 * Lists the signed-in user's delivery addresses from a content provider and keeps that cache in
 * sync with the server. loadInBackground fetches the full list. deliverResult writes it into the
 * provider under the user's URI. A CursorLoader on that same URI feeds MyListAdapter, so the list
 * redraws from the cache rather than from the response. The IS_FOR_RESULT intent extra picks the
 * mode: in manager mode a tap makes an address the default, and in selection mode a tap hands the
 * address back to the caller. In both modes the edit icon opens the editor, and a long press
 * deletes after a confirmation dialog. mContentUri is set in createLoader and read in
 * deliverResult, so the loader must exist before results are written.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddress;
import com.bellelin.coral.model.CoralAddressList;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.AddAddressActivity;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收货地址
 */

public class AddressFragment extends BaseListFragment<CoralAddressList> {
    private static final String INTENT_EXTRA_STRING_DELIVER_ID = "deliverId";
    /**
     * The is_default value that marks the default address; it is also sent to the server to set a
     * new default.
     */
    private static final String ADDRESS_STRING_Y = "Y";
    public static final String IS_FOR_RESULT = "isForResult";
    public static final String SHOW_ADDRESS_ID = "showAddressId";
    /**
     * Set true when, in selection mode, the address the caller was showing (mShowAddressId) has
     * been deleted.
     */
    public boolean mStatus;

    public boolean isForResult;
    private String mShowAddressId;
    private static final String TAG = LogUtils.makeLogTag("AddressFragment");
    /**
     * Request code for the edit screen started from the edit icon.
     */
    private static final int REQUEST_EDIT = 1;
    /**
     * Always the inverse of isForResult once onViewCreated has run.
     */
    public boolean isManager;
    private Uri mContentUri;

    /**
     * Takes no arguments; the mode is read from the host activity's intent instead.
     */
    public static AddressFragment get() {
        return new AddressFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCursorAdapter(new MyListAdapter(getActivity()));
        // Defaults to false, so a plain launch without the extra opens manager mode.
        isForResult = getActivity().getIntent().getBooleanExtra(IS_FOR_RESULT, false);
        if (isForResult) {
            // Only selection mode needs this id; it is compared against deleted ids later.
            mShowAddressId = getActivity().getIntent().getStringExtra(SHOW_ADDRESS_ID);
            isManager = false;
        } else {
            isManager = true;
        }
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        setEmptyMessage(R.string.no_deliver_address_info);
        initLoader();
        refresh();
    }

    /**
     * Counts rows in whatever adapter the list currently holds.
     */
    public int getListItemSize() {
        return mListView.getAdapter().getCount();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralAddressList> callback) {
        mCoralApiFactory.getUserApi().searchAddressList(getCoralUser().user.userId,
                callback);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity activity = getActivity();
        CursorLoader loader = null;
        if (activity != null) {
            mContentUri = CoralContract.Address.buildAddressUserUri(getCoralUser().user.userId);
            loader = new CursorLoader(activity,
                    mContentUri, CoralDatabaseQuery.AddressQuery.PROJECTION,
                    null, null, null);
        }
        return loader;
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralAddressList result, Response response) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so nothing is written.
        if (activity != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            if (fromRefresh) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);
                batch.add(builder.build());
            }
            for (CoralAddress item : result.data) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mContentUri);
                builder.withValue("detail", item.address);
                builder.withValue("consignee", item.consignee);
                builder.withValue("is_default", item.isDefault);
                // Both id columns get the same server id.
                builder.withValue("member_deliver_address_id", item.memberDeliverAddressId);
                builder.withValue("address_id", item.memberDeliverAddressId);
                builder.withValue("phone", item.phone);
                builder.withValue("user_id", item.userId);
                builder.withValue("row_update_time", item.rowUpdateTime);
                builder.withValue("region_provinceId", item.provinceId);
                builder.withValue("region_province", item.province);
                builder.withValue("region_cityId", item.cityId);
                builder.withValue("region_city", item.city);
                builder.withValue("region_countyId", item.countyId);
                builder.withValue("region_county", item.county);
                batch.add(builder.build());
            }
            // If the batch fails, the stack trace is printed and the cached list is left as the
            // provider has it.
            try {
                activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyListAdapter extends CursorAdapter {
        /**
         * Starts with no cursor; the loader supplies one later.
         */
        public MyListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_address, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view tag, so the child views are looked up only once per
            // recycled row.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Columns are read by position, so these indexes must match the order of
            // AddressQuery.PROJECTION. From how they are passed on: 2 is detail, 3 consignee, 4
            // default flag, 5 id, 6 phone, and 10 to 15 are province id and name, city id and
            // name, and county id and name.
            holder.address.setText(cursor.getString(2));
            holder.consignee.setText(cursor.getString(3));
            String phoneStr = cursor.getString(6);
            holder.phone.setText(phoneStr);
            // 直辖市不显示城市
            if (StringUtils.isMunicipality(cursor.getString(10))) {
                holder.region.setText(cursor.getString(11) + cursor.getString(15));
            } else {
                holder.region.setText(cursor.getString(11) + cursor.getString(13) + cursor.getString(15));
            }
            int mMemberDeliverAddressId = cursor.getInt(5);
            // Only the exact string "Y" counts as the default.
            boolean isDefault = cursor.getString(4).equals(ADDRESS_STRING_Y);
            // Row values are copied into each listener now, because the cursor moves to other rows
            // after bindView returns.
            holder.address_des_relative_layout.setOnClickListener(new ListViewItemViewClick(mMemberDeliverAddressId, cursor.getString(3),
                    phoneStr, cursor.getString(2), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                    cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(4)));
            // A long press needs only the id, so the other fields are null.
            holder.address_des_relative_layout.setOnLongClickListener(new ListViewItemViewClick(mMemberDeliverAddressId, null,
                    null, null, null, null, null, null, null, null, ADDRESS_STRING_Y));
            // The default row is highlighted by selecting its four border views and showing the
            // default label. Non-default rows use INVISIBLE so the layout keeps its space.
            if (isDefault) {
                holder.defaultFlagTextView.setVisibility(View.VISIBLE);
                holder.viewL.setSelected(true);
                holder.viewR.setSelected(true);
                holder.viewT.setSelected(true);
                holder.viewB.setSelected(true);
            } else {
                holder.defaultFlagTextView.setVisibility(View.INVISIBLE);
                holder.viewL.setSelected(false);
                holder.viewR.setSelected(false);
                holder.viewT.setSelected(false);
                holder.viewB.setSelected(false);
            }
            // Same values as the row listener; onClick tells the two apart by view id.
            holder.editor_iv.setOnClickListener(new ListViewItemViewClick(mMemberDeliverAddressId, cursor.getString(3),
                    cursor.getString(6), cursor.getString(2), cursor.getString(10), cursor.getString(11),
                    cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(4)));
        }

        class ViewHolder {
            ImageView editor_iv;
            TextView defaultFlagTextView;
            TextView address;
            TextView phone;
            TextView consignee;
            RelativeLayout address_des_relative_layout;
            TextView region;
            View viewL;
            View viewR;
            View viewT;
            View viewB;

            public ViewHolder(View convertView) {
                editor_iv = (ImageView) convertView.findViewById(R.id.address_consignee_editor_iv);
                defaultFlagTextView = (TextView) convertView.findViewById(R.id.address_consignee_default_tv);
                address = (TextView) convertView.findViewById(R.id.address_delivery_address_des_tv);
                phone = (TextView) convertView.findViewById(R.id.address_phone_des_tv);
                consignee = (TextView) convertView.findViewById(R.id.address_consignee_des_tv);
                address_des_relative_layout = (RelativeLayout) convertView.findViewById(R.id.address_des_relative_layout);
                region = (TextView) convertView.findViewById(R.id.address_delivery_address_des_tv_region);
                viewL = convertView.findViewById(R.id.address_view_left);
                viewR = convertView.findViewById(R.id.address_view_right);
                viewT = convertView.findViewById(R.id.address_view_top);
                viewB = convertView.findViewById(R.id.address_view_bottom);

            }
        }
    }

    /**
     * One listener class serves the row tap, the edit icon and the long press, and it dispatches
     * on the tapped view's id.
     */
    public class ListViewItemViewClick implements View.OnClickListener, View.OnLongClickListener {
        int memberDeliverAddressId;
        String address;
        String phone;
        String consignee;
        String isDefault;
        String provinceId;
        String province;
        String cityId;
        String city;
        String countyId;
        String county;

        ListViewItemViewClick(int memberDeliverAddressId, String consignee,
                              String phone, String address, String provinceId, String province, String cityId,
                              String city, String countyId, String county,
                              String isDefault) {
            this.memberDeliverAddressId = memberDeliverAddressId;
            this.consignee = consignee;
            this.phone = phone;
            this.address = address;
            this.provinceId = provinceId;
            this.province = province;
            this.cityId = cityId;
            this.city = city;
            this.countyId = countyId;
            this.county = county;
            this.isDefault = isDefault;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_des_relative_layout:
                    // Only the id and the "Y" flag are sent; every other field is null. On
                    // success, refresh reloads the list so the new default shows. isAdded drops
                    // replies that arrive after the fragment has left its activity.
                    if (isManager) {
                        // 管理模式下点击设为默认地址
                        mCoralApiFactory.getUserApi().editAddress(getCoralUser().user.userId,
                                memberDeliverAddressId, null, null, null, null,
                                null, null, null, null, null, ADDRESS_STRING_Y, new Callback<CoralBase>() {
                                    @Override
                                    public void success(CoralBase coralBase, Response response) {
                                        if (isAdded()) {
                                            if (coralBase.isSuccess()) {
                                                refresh();
                                            } else {
                                                makeToast(coralBase.statusMsg);
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        if (isAdded()) {
                                            ErrorFilter.filter(getActivity(), error);
                                        }
                                    }
                                });
                    } else {
                        // 选择模式下返回所选地址
                        Intent choose = new Intent(getActivity(), AddAddressActivity.class);
                        choose.putExtra("consignee", consignee);
                        choose.putExtra("phone", phone);
                        choose.putExtra("address", address);
                        choose.putExtra("provinceId", provinceId);
                        choose.putExtra("province", province);
                        choose.putExtra("cityId", cityId);
                        choose.putExtra("city", city);
                        choose.putExtra("countyId", countyId);
                        choose.putExtra("county", county);
                        choose.putExtra(INTENT_EXTRA_STRING_DELIVER_ID, memberDeliverAddressId);
                        getActivity().setResult(Activity.RESULT_OK, choose);
                        getActivity().finish();
                    }
                    break;
                case R.id.address_consignee_editor_iv:
                    Intent edit = new Intent(getActivity(), AddAddressActivity.class);
                    // The "purpose" extra marks the screen as editing. The id goes under the same
                    // "deliverId" key that selection mode uses.
                    edit.putExtra("purpose", "edit");
                    edit.putExtra("consignee", consignee);
                    edit.putExtra("phone", phone);
                    edit.putExtra("address", address);
                    edit.putExtra(INTENT_EXTRA_STRING_DELIVER_ID, memberDeliverAddressId);
                    edit.putExtra("provinceId", provinceId);
                    edit.putExtra("province", province);
                    edit.putExtra("cityId", cityId);
                    edit.putExtra("city", city);
                    edit.putExtra("countyId", countyId);
                    edit.putExtra("county", county);

                    startActivityForResult(edit, REQUEST_EDIT);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.address_des_relative_layout:
                    // Deletion waits for the user to confirm in the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.address_consignee_delete_warning)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mCoralApiFactory.getUserApi().deleteAddress(getCoralUser().user.userId,
                                            memberDeliverAddressId + "", new Callback<CoralBase>() {
                                                @Override
                                                public void success(CoralBase coralBase, Response response) {
                                                    if (isAdded()) {
                                                        if (coralBase.isSuccess()) {
                                                            makeToast(R.string.toast_address_delete_success);
                                                            // For example, deleting id 12 while mShowAddressId
                                                            // is "12" sets mStatus, because String.valueOf(12)
                                                            // equals "12".
                                                            if (isForResult && String.valueOf(memberDeliverAddressId).equals(mShowAddressId)) {
                                                                mStatus = true;
                                                            }
                                                            refresh();
                                                        } else {
                                                            makeToast(coralBase.statusMsg);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    if (isAdded()) {
                                                        ErrorFilter.filter(getActivity(), error);
                                                    }
                                                }
                                            });
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        // The negative button does nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                    // 消费长按，避免松手后再触发点击
                    return true;
            }
            // Long presses on other views are not consumed.
            return false;
        }
    }

    @Override
    public void setEmptyMessage(int messageRes) {
        super.setEmptyMessage(R.string.no_deliver_address_info);
    }
}
