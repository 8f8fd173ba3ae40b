/*
 * Shows an order confirmation screen for the cart products passed in the launching Intent. A list
 * header shows the delivery address, and a list footer holds the invoice, remark, deduction and
 * price totals. onCreate works out the total from the valid products, builds the order lines and
 * loads the merchant's delivery range, and onResume fetches the default address and invoice head.
 * Pressing pay does one of two things: for a bank-flagged order it hands a JSON order to a card
 * screen, otherwise it asks PayUtil to run payment, and PayUtil calls back onAddOrder so the order
 * is created on the server. When the server rejects the order because products changed, the reply
 * rebuilds the product and order lists, and MyHandler shows a dialog whose button redraws the
 * screen from that data.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralAddress;
import com.bellelin.coral.model.CoralAddressList;
import com.bellelin.coral.model.CoralCardInfo;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralOrderProductModel;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.model.CoralProductReceiveShakeItemModel;
import com.bellelin.coral.model.CoralUserInvoiceListInfo;
import com.bellelin.coral.model.DistributionListModel;
import com.bellelin.coral.model.DistributionScopeModel;
import com.bellelin.coral.model.InvoiceHeadInfo;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.DeductionDialog;
import com.bellelin.coral.ui.widget.FixedWrapTextView;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.OnOrderAddedEvent;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the title, header and footer views. It also acts as PayUtil's
 * OrderAddEvent, so the payment channel the user picks comes back through onAddOrder.
 */
public class ProductConfirmActivity extends BaseActivity
        implements View.OnClickListener,
        PayUtil.OrderAddEvent {
    /**
     * Request codes for the address list, the add-address screen and the invoice screen;
     * onActivityResult routes on these, and the two address codes share one branch.
     */
    private static final int KEY_REQUEST_ADDRESS = 550;
    private static final int KEY_REQUEST_ADD_ADDRESS = 552;
    private static final int KEY_REQUEST_INVOICE = 560;
    /**
     * Intent extra key under which the caller must put a Parcelable CoralProductReceiveModel;
     * onCreate toasts and finishes when it is missing or has no product list.
     */
    public static final String KEY_RECEIVE_PRODUCT_INFO = "key:product_info";

    /**
     * Handler message codes. createOrder maps each server rejection text to one of these, and
     * MyHandler maps each code to a dialog text. MESSAGE_REFRESH_PRODUCT is the only code whose
     * dialog lacks the continue-shopping button.
     */
    public static final int MESSAGE_REFRESH_PRODUCT = 1360;
    public static final int MESSAGE_SELL_OUT = 1364;
    public static final int MESSAGE_RETURN_HOME_PAGE = 1362;
    public static final int MESSAGE_PAY_NOT_TOGETHER = 1368;
    public static final int MESSAGE_ACTIVITIES_END = 1366;
    public static final int MESSAGE_ACTIVITIES_NOT_START = 1380;
    public static final int MESSAGE_SELL_NUM_GT_USER_NUMBER = 1376;
    public static final int MESSAGE_SELL_NUM_GT_ACTIVITY_NUMBER = 1378;

    /**
     * Texts the server puts in statusMsg next to the rejection status; createOrder switches on
     * them with exact string matching, so they must equal the server's wording.
     */
    public static final String ORDER_PRODUCT_CHANGED = "COMMODITY_PRICE_CHANGE";
    public static final String COMMODITY_SOLD_All_OUT = "COMMODITY_SOLD_All_OUT";
    public static final String COMMODITY_STOCK_SELL_OUT = "COMMODITY_STOCK_SELL_OUT";
    public static final String COMMODITY_SOLD_OUT = "COMMODITY_SOLD_OUT";
    public static final String PRODUCT_ACTIVITIES_END = "PRODUCT_ACTIVITIES_END";
    public static final String PRODUCT_ACTIVITIES_NOT_START = "PRODUCT_ACTIVITIES_NOT_START";
    public static final String ACTIVITIES_DISCOUNT_NUMBER_OFF = "ACTIVITIES_DISCOUNT_NUMBER_OFF";
    public static final String CITICPRODUCT_NOT_IN_OTHER_PRODUCT = "CITICPRODUCT_NOT_IN_OTHER_PRODUCT";

    /**
     * Purchase-limit rejection texts: the first and third lead to the activity-number dialog, the
     * second to the user-number dialog.
     */
    public static final String SELL_NUMBER_GT_PREFERENTIAL_STOCK = "SELL_NUMBER_GT_PREFERENTIAL_STOCK";
    public static final String SELL_NUMBER_GT_PREFERENTIAL_NUMBER = "SELL_NUMBER_GT_PREFERENTIAL_NUMBER";
    public static final String SELL_NUMBER_GT_SURPLUS_PREFERENTIAL_NUMBER = "SELL_NUMBER_GT_SURPLUS_PREFERENTIAL_NUMBER";

    /**
     * REQUEST_PAY_SUCCESS is the request code for the pay result screen, and returning from that
     * screen sends the user to the home activity.
     */
    public static final int REQUEST_PAY_SUCCESS = 0x0300;
    public static final int RESULT_PAY_SUCCESS = 0x0400;

    /**
     * Static handle to the latest instance, set in onCreate, so that forceClose can finish this
     * screen from elsewhere.
     */
    private static ProductConfirmActivity mConfirmActivity = null;

    /**
     * Finishes the most recently created instance; before the first onCreate the field is null and
     * nothing happens.
     */
    public static void forceClose() {
        if (mConfirmActivity != null) {
            mConfirmActivity.finish();
        }
    }

    private TextView mUserName;
    private TextView mUserPhone;
    private FixedWrapTextView mUserAddress;
    private TextView mNoUserInfoView;
    private TextView mDeliverScopeView;
    private TextView mPresentIntegralView;
    private TextView mFreightView;

    private CheckBox mInvoiceCheckboxView;
    private TextView mInvoiceTypeView;
    private TextView mInvoiceContentView;
    private EditText mOrderRemarkView;

    /**
     * Footer views for the totals; the deduction row and its divider are hidden for bank-flagged
     * orders in setOrderConfirmInfo.
     */
    private TextView mProductTotalPriceView;
    private TextView mProductDeductionTipView;
    private TextView mPayTotalPriceView;
    private RelativeLayout mProductDeductionLayout;
    private View mProductDeductionDividerLineView;
    private ImageView mConfirmAddressView;

    private ListView mProductList;
    private View mHeaderView;
    private View mFooterView;

    private Button mPayNowBtn;

    /**
     * Created lazily as a non-cancelable builder and reused by every showAlertDialog call, which
     * sets the title, message and positive button again each time.
     */
    private AlertDialog.Builder mChangedInfoDialog;

    /**
     * mLoadDialog covers the startup requests and progressDialog covers order creation.
     */
    private CoralLoadDialog mLoadDialog = null;
    private DeductionDialog mDeductionDialog;
    private ContentLoadProgressDialog progressDialog = null;

    /**
     * Set once an invoice head is known, either from the server list or from the invoice screen;
     * toInvoiceActivity passes the current head on only when this is set.
     */
    private boolean hasInvoiceInfo = false;
    /**
     * Sum of price times count over the valid products, in hundredths of a yuan: 3900 is the 39
     * freight threshold, and 500 is shown as ￥5.00.
     */
    private long mGlobalTotalPrice = 0;
    /**
     * Payable amount after the chosen deduction, freight excluded. calculateTotalPrice resets it
     * to mGlobalTotalPrice, and refreshOrderConfirmInfo lowers it or adds a deduction back.
     */
    private long mGlobalCalPayPrice = 0;
    /**
     * Card deduction as a string, sent as shoppingCardAmount only while the type is CARD; it is
     * written only in the CARD branch of onChoose.
     */
    private String mDeductionAmount;
    /**
     * Last choice made in the deduction dialog; it decides the points flag ("Y" for INTEGRAL) and
     * whether a card amount is sent with the order.
     */
    private DeductionDialog.DeductionType mDeductionType = DeductionDialog.DeductionType.NONE;

    /**
     * Whether 500 freight is added to the payable amount; calculateTotalPrice decides it, and the
     * display and order code read it.
     */
    private boolean isIncreaseFreight = false;

    private ProductInfoAdapter mInfoAdapter;
    private CoralProductReceiveModel mReceiveModel;
    private CoralAddress mDefaultAddress;
    /**
     * Order lines sent to the server, one per product that passes isValidProduct, in product
     * order; createOrder clears and refills it after a rejection.
     */
    private ArrayList<CoralAddProductOrderModel.Item> orderProduct = new ArrayList<>();
    /**
     * 缓存商品的图片地址
     */
    private ArrayList<String> mImageCacheUrl = new ArrayList<>();
    /**
     * Receives the rejection codes posted from createOrder; it holds the activity weakly, and
     * onDestroy removes its pending messages.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * User id captured at creation; onResume reloads the address and invoice when the signed-in
     * user no longer matches it.
     */
    private String mUserId;
    /**
     * Payment helper for product orders; this activity is its callback, so payment flows through
     * onAddOrder and createOrder.
     */
    private PayUtil mPayUtil;

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first, so no rejection dialog is built for an activity that
        // is going away.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        orderProduct.clear();
        mImageCacheUrl.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_confirm);

        mConfirmActivity = this;
        // Without a product list none of the setup below can run, so the screen closes before any
        // view work.
        mReceiveModel = getIntent().getParcelableExtra(KEY_RECEIVE_PRODUCT_INFO);
        if (mReceiveModel == null || mReceiveModel.productItems == null) {
            makeToast(R.string.product_info_can_not_empty);
            finish();
            return;
        }

        mUserId = getCoralUser().user.userId;
        mLoadDialog = new CoralLoadDialog(this);
        mLoadDialog.setCancelable(false);

        // Order matters: the views must exist before calculateTotalPrice, which may disable the
        // pay button, and setOrderConfirmInfo needs both the totals and the footer views.
        initNormalViews();
        initHeaderViews();
        initFooterViews();
        calculateTotalPrice();
        initOrderProduct();

        // The header and footer are added before setAdapter, so the list shows them around the
        // product rows.
        mProductList.addHeaderView(mHeaderView);
        mProductList.addFooterView(mFooterView);
        mInfoAdapter = new ProductInfoAdapter();
        mProductList.setAdapter(mInfoAdapter);

        setOrderConfirmInfo();

        progressDialog = new ContentLoadProgressDialog(this);
        // Built after the totals are known, because the dialog is priced with mGlobalTotalPrice.
        buildDeductionDialog();
        mPayUtil = PayUtil.getInstance(this, PayUtil.PayStuffType.PRODUCT, this);
        // Restores the server order id saved in onSaveInstanceState, so a payment that was in
        // progress still has its order after the activity is recreated.
        if (savedInstanceState != null) {
            mPayUtil.setOrderId(savedInstanceState.getString("order_id_save"));
        }
        // Runs last; it may finish the screen when the products come from more than one merchant.
        loadDeliverScope();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps PayUtil's current order id across recreation; onCreate reads it back under the
        // same key.
        outState.putString("order_id_save", mPayUtil.getOrderId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on the first resume, or when the signed-in user changed. While the user has no
        // address, mDefaultAddress stays null, so each resume fetches again; once an address is
        // set, a picked address is kept.
        if (mDefaultAddress == null || !mUserId.equals(getCoralUser().user.userId)) {
            loadUserInfo();
            loadUserInvoice();
        }
    }

    /**
     * Sums count times unit price over the valid products, resets the payable amount and decides
     * freight. Example: valid items 1200 × 2 and 1000 × 1 give 3400, which is under 3900, so an
     * ordinary order gets freight. A count or price that fails to parse stays 0, and that product
     * adds nothing.
     */
    private void calculateTotalPrice() {
        mGlobalTotalPrice = 0;
        boolean payEnable = false; //是不是一个有效商品都没有
        for (CoralProductReceiveItemModel model : mReceiveModel.productItems) {
            if (isValidProduct(model)) { //如果商品有效才计算价格
                long price = 0;
                int count = 0;
                try {
                    count = Integer.parseInt(model.productCount);
                    price = Long.parseLong(model.productPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mGlobalTotalPrice += count * price;
            }
            // The pay button is disabled when no product is valid; this method does not enable it
            // again.
            if (isValidProduct(model) && !payEnable) {
                payEnable = true;
            }
        }

        if (!payEnable) {
            mPayNowBtn.setBackgroundResource(R.drawable.btn_disable);
            mPayNowBtn.setEnabled(false);
        }

        mGlobalCalPayPrice = mGlobalTotalPrice;

        //总额 < 39运费增加
        boolean isPayFreight = mGlobalTotalPrice < 3900;
        // For a bank-flagged order, freight applies only when isCITICALL is set and the total is
        // under the threshold; other orders depend on the threshold alone.
        if (mReceiveModel.isCITICBank) {
            if (mReceiveModel.isCITICALL && isPayFreight) {
                isIncreaseFreight = true;
            } else {
                isIncreaseFreight = false;
            }
        } else {
            isIncreaseFreight = isPayFreight;
        }
        // A current city code of 650100 gets no freight, whatever the branches above decided.
        if (getCurrentCity().equals("650100")) {
            isIncreaseFreight = false;
        }
    }

    /**
     * Adds one order line per valid product and caches that product's image URL in the same order,
     * so both lists start with one entry per valid product.
     */
    private void initOrderProduct() {
        for (CoralProductReceiveItemModel model : mReceiveModel.productItems) {
            if (isValidProduct(model)) {
                orderProduct.add(new CoralAddProductOrderModel.Item(model.productId, model.productCartId, model.productCount,
                        model.productSkuCode, model.activitiesId, model.productImgUrl));
                mImageCacheUrl.add(model.productImgUrl);
            }
        }
    }

    /**
     * A product is valid only when it is not "down", its remaining number parses above zero, and
     * neither its low-stock flag nor its over-limit flag is "1".
     */
    private boolean isValidProduct(CoralProductReceiveItemModel model) {
        int remaining = StringUtils.stringParseInt(model.remainingNumber);
        return !"down".equals(model.productStatus) && (remaining > 0) && !"1".equals(model.lowStock) && !"1".equals(model.lowFavorable);
    }

    private void initNormalViews() {
        findViewById(R.id.back_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        mProductList = (ListView) findViewById(R.id.product_info);
        mProductList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mPayNowBtn = (Button) findViewById(R.id.pay_now);
        mPayNowBtn.setOnClickListener(this);
        // The pay button label depends on the bank flag, which also decides in onClick which pay
        // path runs.
        mPayNowBtn.setText(mReceiveModel.isCITICBank ? R.string.pay_at_citic : R.string.pay_at_once);

        titleView.setText(R.string.bill_title);
    }

    private void initHeaderViews() {
        // Inflated with a null parent, so layout parameters from the header layout's root element
        // are not applied.
        mHeaderView = LayoutInflater
                .from(this)
                .inflate(R.layout.activity_product_confirm_header_view, null);

        mUserName = (TextView) mHeaderView.findViewById(R.id.user_name);
        mUserPhone = (TextView) mHeaderView.findViewById(R.id.user_phone);
        mUserAddress = (FixedWrapTextView) mHeaderView.findViewById(R.id.user_address);
        mNoUserInfoView = (TextView) mHeaderView.findViewById(R.id.no_user_info);
        mConfirmAddressView = (ImageView) mHeaderView.findViewById(R.id.confirm_address);

        View userInfo = mHeaderView.findViewById(R.id.user_info);
        // Tapping the address area opens either the address list or the add screen, as onClick
        // decides from mDefaultAddress.
        userInfo.setOnClickListener(this);
    }

    private void initFooterViews() {
        mFooterView = LayoutInflater
                .from(this)
                .inflate(R.layout.activity_product_confirm_footer_view, null);

        RelativeLayout invoiceLayout = (RelativeLayout) mFooterView.findViewById(R.id.invoice_info_layout);
        mInvoiceCheckboxView = (CheckBox) mFooterView.findViewById(R.id.invoice_checkbox);
        mInvoiceTypeView = (TextView) mFooterView.findViewById(R.id.invoice_type);
        // The tag holds the invoice type code. Starting it at an empty string gives
        // getTag().toString() in createOrder and loadBankInfo a value before any type is chosen.
        mInvoiceTypeView.setTag("");
        mInvoiceContentView = (TextView) mFooterView.findViewById(R.id.invoice_content);
        mOrderRemarkView = (EditText) mFooterView.findViewById(R.id.order_remark);

        mProductTotalPriceView = (TextView) mFooterView.findViewById(R.id.product_total_price);
        mFreightView = (TextView) mFooterView.findViewById(R.id.freight);
        mProductDeductionTipView = (TextView) mFooterView.findViewById(R.id.product_deduction_tips);
        mProductDeductionLayout = (RelativeLayout) mFooterView.findViewById(R.id.product_deduction_layout);
        mProductDeductionDividerLineView = mFooterView.findViewById(R.id.product_deduction_divider_line);
        mPayTotalPriceView = (TextView) mFooterView.findViewById(R.id.pay_total_price);
        mPresentIntegralView = (TextView) mFooterView.findViewById(R.id.present_integral);
        mDeliverScopeView = (TextView) mFooterView.findViewById(R.id.deliver_scope);


        // The invoice row opens the invoice screen, and the deduction row opens the deduction
        // dialog.
        invoiceLayout.setOnClickListener(this);
        mProductDeductionLayout.setOnClickListener(this);
    }

    /**
     * Checks that each product has the same merchantId as the one before it, so that all products
     * share one merchant. It then fetches that merchant's delivery regions and shows them joined
     * without separators. Mixed merchants, or an empty product list, toast and finish the screen
     * before any request is sent.
     */
    private void loadDeliverScope() {
        CoralProductReceiveItemModel itemModel = null;
        boolean isSame = true;
        for (CoralProductReceiveItemModel model : mReceiveModel.productItems) {
            if (itemModel == null) {
                itemModel = model;
                continue;
            }
            if (!itemModel.merchantId.equals(model.merchantId)) {
                isSame = false;
                break;
            } else itemModel = model;
        }
        if (!isSame || itemModel == null) {
            // The toast asks the user to make sure that all paid products come from the same
            // merchant.
            makeToast("请确认付款商品的经销商为同一个");
            finish();
            return;
        }
        if (mLoadDialog != null && !mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }
        // Shows the shared load dialog, which loadUserInfo and loadUserInvoice also use, so the
        // first of these requests to finish hides it.
        getCoralApiFactory().getProductApi().getDistributionRange(itemModel.merchantId, new Callback<DistributionListModel>() {
            @Override
            public void success(DistributionListModel model, Response response) {
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                // Only a successful response updates the scope text, and an empty data list shows
                // an empty string; a failed status leaves the text as it was.
                if (model.isSuccess()) {
                    //当model的data没有数据时,构造一个为""
                    StringBuilder stringBuffer = new StringBuilder();
                    if (model.data != null) {
                        for (DistributionScopeModel distributionScopeModel : model.data) {
                            stringBuffer.append(distributionScopeModel.distributionRegion);
                        }
                    }
                    mDeliverScopeView.setText(stringBuffer.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // After the activity is destroyed, error handling and dialog dismissal are
                // skipped.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                    if (mLoadDialog != null && mLoadDialog.isShowing()) {
                        mLoadDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's addresses and shows the first one whose isDefault is "Y". An empty or
     * missing list, or a failed request, resets the header to the no-address state. A non-empty
     * list without a default leaves the header unchanged.
     */
    private void loadUserInfo() {
        if (mLoadDialog != null && !mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }

        mCoralApiFactory.getUserApi().searchAddressList(getCoralUser().user.userId,
                new Callback<CoralAddressList>() {
                    @Override
                    public void success(CoralAddressList coralAddressList, Response response) {
                        if (mLoadDialog != null && mLoadDialog.isShowing()) {
                            mLoadDialog.dismiss();
                        }

                        if (coralAddressList == null || coralAddressList.data == null
                                || coralAddressList.data.size() == 0) {
                            //获取收货地址,没有收货地址就是没有默认地址,所以填充view为初始状态
                            fillContactView(null);
                            return;
                        }

                        for (CoralAddress address : coralAddressList.data) {
                            if ("Y".equals(address.isDefault)) {
                                fillContactView(address);
                                break;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                                mLoadDialog.dismiss();
                            }
                        }
                        // A failed request also clears mDefaultAddress and the header text, so pay
                        // stops at the receive-info toast until an address is set.
                        fillContactView(null);
                    }
                });
    }

    /**
     * Stores the address as mDefaultAddress and shows it, or shows the empty prompt when it is
     * null. createOrder and loadBankInfo read the province and region ids from mDefaultAddress.
     * The pay check in onClick reads the displayed name, phone and address, which are province,
     * city, county and street joined without spaces.
     */
    private void fillContactView(CoralAddress defaultInfo) {
        mDefaultAddress = defaultInfo;

        boolean isNoAddress = (mDefaultAddress == null);
        mNoUserInfoView.setVisibility(isNoAddress ? View.VISIBLE : View.GONE);
        mConfirmAddressView.setVisibility(isNoAddress ? View.GONE : View.VISIBLE);

        mUserName.setText(defaultInfo == null ? "" : defaultInfo.consignee);
        mUserPhone.setText(defaultInfo == null ? "" : defaultInfo.phone);
        mUserAddress.setVisibility(defaultInfo == null ? View.GONE : View.VISIBLE);
        mUserAddress.setContent(defaultInfo == null ? "" : (defaultInfo.province + defaultInfo.city + defaultInfo.county + defaultInfo.address));
    }

    /**
     * 加载用户发票信息列表
     */
    public void loadUserInvoice() {
        // Takes the first invoice head in the list as the preset, sets hasInvoiceInfo and stores
        // the type code in the tag. This method does not tick the checkbox, and the invoice is
        // sent only while the box is checked.
        if (mLoadDialog != null && !mLoadDialog.isShowing()) {
            mLoadDialog.show();
        }
        mCoralApiFactory.getOrderApi().getUserInvoiceHeadList(new Callback<CoralUserInvoiceListInfo>() {
            @Override
            public void success(CoralUserInvoiceListInfo coralBase, Response response) {
                // Restores the empty-string tag before anything reads it.
                if (mInvoiceTypeView.getTag() == null) {
                    mInvoiceTypeView.setTag("");
                }

                if (coralBase.isSuccess()) {
                    if (coralBase.list != null && coralBase.list.size() > 0) {
                        InvoiceHeadInfo headInfo = coralBase.list.get(0);
                        ProductConfirmActivity.this.hasInvoiceInfo = true;
                        mInvoiceContentView.setText(headInfo.invoiceHead);
                        mInvoiceContentView.setVisibility(View.VISIBLE);
                        mInvoiceTypeView.setText(headInfo.invoiceTypeName);
                        mInvoiceTypeView.setTag(headInfo.invoiceType);
                    }
                }
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed fetch only hides the dialog; the invoice fields keep their previous
                // values.
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Applies the invoice screen's result and ticks the checkbox, so the chosen head goes with the
     * next order. type is the display name, and code goes into the tag that the order code reads.
     */
    private void setInvoiceInfo(String type, String code, String head) {
        hasInvoiceInfo = true;
        mInvoiceCheckboxView.setChecked(true);
        mInvoiceTypeView.setText(type);
        mInvoiceTypeView.setTag(code);
        mInvoiceContentView.setVisibility(View.VISIBLE);
        mInvoiceContentView.setText(head);
    }

    /**
     * Renders the totals before any deduction. It shows the product sum, freight of 0.00 or 5.00,
     * and the payable sum, which adds 500 when freight applies, plus points equal to whole yuan of
     * the product sum. Example: a total of 3400 with freight gives a payable 3900 and 34 points.
     * Bank-flagged orders hide the deduction row, so no deduction can be chosen for them.
     */
    private void setOrderConfirmInfo() {
        if (mReceiveModel.isCITICBank) {
            mProductDeductionLayout.setVisibility(View.GONE);
            mProductDeductionDividerLineView.setVisibility(View.GONE);
        }
        mProductTotalPriceView.setText("￥" + StringUtils
                .formatNumberStr(String.valueOf(mGlobalTotalPrice)));
        mFreightView.setText(isIncreaseFreight ? "￥5.00" : "￥0.00");
        long countTotalPrice = isIncreaseFreight ? mGlobalTotalPrice + 500 : mGlobalTotalPrice;
        mPayTotalPriceView.setText("￥" + StringUtils
                .formatNumberStr(String.valueOf(countTotalPrice)));
        String totalIntegral = String.valueOf((int) (mGlobalTotalPrice / 100));
        String present = Phrase.from(this, R.string.present_integral_tip).put("count", totalIntegral).format().toString();
        mPresentIntegralView.setText(Html.fromHtml(present));
    }

    /**
     * Recomputes the payable amount after a deduction choice; delta is the deduction capped at the
     * product total. For CARD or INTEGRAL the payable amount is the total minus delta: a total of
     * 10000 with a card of 3000 gives 7000, and a card of 12000 gives 0. For NONE the caller
     * passes the amount removed earlier, and it is added back: 7000 + 3000 gives 10000. Points
     * then follow the payable amount, not the product total.
     */
    private void refreshOrderConfirmInfo(DeductionDialog.DeductionType type, long deduction) {

        long delta = mGlobalTotalPrice < deduction ? mGlobalTotalPrice : deduction;

        if (!type.equals(DeductionDialog.DeductionType.NONE)) {
            mGlobalCalPayPrice = mGlobalTotalPrice - delta;
        } else {
            mGlobalCalPayPrice = mGlobalCalPayPrice + delta;
        }

        // Freight is added after the deduction, so a fully deducted order still pays 500 when
        // freight applies.
        long countTotalPrice = isIncreaseFreight ? (mGlobalCalPayPrice + 500) : mGlobalCalPayPrice;
        mPayTotalPriceView.setText("￥" + StringUtils
                .formatNumberStr(String.valueOf(countTotalPrice)));

        String present = Phrase.from(this, R.string.present_integral_tip).put("count", String.valueOf((int) (mGlobalCalPayPrice / 100))).format().toString();
        mPresentIntegralView.setText(Html.fromHtml(present));
    }

    /**
     * Redraws after createOrder has replaced mReceiveModel. Totals and freight are recomputed, the
     * rows are rendered again, and a new deduction dialog is priced at the new total;
     * calculateTotalPrice resets the payable amount, so an earlier deduction is no longer counted
     * in the shown total.
     */
    private void setRefreshInfo() {
        calculateTotalPrice();
        setOrderConfirmInfo();
        mInfoAdapter.notifyDataSetChanged();
        buildDeductionDialog();
    }

    /**
     * Replaces mDeductionDialog with one priced at the current product total and connects its
     * choice callback to the price display.
     */
    private void buildDeductionDialog() {
        mDeductionDialog = new DeductionDialog.Builder()
                .setActivity(ProductConfirmActivity.this)
                .setProductPrice(mGlobalTotalPrice)
                .build();
        mDeductionDialog.setRefreshInfoCallback(new DeductionDialog.RefreshInfo() {
            @Override
            public void onChoose(DeductionDialog dialog, DeductionDialog.DeductionType type) {
                mDeductionType = type;
                String typeStr = "";
                long deductionNum = 0;
                switch (type) {
                    case CARD:
                        deductionNum = mDeductionDialog.getCardAmount();
                        refreshOrderConfirmInfo(type, deductionNum);
                        typeStr = "购物卡";
                        mDeductionAmount = String.valueOf(deductionNum);
                        break;
                    case INTEGRAL:
                        deductionNum = mDeductionDialog.getExchangeAmount();
                        refreshOrderConfirmInfo(type, deductionNum);
                        typeStr = "积分";
                        break;
                    case NONE:
                        refreshOrderConfirmInfo(type, mGlobalTotalPrice - mGlobalCalPayPrice);
                        break;
                }
                // The tip names the source, shopping card or points, and shows the requested
                // amount; that amount is not the capped delta used for the price.
                if (!type.equals(DeductionDialog.DeductionType.NONE)) {
                    String info = Phrase.from(ProductConfirmActivity.this, R.string.product_deduction_tip)
                            .put("type", typeStr)
                            .put("crash", StringUtils.formatNumberStr(String.valueOf(deductionNum)))
                            .format().toString();
                    mProductDeductionTipView.setText(Html.fromHtml(info));
                } else {
                    mProductDeductionTipView.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.user_info: {
                // With a known address the list screen opens and highlights it, and with none the
                // add screen opens directly; both answer in onActivityResult.
                if (mDefaultAddress != null) {
                    Intent intent = new Intent(this, AddressActivity.class);
                    intent.putExtra("isForResult", true);
                    if (mDefaultAddress != null) {
                        intent.putExtra("showAddressId", mDefaultAddress.memberDeliverAddressId);
                    }
                    startActivityForResult(intent, KEY_REQUEST_ADDRESS);
                } else {
                    Intent intent = new Intent(ProductConfirmActivity.this, AddAddressActivity.class);
                    intent.putExtra("purpose", "add");
                    startActivityForResult(intent, KEY_REQUEST_ADD_ADDRESS);
                }
                break;
            }
            case R.id.pay_now: {
                // Reads the values shown in the header, so the pay check depends on what
                // fillContactView last wrote.
                String userName = mUserName.getText().toString();
                String userAddress = mUserAddress.getContent();
                String userPhone = mUserPhone.getText().toString();
                String orderRemark = mOrderRemarkView.getText().toString();
                // The bank-flagged path checks only that an address object exists and then goes to
                // card selection. The other path needs a non-empty name, address and phone, then
                // starts PayUtil, which calls onAddOrder later.
                if (mReceiveModel.isCITICBank) {
                    if (mDefaultAddress == null) {
                        makeToast(R.string.selected_receive_info);
                    } else {
                        loadBankInfo(userAddress, userName, userPhone, orderRemark);
                    }
                } else {
                    if (isOrEmpty(userName, userAddress, userPhone)) {
                        makeToast(R.string.selected_receive_info);
                    } else {
                        mPayUtil.executePay();
                    }
                }
                break;
            }
            case R.id.invoice_info_layout:
                toInvoiceActivity();
                break;
            case R.id.product_deduction_layout:
                // Shown only when it is not already open; bank-flagged orders hide this row.
                if (mDeductionDialog != null && !mDeductionDialog.isShowing()) {
                    mDeductionDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when any argument is null or empty. For ("a", "", "b") the loop stops at the
     * second argument, and with no arguments it returns false.
     */
    static boolean isOrEmpty(String... strings) {
        boolean isEmpty = false;
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    @Override
    public void onAddOrder(PayUtil.PaymentType payChannel, OnOrderAddedEvent event) {
        String userName = mUserName.getText().toString();
        String userAddress = mUserAddress.getContent();
        String userPhone = mUserPhone.getText().toString();
        String orderRemark = mOrderRemarkView.getText().toString();
        String currentCity = getCurrentCity();

        createOrder(userAddress, userName, currentCity, currentCity,
                userPhone, orderRemark, payChannel.getName(), event);
    }

    /**
     * Fetches the user's bank cards and, on success, serializes the whole order to JSON for the
     * card screens instead of creating it here. When cards exist, the card list opens with the
     * cards as JSON; otherwise the add-card screen opens. The fields match createOrder, except
     * that the channel is always UNION_PAY's name and isCITICAll is set.
     */
    private void loadBankInfo(final String userAddress, final String userName, final String userPhone,
                              final String remark) {

        mCoralApiFactory.getFlashCardApi().getCardInfoList(new Callback<CoralCardInfo>() {
            @Override
            public void success(CoralCardInfo coralBase, Response response) {
                progressDialog.dismiss();
                if (coralBase.isSuccess()) {
                    CoralAddProductOrderModel orderInfo = new CoralAddProductOrderModel();
                    CoralMyEstate coralMyEstate = getCoralUser().getUserDefaultEstate();
                    orderInfo.orderSource = "A";
                    orderInfo.buyerUserName = userName;
                    orderInfo.phone = userPhone;
                    orderInfo.deliveryCity = getCurrentCity();
                    orderInfo.deliveryAddress = userAddress;
                    orderInfo.points = mDeductionType.equals(DeductionDialog.DeductionType.INTEGRAL) ? "Y" : "N";
                    orderInfo.orderCityName = getCurrentCity();
                    orderInfo.channelId = PayUtil.PaymentType.UNION_PAY.getName();
                    orderInfo.remark = remark;
                    // The orderProduct list itself is assigned, so Gson writes the lines as they
                    // are at this moment.
                    orderInfo.products = orderProduct;
                    orderInfo.province = mDefaultAddress.province;
                    orderInfo.city = mDefaultAddress.city;
                    orderInfo.provinceId = mDefaultAddress.provinceId;
                    orderInfo.county = mDefaultAddress.county;
                    orderInfo.isCITICAll = mReceiveModel.isCITICALL;
                    orderInfo.cityId = mDefaultAddress.cityId;
                    orderInfo.countyId = mDefaultAddress.countyId;
                    // Invoice fields are sent only while the box is checked, and the tag read here
                    // is the type code.
                    String invoiceType = mInvoiceCheckboxView.isChecked() ? mInvoiceTypeView.getTag().toString() : "";
                    String invoiceHead = mInvoiceCheckboxView.isChecked() ? mInvoiceContentView.getText().toString() : "";
                    orderInfo.invoiceType = invoiceType;
                    orderInfo.invoiceHead = invoiceHead;
                    // The amount sent includes the deduction, plus 500 freight when it applies.
                    long countTotalPrice = isIncreaseFreight ? (mGlobalCalPayPrice + 500) : mGlobalCalPayPrice;
                    orderInfo.payAmount = Long.toString(countTotalPrice);
                    orderInfo.memberCommunityId = coralMyEstate == null ? "" : coralMyEstate.memberCommunityId;
                    orderInfo.type = "common";
                    orderInfo.shoppingCardAmount = mDeductionType.equals(DeductionDialog.DeductionType.CARD)
                            ? mDeductionAmount : "";
                    // A shake prize on the incoming model changes the order type from common to
                    // shake and carries the prize's ids.
                    if (mReceiveModel.shakeItemModel != null) {
                        CoralProductReceiveShakeItemModel shakeItem = mReceiveModel.shakeItemModel;
                        orderInfo.type = "shake";
                        orderInfo.shakeId = shakeItem.shakeId;
                        orderInfo.trophyType = shakeItem.trophyType;
                        orderInfo.winnerId = shakeItem.winnerId;
                        orderInfo.trophyId = shakeItem.trophyId;
                    }

                    String json = new Gson().toJson(orderInfo);
                    Intent intent = new Intent();
                    // The card list is passed on as JSON only when at least one card exists; the
                    // order JSON goes to both screens.
                    if (coralBase.card.size() > 0) {
                        intent.setClass(ProductConfirmActivity.this, MyCardListActivity.class);
                        intent.putExtra("bankList", new Gson().toJson(coralBase.card));
                    } else {
                        intent.setClass(ProductConfirmActivity.this, AddMyCardActivity.class);
                    }
                    intent.putExtra("orderInfo", json);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // Only network errors reach the user; other failures just close the dialog.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    makeToast(R.string.description_network_error);
                }
            }
        });
    }

    /**
     * Builds the order from the header values, the chosen invoice and deduction, and orderProduct,
     * then posts it. mDefaultAddress must be set; the non-empty name check in onClick ensures
     * this, because fillContactView clears the name whenever it clears the address.
     */
    private void createOrder(String deliverAddress, String userName,
                             String deliverCity, String orderCity,
                             String userPhone, String remark, final String channelId,
                             final OnOrderAddedEvent event) {

        progressDialog.setMyMessage(R.string.pay_bill_add_order);
        progressDialog.show();
        CoralMyEstate coralMyEstate = getCoralUser().getUserDefaultEstate();
        String invoiceType = mInvoiceCheckboxView.isChecked() ? mInvoiceTypeView.getTag().toString() : "";
        String invoiceHead = mInvoiceCheckboxView.isChecked() ? mInvoiceContentView.getText().toString() : "";
        // The payable amount sent is the deducted total plus 500 when freight applies; for
        // example, 7000 after a deduction with freight becomes 7500.
        long countTotalPrice = isIncreaseFreight ? (mGlobalCalPayPrice + 500) : mGlobalCalPayPrice;

        CoralAddProductOrderModel orderInfo = new CoralAddProductOrderModel();

        orderInfo.orderSource = "A";
        orderInfo.phone = userPhone;
        orderInfo.buyerUserName = userName;
        orderInfo.deliveryCity = deliverCity;
        orderInfo.deliveryAddress = deliverAddress;
        orderInfo.points = mDeductionType.equals(DeductionDialog.DeductionType.INTEGRAL) ? "Y" : "N";
        orderInfo.orderCityName = orderCity;
        orderInfo.channelId = channelId;
        orderInfo.remark = remark;
        orderInfo.products = orderProduct;
        orderInfo.province = mDefaultAddress.province;
        orderInfo.city = mDefaultAddress.city;
        orderInfo.county = mDefaultAddress.county;

        orderInfo.provinceId = mDefaultAddress.provinceId;
        orderInfo.cityId = mDefaultAddress.cityId;
        orderInfo.countyId = mDefaultAddress.countyId;

        orderInfo.invoiceType = invoiceType;
        orderInfo.invoiceHead = invoiceHead;
        orderInfo.payAmount = Long.toString(countTotalPrice);
        orderInfo.memberCommunityId = coralMyEstate == null ? "" : coralMyEstate.memberCommunityId;
        orderInfo.type = "common";
        // The card amount is sent only for a CARD deduction; other choices send an empty string.
        orderInfo.shoppingCardAmount = mDeductionType.equals(DeductionDialog.DeductionType.CARD)
                ? mDeductionAmount : "";
        if (mReceiveModel.shakeItemModel != null) {
            CoralProductReceiveShakeItemModel shakeItem = mReceiveModel.shakeItemModel;
            orderInfo.type = "shake";
            orderInfo.shakeId = shakeItem.shakeId;
            orderInfo.trophyType = shakeItem.trophyType;
            orderInfo.winnerId = shakeItem.winnerId;
            orderInfo.trophyId = shakeItem.trophyId;
        }
        mCoralApiFactory.getShoppingCartApi()
                .addProductOrder(orderInfo, new Callback<CoralPlaceOrder>() {
                    @Override
                    public void success(CoralPlaceOrder placeOrder, Response response) {
                        ProductConfirmActivity.this.progressDialog.dismiss();
                        // The deduction dialog is reset on every reply from the server, including
                        // rejections.
                        mDeductionDialog.reset();
                        switch (placeOrder.statusCode) {
                            // On this status, a doc whose orderStatus is "A" goes straight to the
                            // pay result screen; any other doc starts payment through the chosen
                            // channel with the new order id. A missing doc only toasts.
                            case "000000":
                                if (placeOrder.doc == null) {
                                    ProductConfirmActivity.this.makeToast(R.string.create_order_fail);
                                } else {
                                    if ("A".equals(placeOrder.doc.orderStatus)) {
                                        Intent intent = new Intent();
                                        intent.setClass(ProductConfirmActivity.this, ProductPayResultActivity.class);
                                        intent.putExtra("orderId", placeOrder.doc.orderId);
                                        ProductConfirmActivity.this.startActivityForResult(intent, REQUEST_PAY_SUCCESS);
                                    } else {
                                        //根据付款通道开始付款
                                        event.goExecutePay(placeOrder.doc.orderId);
                                    }
                                    // The cart count is updated from the reply in both branches.
                                    ShoppingCartHelper.getInstance(ProductConfirmActivity.this).setCountTotal(
                                            StringUtils.stringParseInt(placeOrder.doc.shoppingCartProductNum));
                                }
                                break;
                            // For this status, statusMsg names the reason and selects a dialog.
                            // Unknown texts only toast and return, which keeps the current product
                            // data.
                            case "100024":
                                Message msg = myHandler.obtainMessage();
                                switch (placeOrder.statusMsg) {
                                    case ORDER_PRODUCT_CHANGED:
                                    case COMMODITY_SOLD_OUT: //商品更新
                                        msg.what = MESSAGE_REFRESH_PRODUCT;
                                        break;
                                    case COMMODITY_SOLD_All_OUT: //全部售罄
                                        msg.what = MESSAGE_RETURN_HOME_PAGE;
                                        break;
                                    case COMMODITY_STOCK_SELL_OUT: //产品卖完
                                        msg.what = MESSAGE_SELL_OUT;
                                        break;
                                    case PRODUCT_ACTIVITIES_END:
                                        msg.what = MESSAGE_ACTIVITIES_END;
                                        break;
                                    case PRODUCT_ACTIVITIES_NOT_START:
                                        msg.what = MESSAGE_ACTIVITIES_NOT_START;
                                        break;
                                    case CITICPRODUCT_NOT_IN_OTHER_PRODUCT:
                                        msg.what = MESSAGE_PAY_NOT_TOGETHER;
                                        break;
                                    case ACTIVITIES_DISCOUNT_NUMBER_OFF:
                                    case SELL_NUMBER_GT_PREFERENTIAL_NUMBER:
                                        msg.what = MESSAGE_SELL_NUM_GT_USER_NUMBER;
                                        break;
                                    case SELL_NUMBER_GT_PREFERENTIAL_STOCK:
                                    case SELL_NUMBER_GT_SURPLUS_PREFERENTIAL_NUMBER:
                                        msg.what = MESSAGE_SELL_NUM_GT_ACTIVITY_NUMBER;
                                        break;
                                    default:
                                        ProductConfirmActivity.this.makeToast(placeOrder.statusMsg);
                                        return;
                                }

                                //根据结果重新生成商品数据
                                orderProduct.clear();
                                boolean isCITICBank = mReceiveModel.isCITICBank;
                                mReceiveModel = new CoralProductReceiveModel();
                                mReceiveModel.isCITICBank = isCITICBank;
                                mReceiveModel.productItems = new ArrayList<>();

                                for (int i = 0; i < placeOrder.doc.productList.size(); i++) {
                                    CoralOrderProductModel model = placeOrder.doc.productList.get(i);
                                    CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
                                    // An activity product takes the activity's own product id,
                                    // price, quantity and sku. Any activity status other than
                                    // has_begun marks the row "down", so it is left out of the
                                    // order.
                                    if (model.activities.activitiesId != null) {
                                        itemModel.productSkuName = model.activities.groupName;
                                        itemModel.activitiesId = model.activities.activitiesId;
                                        itemModel.productId = model.activities.productId;
                                        itemModel.productName = model.activities.activitiesProductName;
                                        itemModel.productSkuCode = model.activities.skuCode;
                                        itemModel.productCount = model.activities.quantity;
                                        itemModel.productPrice = model.activities.activitiesProductPrice;
                                        String statusStr = model.activities.activitiesStatus;
                                        itemModel.productStatus = "up"; //默认上架
                                        if (!"has_begun".equals(statusStr)) {
                                            itemModel.productStatus = "down"; //非进行中的活动被修改为下架
                                        }
                                        String allNumber = model.activities.activitiesAllNumber;
                                        String buyNumber = model.activities.activitiesBuyNumber;

                                        int quantity = StringUtils.stringParseInt(model.activities.quantity);
                                        int activitiesRecordUserNum = StringUtils.stringParseInt(model.activities.activitiesRecordUserNum);
                                        int activitiesAllNumber = StringUtils.stringParseInt(allNumber);
                                        int activitiesBuyNumber = StringUtils.stringParseInt(buyNumber);
                                        int activitiesPreferentialNumber = StringUtils.stringParseInt(model.activities.activitiesPreferentialNumber);
                                        int activitiesStock = StringUtils.stringParseInt(model.activities.stock);

                                        // When a preferential number is set (0 or more),
                                        // remainingNumber is the total minus the number bought;
                                        // otherwise it is the activity stock. Example: a total of
                                        // 50 with 48 bought and a quantity of 3 leaves 2, and 2 <
                                        // 3 flags low stock.
                                        itemModel.remainingNumber = String.valueOf(activitiesPreferentialNumber >= 0
                                                ? (activitiesAllNumber - activitiesBuyNumber) : activitiesStock);
                                        // In the stock branch, a stock of 5 with a quantity of 6
                                        // gives -1 and is flagged. A stock of 0 is not flagged
                                        // here, but it fails the remaining > 0 check in
                                        // isValidProduct.
                                        if (activitiesPreferentialNumber >= 0 //是限购数量控制库存(商品减去活动)
                                                ? ((activitiesAllNumber - activitiesBuyNumber) < quantity) :
                                                ((activitiesStock > 0) && ((activitiesStock - quantity) < 0))
                                                ) { //低库存商品
                                            itemModel.lowStock = "1";
                                        }
                                        // Example: a limit of 5, with 3 already bought by the user
                                        // and a quantity of 3, gives 6 > 5 and flags the row as
                                        // over the limit.
                                        if ((activitiesPreferentialNumber >= 0) && ((activitiesRecordUserNum + quantity) > activitiesPreferentialNumber)) {
                                            itemModel.lowFavorable = "1";
                                        }
                                    } else {
                                        itemModel.productSkuName = model.skuCodeName;
                                        itemModel.productId = model.productId;
                                        itemModel.productName = model.productName;
                                        itemModel.productSkuCode = model.skuCode;
                                        itemModel.productCount = model.quantity;
                                        itemModel.productPrice = model.productPrice;
                                        itemModel.productStatus = model.productStatus;
                                        itemModel.remainingNumber = model.stock;
                                        int stock = StringUtils.stringParseInt(model.stock);
                                        int productCount = StringUtils.stringParseInt(model.quantity);
                                        // A stock of 0 or below is not flagged here, but it still
                                        // makes the row invalid through remainingNumber.
                                        if ((stock > 0) && ((stock - productCount) < 0)) { //低库存商品
                                            itemModel.lowStock = "1";
                                        }
                                    }
                                    // Reuses the cached URL at the same index; rows beyond the
                                    // cache's size get no URL.
                                    if (mImageCacheUrl.size() > i) {
                                        itemModel.productImgUrl = mImageCacheUrl.get(i);
                                    }
                                    mReceiveModel.productItems.add(itemModel);
                                    if (isValidProduct(itemModel)) {
                                        CoralAddProductOrderModel.Item orderItemModel = new CoralAddProductOrderModel.Item();
                                        if (model.activities.activitiesId != null) {
                                            orderItemModel.productId = model.activities.productId;
                                            orderItemModel.shoppingCartId = model.shoppingCartId;
                                            orderItemModel.quantity = model.activities.quantity;
                                            orderItemModel.productSpecificationsCode = model.activities.skuCode;
                                            orderItemModel.activitiesId = model.activities.activitiesId;
                                        } else {
                                            orderItemModel.productId = model.productId;
                                            orderItemModel.shoppingCartId = model.shoppingCartId;
                                            orderItemModel.quantity = model.quantity;
                                            orderItemModel.productSpecificationsCode = model.skuCode;
                                            orderItemModel.activitiesId = model.activitiesId;
                                        }
                                        // This read has no size check, so mImageCacheUrl must have
                                        // an entry at index i.
                                        orderItemModel.productImageUrl = mImageCacheUrl.get(i);
                                        orderProduct.add(orderItemModel);
                                    }
                                }
                                // The cache is rebuilt from every new row, so after a rejection it
                                // holds one entry per row.
                                mImageCacheUrl.clear();
                                for (CoralProductReceiveItemModel model : mReceiveModel.productItems) {
                                    mImageCacheUrl.add(model.productImgUrl);
                                }

                                // Posted only after the model is replaced, so the dialog's refresh
                                // button sees the new data.
                                myHandler.sendMessage(msg);

                                break;
                            default:
                                ProductConfirmActivity.this.makeToast(placeOrder.statusMsg);
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // After destruction, the error and the progress dialog are left alone.
                        if (!isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog with the given text, and its positive button redraws the
     * screen from the rebuilt model when that model has rows. isGoBack changes the positive label
     * and adds a continue-shopping button. That button clears back to the home activity's mall tab
     * and closes this screen.
     */
    private void showAlertDialog(Integer message, boolean isGoBack) {
        if (mChangedInfoDialog == null) {
            mChangedInfoDialog = new AlertDialog.Builder(this)
                    .setCancelable(false);
        }
        int button = isGoBack ? R.string.determine : R.string.confirm_order;

        mChangedInfoDialog.setTitle(R.string.tip);
        mChangedInfoDialog.setMessage(message.intValue())
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty rebuilt list leaves the old views on screen.
                        if (mReceiveModel != null && mReceiveModel.productItems.size() > 0) {
                            setRefreshInfo();
                        }
                    }
                });
        if (isGoBack) { //是返回按钮才显示购物继续
            mChangedInfoDialog.setNegativeButton(R.string.buy_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ProductConfirmActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab_index", R.id.tab_mall);
                    startActivity(intent);
                    ProductConfirmActivity.this.finish();
                }
            });
        }
        mChangedInfoDialog.create().show();
    }

    /**
     * Passes the current type code and head only once an invoice head is known; the result comes
     * back under KEY_REQUEST_INVOICE.
     */
    private void toInvoiceActivity() {
        Intent intent = new Intent(this, InvoiceActivity.class);
        if (hasInvoiceInfo) {
            intent.putExtra("invoice_type", mInvoiceTypeView.getTag().toString());
            intent.putExtra("invoice_title", mInvoiceContentView.getText());
        }
        startActivityForResult(intent, KEY_REQUEST_INVOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After an OK result for request 4112, the deduction dialog reloads both the card
            // balance and the points balance.
            case 4112:
                if (resultCode == RESULT_OK) {
                    mDeductionDialog.getShoppingCard();
                    mDeductionDialog.getIntegral();
                }
                break;
            case KEY_REQUEST_ADDRESS:
            case KEY_REQUEST_ADD_ADDRESS:
                switch (resultCode) {
                    case RESULT_OK: {
                        // The address screens can report that no address remains, which resets the
                        // header. Otherwise the extras rebuild the chosen address, and deliverId
                        // defaults to 0.
                        if (data.getBooleanExtra("no_address", false)) {
                            fillContactView(null);
                        } else {
                            CoralAddress address = new CoralAddress();
                            address.consignee = data.getStringExtra("consignee");
                            address.address = data.getStringExtra("address");
                            address.phone = data.getStringExtra("phone");
                            address.provinceId = data.getStringExtra("provinceId");
                            address.province = data.getStringExtra("province");
                            address.cityId = data.getStringExtra("cityId");
                            address.city = data.getStringExtra("city");
                            address.countyId = data.getStringExtra("countyId");
                            address.county = data.getStringExtra("county");
                            address.memberDeliverAddressId = String.valueOf(data.getIntExtra("deliverId", 0));
                            fillContactView(address);
                        }
                    }
                    // There is no break above, so an OK result also runs this status check.
                    case RESULT_CANCELED:
                        if (data != null) {
                            // When the address screens set the status flag, the addresses are
                            // fetched again and the default one is shown once the reply arrives.
                            boolean isChanged = data.getBooleanExtra("status", false);
                            if (isChanged) {
                                loadUserInfo();
                            }
                        }
                        break;
                }
                break;
            case KEY_REQUEST_INVOICE:
                if (resultCode == RESULT_OK) {
                    // The arguments are the display name, the type code and the head, in the order
                    // setInvoiceInfo expects.
                    setInvoiceInfo(
                            data.getStringExtra("invoice_type_NAME"),
                            data.getStringExtra("invoice_type"),
                            data.getStringExtra("invoice_title")
                    );
                }
                break;
            // PayUtil reads the payment outcome from the returned data.
            case 10: //union pay
                mPayUtil.dealWithUnionPayResult(data);
                break;
            case REQUEST_PAY_SUCCESS: //支付结果页返回后回到首页
                // CLEAR_TOP removes this screen when the home activity is already below it in the
                // task.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("good_value_page", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Renders one row for each entry of mReceiveModel.productItems, including invalid ones, which
     * are marked rather than hidden. It reads the field on each call, so replacing the model and
     * calling notifyDataSetChanged shows the new list.
     */
    private class ProductInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mReceiveModel.productItems.size();
        }

        @Override
        public CoralProductReceiveItemModel getItem(int position) {
            return mReceiveModel.productItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their ViewHolder in the tag; reused rows take it
            // back from there.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(ProductConfirmActivity.this)
                        .inflate(R.layout.activity_product_confirm_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CoralProductReceiveItemModel itemInfo = getItem(position);

            // Image paths are relative and get a fixed host prefix; loads are tagged with the
            // activity and cropped to a square of one dimension resource.
            mPicasso.load("http://image.shop.example" + itemInfo.productImgUrl)
                    .resizeDimen(R.dimen.rcproducts_product_delete_price_margin_right, R.dimen.rcproducts_product_delete_price_margin_right)
                    .centerCrop()
                    .tag(ProductConfirmActivity.this)
                    .into(holder.productItemImageView);

            holder.productItemNameView.setText(itemInfo.productName);
            holder.productItemSpecificationView.setText(itemInfo.productSkuName);

            CharSequence totalCount = Phrase.from(ProductConfirmActivity.this, R.string.sale_number_my_products)
                    .put("replace", itemInfo.productCount)
                    .format();
            holder.productItemCountView.setText(totalCount);
            // The low-stock and over-limit texts replace the count; when both flags are set, the
            // over-limit text shows because it is set last.
            if ("1".equals(itemInfo.lowStock)) { //低库存
                holder.productItemCountView.setText(Html.fromHtml("<font color='#fc3e39'>库存不足</font>"));
            }
            if ("1".equals(itemInfo.lowFavorable)) { //超过限购数
                holder.productItemCountView.setText(Html.fromHtml("<font color='#fc3e39'>超过限购数</font>"));
            }

            // The row price is the unit price times the count; for example, 1200 × 2 gives 2400.
            int productCount = StringUtils.stringParseInt(itemInfo.productCount);
            long priceNum = StringUtils.stringParseLong(itemInfo.productPrice);
            priceNum *= productCount;

            holder.productItemPriceView
                    .setText("￥ " + StringUtils
                            .formatNumberStr(String.valueOf(priceNum)));
            // The down badge follows productStatus, and the sold-out badge shows when
            // remainingNumber parses to 0 or below.
            holder.productItemDownView.setVisibility("down".equals(itemInfo.productStatus) ? View.VISIBLE : View.GONE);
            int stock = StringUtils.stringParseInt(itemInfo.remainingNumber);
            holder.productItemOverView.setVisibility(stock > 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Holds one row's views, so a reused row does not look them up again.
     */
    private class ViewHolder {
        ImageView productItemImageView;
        TextView productItemDownView;
        TextView productItemOverView;
        TextView productItemNameView;
        TextView productItemSpecificationView;
        TextView productItemCountView;
        TextView productItemPriceView;

        public ViewHolder(View view) {
            productItemImageView = (ImageView) view.findViewById(R.id.product_confirm_item_img);
            productItemDownView = (TextView) view.findViewById(R.id.product_confirm_item_down);
            productItemOverView = (TextView) view.findViewById(R.id.product_confirm_item_over);
            productItemNameView = (TextView) view.findViewById(R.id.product_confirm_item_name);
            productItemSpecificationView = (TextView) view.findViewById(R.id.product_confirm_item_specification);
            productItemCountView = (TextView) view.findViewById(R.id.product_confirm_item_count);
            productItemPriceView = (TextView) view.findViewById(R.id.product_confirm_item_price);
        }
    }

    /**
     * Static, with a weak reference, so pending messages do not keep the activity alive; messages
     * that arrive after it is gone are dropped.
     */
    static class MyHandler extends Handler {
        final WeakReference<ProductConfirmActivity> weakReference;

        MyHandler(ProductConfirmActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            ProductConfirmActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_REFRESH_PRODUCT:
                        activity.showAlertDialog(R.string.order_info_changed, false);
                        break;
                    case MESSAGE_RETURN_HOME_PAGE:
                        activity.showAlertDialog(R.string.order_product_over, true);
                        break;
                    case MESSAGE_SELL_OUT:
                        activity.showAlertDialog(R.string.order_product_sell_out, true);
                        break;
                    case MESSAGE_ACTIVITIES_END:
                        activity.showAlertDialog(R.string.order_product_activties_end, true);
                        break;
                    case MESSAGE_PAY_NOT_TOGETHER:
                        activity.showAlertDialog(R.string.order_product_not_together, true);
                        break;
                    case MESSAGE_SELL_NUM_GT_USER_NUMBER:
                        activity.showAlertDialog(R.string.order_sell_gt_user_number, true);
                        break;
                    case MESSAGE_SELL_NUM_GT_ACTIVITY_NUMBER:
                        activity.showAlertDialog(R.string.order_sell_gt_activity_number, true);
                        break;
                    case MESSAGE_ACTIVITIES_NOT_START:
                        activity.showAlertDialog(R.string.order_product_activties_not_start, true);
                        break;
                }
            }
        }
    }
}
