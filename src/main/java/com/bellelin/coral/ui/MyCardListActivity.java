/*
 * Shows the user's saved bank cards, passed in as JSON, and pays for an order with the card the
 * user taps. When no existing order id was passed in, a tap sends a new order with that card
 * number through the shopping-cart API. Depending on the returned order status, this then opens
 * the pay-result screen or starts UnionPay. When an order id was passed in, the tap starts
 * UnionPay for that order directly. If placing the order fails with status code 100024, the reason
 * is mapped to a message code, the products are rebuilt into a receive model, and MyHandler shows
 * a dialog that leads back to order confirmation or home. Long-pressing a card deletes it, and the
 * footer opens AddMyCardActivity for another card.
 */
package com.bellelin.coral.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddProductOrderModel;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralCardInfo;
import com.bellelin.coral.model.CoralOrderProductModel;
import com.bellelin.coral.model.CoralPlaceOrder;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.ui.widget.ContentLoadProgressDialog;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.PayUtil.PaymentType;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UnionPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCardListActivity extends BaseActivity {

    /**
     * Request code for AddMyCardActivity; onActivityResult compares against the same value written
     * as a literal, so both must change together.
     */
    public static final int KEY_FINISH_THIS = 0x00cd;
    /**
     * Intent extra carrying the order request as JSON; it is forwarded unchanged to
     * AddMyCardActivity.
     */
    public static final String KEY_ORDER = "orderInfo" ;
    /**
     * Intent extra carrying the saved cards as a JSON array, read once in initView.
     */
    public static final String KEY_BANK_LIST= "bankList";
    /**
     * Intent extra carrying the id of an order that already exists; a null or empty value means a
     * new order is created on tap.
     */
    public static final String KEY_ORDER_ID= "key:order_id";
    /**
     * Order request parsed from KEY_ORDER; createOrder writes the chosen card number and card
     * amount into it before sending.
     */
    private CoralAddProductOrderModel orderInfo;
    /**
     * Id of the order being paid through UnionPay, set before payUnitN so onActivityResult can
     * hand it to payResult with the result string.
     */
    private String mOrderId;
    private String mOrderPostId;
    /**
     * Backing list for the adapter and both list listeners; a successful delete removes entries
     * from it.
     */
    private ArrayList<CoralCardInfo.Card> cards;
    private MyCardListAdapter mCardListAdapter;
    /**
     * Holds this activity only weakly; its pending messages are cleared in onDestroy.
     */
    private MyHandler myHandler = new MyHandler(this);
    private ContentLoadProgressDialog progressDialog;
    /**
     * One builder reused by every showAlertDialog call; the positive button is replaced each time
     * so it captures the newest receive model.
     */
    private AlertDialog.Builder mChangedInfoDialog;
    private CoralLoadDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_info);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_card_list_title);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCardListActivity.this.finish();
            }
        });
        mLoadDialog= new CoralLoadDialog(this);
        // 订单id
        String temp = getIntent().getStringExtra(KEY_ORDER);
        // May be null or empty; ListItemClickListener uses this to choose between creating an
        // order and paying this one.
        mOrderPostId = getIntent().getStringExtra(KEY_ORDER_ID);
        orderInfo = new Gson().fromJson(temp,CoralAddProductOrderModel.class);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        String cardStr = getIntent().getStringExtra(KEY_BANK_LIST);
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Card objects instead of
        // generic maps.
        cards = gson.fromJson(cardStr, new TypeToken<ArrayList<CoralCardInfo.Card>>(){}.getType());

        ListView mListVew = (ListView) findViewById(R.id.card_info_list);
        mListVew.setDividerHeight(0);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(this).inflate(R.layout.card_listview_footer_view, null);
        view.findViewById(R.id.use_other_card_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCardListActivity.this, AddMyCardActivity.class);
                // Re-reads the original JSON instead of serializing orderInfo, so
                // AddMyCardActivity never sees the card number createOrder may already have
                // written.
                String orderInfoStr = MyCardListActivity.this.getIntent().getStringExtra(KEY_ORDER);
                intent.putExtra(KEY_ORDER,orderInfoStr);
                intent.putExtra(KEY_ORDER_ID,mOrderPostId);
                // The outcome returns through onActivityResult under KEY_FINISH_THIS.
                startActivityForResult(intent, KEY_FINISH_THIS);
            }
        });
        // Added before setAdapter, because older ListView versions only accept footers added
        // before the adapter is set.
        mListVew.addFooterView(view);
        mCardListAdapter = new MyCardListAdapter();
        mListVew.setAdapter(mCardListAdapter);
        mListVew.setOnItemLongClickListener(new ListLongClickListener());
        mListVew.setOnItemClickListener(new ListItemClickListener());
    }

    /**
     * Every button here finishes this activity. The positive one closes any open
     * ProductConfirmActivity and reopens it with the rebuilt products. The "continue shopping"
     * button is added only when isReturn is true and goes to the mall tab of HomeActivity.
     */
    private void showAlertDialog(Integer strId, boolean isReturn, CoralProductReceiveModel receiveModel) {
        if (mChangedInfoDialog == null) {
            mChangedInfoDialog = new AlertDialog.Builder(this);
        }
        // A non-returning dialog (price change or sold out) labels its only button as confirming
        // the order.
        String s = isReturn ? "确定" : "确定订单";
        mChangedInfoDialog.setTitle("提示");
        mChangedInfoDialog.setMessage(strId).setPositiveButton(s, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProductConfirmActivity.forceClose();
                Intent intent = new Intent(MyCardListActivity.this, ProductConfirmActivity.class);
                intent.putExtra("key:product_info", receiveModel);
                startActivity(intent);
                MyCardListActivity.this.finish();
            }
        });
        if (isReturn) {
            mChangedInfoDialog.setNegativeButton("继续选购", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(MyCardListActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab_index", R.id.tab_mall);
                    startActivity(intent);
                    MyCardListActivity.this.finish();
                }
            });
        }
        mChangedInfoDialog.create().show();
    }

    /**
     * Shows a progress dialog, then sends orderInfo with the chosen card. On success, the order
     * status decides between the pay-result screen and UnionPay. Status 100024 becomes a handler
     * message for a dialog, and any other failure is shown as a toast of the server message.
     */
    private void createOrder(final String cardNumber){
        if (progressDialog == null) {
            progressDialog = new ContentLoadProgressDialog(this);
        }
        progressDialog.setMyMessage(R.string.pay_bill_add_order);
        progressDialog.show();
        orderInfo.cardNumber = cardNumber;
        // The whole payable amount is charged to the card.
        orderInfo.payCardAmount = orderInfo.payAmount;
        mCoralApiFactory.getShoppingCartApi().addProductOrder(orderInfo, new Callback<CoralPlaceOrder>() {
            @Override
            public void success(CoralPlaceOrder placeOrder, Response response) {
                // The request may finish after the activity is gone, so nothing is shown in that
                // case.
                if (MyCardListActivity.this.isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                if (placeOrder.isSuccess()) {
                    // 实时货款
                    PaymentType paymentType;
                    // Only status "A" goes to the pay-result screen; any other value, including
                    // null, takes the UnionPay path.
                    if("A".equals(placeOrder.doc.orderStatus)){
                        paymentType = PaymentType.EXCHANGE_PAY;
                    }else{
                        paymentType = PaymentType.UNION_PAY;
                    }
                    if (paymentType.equals(PaymentType.EXCHANGE_PAY)) {
                        Intent intent = new Intent();
                        intent.setClass(MyCardListActivity.this, ProductPayResultActivity.class);
                        intent.putExtra("orderId", placeOrder.doc.orderId);
                        startActivity(intent);
                    }else
                    if (paymentType.equals(PaymentType.UNION_PAY)) {
                        mOrderId = placeOrder.doc.orderId;
                        // Without an order id, UnionPay cannot start; returning here also skips
                        // the cart-count update below.
                        if (mOrderId == null || TextUtils.isEmpty(mOrderId)) {
                            makeToast("创建订单失败");
                            return;
                        }
                        // 启动银联支付
                        UnionPayManager.get(MyCardListActivity.this).payUnitN(placeOrder.doc.orderId,cardNumber);
                    }
                    // Syncs the cart badge with the cart count returned for the new order.
                    ShoppingCartHelper.getInstance(MyCardListActivity.this).setCountTotal(StringUtils.stringParseInt(placeOrder.doc.shoppingCartProductNum));
                }else if ("100024".equals(placeOrder.statusCode)) {
                    Message msg = myHandler.obtainMessage();
                    // Several reasons share one message code, for example both sold-out and
                    // price-change map to 0x0550. An unknown reason is toasted, and no message is
                    // sent.
                    switch (placeOrder.statusMsg) {
                        case "COMMODITY_PRICE_CHANGE":
                        case "COMMODITY_SOLD_OUT":
                            msg.what = 0x0550;
                            break;
                        case "COMMODITY_SOLD_All_OUT":
                            msg.what = 0x0552;
                            break;
                        case "COMMODITY_STOCK_SELL_OUT":
                            msg.what = 0x0554;
                            break;
                        case "PRODUCT_ACTIVITIES_END":
                            msg.what = 0x0556;
                            break;
                        case "PRODUCT_ACTIVITIES_NOT_START":
                            msg.what = 0x0564;
                            break;
                        case "CITICPRODUCT_NOT_IN_OTHER_PRODUCT":
                            msg.what = 0x0558;
                            break;
                        case "ACTIVITIES_DISCOUNT_NUMBER_OFF":
                        case "SELL_NUMBER_GT_PREFERENTIAL_NUMBER":
                            msg.what = 0x0560;
                            break;
                        case "SELL_NUMBER_GT_PREFERENTIAL_STOCK":
                        case "SELL_NUMBER_GT_SURPLUS_PREFERENTIAL_NUMBER":
                            msg.what = 0x0562;
                            break;
                        default:
                            makeToast(placeOrder.statusMsg);
                            return;
                    }

                    // Rebuilds the order's products from the response, so the confirm screen can
                    // show the current prices, status and stock flags.
                    CoralProductReceiveModel receiveModel = new CoralProductReceiveModel();
                    receiveModel.isCITICBank = true;
                    receiveModel.isCITICALL = orderInfo.isCITICAll;
                    receiveModel.productItems = new ArrayList<CoralProductReceiveItemModel>();
                    for (int i = 0; i < placeOrder.doc.productList.size(); i++) {
                        CoralOrderProductModel model = placeOrder.doc.productList.get(i);
                        CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
                        // Products in a promotional activity take every field from their activity
                        // block; others use the plain product fields.
                        if (model.activities.activitiesId != null) {
                            itemModel.productSkuName = model.activities.groupName;
                            itemModel.activitiesId = model.activities.activitiesId;
                            itemModel.productId = model.activities.productId;
                            itemModel.productName = model.activities.activitiesProductName;
                            itemModel.productSkuCode = model.activities.skuCode;
                            itemModel.productCount = model.activities.quantity;
                            itemModel.productPrice = model.activities.activitiesProductPrice;
                            String productStatus = model.activities.activitiesStatus;
                            // Only an activity status of "has_begun" keeps the item "up"; any
                            // other value, including null, marks it "down".
                            itemModel.productStatus = "up";
                            if (!"has_begun".equals(productStatus)) {
                                itemModel.productStatus = "down";
                            }

                            String allNumberStr = model.activities.activitiesAllNumber;
                            String buyNumberStr = model.activities.activitiesBuyNumber;
                            int buyCount = StringUtils.stringParseInt(model.activities.quantity);
                            int useNumber = StringUtils.stringParseInt(model.activities.activitiesRecordUserNum);
                            int allNumber = StringUtils.stringParseInt(allNumberStr);
                            int buyNumber = StringUtils.stringParseInt(buyNumberStr);
                            int preferentialNumber = StringUtils.stringParseInt(model.activities.activitiesPreferentialNumber);
                            int stock = StringUtils.stringParseInt(model.activities.stock);
                            // With a preferential number of zero or more, remaining is all minus
                            // bought, e.g. 10 − 7 = 3, and a wanted count of 5 then sets lowStock.
                            // Otherwise plain stock is used.
                            itemModel.remainingNumber = String.valueOf(preferentialNumber >= 0 ? allNumber - buyNumber : stock);
                            if (preferentialNumber >= 0) {
                                if (allNumber - buyNumber < buyCount) {
                                    itemModel.lowStock = "1";
                                }
                            } else if (stock > 0 && stock - buyCount < 0) {
                                itemModel.lowStock = "1";
                            }
                            if(preferentialNumber >= 0) {
                                // Flags the item when this purchase plus earlier uses exceeds the
                                // limit; e.g. count 2 + used 1 = 3 > limit 2.
                                if (buyCount + useNumber > preferentialNumber) {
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
                            itemModel.remainingNumber = model.stock;
                            int stock = StringUtils.stringParseInt(model.stock);
                            int quantity = StringUtils.stringParseInt(model.quantity);
                            // Same rule as for activity items: e.g. stock 3 and quantity 5 gives
                            // −2, so lowStock is set, while stock 0 is never flagged.
                            if (stock > 0 && stock - quantity < 0) {
                                itemModel.lowStock = "1";
                            }
                        }
                        // Response products and request products are paired by index; extra
                        // response items get no image URL or cart id.
                        if(orderInfo.products.size()>i) {
                            itemModel.productImgUrl = orderInfo.products.get(i).productImageUrl;
                            itemModel.productCartId = orderInfo.products.get(i).shoppingCartId;
                        }
                        receiveModel.productItems.add(itemModel);
                    }
                    msg.obj = receiveModel;
                    // The dialog is shown from the handler, after this callback has returned.
                    myHandler.sendMessage(msg);
                }else {
                    makeToast(placeOrder.statusMsg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // ErrorFilter sees every failure; the extra toast is shown only for network
                // errors.
                if (!MyCardListActivity.this.isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (RetrofitError.Kind.NETWORK == error.getKind())
                        makeToast(R.string.description_network_error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are acted on; cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            // 关闭订单确认界面
            if(requestCode == 0x00cd){
                // AddMyCardActivity reports a finished order with "isFinish"; the flag is passed
                // up to this screen's caller before closing.
                if(data != null && data.getBooleanExtra("isFinish",false)){
                    Intent intent = new Intent();
                    intent.putExtra("isFinish",true);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else if (data != null && data.getExtras() != null){
                // 银联支付
                String resultStr =  data.getExtras().getString("pay_result");
                if (resultStr != null){
                    UnionPayManager.get(this).payResult(resultStr,mOrderId,false);
                }
            }
        }
    }

    /**
     * 添加订单失败时的处理跳转，在handleMessage中完成
     * */
    static class MyHandler extends Handler {
        /**
         * A weak reference lets messages still queued after the activity is gone be dropped
         * instead of keeping it in memory.
         */
        final WeakReference<MyCardListActivity> weakReference;

        MyHandler(MyCardListActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            MyCardListActivity activity = weakReference.get();
            if (activity != null) {
                CoralProductReceiveModel model = (CoralProductReceiveModel) msg.obj;
                switch (msg.what) {
                    case 0x0550:
                        activity.showAlertDialog(R.string.order_info_changed, false, model);
                        break;
                    case 0x0552:
                        activity.showAlertDialog(R.string.order_product_over, true, model);
                        break;
                    case 0x0554:
                        activity.showAlertDialog(R.string.order_product_sell_out, true, model);
                        break;
                    case 0x0556:
                        activity.showAlertDialog(R.string.order_product_activties_end, true, model);
                        break;
                    case 0x0558:
                        activity.showAlertDialog(R.string.order_product_not_together, true, model);
                        break;
                    case 0x0560:
                        activity.showAlertDialog(R.string.order_sell_gt_user_number, true, model);
                        break;
                    case 0x0562:
                        activity.showAlertDialog(R.string.order_sell_gt_activity_number, true, model);
                        break;
                    case 0x0564:
                        activity.showAlertDialog(R.string.order_product_activties_not_start, true, model);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued dialog messages so none is handled after destruction.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class MyCardListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Counts only the cards; the footer is supplied by ListView itself.
            return cards.size();
        }

        @Override
        public CoralCardInfo.Card getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyCardListActivity.this).inflate(R.layout.list_item_card_info, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CoralCardInfo.Card card = getItem(position);
            // Shows only the last four digits, so the card number must have at least four
            // characters.
            String cardNumber = card.cardNumber.substring(card.cardNumber.length()-4);
            holder.cardNameView.setText(card.bankName+"（"+cardNumber+"）");
            String type = "";
            // "DJ", "JJ" and "YF" (any case) get a type label; any other type shows an empty
            // label.
            String cardType = card.cardType.toUpperCase();
            if("DJ".equals(cardType)){
                type = "信用卡";
            }else if("JJ".equals(cardType)){
                type = "储蓄卡";
            }else if("YF".equals(cardType)){
                type = "预付卡";
            }
            holder.cardTypeView.setText(type);
            // check if the bank logo exists in assets
            String path = "";
            // Checks that the logo asset banks/<ISSABB>.jpg exists by opening and closing it. Any
            // exception, including a missing issuer abbreviation, leaves the path empty, so the
            // icon is hidden.
            try {
                MyCardListActivity.this.getAssets().open("banks/"+card.issAbb.toUpperCase()+".jpg").close();
                path="file:///android_asset/banks/"+card.issAbb.toUpperCase()+".jpg";
            }catch (Exception e){
                e.getStackTrace();
            }
            if(TextUtils.isEmpty(path)){
                holder.cardIcoView.setVisibility(View.GONE);
            }else{
                holder.cardIcoView.setVisibility(View.VISIBLE);
                // Loads the logo as a square, reSize pixels on each side.
                mPicasso.load(path).resize(holder.reSize, holder.reSize).centerCrop().tag(MyCardListActivity.this).into(holder.cardIcoView);
            }
            return convertView;
        }
    }

    /**
     * Holds the row views and scales the icon size and margins from a 1080×1920 reference layout
     * to the current screen.
     */
    class ViewHolder {
        ImageView cardIcoView;
        TextView cardNameView;
        TextView cardTypeView;
        RelativeLayout listItem;
        int screenWidth = mApp.getScreenWidth();
        int screenHeight = mApp.getScreenHeight();
        /**
         * Integer arithmetic truncates: a 720-pixel-wide screen gives 720×204/1080 = 136.
         */
        int reSize = (screenWidth * 204) / 1080; // 设置图片的长宽
        /**
         * E.g. a 1280-pixel-high screen gives 1280×42/1920 = 28.
         */
        int tbMargin = (screenHeight * 42) / 1920;  // top bottom
        /**
         * E.g. a 720-pixel-wide screen gives 720×45/1080 = 30.
         */
        int lrMargin = (screenWidth * 45) / 1080;   // left right

        public ViewHolder(View view) {
            cardIcoView = (ImageView) view.findViewById(R.id.card_ico_view);
            cardNameView = (TextView) view.findViewById(R.id.card_name);
            cardTypeView = (TextView) view.findViewById(R.id.card_type);
            listItem = (RelativeLayout) view.findViewById(R.id.card_list_item);
            // The cast requires the icon's parent in the row layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardIcoView.getLayoutParams();
            params.topMargin = tbMargin;
            params.bottomMargin = tbMargin;
            params.leftMargin = lrMargin;
            params.rightMargin = lrMargin;
            cardIcoView.setLayoutParams(params);
        }
    }

    class ListLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // the footer view is not a card
            if (position >= cards.size()) {
                // Returning false lets the footer's long press fall through unhandled.
                return false;
            }
            new AlertDialog.Builder(MyCardListActivity.this).setMessage(R.string.sure_to_delete_card).
                    setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(!mLoadDialog.isShowing()) mLoadDialog.show();
                            // The card is looked up by position when the user confirms.
                            final CoralCardInfo.Card card = cards.get(position);
                            mCoralApiFactory.getFlashCardApi().deleteBankCard(card.id, new Callback<CoralBase>() {
                                @Override
                                public void success(CoralBase model, Response response) {
                                    if(model.isSuccess()){
                                        makeToast("银行卡删除成功！");
                                        // Removes by object, then notifyDataSetInvalidated redraws
                                        // the list from the shortened list.
                                        cards.remove(card);
                                        mCardListAdapter.notifyDataSetInvalidated();
                                    }
                                    // The load dialog is closed whether the server accepted the
                                    // delete or not.
                                    mLoadDialog.dismiss();
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    mLoadDialog.dismiss();
                                    if (RetrofitError.Kind.NETWORK == error.getKind())
                                        makeToast(R.string.description_network_error);
                                }
                            });
                        }
                    }).setNegativeButton(R.string.pic_cancel_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
            return true;
        }
    }

    class ListItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Taps on the footer are ignored here, because its own click listener handles them.
            if (position < cards.size()) {
                CoralCardInfo.Card card = cards.get(position);
                // 重新走订单当中支付
                if (TextUtils.isEmpty(mOrderPostId)) {
                    createOrder(card.cardNumber);
                } else {
                    // Recorded so the UnionPay result is reported against the existing order.
                    mOrderId = MyCardListActivity.this.mOrderPostId;
                    UnionPayManager.get(MyCardListActivity.this).payUnitN(MyCardListActivity.this.mOrderPostId,card.cardNumber);
                }
            }
        }
    }
}
