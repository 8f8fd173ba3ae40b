/*
 * Shows an overlay panel in HomeActivity with a grid of towns, highlights the current town and
 * reports the user's choice back to the activity. Names and ids come from two parallel resource
 * arrays, where the name at index i belongs to the id at index i. Grid taps, the blank area and
 * the change-city button all act on the bound activity. For that reason bindActivity must be
 * called before showTown or any click.
 */
package com.bellelin.coral.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.ChooseCityActivity;
import com.bellelin.coral.ui.HomeActivity;

public class ChangeTownLayout extends RelativeLayout implements View.OnClickListener, GridView.OnItemClickListener {

    private TownsAdapter mTownsAdapter;
    private TextView mCurrentCityView;
    private HomeActivity mActivity;

    private String[] mTownNames = null;
    /**
     * Parallel to mTownNames. getCount uses the length of the names array, while getItem, getView
     * and onItemClick index this array, so both arrays need the same length.
     */
    private int[] mTownIds = null;


    /**
     * Id of the highlighted town. getView compares each cell's id with it to choose the pressed
     * style.
     */
    private int mCurrentTownId;
    public ChangeTownLayout(Context context) {
        this(context, null);
    }

    public ChangeTownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeTownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChangeTownLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        Resources res = context.getResources();
        mTownNames = res.getStringArray(R.array.chongqing_town_names);
        mTownIds = res.getIntArray(R.array.chongqing_town_ids);

        LayoutInflater.from(context).inflate(R.layout.change_town_layout, this, true);
        GridView townGridView  = (GridView) findViewById(R.id.location_towns_grid);
        townGridView.setOnItemClickListener(this);
        findViewById(R.id.blank_space).setOnClickListener(this);
        findViewById(R.id.change_city).setOnClickListener(this);
        mTownsAdapter = new TownsAdapter();

        townGridView.setAdapter(mTownsAdapter);

        mCurrentCityView = (TextView) findViewById(R.id.current_location_city);
    }


    public void bindActivity(HomeActivity activity) {
        mActivity = activity;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Falls back to town id 500000. If that id is not in mTownIds, the panel still shows, but the
     * label and the activity's current city stay unchanged.
     */
    public void showTown() {
       showTown(500000);
    }

    public void showTown(int townId) {
        setVisibility(View.VISIBLE);
        mCurrentTownId = townId;


        // Redraws the grid before the name lookup, so the highlight moves to the new id even when
        // no name matches.
        mTownsAdapter.notifyDataSetChanged();

        // Linear search for the index of the id. The first match wins, so a duplicated id takes
        // the earlier name.
        for(int i = 0; i < mTownIds.length; i++) {
            if(mCurrentTownId == mTownIds[i]) {
                updateTownName(mTownNames[i]);
                break;
            }
        }
    }

    private void updateTownName(String name) {
        mCurrentCityView.setText(name);
        // Gives the activity the id as a string, not the town name.
        mActivity.setCurrentCity(String.valueOf(mCurrentTownId));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blank_space:
                mActivity.mLocationIndicator.setImageResource(R.drawable.ic_action_bar_down);
                hide();
                break;

            case R.id.change_city:
                mActivity.mLocationIndicator.setImageResource(R.drawable.ic_action_bar_down);
                Intent it = new Intent(mActivity, ChooseCityActivity.class);
                it.putExtra("cityName", mActivity.mLocationCity.getText().toString());
                // Launched from mActivity, so the chosen city comes back to HomeActivity's
                // onActivityResult under request code 600. The current city label text goes along
                // as the cityName extra.
                mActivity.startActivityForResult(it, 600);

                hide();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both arrays directly. For example, a tap on the third cell uses
        // mTownIds[2] and mTownNames[2].
        mCurrentTownId = mTownIds[position];
        mTownsAdapter.notifyDataSetChanged();
        mActivity.refreshCity(String.valueOf(mCurrentTownId), mTownNames[position]);
        mActivity.mLocationIndicator.setImageResource(R.drawable.ic_action_bar_down);
        // Runs after refreshCity, so the activity also receives setCurrentCity with the same id.
        updateTownName(mTownNames[position]);
        hide();
    }


    private class TownsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTownNames == null ? 0 : mTownNames.length;
        }

        @Override
        public Integer getItem(int position) {
            return mTownIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a cell only when no recycled view is given. Recycled cells keep the 8dp
            // padding and 17sp text, and the text and style below are reset on every call.
            if (convertView == null) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 8, dm);
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setLines(1);
                textView.setPadding(margin, margin, margin, margin);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                convertView = textView;
            }

            TextView textView = (TextView) convertView;
            textView.setText(mTownNames[position]);
            // The current town gets the pressed background with white text. Every other cell gets
            // the selector drawable and color state list, so taps still show feedback.
            boolean isPressed = mCurrentTownId == mTownIds[position];
            int bgRes = isPressed ? R.drawable.grid_town_bg_pressed : R.drawable.grid_selector_town;
            int resColor = isPressed ? android.R.color.white : R.color.grid_town_name_selector;
            textView.setBackgroundResource(bgRes);
            textView.setTextColor(getResources().getColorStateList(resColor));

            return convertView;
         }
    }
}
