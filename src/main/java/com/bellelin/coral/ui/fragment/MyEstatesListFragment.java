/*
 * Lists the signed-in user's estates (addresses). Each load mirrors the server list into the
 * MyEstate provider table, and the list is shown through a CursorLoader filtered by user id and
 * current city. deliverResult also keeps the user's estate count and default estate in step with
 * the server, and registers the distinct community ids as push tags. Each row offers set-default
 * and delete actions that call the API and then refresh(), unless the launching intent's
 * forbidden_sign extra hides them. When the fragment is started with isForResult, tapping a row
 * returns that row's fields to the caller and finishes the activity.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.ErrorFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的小区列表页
 */
public class MyEstatesListFragment extends BaseListFragment<CoralMyEstateList>
        implements AdapterView.OnItemClickListener {

    private static final String TAG = MyEstatesListFragment.class.getSimpleName();

    /**
     * The server's flag for the default estate, compared against is_default both when rows are
     * stored and when they are drawn.
     */
    public static final String MY_ESTATES_LIST_STRING_Y = "Y";

    /**
     * Extra keys for the result Intent built in listViewItemClick.
     */
    public static final String INTENT_EXTRA_STRING_MY_ESTATE_ADDRESS = "myEstate";

    /**
     * Has the same value as KEY_MEMBER_ESTATE_ID, so the id returned to the caller uses the same
     * key the caller passes in.
     */
    public static final String INTENT_EXTRA_STRING_MEMBER_STATE_ID = "memberEstateId";

    public static final String INTENT_EXTRA_STRING_HOUSE_NUMBER = "houseNumber";

    public static final String INTENT_EXTRA_STRING_HOUSE_OWNER = "houseOwner";

    public static final String INTENT_EXTRA_STRING_MEMBER_COMMUNITY_ID = "member_community_id";

    public static final String KEY_IS_FOR_RESULT = "isForResult";

    // 选择进入
    private boolean mIsForResult;

    public static final String KEY_MEMBER_ESTATE_ID = "memberEstateId";

    // 被选中的estate_id
    private String sMemberEstateId;

    /**
     * Set to true when a delete succeeds, in for-result mode, for the estate passed in as
     * KEY_MEMBER_ESTATE_ID; this class never resets it.
     */
    public boolean mDelStatus = false;

    /**
     * Read once in onViewCreated from the forbidden_sign extra; when true, every row hides its
     * check, set-default and delete controls.
     */
    private boolean mForbiddenSign = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCursorAdapter(new MyListAdapter(getActivity()));

        // The item click listener is set only in for-result mode, and only then is the preselected
        // estate id read.
        mIsForResult = getActivity().getIntent().getBooleanExtra(KEY_IS_FOR_RESULT, false);

        // 允许选择进入
        if (mIsForResult) {
            sMemberEstateId = getActivity().getIntent().getStringExtra(KEY_MEMBER_ESTATE_ID);
            mListView.setOnItemClickListener(this);
        }

        // 禁止修改删除
        mForbiddenSign = getActivity().getIntent().getBooleanExtra("forbidden_sign", false);

        setEmptyMessage(R.string.no_estate_data);

        initLoader();
        refresh();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralMyEstateList> cb) {
        // The whole list arrives in one call; loadingItem and pagedCount are not sent.
        mCoralApiFactory.getLifeCircleApi().getEstateList(getCoralUser().user.userId, cb);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity ctx = getActivity();

        // Null when the fragment is detached; otherwise this user's rows for getCurrentCity(),
        // which deliverResult writes into the city column, with no sort order given.
        return (ctx != null ?
            new CursorLoader(ctx, CoralContract.MyEstate.buildUserIdUri(getCoralUser().user.userId, getCurrentCity()),
                CoralDatabaseQuery.MyEstateQuery.PROJECTION, null, null, null) : null);
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralMyEstateList result,
            Response response) {
        Activity ctx = getActivity();
        if (ctx != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // A refresh deletes through the base MyEstate URI with no selection before the new
            // list is inserted.
            if (fromRefresh) {
                ContentProviderOperation.Builder b = ContentProviderOperation
                    .newDelete(CoralContract.MyEstate.CONTENT_URI);
                ops.add(b.build());
            }

            // The stored estate count is the size of this response's list.
            getCoralUser().setUserEstateCount(result.getData().size());
            // 先吧每个地址对应的社区，计算一个并集，用来绑定极光推送
            Set<String> temp = new HashSet<String>();

            // 没有小区时清除默认小区
            if (result.data.isEmpty()) {
                // An empty list clears the default estate. A non-empty list sets it from any row
                // flagged Y, with the last such row winning, and leaves the previous default
                // unchanged if no row is flagged.
                getCoralUser().clearUserDefaultEstate();
            } else {
                for (CoralMyEstate data : result.data) {
                    ContentProviderOperation.Builder b = ContentProviderOperation
                        .newInsert(CoralContract.MyEstate.CONTENT_URI);
                    b.withValue("address", data.address);
                    b.withValue("member_estates_id", data.memberEstatesId);
                    b.withValue("user_id", data.userId);
                    b.withValue("member_community_id", data.memberCommunityId);
                    b.withValue("member_community_estates_id",
                        data.memberCommunityEstatesId);
                    b.withValue("member_community_name", data.memberCommunityName);
                    b.withValue("house_number", data.houseNumber);
                    b.withValue("house_owner", data.houseOwner);
                    b.withValue("is_default", data.isDefault);
                    b.withValue("row_add_time", data.rawAddTime);
                    b.withValue("row_update_time", data.rawUpdateTime);
                    b.withValue("estate_id", data.memberEstatesId);
                    b.withValue("province", data.province);

                    // city holds the app's current city so the loader's city filter finds these
                    // rows; the server's own city goes to estate_city.
                    b.withValue("city", getCurrentCity());
                    b.withValue("estate_city", data.city);
                    b.withValue("county", data.county);

                    // 添加一个默认我的小区
                    if (MY_ESTATES_LIST_STRING_Y.equals(data.isDefault)) {
                        getCoralUser().setUserDefaultEstate(data);
                    }

                    ops.add(b.build());
                    // The HashSet keeps each community id once, however many estates share it; an
                    // empty response leaves it empty.
                    temp.add(data.memberCommunityId);
                }
            }

            // A failed batch is only printed; the count, the default estate and the push tags set
            // in this method still apply.
            try {
                ctx.getContentResolver()
                    .applyBatch("com.bellelin.coral", ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            // 添加极光设备标签.
            AccountUtils.appendJPushByTag(ctx, mApp.getSecurePreferences(), temp,
                AccountUtils.JPushTagType.TYPE_MEMBER_COMMUNITY_ID);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the adapter's cursor to the tapped position so that listViewItemClick reads that
        // row.
        Cursor c = getCursorAdapter().getCursor();
        c.moveToPosition(position);
        listViewItemClick(c);
    }

    /**
     * Columns follow MyEstateQuery.PROJECTION: 2 address, 6 house number, 7 house owner, 11 member
     * estate id, 3 member community id. They go back with RESULT_OK and the activity finishes; a
     * null cursor does nothing.
     */
    public void listViewItemClick(Cursor data) {
        if (data != null) {
            Intent it = new Intent();
            it.putExtra(INTENT_EXTRA_STRING_MY_ESTATE_ADDRESS, data.getString(2));
            it.putExtra(INTENT_EXTRA_STRING_HOUSE_NUMBER, data.getString(6));
            it.putExtra(INTENT_EXTRA_STRING_HOUSE_OWNER, data.getString(7));
            it.putExtra(INTENT_EXTRA_STRING_MEMBER_STATE_ID, data.getString(11));
            it.putExtra(INTENT_EXTRA_STRING_MEMBER_COMMUNITY_ID, data.getString(3));

            getActivity().setResult(Activity.RESULT_OK, it);
            getActivity().finish();
        }
    }

    private class MyListAdapter extends CursorAdapter {

        public MyListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context)
                .inflate(R.layout.list_item_my_estates, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The ViewHolder is cached in the view's tag, so lookups happen once per inflated row.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            String myEstateInfo = "";
            // Shows the last two space-separated parts of the address plus the house number:
            // address "A B C D" with house 101 gives "C D 101". With two parts or fewer, only the
            // house number is shown.
            String[] arrayAddress = cursor.getString(2).split(" ");
            int length = arrayAddress.length;
            String houseNumberStr = cursor.getString(6);
            if (length > 2) {
                myEstateInfo = arrayAddress[length - 2]
                    + " "
                    + arrayAddress[length - 1]
                    + " "
                    + houseNumberStr;
            } else {
                myEstateInfo = houseNumberStr;
            }

            // Column 10 is shown as the estate name.
            String myEstateStr = cursor.getString(10);

            // 我的小区名
            holder.myEstateView.setText(myEstateStr);

            // 门牌号
            holder.houseNumberView.setText(myEstateInfo);

            // The id is read as an int here and turned back into a string for editEstate.
            int mMemberEstatesId = cursor.getInt(11);

            boolean flag = MY_ESTATES_LIST_STRING_Y.equals(cursor.getString(8));

            // 设为默认
            Drawable drawableUnChecked = getResources().getDrawable(R.drawable.address_item_choose_no);
            Drawable drawableChecked = getResources().getDrawable(R.drawable.address_item_choose_yes);
            // Both drawable states and the check visibility are set on every bind, so a recycled
            // row never keeps the previous row's default marker.
            holder.setDefaultView.setCompoundDrawablePadding(20);
            holder.setDefaultView.setCompoundDrawablesWithIntrinsicBounds(flag ? drawableChecked : drawableUnChecked, null,
                null, null);

            // 默认选中
            holder.checkView.setVisibility(flag ? View.VISIBLE : View.GONE);

            // mForbiddenSign is fixed once onViewCreated has run, so every row takes the same
            // branch and the GONE visibility never needs to be undone.
            if (!mForbiddenSign) {
                // One listener class serves both views and branches on the clicked view's id; the
                // address fields are passed as null and onClick does not read them.
                holder.setDefaultView.setOnClickListener(new ListViewItemViewClick(mMemberEstatesId,
                    null, null, null));

                holder.deleteView.setOnClickListener(new ListViewItemViewClick(mMemberEstatesId,
                    null, null, null));
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
                holder.setDefaultView.setVisibility(View.GONE);
            }
        }

        class ViewHolder {

            TextView myEstateView;
            TextView houseNumberView;
            ImageView checkView;
            TextView setDefaultView;
            TextView deleteView;

            public ViewHolder(View convertView) {
                myEstateView = (TextView) convertView.findViewById(R.id.my_estates_estate_tv);
                houseNumberView =
                    (TextView) convertView.findViewById(R.id.my_estates_house_number_tv);
                checkView = (ImageView) convertView.findViewById(R.id.my_estates_choose_iv);
                setDefaultView =
                    (TextView) convertView.findViewById(R.id.my_estates_set_to_default_tv);
                deleteView = (TextView) convertView.findViewById(R.id.my_estates_delete_tv);
            }
        }
    }

    /**
     * Click handler for a row's set-default and delete views, bound to that row's member estate
     * id.
     */
    public class ListViewItemViewClick implements View.OnClickListener {

        int memberEstatesId;
        String myEstate;
        String houseNumber;
        String houseOwner;

        ListViewItemViewClick(int memberEstatesId, String myEstate, String houseNumber,
                String houseOwner) {
            this.memberEstatesId = memberEstatesId;
            this.myEstate = myEstate;
            this.houseNumber = houseNumber;
            this.houseOwner = houseOwner;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            // 设为默认
                case R.id.my_estates_set_to_default_tv:
                    // Sends Y for this estate to the server and, on a successful reply, calls
                    // refresh() so the new default flag is read back into the list.
                    mCoralApiFactory.getLifeCircleApi().editEstate(getCoralUser().user.userId,
                        Integer.toString(memberEstatesId),
                        MY_ESTATES_LIST_STRING_Y, new Callback<CoralBase>() {
                            @Override
                            public void success(CoralBase coralBase, Response response) {
                                // isAdded() guards every callback, because the reply can arrive
                                // after the fragment is detached, when getActivity() returns null.
                                if (isAdded() && coralBase.isSuccess()) {
                                    refresh();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (isAdded()) {
                                    ErrorFilter.filter(getActivity(), error);
                                }
                            }
                        });
                    break;

                case R.id.my_estates_delete_tv:
                    mCoralApiFactory.getLifeCircleApi().deleteEstate(getCoralUser().user.userId,
                        memberEstatesId,
                        new Callback<CoralBase>() {
                            @Override
                            public void success(CoralBase coralBase, Response response) {
                                if (isAdded()) {
                                    if (coralBase.isSuccess()) {
                                        refresh();
                                        if (mIsForResult) {
                                            // Compares the deleted id, as a string, with the id
                                            // the caller passed in; a match records in mDelStatus
                                            // that the caller's chosen estate is gone.
                                            if (sMemberEstateId.equals(String.valueOf(ListViewItemViewClick.this.memberEstatesId))) {
                                                mDelStatus = true;
                                            }
                                        }
                                    }
                                    makeToast(R.string.delete_estate_success_tip);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (isAdded()) {
                                    ErrorFilter.filter(getActivity(), error);
                                }
                            }
                        });
                    break;
            }
        }
    }
}
