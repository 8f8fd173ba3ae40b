/*
 * Shows one household service order's message board: a header with the order's problem, address,
 * time, user name, avatar and problem photos, above a chat list of the order's messages. The order
 * is fetched from the order API in loadInBackground. deliverResult then writes a summary row into
 * NewMessageBoard with an async insert, and the message entries into FamilyServiceOrderMessage in
 * one batch. A CursorLoader on FamilyServiceOrderMessage feeds ListAdapter. A ContentObserver on
 * the order/user URI starts an async query whose result fills the header. The host must be
 * HouseHoldServiceMessageActivity, since its chat board is read and its bottom view is opened or
 * closed according to the order status.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralOrderServiceMessageList;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.HouseHoldServiceMessageActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;

public class HouseHoldServiceMessageFragment extends BaseListFragment<CoralOrderServiceMessageList> {

    private static final String TAG = LogUtils.makeLogTag("HouseHoldServiceMessageFragment");

    /**
     * Values of the user_type column that bindView compares to choose the layout; a row with any
     * other value keeps whatever visibility its recycled view already had.
     */
    public static final String USER_TYPE_SEATS = "SEATS";
    public static final String USER_TYPE_MEMBER = "MEMBER";
    /**
     * Tokens passed to OrderMessageHandler; onQueryComplete handles every completed query without
     * checking the token.
     */
    private static final  int QUERY_MESSAGE_TOKEN = 0;
    private static final  int INSERT_MESSAGE_TOKEN = 1;

    /**
     * Bundle keys written by get() and read back in onViewCreated.
     */
    private static final  String KEY_USER_ID = "user_id";
    private static final  String KEY_PRODUCT_NAME = "product_name";
    private static final  String KEY_ORDER_ID = "order_id";
    private static final  String KEY_NEW_MESSAGE = "new_message";

    /**
     * Header views, created in createHeader and filled only by
     * OrderMessageHandler.onQueryComplete.
     */
    private GridView mProblemView;
    private ImageView mHeader;
    private TextView mAddress;
    private TextView mProblem;
    private TextView mAddTime;
    private TextView mUserName;

    private OrderMessageHandler mOrderMessageHandler;
    private Uri mOrderMessageUri;

    private String mUserId;
    private String mProductName;
    private String mOrderId;
    private String mNewMessage;

    /**
     * Creates the fragment with its order id, user id, product name and fallback chat board in the
     * arguments; onViewCreated reads them from there, so the fragment must be built through this
     * method.
     */
    public static HouseHoldServiceMessageFragment get(String orderId, String userId, String productName, String message){
        final HouseHoldServiceMessageFragment fragment = new HouseHoldServiceMessageFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putString(KEY_PRODUCT_NAME, productName);
        bundle.putString(KEY_NEW_MESSAGE, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null for a fragment that was not built by get(), so these reads need
        // get() to have run first.
        mUserId = getArguments().getString(KEY_USER_ID);
        mProductName = getArguments().getString(KEY_PRODUCT_NAME);
        mOrderId = getArguments().getString(KEY_ORDER_ID);
        mNewMessage = getArguments().getString(KEY_NEW_MESSAGE);
        // The header is added before setCursorAdapter and initLoader in this method, so it is in
        // place before any rows are loaded.
        mListView.addHeaderView(createHeader());
        mListView.setDividerHeight(0);
        final ContentResolver contentResolver = getActivity().getContentResolver();
        mOrderMessageHandler = new OrderMessageHandler(contentResolver);
        // The handler and URI are assigned before the observer is registered, because
        // ChangeObserver.onChange uses both.
        mOrderMessageUri = CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(mUserId, mOrderId);
        contentResolver.registerContentObserver(mOrderMessageUri, false, mChangeObserver);
        setCursorAdapter(new ListAdapter(getActivity()));
        setPagedCount(100000);
        initLoader();
        refresh();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralOrderServiceMessageList> callback) {
        // The paging arguments are ignored; every call fetches the order's full message list by
        // mOrderId.
        mCoralApiFactory.getOrderApi().getServiceOrderMessage(mOrderId, callback);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Returns null when the fragment is detached; otherwise it loads this order's messages
        // ordered by row_add_time.
        final Activity activity = getActivity();
        return activity != null ? new CursorLoader(activity,
                CoralContract.FamilyServiceOrderMessage.buildFamilyServiceOrderMessageIdUri(mOrderId),
                CoralDatabaseQuery.FamilyServiceOrderMessageQuery.PROJECTION, null, null,
                "row_add_time") : null;
    }

    @Override
    public void deliverResult(boolean deleteCache, CoralOrderServiceMessageList data, Response response) {
        final Activity activity = getActivity();
        if(activity != null){
            // The optional delete and all inserts go into this one list, so the cached messages
            // are removed ahead of the inserts within the same batch.
            final ArrayList<ContentProviderOperation> operationDels = new ArrayList<>();
            if(deleteCache){
                ContentProviderOperation.Builder builders = null;
                builders = ContentProviderOperation.newDelete(CoralContract.FamilyServiceOrderMessage.buildFamilyServiceOrderMessageIdUri(mOrderId));
                operationDels.add(builders.build());
            }
            final CoralOrderServiceMessageList.CoralOrderServiceMessage order = data.data;
            final HouseHoldServiceMessageActivity currentActivity = (HouseHoldServiceMessageActivity)activity;
            // The board stored with the summary is the activity's current chat when it is
            // non-empty, otherwise the board passed to get(); for example, a null mCurrentChat
            // stores mNewMessage.
            final String currentBoard = currentActivity.mCurrentChat;
            final String messageBoard = !TextUtils.isEmpty(currentBoard)? currentBoard : mNewMessage;

            final ContentValues values = new ContentValues();
            final Gson gson = new Gson();
            // The image list is stored as a JSON string and is parsed back with a TypeToken in
            // onQueryComplete.
            final String orderImageJsons = gson.toJson(order.orderServiceImagelist);
            values.put("order_image", orderImageJsons);
            values.put("order_id", mOrderId);
            values.put("user_id", mUserId);
            values.put("user_problem", order.userProblem);
            values.put("payment_premises", order.deliveryAddress);
            values.put("row_add_time", order.rawAddTime);
            // Stored as serviceName, a slash and buyerUserName in one column.
            values.put("service_type", order.serviceName + "/" + order.buyerUserName);
            values.put("product_name", mProductName);
            // has_new is stored as the text "false".
            values.put("has_new", String.valueOf(false));
            values.put("message_board", messageBoard);
            // Runs asynchronously on the handler; the header is refreshed only when ChangeObserver
            // sees mOrderMessageUri change and re-queries.
            mOrderMessageHandler.startInsert(INSERT_MESSAGE_TOKEN, null, CoralContract.NewMessageBoard.CONTENT_URI, values);

            final HouseHoldServiceMessageActivity currentViewActivity = (HouseHoldServiceMessageActivity)activity;
            // Status "S" or "F" hides the activity's bottom view; any other status shows it.
            if(order.status.equals("S") || order.status.equals("F")){
                currentViewActivity.closeBottomView();
            }else{
                currentViewActivity.openBottomView();
            }

            // Each message entry becomes one insert in the same batch as the delete above.
            for(CoralOrderServiceMessageList.CoralOrderMessageBoard mBoard : order.orderMessageBoardList){
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CoralContract.FamilyServiceOrderMessage.CONTENT_URI);
                builder.withValue("service_order_message_id", mBoard.orderMessageBoardId);
                builder.withValue("family_service_order_id", mBoard.orderId);
                builder.withValue("count", mBoard.count);
                builder.withValue("content", mBoard.comment);
                builder.withValue("order_type", mBoard.orderType);
                builder.withValue("phone", mBoard.phone);
                builder.withValue("row_add_time", mBoard.rowAddTime);
                builder.withValue("row_update_time", mBoard.rowUpdateTime);
                builder.withValue("start", mBoard.start);
                builder.withValue("user_id", mBoard.userId);
                builder.withValue("user_type", mBoard.userType);
                builder.withValue("username", mBoard.username);
                operationDels.add(builder.build());
            }

            // An exception from the batch is only printed, and the loader keeps showing whatever
            // rows are already stored.
            try{
                activity.getContentResolver().applyBatch("com.bellelin.coral", operationDels);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The count includes the header view, so it is at least 1. With a header and five
        // messages, count is 6 and selection 5 is the last message.
        if(isAdded()){
            final int count = mListView.getCount();
            mListView.setSelection(count>0?count-1:0);
        }
    }

    /**
     * Inflated without a parent and only used as a ListView header; the views it holds are kept in
     * fields for onQueryComplete.
     */
    protected View createHeader() {
        View header = LayoutInflater.from(getActivity()).
                inflate(R.layout.activity_house_hold_service_message_header, null);
        mProblemView = (GridView) header.findViewById(R.id.show_problem_img);
        mUserName = (TextView) header.findViewById(R.id.user_name);
        mAddTime = (TextView) header.findViewById(R.id.add_time);
        mAddress = (TextView) header.findViewById(R.id.address);
        mProblem = (TextView) header.findViewById(R.id.problem);
        mHeader = (ImageView) header.findViewById(R.id.header);
        return header;
    }

    /**
     * Runs the NewMessageBoard insert and query off the main thread and fills the header from the
     * query result.
     */
    private class OrderMessageHandler extends AsyncQueryHandler {

        public OrderMessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            if(cursor != null){
                try{
                    // Returning here still closes the cursor in the finally block; a detached
                    // fragment or an empty result leaves the header unchanged.
                    if(!HouseHoldServiceMessageFragment.this.isAdded() || !cursor.moveToFirst()){
                        return;
                    }
                    // Column indexes follow the order of NewMessageBoardQuery.PROJECTION: 5 images
                    // JSON, 6 problem, 7 address, 8 time, 9 user name.
                    mAddress.setText(cursor.getString(7));
                    mAddTime.setText(cursor.getString(8));
                    mProblem.setText(cursor.getString(6));
                    String userName =  cursor.getString(9);
                    // The stored user name only decides whether a name is shown; the text shown is
                    // the signed-in user's nickname.
                    if(!TextUtils.isEmpty(userName)){
                        mUserName.setText(getCoralUser().user.nickname);
                    }
                    // The avatar is the signed-in user's head image path appended to the image
                    // host prefix, with the default head drawable while loading and on error.
                    mPicasso.load("http://images.example" + getCoralUser().user.headImg)
                            .placeholder(R.drawable.user_head_image)
                            .error(R.drawable.user_head_image)
                            .tag(getActivity())
                            .into(mHeader);
                    final String imgJsons = cursor.getString(5);
                    Gson gson = new Gson();
                    List<CoralOrderServiceMessageList.CoralOrderServiceImage> jsonList = gson.fromJson(imgJsons, new TypeToken<List<CoralOrderServiceMessageList.CoralOrderServiceImage>>() {
                    }.getType());
                    // Cleared before refilling, so a repeated change notification does not
                    // duplicate images; a null JSON parse leaves the list empty.
                    mServiceImages.clear();
                    if (jsonList != null){
                        for (CoralOrderServiceMessageList.CoralOrderServiceImage image : jsonList) {
                            final String address = "http://images.example" + image.imageAddress;
                            mServiceImages.add(address);
                        }
                    }
                    // With no images the grid is hidden.
                    if(mServiceImages.size() < 1) mProblemView.setVisibility(View.GONE);
                    // A new adapter is set on each query; it reads mServiceImages directly.
                    final ImageAdapter mAdapter = new ImageAdapter(getActivity());
                    mProblemView.setAdapter(mAdapter);
                }finally {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }

            }
        }
    }

    /**
     * Starts with no cursor and binds chat rows, choosing the seats or member layout per row.
     */
    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_house_hold_service_message_chat, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view's tag, so the seats icon is loaded once per created
            // row view, not on each bind.
            ViewHolder holder = (ViewHolder)view.getTag();
            if(holder == null){
                holder = new ViewHolder(view);
                mPicasso.load(R.drawable.icon_msg_jdwx)
                        .tag(getActivity())
                        .into(holder.seatsImg);
                view.setTag(holder);
            }
            // Column indexes follow FamilyServiceOrderMessageQuery.PROJECTION: 4 content, 7 time,
            // 11 user type.
            final String userType = cursor.getString(11);
            if(USER_TYPE_SEATS.equals(userType)){
                holder.memberView.setVisibility(View.GONE);
                holder.seatsView.setVisibility(View.VISIBLE);
                holder.seatsTime.setText(cursor.getString(7));
                holder.seatsMsg.setText(cursor.getString(4));
            }else if(USER_TYPE_MEMBER.equals(userType)){
                holder.seatsView.setVisibility(View.GONE);
                holder.memberView.setVisibility(View.VISIBLE);
                // Member rows always show the signed-in user's avatar, resized to 50 dp square in
                // pixels.
                CoralUser.User user = getCoralUser().user;
                int headWidth = DensityUtils.dip2px(getActivity(), 50);
                int headHeight = DensityUtils.dip2px(getActivity(), 50);
                mPicasso.load("http://images.example" + user.headImg)
                        .resize(headWidth, headHeight)
                        .placeholder(R.drawable.user_head_image)
                        .error(R.drawable.user_head_image)
                        .tag(getActivity())
                        .into(holder.memberImg);
                holder.memberTime.setText(cursor.getString(7));
                holder.memberMsg.setText(cursor.getString(4));
            }

        }
    }

    /**
     * Row view lookups done once per row view, with separate seats and member sub-layouts that
     * bindView shows one at a time.
     */
    static class ViewHolder{
        TextView seatsMsg;
        TextView memberMsg;
        ImageView seatsImg;
        ImageView memberImg;
        TextView seatsTime;
        TextView memberTime;
        LinearLayout seatsView, memberView;

        public ViewHolder(View convertView) {
            memberMsg = (TextView)convertView.findViewById(R.id.member_message);
            seatsMsg = (TextView)convertView.findViewById(R.id.seats_message);
            memberImg = (ImageView)convertView.findViewById(R.id.member_img);
            seatsImg = (ImageView)convertView.findViewById(R.id.seats_img);
            memberTime = (TextView)convertView.findViewById(R.id.member_time);
            seatsTime = (TextView)convertView.findViewById(R.id.seats_time);
            memberView = (LinearLayout)convertView.findViewById(R.id.member_layout);
            seatsView = (LinearLayout)convertView.findViewById(R.id.seats_layout);
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so
     * ChangeObserver.onChange runs on that thread.
     */
    private final Handler sHandler = new Handler();

    private final class ChangeObserver extends ContentObserver {

        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The query result arrives in OrderMessageHandler.onQueryComplete, which refills the
            // header.
            mOrderMessageHandler.startQuery(QUERY_MESSAGE_TOKEN, null, mOrderMessageUri, CoralDatabaseQuery.NewMessageBoardQuery.PROJECTION, null, null, null);
        }
    }

    /**
     * Field initializers run in textual order, so sHandler is already set when the observer is
     * built here.
     */
    private ChangeObserver mChangeObserver = new ChangeObserver(sHandler);
    private List<String> mServiceImages = new ArrayList<String>();

    /**
     * Supplies the problem-photo grid with square cells sized to about a quarter of the screen
     * width.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private int reqWidth;

        public ImageAdapter(Context context) {
            this.mContext = context;
            final int screenWidth = mApp.getScreenWidth();
            int mSpace;
            // The cell side is a quarter of the screen width minus a margin chosen by width: 1080
            // px gives 270 - 36 = 234, 720 gives 180 - 26 = 154, and 480 gives 120 - 16 = 104.
            if(screenWidth > 720){
                mSpace = 36;
            }else if(480 < screenWidth && screenWidth <= 720){
                mSpace = 26;
            }else{
                mSpace = 16;
            }

            this.reqWidth = screenWidth / 4 - mSpace;
        }

        @Override
        public int getCount() {
            return mServiceImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mServiceImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new framed ImageView on each call; convertView is not used.
            FrameLayout mView = new FrameLayout(mContext);
            mView.setBackgroundResource(R.drawable.bg_default_image_view);
            ImageView mImageView = new ImageView(mContext);
            GridView.LayoutParams mParams = new GridView.LayoutParams(reqWidth, reqWidth);
            mView.setLayoutParams(mParams);
            mView.addView(mImageView);
            mImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final String address = mServiceImages.get(position);
            // The image is resized to the square cell and center-cropped, with a no-image drawable
            // on error.
            mPicasso.load(address)
                    .resize(reqWidth, reqWidth)
                    .centerCrop()
                    .error(R.drawable.icon_no_image)
                    .tag(getActivity())
                    .into(mImageView);
            return mView;
        }

    }

    /**
     * Public entry that reloads the order through the base class refresh.
     */
    public void reFreshView(){
        refresh();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated, so the observer stops querying after the
        // fragment is destroyed.
        if (mChangeObserver != null)
            getActivity().getContentResolver().unregisterContentObserver(mChangeObserver);
        super.onDestroy();
    }
}
