/*
 * Builds a two-column chooser from a horizontal LinearLayout holding two equally wide ListViews
 * that share one click handler. Each list is backed by a MenuAdapter holding a string array and a
 * checked index. The fluent setters only fill those adapters, and build() attaches them, so set-up
 * has to happen before build. A click on a left entry marks it, asks the listener for that group's
 * entries and loads them into the right list with nothing checked. A click on a right entry marks
 * it and notifies the listener. With no listener set, a click only moves the mark.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Two-tier menu: groups (tier 0) on the left, the items of the chosen group (tier 1) on the right.
 * A group click loads the items the listener returns; the checked entry of each tier is marked.
 */
public class ClassifyChooserView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * An ARGB value, with the top byte FF making it fully opaque.
     */
    private static final int CHECKED_COLOR = 0xFF2E9BE6;

    private final ListView mRootList;
    private final ListView mMinorList;
    private final MenuAdapter mRootAdapter = new MenuAdapter(true);
    private final MenuAdapter mMinorAdapter = new MenuAdapter(false);
    private ChooserItemOnclickListener mListener;

    public ClassifyChooserView(Context context) {
        this(context, null);
    }

    public ClassifyChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mRootList = addList(0xFFF2F2F2);
        mMinorList = addList(Color.WHITE);
    }

    private ListView addList(int background) {
        ListView list = new ListView(getContext());
        list.setBackgroundColor(background);
        list.setOnItemClickListener(this);
        // A width of 0 with weight 1 gives both lists an equal share of the width.
        addView(list, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return list;
    }

    /**
     * These setters do not notify the adapter, so after build only loodMenu, which calls
     * notifyDataSetChanged, updates a list on screen.
     */
    public ClassifyChooserView setRootMenu(String[] menu) {
        mRootAdapter.items = menu;
        return this;
    }

    public ClassifyChooserView setMinorMenu(String[] menu) {
        mMinorAdapter.items = menu;
        return this;
    }

    public ClassifyChooserView setChooserItemOnclickListener(ChooserItemOnclickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * getView compares positions for equality, so -1 or any out-of-range value simply leaves that
     * list with nothing marked.
     */
    public ClassifyChooserView setSelectedPosition(int rootPosition, int minorPosition) {
        mRootAdapter.checked = rootPosition;
        mMinorAdapter.checked = minorPosition;
        return this;
    }

    public void build() {
        mRootList.setAdapter(mRootAdapter);
        mMinorList.setAdapter(mMinorAdapter);
    }

    /**
     * Replaces the entries of the given tier (0 groups, 1 items) and checks checkedPosition (-1 for
     * none).
     */
    public void loodMenu(String[] menu, int tier, int checkedPosition) {
        // Any tier other than 0 is treated as the right list.
        MenuAdapter adapter = tier == 0 ? mRootAdapter : mMinorAdapter;
        adapter.items = menu;
        adapter.checked = checkedPosition;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tier comes from which ListView raised the click, because both lists share this one
        // handler.
        int tier = parent == mRootList ? 0 : 1;
        MenuAdapter adapter = tier == 0 ? mRootAdapter : mMinorAdapter;
        adapter.checked = position;
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            // The listener's return value is used only for tier 0. A null return empties the right
            // list, since getCount treats null items as 0.
            String[] items = mListener.onItemClick(tier, position);
            if (tier == 0) {
                loodMenu(items, 1, -1);
            }
        }
    }

    public interface ChooserItemOnclickListener {
        /**
         * @return for tier 0 the items of the clicked group, for tier 1 null
         */
        String[] onItemClick(int mCurrentMenuTier, int position);
    }

    private static class MenuAdapter extends BaseAdapter {
        final boolean root;
        String[] items;
        /**
         * -1 marks nothing, because row positions start at 0.
         */
        int checked = -1;

        MenuAdapter(boolean root) {
            this.root = root;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Padding, gravity and size are set only when a row is created,
            // while text, color and background are set on every call so a reused row does not keep
            // its old marking.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                // 14dp is converted to pixels for the current screen density.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                        parent.getResources().getDisplayMetrics());
                view.setPadding(pad, pad, pad, pad);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            boolean isChecked = position == checked;
            view.setText(items[position]);
            view.setTextColor(isChecked ? CHECKED_COLOR : Color.DKGRAY);
            // Only the left list paints its checked row white, so the chosen group blends into the
            // white right list.
            view.setBackgroundColor(root && isChecked ? Color.WHITE : Color.TRANSPARENT);
            return view;
        }
    }
}
