/*
 * Takes a bank card number, asks the server whether it is a joint card, and then pays for an order
 * with that card. The order arrives as JSON in the "orderInfo" extra, and an existing order number
 * may arrive in "key:order_id"; the add button picks a check that sends the whole order or one
 * that sends only that number. A passed check opens a dialog whose pay button calls back into
 * onClick, which either creates the order first or pays the existing one at once. When order
 * creation reports that goods have changed, the reply is rebuilt into a receive model and sent
 * through MyHandler to an alert that leads back to the confirm screen or to the home screen.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralCheckCardInfo;
import com.bellelin.coral.model.CoralOrderProductModel;
import com.bellelin.coral.model.CoralPayModel;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.ui.widget.CardCiticDialog;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.NotCardCITICDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.PayUtil;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UnionPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is the click listener for its own buttons and also for the buttons of the two
 * result dialogs.
 */
public class AddMyCardActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    private EditText mCardNumView;
    /**
     * Created on first use and then shared by the card checks and order creation; its message is
     * set again before each show.
     */
    private ContentLoadProgressDialog progressDialog;

    // 实体
    private CoralAddProductOrderModel orderInfo;
    // 已有订单的编号, 为空时需先创建订单
    private String mOrderPostId;
    /**
     * Number of the order being paid: set from a newly created order, or copied from mOrderPostId
     * after a passed check, and handed on with the payment result in onActivityResult.
     */
    private String mOrderId;

    /**
     * Built once and reused; each showAlertDialog call sets the title, message and buttons on it
     * again before it creates a new dialog.
     */
    private AlertDialog.Builder mChangedInfoDialog;
    /**
     * MyHandler holds this activity only through a weak reference, and its queued messages are
     * removed in onDestroy.
     */
    private MyHandler mHandler = new MyHandler(this); // Handler

    // 弹出框
    private CardCiticDialog citicDialog;
    /**
     * A new dialog object is made for each successful check; the pay_now and change_card_number
     * cases in onClick dismiss the latest one, so those buttons are expected to come only from
     * these dialogs.
     */
    private NotCardCITICDialog notCiticDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mycard);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_card_list_title);
        findViewById(R.id.back_left).setOnClickListener(this);
        // The extra is JSON text; when it is absent Gson returns null, and the pay_now case checks
        // for a null orderInfo before it creates an order.
        String temp = getIntent().getStringExtra("orderInfo");
        // Empty or missing means no order exists yet; this decides both the check path and the pay
        // path in onClick.
        mOrderPostId = getIntent().getStringExtra("key:order_id");
        // 解析订单信息
        orderInfo = new Gson().fromJson(temp, CoralAddProductOrderModel.class);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dropping the queued messages keeps an order-changed alert from being shown after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mCardNumView = (EditText) findViewById(R.id.card_num_edit);
        findViewById(R.id.card_add_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.card_add_btn:
                // Without an order number the check sends the card and the full order details;
                // with one it sends only the number and the card.
                if (TextUtils.isEmpty(mOrderPostId)) {
                    localityVerifyCardNumber();
                } else {
                    localityVerifyCardNumberOrderId();
                }
                break;
            case R.id.pay_now:
                // 立即支付
                final String cardNum = mCardNumView.getText().toString().trim();
                if (TextUtils.isEmpty(mOrderPostId)) {
                    if (orderInfo != null) {
                        createOrder(cardNum);
                    } else {
                        makeToast(R.string.product_info_can_not_empty);
                    }
                } else {
                    // An order that already exists is paid at once with its own number, with no
                    // create step.
                    UnionPayManager.get(AddMyCardActivity.this).payUnitN(mOrderPostId, cardNum);
                }
                // The dialog is dismissed after either path has started.
                citicDialog.dismiss();
                break;
            case R.id.change_card_number: // 更换银行卡
                // Clearing the field lets the user type a different card after a card that did not
                // pass.
                mCardNumView.setText("");
                notCiticDialog.dismiss();
                break;
        }
    }

    /**
     * With isReturn false there is one button labelled "确定订单"; with true the button reads "确定" and
     * a second "继续选购" button goes home. The positive button always opens a new confirm screen
     * carrying receiveModel and closes this one.
     */
    private void showAlertDialog(Integer message, boolean isReturn, final CoralProductReceiveModel receiveModel) {
        if (mChangedInfoDialog == null) {
            mChangedInfoDialog = new AlertDialog.Builder(this);
        }
        String positiveText;
        if (isReturn) {
            positiveText = "确定";
        } else {
            positiveText = "确定订单";
        }
        mChangedInfoDialog.setTitle("提示");
        mChangedInfoDialog.setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 需要进入到确认页面
                ProductConfirmActivity.forceClose();
                Intent intent = new Intent(AddMyCardActivity.this, ProductConfirmActivity.class);
                intent.putExtra("key:product_info", receiveModel);
                startActivity(intent);
                finish();
            }
        });
        if (isReturn) {
            mChangedInfoDialog.setNegativeButton("继续选购", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 直接回到首页商城栏目
                    Intent intent = new Intent(AddMyCardActivity.this, HomeActivity.class);
                    // With CLEAR_TOP, a HomeActivity already in the task has the activities above
                    // it cleared and receives this intent, whose tab_index selects the mall tab.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 添加一个标志
                    intent.putExtra("tab_index", R.id.tab_mall);
                    startActivity(intent);
                    finish();
                }
            });
        }
        mChangedInfoDialog.create().show();
    }

    /**
     * Validates locally before any request: an empty field or one shorter than 16 characters only
     * shows a toast, so a 15-digit number is rejected while a 16-digit one is sent. Only the
     * length is checked. orderInfo must be non-null here, because its fields are copied into the
     * request.
     */
    private void localityVerifyCardNumber() {
        String cardNum = mCardNumView.getText().toString().trim();
        if (TextUtils.isEmpty(cardNum)) {
            makeToast("请您输入银行卡卡号");
        } else if (cardNum.length() < 16) {
            makeToast("请您输入完整的银行卡卡号");
        } else {
            if (progressDialog == null) {
                progressDialog = new ContentLoadProgressDialog(AddMyCardActivity.this);
            }
            progressDialog.setMyMessage(R.string.verify_card_number);
            progressDialog.show();
            // 调用接口校验是否为联名卡
            CoralPayModel payModel = new CoralPayModel();
            // The buyer id and name come from the logged-in user; the rest of the request is
            // copied field by field from the parsed order.
            payModel.buyerUserId = getCoralUser().user.userId;
            payModel.cardNumber = cardNum;
            payModel.channelId = PayUtil.PaymentType.UNION_PAY.getName();
            payModel.buyerUserName = getCoralUser().user.username;
            // The order source is a fixed "A" for every check sent from this screen.
            payModel.orderSource = "A";
            payModel.phone = orderInfo.phone;
            payModel.payAmount = orderInfo.payAmount;
            payModel.county = orderInfo.county;
            payModel.type = orderInfo.type;
            payModel.orderCityName = orderInfo.orderCityName;
            payModel.deliveryAddress = orderInfo.deliveryAddress;
            payModel.countyId = orderInfo.countyId;
            payModel.province = orderInfo.province;
            payModel.provinceId = orderInfo.provinceId;
            payModel.cityId = orderInfo.cityId;
            payModel.city = orderInfo.city;
            payModel.products = orderInfo.products;
            // Both callbacks dismiss the progress dialog; a failed request shows nothing else to
            // the user.
            mCoralApiFactory.getFlashCardApi().checkCard(payModel, new Callback<CoralCheckCardInfo>() {
                @Override
                public void success(CoralCheckCardInfo cardInfo, Response response) {
                    progressDialog.dismiss();
                    if (cardInfo.isSuccess()) {
                        // Only the exact string "Y" counts as a pass; any other value, null
                        // included, opens the change-card dialog.
                        if ("Y".equals(cardInfo.data.isJointCard)) {
                            citicDialog = new CardCiticDialog(AddMyCardActivity.this);
                            // The dialog's pay button reaches onClick as pay_now, which carries on
                            // with payment.
                            citicDialog.setPayNowListener(AddMyCardActivity.this);
                            citicDialog.setMsg("恭喜您，验证成功");
                            citicDialog.show();
                        } else {
                            notCiticDialog = new NotCardCITICDialog(AddMyCardActivity.this);
                            notCiticDialog.setChangeCardListener(AddMyCardActivity.this);
                            notCiticDialog.show();
                        }
                    } else {
                        // A reply that is not a success shows the server's own statusMsg.
                        makeToast(cardInfo.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs the same local checks as localityVerifyCardNumber but sends only the existing order
     * number and the card number, with no order details.
     */
    private void localityVerifyCardNumberOrderId() {
        String cardNum = mCardNumView.getText().toString().trim();
        if (TextUtils.isEmpty(cardNum)) {
            makeToast("请您输入银行卡卡号");
        } else if (cardNum.length() < 16) {
            makeToast("请您输入完整的银行卡卡号");
        } else {
            if (progressDialog == null) {
                progressDialog = new ContentLoadProgressDialog(AddMyCardActivity.this);
            }
            progressDialog.setMyMessage(R.string.verify_card_number);
            progressDialog.show();
            // 调用接口校验是否为联名卡
            mCoralApiFactory.getFlashCardApi().checkCardOrderId(mOrderPostId, cardNum, new Callback<CoralCheckCardInfo>() {
                @Override
                public void success(CoralCheckCardInfo cardInfo, Response response) {
                    progressDialog.dismiss();
                    if (cardInfo.isSuccess()) {
                        if ("Y".equals(cardInfo.data.isJointCard)) {
                            citicDialog = new CardCiticDialog(AddMyCardActivity.this);
                            citicDialog.setPayNowListener(AddMyCardActivity.this);
                            citicDialog.setMsg("恭喜您，验证成功");
                            citicDialog.show();
                            // The existing order becomes the one whose payment result
                            // onActivityResult reports.
                            mOrderId = mOrderPostId;
                        } else {
                            notCiticDialog = new NotCardCITICDialog(AddMyCardActivity.this);
                            notCiticDialog.setChangeCardListener(AddMyCardActivity.this);
                            notCiticDialog.show();
                        }
                    } else {
                        makeToast(cardInfo.statusMsg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts the order with the card attached. On success, order status "A" goes straight to the
     * result screen, and any other status starts card payment with the returned order id. Status
     * code "100024" means goods have changed: the statusMsg picks an alert, the reply is rebuilt
     * into a receive model, and both are sent to MyHandler. Other failures show statusMsg.
     */
    private void createOrder(final String cardNumber) {
        if (progressDialog == null) {
            progressDialog = new ContentLoadProgressDialog(AddMyCardActivity.this);
        }
        progressDialog.setMyMessage(R.string.pay_bill_add_order);
        progressDialog.show();
        // 支付增加实付金额 == 支付金额
        orderInfo.cardNumber = cardNumber;
        orderInfo.payCardAmount = orderInfo.payAmount;
        mCoralApiFactory.getShoppingCartApi().addProductOrder(orderInfo, new Callback<CoralPlaceOrder>() {
            @Override
            public void success(CoralPlaceOrder placeOrder, Response response) {
                // A reply that arrives after the activity is destroyed is ignored, and the
                // progress dialog is left alone.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                if (placeOrder.isSuccess()) {
                    PayUtil.PaymentType paymentType;
                    // Status "A" selects the exchange type and every other status selects card
                    // payment, so exactly one of the two branches below runs.
                    if ("A".equals(placeOrder.doc.orderStatus)) {
                        paymentType = PayUtil.PaymentType.EXCHANGE_PAY;
                    } else {
                        paymentType = PayUtil.PaymentType.UNION_PAY;
                    }
                    if (paymentType.equals(PayUtil.PaymentType.EXCHANGE_PAY)) {
                        // 兑换
                        Intent intent = new Intent();
                        intent.setClass(AddMyCardActivity.this, ProductPayResultActivity.class);
                        // 订单编号
                        intent.putExtra("orderId", placeOrder.doc.orderId);
                        startActivity(intent);
                    } else if (paymentType.equals(PayUtil.PaymentType.UNION_PAY)) {
                        // 银联
                        mOrderId = placeOrder.doc.orderId;
                        // An empty order id stops here with a toast and also skips the cart count
                        // update below.
                        if (TextUtils.isEmpty(mOrderId)) {
                            makeToast("创建订单失败");
                            return;
                        }
                        // 增加银联支付卡号
                        UnionPayManager.get(AddMyCardActivity.this).payUnitN(placeOrder.doc.orderId, cardNumber);
                    }
                    // The cart count is refreshed from the server's count string after either
                    // payment path has started.
                    ShoppingCartHelper.getInstance(AddMyCardActivity.this).setCountTotal(StringUtils.stringParseInt(placeOrder.doc.shoppingCartProductNum));
                } else if ("100024".equals(placeOrder.statusCode)) {
                    // 说明信息已经改变
                    Message msg = mHandler.obtainMessage();
                    switch (placeOrder.statusMsg) {
                        // Price change and sold-out share one code, which MyHandler shows with the
                        // single "确定订单" button.
                        case "COMMODITY_PRICE_CHANGE": // 商品的价格发生了变化
                        case "COMMODITY_SOLD_OUT": // 商品已经下架 - 返回去修改
                            msg.what = MyHandler.COMMODITY_PRICE_CHANGE;
                            break;
                        case "COMMODITY_SOLD_All_OUT": // 商品已售完
                            msg.what = MyHandler.COMMODITY_SOLD_All_OUT;
                            break;
                        case "COMMODITY_STOCK_SELL_OUT": // 商品库存不足
                            msg.what = MyHandler.COMMODITY_STOCK_SELL_OUT;
                            break;
                        case "PRODUCT_ACTIVITIES_END": // 活动已经结束
                            msg.what = MyHandler.PRODUCT_ACTIVITIES_END;
                            break;
                        case "PRODUCT_ACTIVITIES_NOT_START": // 活动还未开始
                            msg.what = MyHandler.PRODUCT_ACTIVITIES_NOT_START;
                            break;
                        case "CITICPRODUCT_NOT_IN_OTHER_PRODUCT": // CITIC商品不能与其他商品一起下单
                            msg.what = MyHandler.CITICPRODUCT_NOT_IN_OTHER_PRODUCT;
                            break;
                        case "ACTIVITIES_DISCOUNT_NUMBER_OFF": // 参与人已经购买限量
                        case "SELL_NUMBER_GT_PREFERENTIAL_NUMBER": // 参与人已经购买限量
                            msg.what = MyHandler.ACTIVITIES_DISCOUNT_NUMBER_OFF;
                            break;
                        case "SELL_NUMBER_GT_PREFERENTIAL_STOCK": // 优惠活动已经购买完成
                        case "SELL_NUMBER_GT_SURPLUS_PREFERENTIAL_NUMBER": // 优惠活动库存不足
                            msg.what = MyHandler.PRODUCT_ACTIVITIES_SELL_OUT;
                            break;
                        default: // 其他错误
                            makeToast(placeOrder.statusMsg);
                            return;
                    }
                    // The bank flag is always set to true and the all-products flag is copied from
                    // the order; one item is then built for each product in the reply, in reply
                    // order.
                    CoralProductReceiveModel receiveModel = new CoralProductReceiveModel();
                    receiveModel.isCITICBank = true;
                    receiveModel.isCITICALL = orderInfo.isCITICAll;
                    receiveModel.productItems = new ArrayList<>();
                    for (int i = 0; i < placeOrder.doc.productList.size(); i++) {
                        CoralOrderProductModel model = placeOrder.doc.productList.get(i);
                        CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
                        // A product with an activitiesId takes its fields from the activity block;
                        // other products take them from the product itself.
                        if (model.activities.activitiesId != null) {
                            itemModel.productSkuName = model.activities.groupName;
                            itemModel.activitiesId = model.activities.activitiesId;
                            itemModel.productId = model.activities.productId;
                            itemModel.productName = model.activities.activitiesProductName;
                            itemModel.productSkuCode = model.activities.skuCode;
                            itemModel.productCount = model.activities.quantity;
                            itemModel.productPrice = model.activities.activitiesProductPrice;
                            String productStatus = model.activities.activitiesStatus;
                            // The status is "up" only when the activity status equals "has_begun";
                            // anything else, null included, gives "down".
                            itemModel.productStatus = "up";
                            if (!"has_begun".equals(productStatus)) {
                                itemModel.productStatus = "down";
                            }
                            String allNumberStr = model.activities.activitiesAllNumber; // 活动参与最大数量
                            String buyNumberStr = model.activities.activitiesBuyNumber; // 已购买活动的数量
                            int buyCount = StringUtils.stringParseInt(model.activities.quantity);
                            int useNumber = StringUtils.stringParseInt(model.activities.activitiesRecordUserNum);
                            // 1. 活动参与者上限 > 活动已参与数量 正常
                            int allNumber = StringUtils.stringParseInt(allNumberStr);
                            int buyNumber = StringUtils.stringParseInt(buyNumberStr);
                            // 优惠最大数量
                            int preferentialNumber = StringUtils.stringParseInt(model.activities.activitiesPreferentialNumber);
                            // 库存
                            int stock = StringUtils.stringParseInt(model.activities.stock);
                            // With preferentialNumber of 0 or more, the remaining count is
                            // allNumber - buyNumber, otherwise it is stock. Example: preferential
                            // 5, all 100, bought 97 gives "3"; preferential -1 with stock 8 gives
                            // "8".
                            itemModel.remainingNumber = String.valueOf(preferentialNumber >= 0 ? (allNumber - buyNumber) : stock);
                            // 库存是否不足
                            if (preferentialNumber >= 0) {
                                // Low stock when the remaining count is below the quantity: all
                                // 100, bought 97 and quantity 4 gives 3 < 4, so lowStock is "1".
                                if (allNumber - buyNumber < buyCount) {
                                    itemModel.lowStock = "1";
                                }
                            } else {
                                // Without a preferential limit, only a positive stock is compared:
                                // stock 2 with quantity 3 gives -1 and flags low stock, while a
                                // stock of 0 never flags it.
                                if (stock > 0) {
                                    if ((stock - buyCount) < 0) {
                                        itemModel.lowStock = "1";
                                    }
                                }
                            }
                            if (preferentialNumber >= 0) {
                                // Low favour when quantity plus the recorded user count exceeds
                                // the preferential limit: quantity 2, used 4, limit 5 gives 6 > 5,
                                // so lowFavorable is "1".
                                if ((buyCount + useNumber) > preferentialNumber) { // 活动优惠数量
                                    itemModel.lowFavorable = "1";
                                }
                            }
                        } else {
                            itemModel.productSkuName = model.skuCodeName;
                            itemModel.productId = model.productId;
                            itemModel.productName = model.productName;
                            itemModel.productSkuCode = model.skuCode;
                            itemModel.productCount = model.quantity;
                            itemModel.productPrice = model.productPrice;
                            itemModel.productStatus = model.productStatus;
                            // A plain product keeps the raw stock string as its remaining count
                            // and uses the same positive-stock rule for lowStock.
                            itemModel.remainingNumber = model.stock;
                            int stock = StringUtils.stringParseInt(model.stock);
                            int quantity = StringUtils.stringParseInt(model.quantity);
                            if (stock > 0) {
                                if ((stock - quantity) < 0) {
                                    itemModel.lowStock = "1";
                                }
                            }
                        }
                        // Images are matched by position to the submitted order's products; an
                        // item beyond that list gets no image.
                        if (orderInfo.products.size() > i) {
                            itemModel.productImgUrl = orderInfo.products.get(i).productImageUrl;
                        }
                        receiveModel.productItems.add(itemModel);
                    }
                    msg.obj = receiveModel;
                    // The message is queued, and handleMessage shows the alert only if the
                    // activity can still be reached.
                    mHandler.sendMessage(msg);
                } else {
                    makeToast(placeOrder.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure a destroyed activity does nothing. Otherwise the error goes to
                // ErrorFilter, the progress dialog is dismissed if it is showing, and a
                // network-kind error also gets a toast.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (RetrofitError.Kind.NETWORK == error.getKind()) {
                        makeToast(R.string.description_network_error);
                    }
                }
            }
        });
    }

    /**
     * 更新支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is accepted. Only a result carrying a non-null "pay_result" is
        // forwarded, together with mOrderId, so mOrderId must be set before payment starts.
        if (resultCode == RESULT_OK) { // resultCode的值等于-1，即resultCode等于RESULT_OK
            if (data.getExtras() != null) {
                String resultStr = data.getExtras().getString("pay_result");

                if (resultStr != null) {
                    UnionPayManager.get(AddMyCardActivity.this).payResult(resultStr, mOrderId, false);
                }
            }
        }
    }

    /**
     * Handler用来更新UI
     */
    static class MyHandler extends Handler {

        /**
         * Message codes that map server statusMsg values to alert texts; they only need to be
         * distinct from each other. COMMODITY_PRICE_CHANGE is the only one shown with the
         * single-button form.
         */
        private static final int COMMODITY_PRICE_CHANGE = 1360; // 商品的价格发生了变化或商品已经下架
        private static final int COMMODITY_STOCK_SELL_OUT = 1364; // 商品库存不足
        private static final int PRODUCT_ACTIVITIES_END = 1366; // 活动已经结束
        private static final int PRODUCT_ACTIVITIES_NOT_START = 1380; // 活动还未开始
        // CITIC商品不能与其他商品一起下单
        private static final int CITICPRODUCT_NOT_IN_OTHER_PRODUCT = 1368;

        // 参与人已经购买限量
        private static final int ACTIVITIES_DISCOUNT_NUMBER_OFF = 1376;

        // 优惠活动库存不足
        private static final int PRODUCT_ACTIVITIES_SELL_OUT = 1378;

        private static final int COMMODITY_SOLD_All_OUT = 1362; // 商品已售完


        // 弱引用
        final WeakReference<AddMyCardActivity> weakReference;

        /**
         * Holding the activity weakly lets it be collected even while messages are still queued.
         */
        MyHandler(AddMyCardActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            AddMyCardActivity activity = weakReference.get();
            // 防止引用的activity为空
            if (activity != null) {
                // Every message sent from createOrder carries a receive model, which the alert
                // passes on to the confirm screen.
                CoralProductReceiveModel model = (CoralProductReceiveModel) msg.obj;
                switch (msg.what) {
                    case COMMODITY_PRICE_CHANGE: // 商品的价格发生了变化和商品已经下架
                        // isReturn false gives the single "确定订单" button, which sends the user back
                        // to confirm the changed order.
                        activity.showAlertDialog(R.string.order_info_changed, false, model);
                        break;
                    case COMMODITY_SOLD_All_OUT: // 商品已售完
                        activity.showAlertDialog(R.string.order_product_over, true, model);
                        break;
                    case COMMODITY_STOCK_SELL_OUT: // 商品库存不足
                        activity.showAlertDialog(R.string.order_product_sell_out, true, model);
                        break;

                    case PRODUCT_ACTIVITIES_END: // 活动已经结束
                        activity.showAlertDialog(R.string.order_product_activties_end, true, model);
                        break;

                    case PRODUCT_ACTIVITIES_NOT_START: // 活动还未开始
                        activity.showAlertDialog(R.string.order_product_activties_not_start, true, model);
                        break;

                    case ACTIVITIES_DISCOUNT_NUMBER_OFF: // 参与人已经购买限量
                        activity.showAlertDialog(R.string.order_sell_gt_user_number, true, model);
                        break;

                    case PRODUCT_ACTIVITIES_SELL_OUT: // 优惠活动已经购买完成
                        activity.showAlertDialog(R.string.order_sell_gt_activity_number, true, model);
                        break;

                    case CITICPRODUCT_NOT_IN_OTHER_PRODUCT: // CITIC商品不能与其他商品一起下单
                        activity.showAlertDialog(R.string.order_product_not_together, true, model);
                        break;
                }
            }
        }
    }
}
