/*
 * Shows the detail of one shop order, whose id comes from the launching intent, and lets the user
 * act on it. On creation it wires the views and asks the server for the user's address list, only
 * to learn whether any address exists. Each resume reloads the order, rebuilds the product rows,
 * totals, freight, deduction, status, times and address block, and shows the buttons that suit the
 * status. One shared click listener dispatches cancel, pay, delete, buy again, comment, product
 * detail and address change. Those handlers and onActivityResult read fields that the latest load
 * filled in, such as orderStatus, the payment amounts and the zx product data.
 */
package com.bellelin.coral.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddress;
import com.bellelin.coral.model.CoralAddressList;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralCardInfo;
import com.bellelin.coral.model.CoralOrderInfoChange;
import com.bellelin.coral.model.CoralOrdersBuyAgain;
import com.bellelin.coral.model.CoralOrdersBuyAgainListNum;
import com.bellelin.coral.model.CoralProductDetaileds;
import com.bellelin.coral.model.CoralProductOrderDetail;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.CoralPopupWindow;
import com.bellelin.coral.ui.widget.FixedWrapTextView;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.MathUtils;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 商城的订单详情页
 */
public class XProductOrderDetailedActivity extends BaseActivity implements Callback<CoralAddressList> {

    /**
     * Intent extra key read in onCreate into mOrderId; every order request made by this screen
     * uses that id.
     */
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_SAVE_PAY_UTIL = "pay_util";
    /**
     * Prefix put before the service phone number to build the Uri handed to the dialer.
     */
    public static final String CONNECTION_SERVICE = "tel:";

    /**
     * Token passed to startDelete; onDeleteComplete ignores it and finishes the screen whatever
     * the token is.
     */
    private static final int DELETE_MESSAGE_TOKEN = 0;

    private static final String PRODUCT_ON_SALE = "up";
    /**
     * Cart helper singleton; after a successful buy-again its total count is set from the server's
     * cart number.
     */
    private ShoppingCartHelper helper;
    /**
     * 订单状态-等待付款、成功、Fail
     */
    private static final String PRODUCT_ORDER_STATUS_WAITING = "W";
    /**
     * Status codes compared against the order status in loadData and viewShowOrHide; any other
     * code leaves the bottom action bar hidden.
     */
    private static final String PRODUCT_ORDER_STATUS_SUCCESS = "S";
    private static final String PRODUCT_ORDER_STATUS_FAILED = "F";
    /**
     * 产品是否可评价:Y-是、N-否
     */
    private static final String PRODUCT_ORDER_STRING_Y = "Y";
    /**
     * Request code for the evaluation screen; a RESULT_OK reply hides the comment area and the
     * bottom bar.
     */
    public static final int ORDER_EVALUATE_FOR_RESULT = 0x115;
    /**
     * Shown while the address list request is in flight and dismissed by either callback of that
     * request.
     */
    private CoralLoadDialog loadDialog = null;
    /**
     * Created anew for each buy-again request and dismissed in both of its callbacks.
     */
    private ContentLoadProgressDialog progressBuyAgainDialog = null;

    private TextView mDetailedOrderId;
    private TextView mReceivePerson;
    private FixedWrapTextView mAddressRegionView;
    /**
     * Arrow beside the address block; shown for waiting orders, where the address can still be
     * changed, and hidden for successful or failed ones.
     */
    private ImageView mEntranceView;
    private TextView mDeliverPriceView;
    private TextView mUserPhone;
    /**
     * Placeholder shown instead of name, phone and address when the order has no delivery address.
     */
    private TextView mNoUserInfoView;
    private ImageView mConfirmAddressView;
    private TextView mOrderStatus;
    /**
     * mOrderUpdate triggers cancelOrder; mPayMoney carries a Boolean tag telling the listener
     * whether to start card payment or PayUtil payment.
     */
    private LinearLayout mOrderUpdate, mPayMoney;
    /**
     * Container for one inflated row per ordered item; it is cleared at the start of each load so
     * rows are not duplicated.
     */
    private LinearLayout orderDetailLayout;
    private TextView mTotalQuantityView;
    private TextView mTotalAmountView;
    private TextView mPointsDeductionView;
    private TextView mOrderActualPaymentView;
    private LinearLayout mBuyAgainButton;
    private LinearLayout mDeleteButton;
    private TextView mOrdersTime;
    private TextView mPaymentTime;
    private TextView mSignTime;
    /**
     * Its tag holds the list of ProductOrderCommentTag built during the load, which is passed on
     * to the evaluation screen.
     */
    private Button mOrderComment;
    private View orderCommentTopLine;
    private View orderCommentBottomLine;
    private LinearLayout order_comment_layout;
    private CoralPopupWindow mPopupWindow;
    /**
     * Bar holding the action buttons; hidden while loading and shown again by viewShowOrHide for
     * waiting, successful or failed orders.
     */
    private LinearLayout mBottomView;

    private String mOrderId;
    /**
     * These three are filled from the last item of type "zx" and used by addToCartAgain to open
     * that product's page.
     */
    private String zxProductId;
    private String activitiesZXId;
    private String activitiesZXSkuCode;
    /**
     * Card number and amount, kept only for zx orders, plus the order's pay amount; all are sent
     * back unchanged when the delivery address is edited.
     */
    private String payCardAmount;
    private String payCardNum;
    private String payAmount;
    /**
     * City of the order as returned by the server, passed unchanged to editOrderAddressInfo.
     */
    private String orderCityName;
    /**
     * Request code for the address picker; the add-address screen uses 33, and both are handled by
     * the same branch of onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 1;
    /**
     * Both are created only after the server confirms a deletion, to remove the matching local
     * row.
     */
    private OrderMessageHandler mOrderMessageHandler;
    private Uri mOrderMessageUri;

    /**
     * Product-type payment helper obtained in onCreate; its order id is kept across state saves so
     * payment results can still be matched.
     */
    private PayUtil mPayUtil;

    /**
     * Tag attached to each product row; a tap on the row reads it and checkProductDetail opens the
     * product page with these values.
     */
    public class ProductDetailParam {
        public String productId;
        public String activitiesId;
        public String skuCode;
    }

    /**
     * Shown while the bound-card list is requested in loadBankInfo.
     */
    private ContentLoadProgressDialog progressDialog = null;
    /**
     * Becomes true once any item has activity type "zx" or "zxqc"; it selects card payment and
     * decides which payment values go with an address edit.
     */
    boolean isZXProduct = false;
    /**
     * True when an item's type is exactly "zx"; it makes the shown freight 0 and sends buy-again
     * to the product page instead of the cart.
     */
    Boolean ifTransferDetail = false;
    /**
     * Status code from the latest successful load; until then it is null, and the address tap
     * compares with the constant first, so it does nothing.
     */
    private String orderStatus;
    /**
     * True when the user has at least one saved address; the address tap then opens the picker,
     * otherwise the add-address screen. It stays false until the address request succeeds.
     */
    private boolean isShowService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_x_product_detailed);
        // The order id has no fallback; a missing extra leaves it null and every order request is
        // made with null.
        mOrderId = getIntent().getStringExtra(KEY_ORDER_ID);
        progressDialog = new ContentLoadProgressDialog(this);
        helper = ShoppingCartHelper.getInstance(this);
        mPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PRODUCT, null);
        // After recreation the pay helper gets back the order id saved under "order_id_save", so a
        // payment result that arrives later still refers to this order.
        if (savedInstanceState != null) {
            mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
        }
        // The order itself is not loaded here; onResume, which follows onCreate, starts the first
        // load.
        initView();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate restores from.
        outState.putString("order_id_save", mPayUtil.getOrderId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the service, address and action-bar views get listeners here; the order buttons get
     * theirs after a load succeeds, so they stay inert before data exists.
     */
    private void initView() {
        mDetailedOrderId = (TextView) findViewById(R.id.detailed_orders_id);
        mReceivePerson = (TextView) findViewById(R.id.user_name);
        mDeliverPriceView = (TextView) findViewById(R.id.order_detail_freight);
        mAddressRegionView = (FixedWrapTextView) findViewById(R.id.user_address);
        mEntranceView = (ImageView) findViewById(R.id.arrows);
        mUserPhone = (TextView) findViewById(R.id.user_phone);
        mNoUserInfoView = (TextView) findViewById(R.id.no_user_info);
        mConfirmAddressView = (ImageView) findViewById(R.id.confirm_address);
        mOrderStatus = (TextView) findViewById(R.id.order_status);
        mOrdersTime = (TextView) findViewById(R.id.orders_time);
        mPaymentTime = (TextView) findViewById(R.id.payment_time);
        mSignTime = (TextView) findViewById(R.id.sign_time);
        findViewById(R.id.connection_service).setOnClickListener(listener);
        mOrderComment = (Button) findViewById(R.id.order_comment);
        orderCommentTopLine = findViewById(R.id.order_comment_layout_top_line);
        orderCommentBottomLine = findViewById(R.id.order_comment_layout_bottom_line);
        order_comment_layout = (LinearLayout) findViewById(R.id.order_comment_layout);
        mOrderUpdate = (LinearLayout) findViewById(R.id.order_update);
        mPayMoney = (LinearLayout) findViewById(R.id.pay_money);
        mBottomView = (LinearLayout) findViewById(R.id.bottom_view);
        orderDetailLayout = (LinearLayout) findViewById(R.id.item_product_order_detail_layout);
        mTotalQuantityView = (TextView) findViewById(R.id.order_total_quantity);
        mTotalAmountView = (TextView) findViewById(R.id.order_detail_total_amount);
        mPointsDeductionView = (TextView) findViewById(R.id.order_points_deduction_view);
        mOrderActualPaymentView = (TextView) findViewById(R.id.order_the_actual_payment);
        mDeleteButton = (LinearLayout) findViewById(R.id.order_delete);
        mBuyAgainButton = (LinearLayout) findViewById(R.id.order_buy_again);
        findViewById(R.id.user_info).setOnClickListener(listener);

        // Created once and reused for each later address request.
        if (loadDialog == null) {
            loadDialog = new CoralLoadDialog(this);
        }
        initActionBar();
        getAddress();

    }

    private void initActionBar() {
        findViewById(R.id.center).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.pay_bill_info);
        findViewById(R.id.back_left).setOnClickListener(listener);
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(listener);
        ImageView optionsView = (ImageView) findViewById(R.id.ok_more);
        optionsView.setOnClickListener(listener);
        optionsView.setVisibility(View.VISIBLE);
    }

    private void getAddress() {
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
        // The result comes back to this activity's own success and failure methods, since the
        // activity is the Callback.
        mCoralApiFactory.getUserApi().searchAddressList(getCoralUser().user.userId, this);
    }

    @Override
    public void success(CoralAddressList coralAddressList, Response response) {
        //判断是否有地址配送
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // A null body or list returns early and leaves isShowService at its previous value.
        if (coralAddressList == null || coralAddressList.data == null) {
            return;
        }

        isShowService = coralAddressList.data.size() != 0;

    }

    @Override
    public void failure(RetrofitError error) {
        // The dialog and error display are touched only while the activity is alive, because the
        // reply can arrive after it is destroyed.
        if (!isDestroyed()) {
            ErrorFilter.filter(mApp, error);
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps status and buttons in step with the server after paying,
        // evaluating or coming back from another screen.
        loadData();
    }

    /**
     * Shared by every clickable view on the screen and by each inflated product row; it dispatches
     * on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_left:
                    finish();
                    break;
                case R.id.ok_more:
                    // The popup is built on first use and reused afterwards.
                    if (mPopupWindow == null) {
                        mPopupWindow = new CoralPopupWindow(XProductOrderDetailedActivity.this);
                    }
                    mPopupWindow.showOnWindow(v);
                    break;
                case R.id.connection_service:
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                    // placed without the user.
                    String number = getString(R.string.customer_service_phone_number);
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(CONNECTION_SERVICE + number));
                    startActivity(intent);
                    break;
                case R.id.order_update:
                    cancelOrder(mOrderId);
                    break;
                case R.id.pay_money:

                    // The tag is the Boolean isZXProduct set during the load; this listener is
                    // attached only after the tag, so unboxing finds a value.
                    boolean isZXOrder = (boolean) v.getTag();
                    if (isZXOrder) {
                        loadBankInfo(mOrderId);
                    } else {
                        mPayUtil.syncOrder(mOrderId);
                    }

                    break;
                case R.id.order_delete:
                    deleteOrderInfoByOrderId(mOrderId);
                    break;
                case R.id.user_info:
                    // The delivery address can only be changed while the order waits for payment;
                    // other statuses ignore the tap.
                    if (PRODUCT_ORDER_STATUS_WAITING.equals(orderStatus)) {
                        if(isShowService){
                            Intent intentAddress = new Intent(XProductOrderDetailedActivity.this, AddressActivity.class);
                            intentAddress.putExtra("isForResult",true);
                            startActivityForResult(intentAddress, REQUEST_ADDRESS);
                        }else {
                            Intent intentAddAddress = new Intent(XProductOrderDetailedActivity.this, AddAddressActivity.class);
                            intentAddAddress.putExtra("purpose", "add");
                            startActivityForResult(intentAddAddress, 33);
                        }

                    }
                    break;
                case R.id.order_comment:
                    Intent orderCommentIntent = new Intent(XProductOrderDetailedActivity.this, OrdersEvaluationEndActivity.class);
                    orderCommentIntent.putExtra("order_id", mOrderId);
                    // The tag is the ArrayList built in loadData, handed to the evaluation screen
                    // as a Parcelable list together with the order id.
                    orderCommentIntent.putParcelableArrayListExtra("key_comment_param", (ArrayList<? extends Parcelable>) v.getTag());
                    startActivityForResult(orderCommentIntent, ORDER_EVALUATE_FOR_RESULT);
                    break;
                case R.id.order_buy_again:
                    addToCartAgain();
                    break;
                case R.id.multi_products_info_layout:
                    // Tag set on each row during the load with that item's product, activity and
                    // SKU.
                    final ProductDetailParam productDetailParam = (ProductDetailParam) v.getTag();
                    checkProductDetail(productDetailParam);
                    break;
            }
        }
    };

    void loadData() {
        // Comment area and bottom bar are hidden before the request, so stale actions are not
        // shown while waiting; a successful load shows them again by status.
        commentControl(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mCoralApiFactory.getOrderApi().getProductOrder(mOrderId, new Callback<CoralProductOrderDetail>() {
            @Override
            public void success(CoralProductOrderDetail page, Response response) {
                // On an unsuccessful reply or a missing item list the screen keeps the hidden
                // state and the rows from the previous load.
                if (!page.isSuccess() || page.order == null || page.order.arrAPPProductOrderItem == null) {
                    return;
                }

                if (isDestroyed()) {
                    return;
                }

                final CoralProductOrderDetail.CoralProductOrder item = page.order;

                /*订单支付状态*/
                orderStatus = item.status;

                // Rows from the previous load are dropped before rebuilding.
                orderDetailLayout.removeAllViews();

                long totalPriceOfOrder = 0L;
                String productUrl;
                String skuCodeName;
                String productName;
                String productId;
                String activitiesId;
                String commentState;
                int quantity;
                long amount;
                String totalAmount;
                int totalQuantity = 0;

                // Placeholder key used by most string resources here; Phrase replaces {replace} in
                // the pattern with the value.
                String replaceStr = "replace";

                List<ProductOrderCommentTag> productOrderCommentTags = new ArrayList<>();
                for (CoralProductOrderDetail.CoralProductOrder.Products anArrAPPProductOrderItem : item.arrAPPProductOrderItem) {
                    // Quantity and unit amount arrive as strings and are parsed before any
                    // arithmetic.
                    quantity = MathUtils.parseInt(anArrAPPProductOrderItem.quantity);
                    amount = MathUtils.parseLong(anArrAPPProductOrderItem.amount);
                    skuCodeName = anArrAPPProductOrderItem.skuCodeName;
                    productName = anArrAPPProductOrderItem.productName;
                    productId = anArrAPPProductOrderItem.productId;
                    activitiesId = anArrAPPProductOrderItem.activitiesId;
                    commentState = anArrAPPProductOrderItem.productAppraisalStatus;
                    productUrl = anArrAPPProductOrderItem.url;
                    totalQuantity += quantity;

                    // Line total is quantity times unit amount as a long: 2 items at 1950 give
                    // 3900, which is formatted through StringUtils.formatNumberStr.
                    totalAmount = formatStr(XProductOrderDetailedActivity.this, R.string.product_amount_flag,
                            replaceStr, StringUtils.formatNumberStr(String.valueOf(quantity * amount)));
                    // The same line totals add up to the order total used for the total label and
                    // the freight.
                    totalPriceOfOrder += quantity * amount;

                    // The comment area is shown if the order succeeded and at least one item's
                    // appraisal state is not "Y".
                    if (orderStatus.equals(PRODUCT_ORDER_STATUS_SUCCESS) && !PRODUCT_ORDER_STRING_Y.equals(commentState)) {
                        commentControl(View.VISIBLE);
                    }

                    // One tag per item; its boolean is true when the item is already appraised.
                    productOrderCommentTags.add(new ProductOrderCommentTag(productId, productName, PRODUCT_ORDER_STRING_Y.equals(commentState), productUrl, anArrAPPProductOrderItem.orderItemId));

                    //渲染列表View
                    View proItemView = getLayoutInflater().inflate(R.layout.item_product_order_detail, null);
                    LinearLayout productItem = (LinearLayout) proItemView.findViewById(R.id.multi_products_info_layout);
                    ImageView mProductImg = (ImageView) proItemView.findViewById(R.id.product_img);
                    TextView mProductName = (TextView) proItemView.findViewById(R.id.product_name);
                    TextView mProductCount = (TextView) proItemView.findViewById(R.id.product_count);
                    TextView mOrderMoney = (TextView) proItemView.findViewById(R.id.order_money);
                    TextView skuCodeNameView = (TextView) proItemView.findViewById(R.id.product_specification);

                    ProductDetailParam productDetailParam = new ProductDetailParam();
                    productDetailParam.skuCode = anArrAPPProductOrderItem.skuCode;
                    productDetailParam.productId = productId;
                    productDetailParam.activitiesId = activitiesId;
                    productItem.setTag(productDetailParam);
                    productItem.setOnClickListener(listener);
                    skuCodeNameView.setText(skuCodeName);
                    mProductName.setText(productName);
                    mProductCount.setText(formatStr(mApp, R.string.sale_number_my_products, replaceStr, String.valueOf(quantity)));
                    mOrderMoney.setText(totalAmount);

                    // The image is only requested when the item has a url; requests are tagged
                    // with this activity so they can be handled as a group.
                    if (!TextUtils.isEmpty(productUrl)) {
                        int size = getResources().getDimensionPixelOffset(R.dimen.default_img);
                        mPicasso.load("http://images.shop.example" + productUrl)
                                .resize(size, size).centerCrop().config(Config.PRODUCT_BITMAP_CONFIG)
                                .tag(XProductOrderDetailedActivity.this)
                                .into(mProductImg);
                    }
                    // An order with any "zx" or "zxqc" item is paid by card and sends card data
                    // with address edits.
                    if ("zx".equals(anArrAPPProductOrderItem.activitiesType) || "zxqc".equals(anArrAPPProductOrderItem.activitiesType)) {
                        isZXProduct = true;
                    }
                    // Only type "zx" sets these; with several such items the last one wins.
                    if("zx".equals(anArrAPPProductOrderItem.activitiesType) ){
                        zxProductId = productId;
                        ifTransferDetail = true;
                        // These are set together with the product id, so they hold the same
                        // "zx" item's activity id and SKU.
                        activitiesZXId = activitiesId;
                        activitiesZXSkuCode = anArrAPPProductOrderItem.skuCode;
                    }
                    orderDetailLayout.addView(proItemView);
                }
                orderCityName = item.orderCityName;
                payAmount=item.payAmount;
                // Card number and amount are read only for card-paid orders; otherwise they keep
                // earlier values.
                if (isZXProduct) {
                    payCardNum = item.payCardNumber;
                    payCardAmount = item.payCardAmount;
                }
                mTotalQuantityView.setText(formatStr(XProductOrderDetailedActivity.this, R.string.product_detail_product_count
                        , "count", String.valueOf(totalQuantity)));
                mTotalAmountView.setText(formatStr(mApp, R.string.product_amount_flag, replaceStr, StringUtils.formatNumberStr(String.valueOf(totalPriceOfOrder))));
                // Freight is 0 for orders with a "zx" item; otherwise it comes from
                // calculateDeliverPrice on the order total, e.g. total 3800 gives "5.00" and total
                // 3900 gives "0.00".
                mDeliverPriceView.setText(formatStr(mApp, R.string.product_amount_flag, replaceStr, ifTransferDetail ? "0" : calculateDeliverPrice(String.valueOf(totalPriceOfOrder))));
                // For this city code the freight text is replaced with 0, overriding the value set
                // just before.
                if ("650100".equals(item.orderCityName)) {
                    mDeliverPriceView.setText(formatStr(mApp, R.string.product_amount_flag, replaceStr, "0"));
                }
                // Exchange amount takes priority over shopping card amount; if neither is positive
                // the cash-money string is shown with 0.
                if(StringUtils.stringParseInt(item.exchangeAmount)>0){
                    mPointsDeductionView.setText(Phrase.from(mApp, R.string.total_recharge_detail_exchange).put(replaceStr, StringUtils.formatNumberStr(item.exchangeAmount)).format());
                }else if(StringUtils.stringParseInt(item.shoppingCardAmount)>0){
                    mPointsDeductionView.setText(Phrase.from(mApp, R.string.total_recharge_detail_card).put(replaceStr, StringUtils.formatNumberStr(item.shoppingCardAmount)).format());
                }else {
                    mPointsDeductionView.setText(Phrase.from(mApp, R.string.recharge_cash_money).put(replaceStr, StringUtils.formatNumberStr("0")).format());
                }

                // The amount actually paid is shown as the server reports it, not computed from
                // the items.
                mOrderActualPaymentView.setText(formatStr(mApp, R.string.product_amount_flag, replaceStr, StringUtils.formatNumberStr(item.payAmount)));

                mOrderStatus.setText(formatStr(mApp, R.string.state, replaceStr, StringUtils.paymentStatus2Str(orderStatus)));
                // Replaces the plain status text set just before with the same text, the status
                // part coloured.
                setTextWithReplaceForegroundColor(mOrderStatus, R.string.state, StringUtils.paymentStatus2Str(orderStatus), getResources().getColor(R.color.rprice_item_price_text_color));
                mDetailedOrderId.setText(formatStr(mApp, R.string.orders_id, replaceStr, StringUtils.formatEmptyStr(item.orderId)));
                mOrdersTime.setText(formatStr(mApp, R.string.orders_time, "time", StringUtils.formatEmptyStr(item.rowAddTime)));

                //设置支付完成时间字段内容
                mPaymentTime.setText(formatStr(mApp, R.string.payment_time, replaceStr, StringUtils.formatEmptyStr(item.payTime)));
                mSignTime.setText(formatStr(mApp, R.string.sign_time, "time", StringUtils.formatEmptyStr(item.orderEndTime)));
                // An empty delivery address hides name, phone and address and shows the
                // placeholder instead.
                if (TextUtils.isEmpty(item.deliveryAddress)) {
                    mAddressRegionView.setVisibility(View.GONE);
                    mConfirmAddressView.setVisibility(View.GONE);
                    mUserPhone.setVisibility(View.GONE);
                    mReceivePerson.setVisibility(View.GONE);
                    mNoUserInfoView.setVisibility(View.VISIBLE);
                } else {
                    mAddressRegionView.setVisibility(View.VISIBLE);
                    mAddressRegionView.setContent(item.deliveryAddress);
                    mConfirmAddressView.setVisibility(View.VISIBLE);
                    mUserPhone.setText(item.phone);
                    mUserPhone.setVisibility(View.VISIBLE);
                    mReceivePerson.setText(item.buyerUserName);
                    mReceivePerson.setVisibility(View.VISIBLE);
                    mNoUserInfoView.setVisibility(View.GONE);
                }

                // Visibility is set before the listeners are attached; both run only after a
                // successful load.
                viewShowOrHide(orderStatus);
                mOrderComment.setTag(productOrderCommentTags);
                mOrderComment.setOnClickListener(listener);
                mOrderUpdate.setOnClickListener(listener);
                // Read back by the pay handler to choose card payment or PayUtil payment.
                mPayMoney.setTag(isZXProduct);
                mPayMoney.setOnClickListener(listener);
                mDeleteButton.setOnClickListener(listener);
                mBuyAgainButton.setOnClickListener(listener);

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
     * The comment button, its container and both divider lines always change visibility together.
     */
    private void commentControl(int isVisible) {
        mOrderComment.setVisibility(isVisible);
        orderCommentBottomLine.setVisibility(isVisible);
        order_comment_layout.setVisibility(isVisible);
        orderCommentTopLine.setVisibility(isVisible);
    }

    /**
     * Everything is hidden first; a waiting order then shows pay, cancel, the bar and the arrow,
     * while successful or failed orders show delete and buy again. Any other status leaves the bar
     * hidden and the arrow untouched.
     */
    private void viewShowOrHide(String status) {
        mPayMoney.setVisibility(View.GONE);
        mOrderUpdate.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.GONE);
        mBuyAgainButton.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        if (status.equals(PRODUCT_ORDER_STATUS_WAITING)) {
            mPayMoney.setVisibility(View.VISIBLE);
            mOrderUpdate.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mEntranceView.setVisibility(View.VISIBLE);
        } else if (status.equals(PRODUCT_ORDER_STATUS_SUCCESS) || status.equals(PRODUCT_ORDER_STATUS_FAILED)) {
            mEntranceView.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.VISIBLE);
            mBuyAgainButton.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查产品信息是否有效，有效则跳转到产品详情
     */
    private void checkProductDetail(final ProductDetailParam productDetailParam) {
        // The detail request is used only as a check: an invalid cookie closes this screen, a
        // reply with data opens the product page, and a reply without data does nothing.
        mCoralApiFactory.getProductApi().getProductDetailedInfo(productDetailParam.productId, "", "", new Callback<CoralProductDetaileds>() {
            @Override
            public void success(CoralProductDetaileds detailed, Response response) {
                if (detailed.isInvalidCookie()) {
                    finish();
                } else if (detailed.data != null) {
                    Intent intent = new Intent(XProductOrderDetailedActivity.this, ProductDetailActivity.class);
                    intent.putExtra("key_product_id", productDetailParam.productId);
                    intent.putExtra("key_product_type", "type");
                    intent.putExtra("key_action_id", productDetailParam.activitiesId);
                    intent.putExtra("sku_code", productDetailParam.skuCode);
                    startActivity(intent);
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

    //将订单中的产品重新加入购物车
    private void addToCartAgain() {
        // Orders with a "zx" item skip the cart. They open the detail page of that product with
        // that item's activity id and SKU.
        if (ifTransferDetail) {
            Intent intent = new Intent(XProductOrderDetailedActivity.this, ProductDetailActivity.class);
            intent.putExtra("key_product_id", zxProductId);
            intent.putExtra("key_product_type", "type");
            intent.putExtra("key_action_id", activitiesZXId);
            intent.putExtra("sku_code", activitiesZXSkuCode);
            startActivity(intent);
        } else {
            // For orders without a "zx" item the server adds the order's items to the cart again,
            // and the reply lists the resulting cart entries.
            progressBuyAgainDialog = new ContentLoadProgressDialog(XProductOrderDetailedActivity.this);
            progressBuyAgainDialog.show();
            mCoralApiFactory.getOrderApi().ordersBuyAgain(mOrderId, new Callback<CoralOrdersBuyAgainListNum>() {

                @Override
                public void success(CoralOrdersBuyAgainListNum coralOrdersBuyAgain, Response response) {
                    progressBuyAgainDialog.dismiss();
                    if (coralOrdersBuyAgain.isInvalidCookie()) {
                        finish();
                    }
                    if (coralOrdersBuyAgain.isSuccess() && coralOrdersBuyAgain.data.info != null) {
                        // The cart count is updated from the server's number before the cart
                        // screen is opened.
                        helper.setCountTotal(coralOrdersBuyAgain.data.shoppingCartNum);
                        ArrayList<CoralOrdersBuyAgain> info = coralOrdersBuyAgain.data.info;
                        int size = info.size();

                        // Non-empty results open the cart with their cart ids under
                        // "buy_again_list" so the cart can mark them; an empty list opens nothing.
                        if (size != 0) {
                            Intent intent = new Intent(XProductOrderDetailedActivity.this, ShoppingCatActivity.class);
                            ArrayList<String> shoppingCartIds = new ArrayList<>();
                            for (int j = 0; j < size; j++) {
                                shoppingCartIds.add(info.get(j).orderShoppingCartEntity.shoppingCartId);
                            }
                            intent.putStringArrayListExtra("buy_again_list", shoppingCartIds);
                            startActivity(intent);
                        }
                    } else {
                        // When the reply is unsuccessful or has no info, the server's own status
                        // message is shown.
                        makeToast(coralOrdersBuyAgain.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failure, whatever its kind, shows the network error toast.
                    makeToast(R.string.description_network_error);
                    progressBuyAgainDialog.dismiss();
                }
            });
        }
    }

    // 获取卡信息
    private void loadBankInfo(final String orderId) {
        // Card-paid orders choose a card first: bound cards open the card list with the list as
        // Gson JSON, otherwise the add-card screen opens; both receive the order id under
        // "key:order_id".
        progressDialog.show();
        mCoralApiFactory.getFlashCardApi().getCardInfoList(new retrofit.Callback<CoralCardInfo>() {
            @Override
            public void success(CoralCardInfo coralBase, Response response) {
                progressDialog.dismiss();
                if (coralBase.isInvalidCookie()) {
                    finish();
                }

                if (coralBase.isSuccess()) {
                    Intent intent = new Intent();
                    if (coralBase.card.size() > 0) {
                        // 已绑定卡
                        intent.setClass(XProductOrderDetailedActivity.this, MyCardListActivity.class);
                        intent.putExtra("bankList", new Gson().toJson(coralBase.card));
                    } else {
                        intent.setClass(XProductOrderDetailedActivity.this, AddMyCardActivity.class);
                    }
                    intent.putExtra("key:order_id", orderId);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // Only network failures are reported; other failures just close the dialog.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    makeToast(R.string.description_network_error);
                }
            }
        });
    }

    //删除订单信息
    private void deleteOrderInfoByOrderId(final String orderId) {
        // The server delete comes first; only its success triggers the local delete, and the
        // screen closes when that local delete completes.
        mCoralApiFactory.getOrderApi().delOrderByOrderId(orderId, new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (coralBase.isInvalidCookie()) {
                    finish();
                }
                if (coralBase.isSuccess()) {
                    ContentResolver resolver = getContentResolver();
                    mOrderMessageHandler = new OrderMessageHandler(resolver);
                    mOrderMessageUri = CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(orderId);
                    // The content provider row for this order id is deleted off the main thread
                    // through the AsyncQueryHandler.
                    mOrderMessageHandler.startDelete(DELETE_MESSAGE_TOKEN, null, mOrderMessageUri, null, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorFilter.filter(XProductOrderDetailedActivity.this, error);
            }
        });
    }

    private void editOrderAddressInfo(CoralAddress addressObj, String cardNumber, String cardAmount, String amount) {
        // The stored address becomes province, city, county and detail joined in that order, each
        // passed through formatEmptyStr, and is sent to the server in that form.
        addressObj.address = StringUtils.formatEmptyStr(addressObj.province) + StringUtils.formatEmptyStr(addressObj.city) + StringUtils.formatEmptyStr(addressObj.county) + StringUtils.formatEmptyStr(addressObj.address);
        mCoralApiFactory.getOrderApi().editOrderAddressInfo(
                mOrderId, orderCityName, addressObj.province, addressObj.city, addressObj.county, addressObj.provinceId, addressObj.cityId, addressObj.countyId, getCurrentCity(), addressObj.address, cardNumber, cardAmount, amount, addressObj.consignee, addressObj.phone, new Callback<CoralOrderInfoChange>() {
                    @Override
                    public void success(CoralOrderInfoChange coralBase, Response response) {
                        if (coralBase.isInvalidCookie()) {
                            finish();
                        }
                        // A successful edit reloads the order so the new address and amounts are
                        // shown.
                        loadData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only network failures are reported; other failures are silent.
                        if (RetrofitError.Kind.NETWORK == error.getKind()) {
                            makeToast(R.string.description_network_error);
                        }
                    }
                });
    }

    private void cancelOrder(String orderId) {
        // The screen shows the success toast and closes once the server confirms the cancellation.
        // Nothing local is updated here.
        mCoralApiFactory.getOrderApi().calloffOrder(orderId, new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                if (coralBase.isInvalidCookie()) {
                    finish();
                }
                if (coralBase.isSuccess()) {
                    makeToast(R.string.order_detail_cancel_success);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors are shown only while the activity is still alive.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }

    /**
     * Handles the local deletion after the server delete; when it completes the screen finishes,
     * whatever row count is reported.
     */
    private class OrderMessageHandler extends AsyncQueryHandler {

        public OrderMessageHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            finish();
        }
    }

    /**
     * 格式化字符串
     *
     * @param context Context
     * @param flag    格式化标记
     * @param value   待替换的数据
     * @return String
     */
    private String formatStr(Context context, int resourceId, String flag, CharSequence value) {
        // Phrase matches the flag against a {flag} placeholder in the resource pattern, so each
        // call must pass the key its resource uses, such as replace, count or time.
        return Phrase.from(context, resourceId).put(flag, value).format().toString();
    }

    /**
     * The colour parameter receives a resolved colour int from the caller, not a resource id, and
     * is given straight to the span; the pattern must use the {replace} key.
     */
    private void setTextWithReplaceForegroundColor(TextView textView, int resourceId, String text, int colorResourceId) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorResourceId);
        // The span covers the whole text, from 0 to its length, so all of the inserted status is
        // coloured.
        spannableString.setSpan(foregroundColorSpan, 0, text.length(), 2);
        textView.setText(Phrase.from(mApp, resourceId).put("replace", spannableString).format());
    }

    //根据购买总价计算需要的运费
    private String calculateDeliverPrice(String allAmount) {
        // Flat freight of 5 when the order total is below 3900, else none; the result has two
        // decimals, so 3899 gives "5.00" and 3900 gives "0.00".
        double price = 0;
        double priceOfAllProduct = MathUtils.parseDouble(allAmount);
        if (priceOfAllProduct < 3900) {
            price = 5;
        } else {
            price = 0;
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.2f", price);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an evaluation the comment area and bar are hidden at once; onResume runs after
        // this method and reloads the order, which shows the correct state again.
        if (resultCode == RESULT_OK && requestCode == ORDER_EVALUATE_FOR_RESULT) {
            commentControl(View.GONE);
            mBottomView.setVisibility(View.GONE);

        }
        // Results with request code 10 go to the pay helper whatever the result code is.
        if (requestCode == 10) {
            mPayUtil.dealWithUnionPayResult(data);
        }

        // Request code 768 with result code 1024 closes this screen.
        if (768 == requestCode && 1024 == resultCode) {
            finish();
        }
        // Both address screens return the chosen address as intent extras with the same keys, so a
        // single branch rebuilds the CoralAddress.
        if ((REQUEST_ADDRESS==requestCode || 33==requestCode ) && resultCode == RESULT_OK) {
            CoralAddress mDefaultAddress = new CoralAddress();
            mDefaultAddress.consignee = data.getStringExtra("consignee");
            mDefaultAddress.address = data.getStringExtra("address");
            mDefaultAddress.phone = data.getStringExtra("phone");
            mDefaultAddress.provinceId = data.getStringExtra("provinceId");
            mDefaultAddress.province = data.getStringExtra("province");
            mDefaultAddress.cityId = data.getStringExtra("cityId");
            mDefaultAddress.city = data.getStringExtra("city");
            mDefaultAddress.countyId = data.getStringExtra("countyId");
            mDefaultAddress.county = data.getStringExtra("county");
            mDefaultAddress.memberDeliverAddressId = "" + data.getIntExtra("deliverId",0);
            // Card-paid orders send the card number and amount with an empty amount; others send
            // the pay amount with empty card fields, all taken from the last load.
            if (isZXProduct) {
                editOrderAddressInfo(mDefaultAddress, payCardNum, payCardAmount, "");
            } else {
                editOrderAddressInfo(mDefaultAddress, "", "", payAmount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rows are removed and the container reference dropped; load callbacks check isDestroyed
        // before touching views.
        orderDetailLayout.removeAllViews();
        orderDetailLayout = null;
    }
}
