/*
 * Lists fee entries in a ListView where each row is a checkbox titled with the entry's date, plus
 * its price and a collapsible detail area whose content comes from the caller's EstateFeeAdapter.
 * setAdapter copies each entry's price and fee ids into mfds, one EstateFeeDetailStatus per
 * position. That list holds the checked state (default on) and the expanded state (default off),
 * so both survive row recycling. Ticking a checkbox updates its status and sends the sum of
 * checked prices to the OnAmountChangedListener, and tapping a row shows or hides its details.
 * mfds is rebuilt only in setAdapter, so its positions match the adapter's only as of that call.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EstateFeeDetailView extends LinearLayout {
    /**
     * Supplies each entry: getView gives the detail content, getDate gives the row title, and
     * getPrice gives a numeric string parsed once to an int.
     */
    public static abstract class EstateFeeAdapter {
        public abstract View getView(int position);
        public abstract String getPrice(int position);
        public abstract String getDate(int position);
        public abstract int getCount();
        public abstract List<String> getFeeId(int position);
    }

    private EstateFeeAdapter mBaseAdapter;
    private ListView mListView;
    private Context mContext;
    private List<EstateFeeDetailStatus> mfds;

    public void setOnAmountChangedListener(
            OnAmountChangedListener listener) {
        this.mAmountChangedListener = listener;
    }

    private OnAmountChangedListener mAmountChangedListener;

    public static interface OnAmountChangedListener {
        /**
         * totalAmount is the sum of the checked entries only; list is the live status list, not a
         * copy.
         */
        public void onChange(int totalAmount, List<EstateFeeDetailStatus> list);
    }

    /**
     * Inner class, so instances are created through this view.
     */
    public class EstateFeeDetailStatus {
        private List<String> itemFees;
        public List<String> getItemFees() {
            return itemFees;
        }

        public EstateFeeDetailStatus setItemFee(List<String> itemFees) {
            this.itemFees = itemFees;
            return this;
        }

        /**
         * Entries start checked, so every fee counts until the user unticks it.
         */
        private boolean isChecked = true;
        private boolean isShow = false;
        private int price = 0;

        public boolean isChecked() {
            return isChecked;
        }

        public EstateFeeDetailStatus setChecked(boolean isSelected) {
            this.isChecked = isSelected;
            return this;
        }

        public boolean isShow() {
            return isShow;
        }

        public EstateFeeDetailStatus setShow(boolean isShow) {
            this.isShow = isShow;
            return this;
        }

        public int getPrice() {
            return price;
        }

        public EstateFeeDetailStatus setPrice(int price) {
            this.price = price;
            return this;
        }

    }

    public EstateFeeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflate(context, R.layout.layout_estate_fee_detail, this);
        mListView = (ListView) findViewById(R.id.list_estate_fee);
        mListView.setDividerHeight(1);
        mfds = new ArrayList<EstateFeeDetailStatus>();
    }

    public void addFootView(View view) {
        // Passing false makes the footer unselectable.
        mListView.addFooterView(view, null, false);
    }

    public void setAdapter(final EstateFeeAdapter baseAdapter) {
        this.mBaseAdapter = baseAdapter;
        if (mBaseAdapter == null) {
            mListView.setAdapter(null);
        } else {
            mfds.clear();
            for (int i = 0; i < baseAdapter.getCount(); i++) {
                // Price and fee ids are captured here; later changes in the adapter are not seen
                // by mfds or by the totals.
                mfds.add(new EstateFeeDetailStatus().setPrice(StringUtils.stringParseInt(baseAdapter.getPrice(i))).setItemFee(baseAdapter.getFeeId(i)));
            }
            mListView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return mBaseAdapter.getCount();
                }

                @Override
                public Object getItem(int position) {
                    // Returns the detail view, built anew through the caller's adapter on each
                    // call.
                    return mBaseAdapter.getView(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView,
                        ViewGroup parent) {
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.layout_estate_fee_title, null);
                        holder.ll = (LinearLayout) convertView
                                .findViewById(R.id.estate_layout_detail);
                        holder.checkBox = (CheckBox) convertView
                                .findViewById(R.id.estate_list_check);
                        holder.price = (TextView) convertView
                                .findViewById(R.id.estate_list_price);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    final String datetime = mBaseAdapter.getDate(position);
                    if(!TextUtils.isEmpty(datetime)){
                        holder.checkBox.setText(datetime);
                    }else{
                        holder.checkBox.setText(R.string.temp_fee);
                    }
                    // A recycled row may have shown another position, so the checked and expanded
                    // states are restored from mfds on every bind.
                    holder.checkBox.setChecked(mfds.get(position).isChecked());
                    // The listener is replaced on each bind so it updates the status of the
                    // position this row shows now.
                    holder.checkBox.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mfds.get(position).setChecked(
                                            ((CheckBox) v).isChecked());
                                    if (mAmountChangedListener != null) {
                                        // Recomputed from all statuses on each click, e.g. prices
                                        // 100, 50 and 30 with the second unticked give 130.
                                        int total = 0;
                                        for (EstateFeeDetailStatus status : mfds) {
                                            if (status.isChecked()) {
                                                total += status.getPrice();
                                            }
                                        }
                                        mAmountChangedListener.onChange(total, mfds);
                                    }
                                }
                            });
                    holder.price.setText("￥"+
                                    StringUtils.formatNumberStr(mBaseAdapter
                                            .getPrice(position)));
                    holder.ll.setVisibility(mfds.get(position).isShow() ? View.VISIBLE
                            : View.GONE);
                    holder.price.setSelected(mfds.get(position).isShow());
                    final ViewHolder vh = holder;
                    // Toggles only this row's details; vh is a final copy so the listener can
                    // reach the holder.
                    convertView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean isShow = mfds.get(position).isShow();
                            mfds.get(position).setShow(!isShow);
                            vh.price.setSelected(!isShow);
                            vh.ll.setVisibility(isShow ? View.GONE
                                    : View.VISIBLE);
                        }
                    });

                    // Removes the details of the previously bound position, then adds a 0.5dp
                    // divider line and this position's detail view.
                    holder.ll.removeAllViews();
                        View line = new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#dcdcdf"));
                        holder.ll.addView(line,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dip2px(getContext(),0.5f)));
                        holder.ll.addView(mBaseAdapter.getView(position));
                    return convertView;
                }

                class ViewHolder {
                    CheckBox checkBox;
                    LinearLayout ll;
                    TextView price;
                }
            });
        }
    }
    public EstateFeeAdapter getAdapter(){
        return mBaseAdapter;
    }
    /**
     * Sums every entry whether or not it is checked, unlike the total sent to the listener.
     */
    public int getTotalPrice() {
        int total = 0;
        for (EstateFeeDetailStatus status : mfds) {
            total += status.getPrice();
        }
        return total;
    }

    public EstateFeeDetailStatus getStatus(int position) {
        return mfds.get(position);
    }
}
