/*
 * Shows a list of order items to review, and lets the user expand one row at a time, pick a good,
 * middle or bad rating, type a description and submit it. The get factory packs a type code and
 * the item list into the arguments, and onCreate copies them into fields that the adapter reads on
 * every bind. The shared field isOpenAsPosition marks the expanded row. Row clicks change it and
 * call notifyDataSetChanged so every visible row redraws its expand state. Submitting posts the
 * rating and text through the order API, and the callback either marks the item evaluated or sends
 * the user to login.
 */
package com.bellelin.coral.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.OrdersEvaluationEndActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.EmojiFilterUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyEvaluateEndFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Only an exact "C" renders rows as products; any other type value, including null, takes the
     * service branch in getView.
     */
    static final String KEY_TYPE_PRODUCT = "C";
    static final String KEY_FAMILY_TYPE = "family_type";//服务类型
    /**
     * These three values are what a row sends as its rating; a holder starts at RATING_GOOD until
     * a chip is tapped.
     */
    static final String RATING_BAD = "BAD";//差评
    static final String RATING_MID = "MIDDLE";//中评
    static final String RATING_GOOD = "GOOD";//好评
    static final String KEY_COUNT = "count";
    static final String LOAD_KEY_ORDER_ID = "order_id";
    static final String LOAD_KEY_COMMENT_INFO = "comment_info";

    /**
     * Both values go into the arguments bundle, and onCreate reads them back by the same keys, so
     * a recreated fragment gets them again from its arguments.
     */
    public static MyEvaluateEndFragment get(String type, ArrayList<ProductOrderCommentTag> compatBeans) {
        MyEvaluateEndFragment fragment = new MyEvaluateEndFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_KEY_ORDER_ID, type);
        args.putParcelableArrayList(LOAD_KEY_COMMENT_INFO, compatBeans);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView listview;
    private String currentType;
    private ArrayList<ProductOrderCommentTag> productOrderComments;
    /**
     * When a reply carries this status code, the submit callback keeps the row open, opens
     * LoginActivity and finishes the host activity.
     */
    private final String CODE_LOGIN_FAILURE = "100020";
    private ProgressDialog progressDialog;
    /**
     * This is the adapter position of the single expanded row, or -1 when none is open; holding
     * one index is what limits the list to one open row.
     */
    private int isOpenAsPosition = -1;
    /**
     * It is used only for the remaining-count label: after 12 characters the label gets 1000 - 12
     * = 988.
     */
    private static final int MAX_LENGTH = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentType = getArguments().getString(LOAD_KEY_ORDER_ID);
        // The adapter calls size() and get() on this list directly, so the arguments must carry a
        // non-null list.
        productOrderComments = getArguments().getParcelableArrayList(LOAD_KEY_COMMENT_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myevaluation_end, container, false);
        listview = (ListView) rootView.findViewById(R.id.my_evaluation_list);
        // The fragment listens to scrolling so that onScrollStateChanged can pause and resume
        // image loads.
        listview.setOnScrollListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The adapter takes its inflater from the activity context, so it is set only while an
            // activity is attached.
            listview.setAdapter(new ListAdapter(getActivity()));
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Because IDLE and TOUCH_SCROLL are excluded, only a fling pauses requests tagged with the
        // activity; a finger drag or stopping resumes them.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mPicasso.pauseTag(getActivity());
        } else {
            mPicasso.resumeTag(getActivity());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void showProductInfo(ProductOrderCommentTag productOrderComment, ViewHolder viewHolder) {
        viewHolder.productNameView.setText(productOrderComment.productName);
        // 75 dp is converted to pixels so the thumbnail is cropped to a square of that size, for
        // example 150 px on a 2x-density screen.
        int picSize = DensityUtils.dip2px(getActivity(), 75);
        // The activity tag is what onScrollStateChanged pauses and resumes, so every thumbnail
        // load here must keep it.
        mPicasso.load("http://image.example" + productOrderComment.productPicUrl)
                .resize(picSize, picSize).centerCrop()
                .tag(getActivity()).into(viewHolder.productsImgView);
    }

    private void showServiceInfo(ProductOrderCommentTag productOrderComment, ViewHolder viewHolder) {
        // For service rows the item name fills the family_type placeholder of the service_type
        // string.
        CharSequence familyTypeName = Phrase.from(getActivity(), R.string.service_type)
                .put(KEY_FAMILY_TYPE, productOrderComment.productName)
                .format();
        viewHolder.productNameView.setText(familyTypeName);
        // If the name-to-icon lookup throws, the row falls back to the default image rather than
        // failing the bind.
        try {
            viewHolder.productsImgView.setImageResource(
                    StringUtils.typeProNameFamilyService(productOrderComment.productName));
        } catch (Exception e) {
            viewHolder.productsImgView.setImageResource(R.drawable.bg_default_image_view);
        }
    }

    /**
     * The adapter reads the fragment's list and isOpenAsPosition directly, so changes to either
     * appear only after notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return productOrderComments.size();
        }

        @Override
        public Object getItem(int position) {
            return productOrderComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_orders_evaluation_end_item_minar, null);
                viewHolder.lineView = convertView.findViewById(R.id.evaluate_line);
                viewHolder.productsImgView = (ImageView) convertView.findViewById(R.id.orders_evaluation_products_img);
                viewHolder.productNameView = (TextView) convertView.findViewById(R.id.product_name);
                // Text sizes set here, in sp, override the layout's sizes for every newly inflated
                // row.
                viewHolder.productNameView.setTextSize(17);
                viewHolder.openEditView = (TextView) convertView.findViewById(R.id.open_edit);
                viewHolder.openEditView.setTextSize(14);
                viewHolder.submitView = (TextView) convertView.findViewById(R.id.list_item_submit);
                viewHolder.submitView.setTextSize(14);
                viewHolder.alreadyEvaluatedView = (TextView) convertView.findViewById(R.id.already_evaluated_text);
                viewHolder.alreadyEvaluatedView.setTextSize(14);
                viewHolder.triangleView = convertView.findViewById(R.id.order_evaluation_end_triangle_divider);
                viewHolder.commentSpaceLayout = (RelativeLayout) convertView.findViewById(R.id.order_evaluation_end_comment_space);
                viewHolder.goodCommentView = (TextView) convertView.findViewById(R.id.good_comment_view);
                viewHolder.goodCommentView.setTextSize(13);
                viewHolder.middleCommentView = (TextView) convertView.findViewById(R.id.middle_comment_view);
                viewHolder.middleCommentView.setTextSize(13);
                viewHolder.badCommentView = (TextView) convertView.findViewById(R.id.bad_comment_view);
                viewHolder.badCommentView.setTextSize(13);
                // Each chip listener is bound to this holder, not to a position, so the chosen
                // rating and chip colours stay with the row view when it is reused for another
                // item.
                viewHolder.goodCommentView.setOnClickListener(new EvaluateStateChangeListener(viewHolder));
                viewHolder.middleCommentView.setOnClickListener(new EvaluateStateChangeListener(viewHolder));
                viewHolder.badCommentView.setOnClickListener(new EvaluateStateChangeListener(viewHolder));
                viewHolder.orderDescribe = (EditText) convertView.findViewById(R.id.order_describe);
                viewHolder.orderDescribe.setTextSize(16);
                viewHolder.remainCountView = (TextView) convertView.findViewById(R.id.order_remain_text_count);
                viewHolder.remainCountView.setTextSize(13);
                // The watcher keeps this holder for the life of the view, since the row view is
                // reused.
                final ViewHolder itemHolder = viewHolder;
                viewHolder.orderDescribe.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The count is recomputed after every edit, for example 30 characters show
                        // 970.
                        CharSequence remainCount = Phrase.from(getActivity(), R.string.order_describe_remain_count)
                                .put(KEY_COUNT, MAX_LENGTH - s.toString().length())
                                .format();
                        itemHolder.remainCountView.setText(remainCount);
                        // When emoji are found the text is replaced with the filtered string. That
                        // setText fires this watcher again, which recomputes the count for the
                        // shorter text.
                        if (EmojiFilterUtils.containsEmoji(s.toString())) {
                            String s1 = EmojiFilterUtils.filterEmoji(s.toString());
                            itemHolder.orderDescribe.setText(s1);
                            // setText moves the cursor to the start, so it is put back at the end
                            // of the filtered text.
                            itemHolder.orderDescribe.setSelection(s1.length());
                        }
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null entry skips all binding, leaving a reused view showing its previous item.
            final ProductOrderCommentTag productOrderComment = productOrderComments.get(position);
            if (null != productOrderComment && getActivity() != null) {
                if (KEY_TYPE_PRODUCT.equals(currentType)) {
                    showProductInfo(productOrderComment, viewHolder);
                } else {
                    showServiceInfo(productOrderComment, viewHolder);
                }

                // Every bind first resets the row: evaluated items show the label and hide open
                // and submit, and the comment area starts collapsed with the divider line shown.
                viewHolder.alreadyEvaluatedView.setVisibility(productOrderComment.mAlreadyEvaluate ? View.VISIBLE : View.GONE);
                viewHolder.openEditView.setVisibility(productOrderComment.mAlreadyEvaluate ? View.GONE : View.VISIBLE);
                viewHolder.submitView.setVisibility(productOrderComment.mAlreadyEvaluate ? View.GONE : View.VISIBLE);
                viewHolder.triangleView.setVisibility(View.GONE);
                viewHolder.lineView.setVisibility(View.VISIBLE);
                viewHolder.commentSpaceLayout.setVisibility(View.GONE);
                // For an item not yet reviewed, only the row at isOpenAsPosition expands. With
                // isOpenAsPosition 3, position 3 shows the comment area and triangle and hides the
                // open button and line, and every other row stays collapsed.
                if (!productOrderComment.mAlreadyEvaluate) {
                    boolean isOpen = (isOpenAsPosition != -1 && isOpenAsPosition == position);
                    viewHolder.openEditView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                    viewHolder.commentSpaceLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    viewHolder.triangleView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    viewHolder.lineView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                }

                final ViewHolder itemHolder = viewHolder;
                // These listeners are replaced on each bind because they capture the current
                // position, item and holder.
                viewHolder.openEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening moves the index to this row and redraws, which collapses any
                        // other open row. Submit is then re-enabled and the description cleared,
                        // even when the row was already open.
                        if (isOpenAsPosition != position) {
                            isOpenAsPosition = position;
                            ListAdapter.this.notifyDataSetChanged();
                        }
                        itemHolder.submitView.setEnabled(true);
                        itemHolder.submitView.setBackgroundResource(R.drawable.icon_my_evaluate_submit);
                        itemHolder.orderDescribe.setText("");
                    }
                });

                viewHolder.submitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the tapped row is not the open one, any open row is collapsed
                        // before sending.
                        if (isOpenAsPosition != position) {
                            isOpenAsPosition = -1;
                            ListAdapter.this.notifyDataSetChanged();
                        }
                        String describe = itemHolder.orderDescribe.getText().toString();
                        // One dialog field is shared by all rows, and a later submit replaces it,
                        // so the callbacks dismiss whichever dialog was shown last.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                        // Submit stays disabled until a callback turns it back on, which blocks
                        // repeat taps while the request runs.
                        itemHolder.submitView.setEnabled(false);
                        itemHolder.submitView.setBackgroundResource(R.drawable.un_login_btn);
                        // The rating sent is the one this row's chips show, kept on its holder.
                        // It starts as GOOD for a newly inflated row.
                        mCoralApiFactory.getOrderApi().addOrderComment(productOrderComment.orderItemId, productOrderComment.productId, itemHolder.rating, describe, new CommentCallback<CoralBase>(productOrderComment) {

                            // The reply is handled only while the fragment is still added. tag is
                            // the same item object that was bound at submit time.
                            @Override
                            public void success(CoralBase coralBase, Response response) {
                                if (isAdded()) {
                                    // On this code the row is kept open with submit re-enabled, a
                                    // toast is shown, login is started and the current activity
                                    // finishes.
                                    if (CODE_LOGIN_FAILURE.equals(coralBase.statusCode)) {
                                        isOpenAsPosition = position;
                                        progressDialog.dismiss();
                                        itemHolder.submitView.setEnabled(true);
                                        itemHolder.submitView.setBackgroundResource(R.drawable.icon_my_evaluate_submit);
                                        makeToast(R.string.login_in_other_device);
                                        Intent it = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(it);
                                        getActivity().finish();
                                    } else {
                                        progressDialog.dismiss();
                                        // The cast requires the host to be
                                        // OrdersEvaluationEndActivity; any other host would throw
                                        // here.
                                        OrdersEvaluationEndActivity activity = (OrdersEvaluationEndActivity) getActivity();
                                        if (activity != null) {
                                            isOpenAsPosition = -1;
                                            // The item takes the server's success flag, and the
                                            // redraw collapses the row and, on success, shows the
                                            // evaluated label instead of the open and submit
                                            // buttons.
                                            tag.mAlreadyEvaluate = coralBase.isSuccess();
                                            ListAdapter.this.notifyDataSetChanged();
                                            makeToast(coralBase.statusMsg);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On a network or HTTP failure the dialog is dismissed, and submit
                                // is restored only while an activity is attached; no message is
                                // shown.
                                progressDialog.dismiss();
                                OrdersEvaluationEndActivity activity = (OrdersEvaluationEndActivity) getActivity();
                                if (activity != null) {
                                    itemHolder.submitView.setEnabled(true);
                                    itemHolder.submitView.setBackgroundResource(R.drawable.icon_my_evaluate_submit);
                                }
                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * The callback carries the item being reviewed, so the reply updates that item whatever row
     * position it then has. Being static, it holds no fragment reference of its own.
     */
    abstract static class CommentCallback<T> implements Callback<T> {
        protected final ProductOrderCommentTag tag;

        protected CommentCallback(ProductOrderCommentTag tag) {
            this.tag = tag;
        }
    }

    /**
     * One holder exists per inflated row view, and its view fields are set once at inflate time.
     */
    private class ViewHolder {
        //商品图片
        ImageView productsImgView;
        //商品名称
        TextView productNameView;
        //点击编辑
        TextView openEditView;
        //提交
        TextView submitView;
        //已评价的字眼
        TextView alreadyEvaluatedView;
        //三角
        View triangleView;
        //评论的背景布局
        RelativeLayout commentSpaceLayout;
        //好评的字眼
        TextView goodCommentView;
        //中评的字眼
        TextView middleCommentView;
        //差评的字眼
        TextView badCommentView;
        //订单描述
        EditText orderDescribe;
        //剩余字数
        TextView remainCountView;
        //线
        View lineView;
        //评价等级
        String rating = RATING_GOOD;
    }

    /**
     * This highlights the tapped chip in blue with its light icon and dims the other two. It then
     * records the matching rating on the holder, which that row's submit sends.
     */
    private class EvaluateStateChangeListener implements View.OnClickListener {
        /**
         * The listener keeps the holder it was built with, so the rating it records goes to that
         * row view.
         */
        private ViewHolder viewHolder;

        EvaluateStateChangeListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Only the three chip ids are handled; a click from any other view changes nothing.
            switch (v.getId()) {
                case R.id.good_comment_view:
                    // The tapped chip gets the blue text and light icon, and the other two get the
                    // dimmed colour and dark icons, so exactly one chip looks selected.
                    viewHolder.goodCommentView.setTextColor(getResources().getColor(R.color.coral_blue));
                    viewHolder.middleCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.badCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.goodCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_good_comment_light, 0, 0);
                    viewHolder.middleCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_mid_comment_dark, 0, 0);
                    viewHolder.badCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_bad_comment_dark, 0, 0);
                    viewHolder.rating = RATING_GOOD;
                    break;
                case R.id.middle_comment_view:
                    viewHolder.goodCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.middleCommentView.setTextColor(getResources().getColor(R.color.coral_blue));
                    viewHolder.badCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.goodCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_good_comment_dark, 0, 0);
                    viewHolder.middleCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_mid_comment_light, 0, 0);
                    viewHolder.badCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_bad_comment_dark, 0, 0);
                    viewHolder.rating = RATING_MID;
                    break;
                case R.id.bad_comment_view:
                    viewHolder.goodCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.middleCommentView.setTextColor(getResources().getColor(R.color.alp_42447968_pattern_path_dark));
                    viewHolder.badCommentView.setTextColor(getResources().getColor(R.color.coral_blue));
                    viewHolder.goodCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_good_comment_dark, 0, 0);
                    viewHolder.middleCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_mid_comment_dark, 0, 0);
                    viewHolder.badCommentView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_order_evaluation_end_bad_comment_light, 0, 0);
                    viewHolder.rating = RATING_BAD;
                    break;
            }
        }
    }
}
