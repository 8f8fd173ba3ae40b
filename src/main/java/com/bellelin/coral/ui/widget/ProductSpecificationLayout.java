/*
 * A panel that lets a shopper pick one attribute per product specification, a purchase count, and
 * then see the matching price and stock. setParameter stores the product and fills the header.
 * init then builds a titled group of wrapping button rows for each specification. Each
 * SpecificationButtonClick highlights one button per specification and feeds refreshSpecification.
 * Once every specification has a choice, refreshSpecification picks the single matching group
 * through matchPrice and updates price, stock and any detail views passed in from outside. init
 * must run after setParameter, and setSpecificationSkuCode only after init, because it finds
 * buttons by their tags.
 */
package com.bellelin.coral.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralProductDetailed;
import com.bellelin.coral.model.CoralProductSpecification;
import com.bellelin.coral.model.CoralProductSpecificationGroup;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.ToastHelper;
import com.bellelin.coral.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * 商品规格布局
 */
public class ProductSpecificationLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = ProductSpecificationLayout.class.getSimpleName();
    private ImageView mProductThumbnailImageView;
    public TextView mChooseSpecificationTextView;
    private TextView mProductPriceTextView;
    private TextView mRemainingNumberView;
    /**
     * Stock of the matched group, parsed in refreshSpecification; 0 when no group matches. It
     * keeps its default until a full selection is made.
     */
    private int mRemainingNumber = 99;
    /**
     * Upper bound for the plus button and the number shown by setIsQuota.
     */
    private int mMaxCount = 99;
    private Button mConsultOnline;
    private Button mAdd2ShoppingCart;
    private TextView mDetailedSpecificationTextView;
    private TextView mDetailedPriceTextView;
    private TextView mBuyNow;
    private TextView mDetailedMarketPriceTextView;
    private BaseActivity mActivity;
    private CoralProductDetailed mProductDetailed;
    /**
     * Maps a specification id to the button currently highlighted for it, so the previous choice
     * can be restored to its normal look.
     */
    private Map<String, View> mCacheViewMap = new HashMap<>();//缓存当前选中组
    /**
     * Specification id to {attribute name, attribute code}. A key keeps the position of its first
     * insertion when re-put, so the summary text follows the order in which specifications were
     * first chosen.
     */
    private LinkedHashMap<String, String[]> mCacheSpeAttrName = new LinkedHashMap<>();
    private LinearLayout mSpecificationBody;
    private View mCountView;
    private EditText mProductCountView;
    private String mCount;
    /**
     * Read only when buttons are created, so it must be set before init to take effect.
     */
    private boolean mCanChange = true;
    private TextView mQuotaTextView;
    private View mSpecificationCancel;

    public ProductSpecificationLayout(Activity context) {
        this(context, null);
    }

    public ProductSpecificationLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity or this cast fails; the activity supplies Picasso and
        // the screen width used for all sizing.
        mActivity = (BaseActivity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_product_specification, null);
        // The count stepper is inflated on its own and only attached when init appends it below
        // the specification rows.
        mCountView = LayoutInflater.from(context).inflate(R.layout.product_count_view_layout, null);
        findView(view);
        addView(view);//添加布局
    }

    public void setCanChange(boolean is) {
        mCanChange = is;
    }

    private void findView(View view) {
        mSpecificationCancel = view.findViewById(R.id.specification_cancel);
        mProductThumbnailImageView = (ImageView) view.findViewById(R.id.product_specification_img);
        mProductPriceTextView = (TextView) view.findViewById(R.id.product_price);
        mRemainingNumberView = (TextView) view.findViewById(R.id.number_remaining);
        mChooseSpecificationTextView = (TextView) view.findViewById(R.id.choose_product_specification);
        mAdd2ShoppingCart = (Button) view.findViewById(R.id.product_specification_add_shopcart_button);
        mConsultOnline = (Button) view.findViewById(R.id.consulting_online);
        mBuyNow = (TextView) view.findViewById(R.id.product_specification_buy_button);
        // The buy button carries a tag of -1.
        mBuyNow.setTag(-1);
        mSpecificationBody = (LinearLayout) view.findViewById(R.id.specification_body);
        Button mMinusBtn = (Button) mCountView.findViewById(R.id.product_count_minus);
        Button mPlusBtn = (Button) mCountView.findViewById(R.id.product_count_plus);
        mProductCountView = (EditText) mCountView.findViewById(R.id.product_bud_count);
        // Not focusable and no input type, so the count can only change through the plus/minus
        // buttons or setProductCount.
        mProductCountView.setFocusable(false);
        mProductCountView.setInputType(EditorInfo.TYPE_NULL);
        mQuotaTextView = (TextView) mCountView.findViewById(R.id.is_quota_view);
        mMinusBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
    }

    /**
     * 设置事物句柄
     *
     * @param activity 事物代言人
     */
    public void setActivity(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * 装配数据
     */
    public ProductSpecificationLayout setParameter(CoralProductDetailed productDetailed) {
        mProductDetailed = productDetailed;
        // A new product discards earlier selections and the matched group.
        mCacheSpeAttrName.clear();
        mCheckedSpecification = null;
        if (null != productDetailed && null != productDetailed.productSpecificationsList) {
            StringBuilder specificationStr = new StringBuilder();
            for (CoralProductSpecification specification : productDetailed.productSpecificationsList) {
                specificationStr.append(specification.specificationsName).append("  ");
            }
            // Prompt lists every specification name separated by two spaces, e.g. "请选择 颜色  尺码  ".
            mChooseSpecificationTextView.setText("请选择 " + specificationStr.toString());
            mProductPriceTextView.setText("￥" + StringUtils.formatNumberStr(productDetailed.productPrice));
            // Uses the first image path as a provisional thumbnail; init replaces it with the
            // thumb path.
            if (productDetailed.indexmobileUrl.size() > 0) {
                mActivity.getPicasso().load("http://image.shop.example" + productDetailed.indexmobileUrl.get(0))
                        .resizeDimen(R.dimen.product_specification_img_width, R.dimen.product_specification_img_width)
                        .error(R.drawable.icon_no_image)
                        .config(Config.PRODUCT_BITMAP_CONFIG)
                        .tag(mActivity)
                        .into(mProductThumbnailImageView);
            }
        }
        // Returns this so init can be chained.
        return this;
    }

    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public int getRemainingNumber() {
        // Smaller of stock and purchase limit, e.g. stock 5 and limit 99 gives 5, stock 120 and
        // limit 99 gives 99.
        return mRemainingNumber > mMaxCount ? mMaxCount : mRemainingNumber;
    }

    public void setIsQuota(boolean is) {
        mQuotaTextView.setVisibility(is ? View.VISIBLE : View.GONE);
        // Uses mMaxCount at call time, so setMaxCount should come first.
        mQuotaTextView.setText("限购" + Integer.toString(mMaxCount) + "件");
    }

    /**
     * 商品规格初始化
     */
    public void init() {
        ArrayList<CoralProductSpecification> productSpecificationsList = mProductDetailed.productSpecificationsList;
        if (null == productSpecificationsList) {
            return;
        }
        // Clearing first also detaches mCountView, which lets it be re-added at the end.
        mSpecificationBody.removeAllViews();//先清空视图，以免选择其他商品时会重复叠加视图
        for (int i = 0; i < productSpecificationsList.size(); i++) {
            CoralProductSpecification specification = productSpecificationsList.get(i);
            TextView textView = makeSpecificationTitleView(specification.specificationsName);
            textView.setTextColor(getResources().getColor(R.color.text_color_02));
            mSpecificationBody.addView(textView);//规格标题
            // Holds every row of this specification; rows are added to the body only after all
            // buttons are placed.
            List<LinearLayout> linearLayouts = new ArrayList<>();
            LinearLayout container = makeSpecificationContainer();//分类容器
            linearLayouts.add(container);
            boolean isFirst = true;
            for (int j = 0; j < specification.specificationsAttributeName.size(); j++) {
                ArrayList<String> speAttrName = specification.specificationsAttributeName.get(j);
                Button button = makeSpecificationContentButton(speAttrName);//分类下商品按钮
                button.setOnClickListener(new SpecificationButtonClick(specification));
                int pixel = specificationButtonPixel(button, speAttrName.get(1));//当前Button占用的宽度px
                // Every button except the last of a specification is charged a 54px margin in the
                // row's running width.
                int marginLeft = j != specification.specificationsAttributeName.size() - 1 ? fitScreenHorizontalPx(54) : 0;//右边距 54px
                int tagValue = 0;//Layout中保存的足迹值
                try {
                    // Each row stores its used width as a string tag. A new row has no tag, so
                    // toString throws, the exception is caught, and the width stays 0.
                    tagValue = Integer.parseInt(container.getTag().toString());
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Worked example on a 1080px screen: padding 98*2=196, text 100 gives a 296px
                // button plus 54 margin, and the usable width is 984. After two buttons the row
                // has used 700; 984-700=284 is not more than 296, so the third button starts a new
                // row whose width begins at 350.
                if (isEnterNextLine(tagValue, button, speAttrName.get(1))) {//Button 是否去 下一行
                    isFirst = true;
                    container = makeSpecificationContainer();
                    tagValue = 0 + pixel + marginLeft;
                    linearLayouts.add(container);
                } else {
                    tagValue = getLayoutTag(container, pixel + marginLeft);
                }
                // The first button of each row gets no left margin; later ones get the scaled
                // 54px.
                if (isFirst) {
                    isFirst = false;
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
                    lp.leftMargin = fitScreenHorizontalPx(54);//左边距 54px
                    button.setLayoutParams(lp);
                }
                container.setTag(String.valueOf(tagValue));
                container.addView(button);
            }
            for (LinearLayout layout : linearLayouts) {
                mSpecificationBody.addView(layout);
            }
        }
        mSpecificationBody.addView(mCountView);//数量布局加入规格视图容器中
        //默认选中商品图片加载
        mActivity.getPicasso().load("http://image.shop.example" + mProductDetailed.indexmobileUrl_tumb)
                .resizeDimen(R.dimen.product_specification_img_width, R.dimen.product_specification_img_width)
                .centerCrop()
                .error(R.drawable.icon_no_image)
                .config(Config.PRODUCT_BITMAP_CONFIG)
                .tag(mActivity)
                .into(mProductThumbnailImageView);
        // Count restarts at 1 for each build.
        mProductCountView.setText("1");
    }

    /**
     * Restores a known SKU by clicking its buttons programmatically. The group whose skuCode
     * matches supplies a comma-separated list of attribute codes. Each code is found in the first
     * specification whose attribute list contains it, and that list's first element is used as the
     * button tag. Without a matching group nothing happens.
     */
    private void keepSpecificationChecked(String specSkuCode) {
        ArrayList<CoralProductSpecificationGroup> specificationsGroupList = mProductDetailed.productSpecificationsGroupList;
        String[] groupCode = null;
        for (CoralProductSpecificationGroup group : specificationsGroupList) {
            if (specSkuCode.equals(group.skuCode)) {
                groupCode = group.groupInfo.split(",");
                break;
            }
        }
        if (null != groupCode) {
            for (String skuCode : groupCode) {
                // 每个组合码只选中第一个包含它的规格
                specLoop:
                for (CoralProductSpecification spe : mProductDetailed.productSpecificationsList) {
                    for (ArrayList<String> strings : spe.specificationsAttributeName) {
                        if (strings.contains(skuCode)) {
                            String code = strings.get(0);
                            View view = findViewWithTag(code);
                            // Goes through the same path as a user tap, so highlighting, the
                            // selection cache and price refresh all stay consistent.
                            new SpecificationButtonClick(spe).onClick(view);
                            break specLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * 步增，步减事件
     */
    @Override
    public void onClick(View v) {
        // Empty or missing text counts as 1.
        String s = mProductCountView.getText() == null ? "1" : mProductCountView.getText().toString();
        if ("".equals(s)) {
            s = "1";
        }
        int tempCount = Integer.parseInt(s);
        mProductCountView.setText(String.valueOf(tempCount));
        switch (v.getId()) {
            case R.id.product_count_minus:
                // Minus never goes below 1, e.g. 3 becomes 2 but 1 stays 1.
                if (tempCount > 1) {
                    mProductCountView.setText(String.valueOf(--tempCount));
                    mCount = Integer.toString(tempCount);
                }
                break;
            case R.id.product_count_plus:
                // Plus stops at mMaxCount, e.g. with a limit of 5, 4 becomes 5 and 5 stays 5.
                if (tempCount < mMaxCount) {
                    mProductCountView.setText(String.valueOf(++tempCount));
                } else {
                    mProductCountView.setText(String.valueOf(mMaxCount));
                }
                break;
        }
        mCount = Integer.toString(tempCount);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setButtonBackgroundDrawable(View view, Drawable drawable) {
        ((Button) view).setTextColor(getResources().getColor(R.color.white));
        // setBackground only exists from Jelly Bean on; older versions use the deprecated setter.
        if (UIUtils.hasJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 刷新商品规格显示
     */
    @SuppressWarnings("deprecation")
    private void refreshSpecification(String specificationId, String[] speAttrNames) {
        // Re-choosing in a specification overwrites its entry, so the map holds at most one choice
        // per specification.
        mCacheSpeAttrName.put(specificationId, speAttrNames);
        ArrayList<String> attrCodes = null;
        // Prices and stock are resolved only when every specification has a choice.
        boolean refreshPrice = mCacheSpeAttrName.size() == mProductDetailed.productSpecificationsList.size();//是否已选齐所有规格
        if (refreshPrice)
            attrCodes = new ArrayList<>();
        StringBuilder specifications = new StringBuilder();
        Iterator<Map.Entry<String, String[]>> it = mCacheSpeAttrName.entrySet().iterator();
        boolean isFirst = true;
        while (it.hasNext()) {
            Map.Entry<String, String[]> entry = it.next();
            String[] attrNameAndCode = entry.getValue();
            if (refreshPrice)
                attrCodes.add(attrNameAndCode[1]);
            if (isFirst) {
                isFirst = false;
            } else {
                specifications.append("  ");
            }
            specifications.append(attrNameAndCode[0]);

        }

        // Choosing 红色 and then XL shows "已选：红色  XL" and stores the tag "已选：红色/XL". The detail
        // view's tag below has no prefix.
        mChooseSpecificationTextView.setText("已选：" + specifications.toString());
        mChooseSpecificationTextView.setTag("已选：" + specifications.toString().replace("  ", "/"));
        if (null != mDetailedSpecificationTextView) {
            mDetailedSpecificationTextView.setText("已选：" + specifications.toString());  //购买窗口商品所选属性
            mDetailedSpecificationTextView.setTag(specifications.toString().replace("  ", "/"));  //购买窗口商品所选属性
        }

        if (refreshPrice) {
            CoralProductSpecificationGroup specificationGroup = matchPrice(mProductDetailed.productSpecificationsGroupList, attrCodes);
            if (null == specificationGroup) {
                mCheckedSpecification = null;
                // No single group matches (none, or more than one): the user is told, stock is
                // shown as 0, and the checked group is cleared.
                ToastHelper.get(mActivity).show(R.string.sorry_this_group_not_available, 0);
                mRemainingNumber = 0;
                mRemainingNumberView.setText(getResources().getString(R.string.product_remaining_number) + "0");
                mRemainingNumberView.setVisibility(View.VISIBLE);
            } else {
                String stock;
                // An empty stock field falls back to specificationsNumber.
                if (TextUtils.isEmpty(specificationGroup.stock)) {
                    stock = specificationGroup.specificationsNumber;
                } else {
                    stock = specificationGroup.stock;
                }
                mRemainingNumberView.setText(getResources().getString(R.string.product_remaining_number) + stock);
                mRemainingNumberView.setVisibility(mRemainingNumber >= 10 ? View.GONE : View.VISIBLE);
                int s = 0;
                try {
                    // Non-numeric stock is treated as 0.
                    s = Integer.valueOf(stock);
                } catch (NumberFormatException e) {
                }
                mRemainingNumber = s;
                // Stock is shown only when fewer than 10 remain, so 0 from failed parsing is
                // shown.
                mRemainingNumberView.setVisibility(mRemainingNumber >= 10 ? View.GONE : View.VISIBLE);
                boolean isActivity = isActivityType(mProductDetailed.activitiesType);  //判断是否活动商品
                // Base price (the activity price for "sale" or "group" products) plus the group's
                // extra sellingPrice, e.g. "100" + "20" gives ￥ 120.
                int price = StringUtils.stringParseInt(isActivity ? mProductDetailed.activitiesProductPrice : mProductDetailed.productPrice) + StringUtils.stringParseInt(specificationGroup.sellingPrice);
                mProductPriceTextView.setText("￥ " + StringUtils.formatNumberStr(String.valueOf(price)));
                if (null != mDetailedPriceTextView) {
                    mDetailedPriceTextView.setTag(String.valueOf(price));
                    mDetailedPriceTextView.setText("￥ " + StringUtils.formatNumberStr(String.valueOf(price)));  //购买窗口商品价格
                }
                if (null != mDetailedMarketPriceTextView) {
                    // Market price gets the same group increment as the selling price.
                    int marketPrice = StringUtils.stringParseInt(mProductDetailed.marketPrice) + StringUtils.stringParseInt(specificationGroup.sellingPrice);
                    mDetailedMarketPriceTextView.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils.formatNumberStr(String.valueOf(marketPrice)));
                }
                // Only a complete, uniquely matched selection is stored, so getSpecification
                // returns null until then.
                mCheckedSpecification = specificationGroup;
            }
        }
    }

    /**
     * 根据商品组合拼接码，确定当前商品组别
     */
    private CoralProductSpecificationGroup matchPrice(ArrayList<CoralProductSpecificationGroup> specificationsGroupList, ArrayList<String> groupCodes) {
        ArrayList<CoralProductSpecificationGroup> replaceGroups = new ArrayList<>();
        replaceGroups.addAll(specificationsGroupList);
        for (String code : groupCodes) {
            Iterator<CoralProductSpecificationGroup> it = replaceGroups.iterator();
            ArrayList<CoralProductSpecificationGroup> delete = new ArrayList<>();
            while (it.hasNext()) {
                CoralProductSpecificationGroup specificationGroup = it.next();
                if (!Arrays.asList(specificationGroup.groupInfo.split(",")).contains(code)) delete.add(specificationGroup);
            }
            replaceGroups.removeAll(delete);
        }
        return replaceGroups.size() == 1 ? replaceGroups.get(0) : null;
    }

    private boolean isActivityType(String activitiesType) {
        // Only "sale" and "group" count as activity products; null gives false.
        return "sale".equals(activitiesType) || "group".equals(activitiesType);
    }

    /**
     * 创建商品规格容器
     */
    private LinearLayout makeSpecificationContainer() {
        // Full-width horizontal row for one line of attribute buttons, spaced 24 design px below
        // the previous row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = fitScreenVerticalPx(24);//上边距 24px
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * 创建商品规格标题
     */
    private TextView makeSpecificationTitleView(String titleName) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = fitScreenVerticalPx(48);//上边距 48px
        TextView titleTextView = new TextView(mActivity);
        titleTextView.setLayoutParams(lp);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(16.0F);
        // Title text is the specification name followed by a full-width colon.
        titleTextView.setText(titleName + "：");
        return titleTextView;
    }

    /**
     * 创建商品规格对应的分类，即对应的商品名称
     */
    private Button makeSpecificationContentButton(List<String> speAttrName) {
        // Density is truncated before use, e.g. 2.75 becomes 2, giving an 80px button height.
        int density = (int) mActivity.getResources().getDisplayMetrics().density;
        int paddingLeftRight = fitScreenHorizontalPx(98);//左右边距 98px
        int buttonHeight = 40 * density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
        lp.gravity = Gravity.CENTER;
        Button button = new Button(mActivity);
        button.setLayoutParams(lp);
        button.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine();
        button.setTextSize(16.0F);
        button.setBackgroundResource(R.drawable.product_specification_selector);
        // Element 1 of the attribute list is the label and element 0 is the tag; element 0 is the
        // code matched against group info and used by findViewWithTag.
        button.setText(speAttrName.get(1));
        button.setTextColor(getResources().getColor(R.color.text_color_02));//未选中默认颜色
        button.setTag(speAttrName.get(0));
        button.setEnabled(mCanChange);
        return button;
    }

    /**
     * 商品规格按钮计算宽度px值，不包含右边距
     */
    private int specificationButtonPixel(Button button, String txt) {
        // Measured with the button's own paint after its text size is set, so widths match what is
        // drawn. The margin is excluded and added by the caller.
        int txtWidth = (int) button.getPaint().measureText(txt);//文本宽度
        int paddingLeftWidth = fitScreenHorizontalPx(98) * 2;//两个按钮内边距的宽度
        int buttonWidth = txtWidth + paddingLeftWidth;
        return buttonWidth;
    }

    /**
     * @param linearLayout 父视图容器
     * @param buttonWidth  当前Button占用的宽度px
     */
    private int getLayoutTag(LinearLayout linearLayout, int buttonWidth) {
        // No tag means a new row, so the width is just this button's. An empty, "null" or
        // unparseable tag yields 0.
        if (null != linearLayout.getTag()) {
            String layoutTag = linearLayout.getTag().toString();
            int resultTag = 0;
            if (!TextUtils.isEmpty(layoutTag) && !layoutTag.equals("null")) {
                try {
                    int tag = Integer.parseInt(layoutTag);
                    resultTag = tag + buttonWidth;
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            return resultTag;
        }
        return buttonWidth;
    }

    /**
     * 判断Button是否应该在下一行
     *
     * @param layoutTag 当前Layout中保存的宽度值
     */
    private boolean isEnterNextLine(int layoutTag, Button button, String txt) {
        boolean flag = false;
        // A row whose used width is 0 never wraps, so its first button always stays on it even if
        // too wide.
        if (0 != layoutTag) {
            int buttonWidth = specificationButtonPixel(button, txt);//Button占用的宽度
            // Usable width is the screen width minus a scaled 48px margin on each side; wrapping
            // happens when the remaining space is not more than the button width.
            int layoutWidth = mActivity.getScreenWidth() - fitScreenHorizontalPx(48) * 2;//Layout剩余的宽度
            if (layoutWidth - layoutTag <= buttonWidth) {//单行规格已经超出范围，换行
                flag = true;
            }
        }
        return flag;
    }

    private boolean isValid(String str) {
        boolean flag = false;
        if (!TextUtils.isEmpty(str)) {
            // Accepts only counts from 1 to 99; empty text gives false, and non-numeric text
            // throws NumberFormatException from parseInt.
            int count = Integer.parseInt(str);
            if (count > 99 || count < 1) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 适配屏幕垂直距离
     *
     * @param basePx 设计原型px值 标注1920px
     */
    private int fitScreenVerticalPx(int basePx) {
        // Scales a 1920-based design value by getScreenWidth(); multiplication comes first, e.g.
        // width 1080 and 24 gives 25920/1920 = 13.
        int screenHeight = mActivity.getScreenWidth();
        return screenHeight * basePx / 1920;
    }

    /**
     * 适配屏幕水平距离
     *
     * @param basePx 设计原型px值 标注1080px
     */
    private int fitScreenHorizontalPx(int basePx) {
        int screenWidth = mActivity.getScreenWidth();
        // Scales a 1080-based design value to the screen width, e.g. on a 720px screen 98 becomes
        // 70560/1080 = 65, truncated.
        return screenWidth * basePx / 1080;
    }

    /**
     * 购物车按钮显示或隐藏
     */
    public void setShoppingCartVisibility(boolean isShow) {
        mAdd2ShoppingCart.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setConsultOnlineVisible(boolean is) {
        mConsultOnline.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    /**
     * 给外界返回已选结果
     */
    public void addSpecificationTextView(TextView specificationTextView) {
        // Optional external view that mirrors the selection text; refreshSpecification checks it
        // for null.
        mDetailedSpecificationTextView = specificationTextView;
    }

    /**
     * 显示价格
     */
    public void addDetailedPriceTextView(TextView priceTextView) {
        mDetailedPriceTextView = priceTextView;
    }

    /**
     * 显示市场价格
     */
    public void addDetailedMarketPriceTextView(TextView marketPriceTextView) {
        mDetailedMarketPriceTextView = marketPriceTextView;
    }

    public void setSpecificationCancelListener(OnClickListener onClickListener) {
        mSpecificationCancel.setOnClickListener(onClickListener);
    }

    public void setAdd2ShoppingCartListener(OnClickListener onClickListener) {
        mAdd2ShoppingCart.setOnClickListener(onClickListener);
    }

    public void setBuyNowListener(OnClickListener onClickListener) {
        mBuyNow.setOnClickListener(onClickListener);
    }

    public void setConsultOnlineListener(OnClickListener onClickListener) {
        // The listener is attached only if the button is visible at call time, so
        // setConsultOnlineVisible(true) must come first.
        if (mConsultOnline.getVisibility() == View.VISIBLE)
            mConsultOnline.setOnClickListener(onClickListener);
    }

    /**
     * 进行规格id
     */
    public void setSpecificationSkuCode(String skuCode) {
        // Empty codes are ignored; otherwise init must already have created the buttons.
        if (!TextUtils.isEmpty(skuCode))
            keepSpecificationChecked(skuCode);
    }

    /**
     * 约定产品状态为down 禁用加入购物车和立即购买
     */
    public void setProductStatus(String status) {
        // Only "down" changes anything; other statuses do not re-enable buttons that were disabled
        // earlier.
        if ("down".equals(status)) {
            mAdd2ShoppingCart.setBackgroundResource(R.drawable.btn_add_shopping_forbid_enabled);
            mBuyNow.setBackgroundResource(R.drawable.btn_buy_forbid_enabled);
            mBuyNow.setEnabled(false);
            mAdd2ShoppingCart.setEnabled(false);
        }
    }

    public TextView getBuyNowBtn() {
        return mBuyNow;
    }

    public Button getAddCartBtn() {
        return mAdd2ShoppingCart;
    }

    public String getProductCount() {
        return mProductCountView.getText().toString();
    }

    public void setProductCount(String count) {
        // Empty or "0" becomes "1"; any other text is shown as given.
        count = "".equals(count) || "0".equals(count) ? "1" : count;
        mCount = count;
        mProductCountView.setText(count);
    }

    /**
     * Set only by a complete, uniquely matched selection; cleared by setParameter or a failed
     * match.
     */
    private CoralProductSpecificationGroup mCheckedSpecification;

    public CoralProductSpecificationGroup getSpecification() {
        return null != mCheckedSpecification ? mCheckedSpecification : null;
    }

    /**
     * Click handler bound to one specification, shared by all of that specification's buttons.
     */
    private class SpecificationButtonClick implements OnClickListener {

        private CoralProductSpecification mSpecification;

        public SpecificationButtonClick(CoralProductSpecification specification) {
            this.mSpecification = specification;
        }

        @Override
        public void onClick(View v) {
            String ifImage = mSpecification.ifImage;
            // For specifications flagged "Y", the thumbnail follows the chosen attribute.
            if ("Y".equals(ifImage)) {
                Button btn = (Button) v;
                String attrName = btn.getText().toString();
                String imgUrl = "";
                ArrayList<ArrayList<String>> arrays = mSpecification.specificationsAttributeName;
                for (ArrayList<String> array : arrays) {
                    // Matches the attribute list by button label; the loop does not stop, so the
                    // last list containing the label supplies the image path at element 2. If that
                    // element is missing, the error is logged and the path stays empty.
                    if (array.contains(attrName)) {
                        try {
                            imgUrl = array.get(2);
                        } catch (IndexOutOfBoundsException e) {
                            Timber.e("Product specifications of the picture path getting failure!", e.getMessage());
                        }
                    }
                }

                mActivity.getPicasso().load("http://image.shop.example" + imgUrl).resizeDimen(R.dimen.product_specification_img_width, R.dimen.product_specification_img_width).centerCrop().error(R.drawable.icon_no_image).config(Config.PRODUCT_BITMAP_CONFIG).tag(mActivity).into(mProductThumbnailImageView);
            }
            String specificationId = mSpecification.specificationsId;
            @SuppressWarnings("deprecation")
            Drawable checkedDrawable = getResources().getDrawable(R.drawable.bg_product_specification_checked);
            // Restores the previous button of this specification to its normal background and text
            // color before highlighting the new one. Tapping the same button again resets it and
            // then re-highlights it.
            if (mCacheViewMap.containsKey(specificationId)) {
                View cacheView = mCacheViewMap.get(specificationId);
                @SuppressWarnings("deprecation")
                Drawable normalDrawable = getResources().getDrawable(R.drawable.product_specification_selector);
                setButtonBackgroundDrawable(cacheView, normalDrawable);
                ((Button) cacheView).setTextColor(getResources().getColor(R.color.coral_normal_text_color));//未选中默认颜色
                mCacheViewMap.remove(specificationId);
            }
            setButtonBackgroundDrawable(v, checkedDrawable);
            mCacheViewMap.put(specificationId, v);

            Button button = (Button) v;
            String attrName = button.getText().toString();//分类名
            String attrCode = button.getTag().toString();//分类code
            // Label first, code second, the order refreshSpecification reads them in.
            String[] attrs = new String[]{attrName, attrCode};
            refreshSpecification(specificationId, attrs);
        }
    }
}
