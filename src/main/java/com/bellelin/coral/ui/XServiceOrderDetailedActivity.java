/*
 * Shows the details of one service order whose id arrives in the KEY_ORDER_ID extra. Each resume
 * clears the image list, binds the views and asks the order API for the order. The first detail
 * record then fills the text views, the image grid, the comment parameters and the button
 * visibility. Clicks are routed through onClick to several actions: back, a popup menu, dialing
 * support, cancelling the order, rating it for a result, or opening the message screen with the
 * latest stored message board. The grid adapter reads the same mImages list that the load fills.
 */
package com.bellelin.coral.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralServiceOrderDetail;
import com.bellelin.coral.model.CoralServiceOrderDetailList;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.widget.CoralGridView;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is the click listener for every view it wires, and onClick dispatches on the view
 * id.
 */
public class XServiceOrderDetailedActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag("XServiceOrderDetailedActivity");
    private Button mOrderCommentBtn;
    private Button mOrderUpdateBtn;
    /**
     * Holds the image URLs for the grid and is shared with ImageAdapter. Its size also decides
     * whether viewHSController shows the grid.
     */
    private final List<String> mImages = new ArrayList<String>();
    private TextView mOrderIdView;
    private TextView mServiceTypeView;
    private TextView mProblemDescView;
    private TextView mServicePersonView;
    private TextView mServiceStatusView;
    private TextView mCreateTimeView;
    private TextView mOverTimeView;
    private LinearLayout mBottomLayout;
    /**
     * This id is passed to both API calls, the comment parameters and the chat screen. If the
     * extra is absent it stays null, and the line_talk click then returns early.
     */
    private String mOrderId;
    private CoralGridView mOrderGridView;
    private ImageAdapter mAdapter;
    /**
     * Copied from the first detail record. A value equal to SERVICE_ORDER_STRING_Y hides the
     * comment button and becomes the tag's boolean.
     */
    private String mAppraisalStatus;
    public static final String KEY_ORDER_ID = "orderId";
    private static final String SERVICE_ORDER_STRING_Y = "Y";
    /**
     * Matched in onActivityResult to recognise the return from OrdersEvaluationEndActivity.
     */
    private static final int ORDER_DETAIL_REQUEST_CODE = 278;
    private String productId;
    private String orderItemId;
    private CoralPopupWindow mPopupWindow;
    /**
     * Set in getData from the service type and null until the first successful load, which blocks
     * the line_talk action.
     */
    private String mProductName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_x_service_detailed);
        setTitle(R.string.pay_bill_info);
        initActionBar();
        // Only the id is read here; onResume runs after onCreate, so the first fetch already has
        // it.
        mOrderId = getIntent().getStringExtra(KEY_ORDER_ID);
    }

    /**
     * The right area gets this listener, but onClick has no case for its id, so its taps fall to
     * default.
     */
    private void initActionBar() {
        findViewById(R.id.center).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.pay_bill_info);
        findViewById(R.id.back_left).setOnClickListener(this);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        ImageView optionsView = (ImageView) findViewById(R.id.ok_more);
        optionsView.setOnClickListener(this);
        optionsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because getData appends to mImages instead of replacing it; without this,
        // each resume would repeat every image.
        mImages.clear();
        initView();
    }

    /**
     * Runs on every resume and installs a fresh adapter each time. The comment and update buttons
     * get their listeners only after a load succeeds.
     */
    void initView() {
        mOrderIdView = (TextView) findViewById(R.id.detailed_orders_id);
        mServiceTypeView = (TextView) findViewById(R.id.service_type);
        mProblemDescView = (TextView) findViewById(R.id.problem_desc);
        mServicePersonView = (TextView) findViewById(R.id.service_person);
        mServiceStatusView = (TextView) findViewById(R.id.service_status);
        mCreateTimeView = (TextView) findViewById(R.id.create_time);
        mOverTimeView = (TextView) findViewById(R.id.over_time);
        mOrderCommentBtn = (Button) findViewById(R.id.order_comment);
        mOrderUpdateBtn = (Button) findViewById(R.id.order_update);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_view);
        Button mLineTalkBtn = (Button) findViewById(R.id.line_talk);
        Button mConnectionServiceBtn = (Button) findViewById(R.id.connection_service);
        mOrderGridView = (CoralGridView) findViewById(R.id.order_detailed_img);
        mAdapter = new ImageAdapter(this);
        mOrderGridView.setAdapter(mAdapter);
        mLineTalkBtn.setOnClickListener(this);
        mConnectionServiceBtn.setOnClickListener(this);
        getData();
    }

    /**
     * The request is asynchronous and only the first record is used. A response that is
     * unsuccessful or empty leaves the screen unchanged and shows no message.
     */
    private void getData() {
        mCoralApiFactory.getOrderApi().getOrderService(mOrderId, new retrofit.Callback<CoralServiceOrderDetailList>() {

            @Override
            public void success(CoralServiceOrderDetailList list, Response response) {
                if (list.isSuccess() && list.getData() != null && list.getData().size() > 0) {
                    CoralServiceOrderDetail item = list.getData().get(0);
                    productId = item.productId;
                    orderItemId = item.orderItemId;
                    mAppraisalStatus = item.productAppraisalStatus;
                    mOrderIdView.setText(Phrase.from(mApp, R.string.orders_id)
                            .put("replace", StringUtils.formatEmptyStr(item.orderId)).format());
                    String serType=StringUtils.formatEmptyStr(item.serviceType);
                    // A null or empty serviceType becomes code 0; any other value is parsed as an
                    // integer. Element 1 of the returned array becomes the name used in the title,
                    // the tag and the chat screen.
                    mProductName = StringUtils.type2Arr(serType.equals("")?0:Integer.parseInt(serType))[1].toString();
                    // Bundles what the rating screen needs; it is stored as the comment button's
                    // tag and read back in onClick.
                    CommentParam cParam = new CommentParam();
                    cParam.orderId = mOrderId;
                    cParam.tag = new ArrayList<ProductOrderCommentTag>();
                    cParam.tag.add(new ProductOrderCommentTag(productId, mProductName,
                            SERVICE_ORDER_STRING_Y.equals(mAppraisalStatus), "", orderItemId));
                    mServiceTypeView.setText(Phrase.from(mApp, R.string.service_type)
                            .put("family_type", mProductName).format());
                    mProblemDescView
                            .setText(Phrase.from(mApp, R.string.problem_description)
                                    .put("problem_description", item.userProblem).format());
                    mServicePersonView.setText(Phrase.from(mApp, R.string.service_person)
                            .put("person", StringUtils.formatEmptyStr(item.servicePerson)).format());
                    mServiceStatusView.setText(StringUtils.serviceStatus2Str(item.status));
                    mCreateTimeView.setText(Phrase.from(mApp, R.string.create_time)
                            .put("replace", StringUtils.formatEmptyStr(item.rowAddTime)).format());
                    mOverTimeView.setText(Phrase.from(mApp, R.string.over_time)
                            .put("time", StringUtils.formatEmptyStr(item.orderEndTime)).format());
                    // Each address is appended to a fixed host prefix. The list is filled before
                    // viewHSController so the grid's visibility reflects these images.
                    for (CoralServiceOrderDetail.ArrImage image : item.arrImage) {
                        mImages.add("http://image.example" + image.imageAddress);
                    }
                    mOrderUpdateBtn.setOnClickListener(XServiceOrderDetailedActivity.this);
                    mOrderCommentBtn.setTag(cParam);
                    mOrderCommentBtn.setOnClickListener(XServiceOrderDetailedActivity.this);
                    viewHSController(item);
                    // Makes the grid re-read mImages now that it holds this order's URLs.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The callback can arrive after the screen closes, so errors are reported only
                // while the activity is still alive.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }

    /**
     * Hides every action view, then reveals one set by status. D with an appraisal other than Y
     * shows the comment button; A shows the update button; each also shows the bottom bar. For
     * example, D with Y, or any other status, leaves everything hidden. Both strings have equals
     * called on them, so they must be non-null.
     */
    private void viewHSController(CoralServiceOrderDetail item) {
        String status = item.status;
        mOrderUpdateBtn.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mOrderCommentBtn.setVisibility(View.GONE);
        mOrderGridView.setVisibility(View.GONE);
        if (status.equals("D") && !mAppraisalStatus.equals(SERVICE_ORDER_STRING_Y)) {
            mOrderCommentBtn.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (status.equals("A")) {
            mOrderUpdateBtn.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        // The grid hidden above comes back only when at least one image was loaded.
        if (mImages.size() == 0) {
            mOrderGridView.setVisibility(View.GONE);
        } else {
            mOrderGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.ok_more:
                // Created on the first tap and reused afterwards.
                if (mPopupWindow == null) {
                    mPopupWindow = new CoralPopupWindow(this);
                }
                mPopupWindow.showOnWindow(v);
                break;
            case R.id.connection_service:
                String phoneNumber = getString(R.string.customer_service_phone_number);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                break;
            case R.id.order_update:
                // The update button cancels the order through the API.
                cancelOrder(mOrderId);
                break;
            case R.id.order_comment:
                // The tag and this listener are set together in getData's success callback, so the
                // tag is present whenever this case runs.
                CommentParam cp = (CommentParam) v.getTag();
                Intent order = new Intent(this, OrdersEvaluationEndActivity.class);
                order.putExtra("order_id", cp.orderId);
                order.putParcelableArrayListExtra("key_comment_param",
                        cp.tag);
                // Started for a result so that onActivityResult can mark the order as rated.
                startActivityForResult(order, ORDER_DETAIL_REQUEST_CODE);
                break;
            case R.id.line_talk:
                if (mProductName == null || mOrderId == null) {
                    return;
                }
                Intent it = new Intent();
                it.setClass(this, HouseHoldServiceMessageActivity.class);
                it.putExtra("orderId", mOrderId);
                it.putExtra("title", mProductName);
                // Passes the latest stored message board for this order and user, or null when the
                // provider has none.
                it.putExtra("newMessage", getNewMessageBoard());
                startActivity(it);
                break;
            default:
                break;
        }
    }

    private void cancelOrder(String orderId) {
        // On success it shows a toast and closes the screen; if the server reports failure,
        // nothing happens.
        mCoralApiFactory.getOrderApi().calloffOrder(orderId, new retrofit.Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (coralBase.isSuccess()) {
                    makeToast(R.string.order_detail_cancel_success);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }

    /**
     * An inner class, so it reads the activity's mImages directly; it must be notified after that
     * list changes.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new frame is built for every position; convertView is not reused.
            FrameLayout layout = new FrameLayout(mContext);
            layout.setBackgroundResource(R.drawable.bg_default_image_view);
            ImageView imageView = new ImageView(mContext);
            String path = mImages.get(position);
            int screenWidth = getScreenWidth();
            // Four cells per row, with spacing scaled to the screen width
            int padding;
            if (screenWidth > 720) {
                padding = 36;
            } else if (480 < screenWidth && screenWidth <= 720) {
                padding = 26;
            } else {
                padding = 16;
            }
            // A 1080 px screen gets padding 36, so each cell is 1080 / 4 - 36 = 234 px square. At
            // 720 px, padding 26 gives 154 px; at 480 px, padding 16 gives 104 px.
            int gridLength = screenWidth / 4 - padding;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridLength,
                    gridLength);
            layout.setLayoutParams(params);
            layout.addView(imageView);
            // Picasso scales and crops each image to the cell size, and tags the request with this
            // activity.
            mPicasso.load(path).resize(gridLength, gridLength).centerCrop()
                    .tag(XServiceOrderDetailedActivity.this).into(imageView);
            return layout;
        }
    }

    /**
     * Carries the order id and comment tags from getData to onClick on the comment button's tag.
     */
    class CommentParam {
        String orderId;
        ArrayList<ProductOrderCommentTag> tag;
    }

    /**
     * Queries the provider by user id and order id, and returns column 1 of the first row, or null
     * when there is no row. The finally block closes the cursor even if reading throws.
     */
    private String getNewMessageBoard() {
        String newMessageBoard = null;
        String userId = getCoralUser().user.userId;
        Cursor cursor = getContentResolver().query(
                CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(userId, mOrderId),
                CoralDatabaseQuery.NewMessageBoardQuery.PROJECTION, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                newMessageBoard = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        return newMessageBoard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ORDER_DETAIL_REQUEST_CODE) {
            // Marks the order as rated after RESULT_OK; a successful getData on the following
            // resume replaces this with the server's value.
            mAppraisalStatus = SERVICE_ORDER_STRING_Y;
        }
    }
}
