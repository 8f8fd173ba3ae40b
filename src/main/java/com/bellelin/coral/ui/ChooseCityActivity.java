/*
 * Lets the user pick a city and hands it back to the caller as a result with the extras "code" and
 * "cityName". onCreate first builds a header with four hot-city radio buttons and an indexable
 * list. It then asks CityDBManager.queryAll for the cities, and onQueryComplete copies the cursor
 * into listCity, sorts it by first letter, records each row's letter in mViewCache and refreshes
 * CityAdapter. A tap on a list row or a hot-city button ends in activityResult, which sets the
 * result and finishes. For a logged-in user the choice is first sent to the server with
 * currentCity, and the result is set only when that call succeeds.
 */
package com.bellelin.coral.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralChooseCityInfo;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.indexablelistview.IndexableListView;
import com.bellelin.coral.ui.widget.indexablelistview.util.StringMatcher;
import com.bellelin.coral.util.CityDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseCityActivity extends BaseActivity implements CityDBManager.QueryComplete{

    /**
     * Passed to setResult instead of RESULT_OK, so a caller has to check for this value before
     * reading the extras.
     */
    public static final int CHOOSE_CITY_RESULT_CODE = 305135616;

    private CityDBManager mDBManager;
    /**
     * Maps a list row index to that row's first-letter key; it is filled in onQueryComplete and
     * read by getView to decide whether a row shows a letter heading.
     */
    private final HashMap<Integer, String> mViewCache = new HashMap<Integer, String>();
    private IndexableListView mListView = null;
    private CityAdapter mAdapter;
    private View headView = null;
    /**
     * City rows in display order; they stay null until onQueryComplete runs, which is why
     * CityAdapter.getCount checks for null.
     */
    private ArrayList<CoralChooseCityInfo> listCity = null ;
    private String currentCityName = null;
    private CoralLoadDialog dialog;

    /**
     * Each entry is {display name, region code}, picked by the index HotCityListener derives from
     * the clicked button id, so the row order must match the switch in HotCityListener.
     */
    private static final String[][] hotCityName = { { "北京", "110000" }, { "上海", "310000" },
            { "重庆", "500000" }, { "天津", "120000" } };
    /**
     * Cleared when a list row is accepted so that further row taps are ignored; only the failure
     * callback of the server call sets it back.
     */
    private boolean isGoTo = true;
    /**
     * Loop counter of initHeadView kept as a field; it is not reset, so only the first call walks
     * the four buttons.
     */
    private int index =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city_layout);
        TextView view = (TextView)findViewById(R.id.title);
        mDBManager = new CityDBManager(ChooseCityActivity.this);
        view.setText(R.string.choose_city);
        Intent  intent = getIntent();
        // With no intent the current city falls back to a fixed default name; with an intent that
        // lacks "cityName", getStringExtra returns null and no hot button will match.
        if (intent == null){
            currentCityName = "重庆";
        }else {
            currentCityName = intent.getStringExtra("cityName");
        }
        // Must run after currentCityName is set, because it checks the hot-city button whose label
        // equals that name.
        initHeadView();
        findViewById(R.id.back_left).setOnClickListener(new HotCityListener());
        TextView currentCity = (TextView)findViewById(R.id.head_currentCity);
        currentCity.setText(currentCityName);
        mListView = (IndexableListView) findViewById(R.id.choose_city_name_list);
        mAdapter = new CityAdapter(this);
        // The header is added before setAdapter, so list position 0 is the header and data rows
        // start at position 1.
        mListView.addHeaderView(headView);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below getHeaderViewsCount belong to the header and are ignored; the
                // row data is at position - 1 because exactly one header is added.
                if (ChooseCityActivity.this.isGoTo && position >= mListView.getHeaderViewsCount()) {
                    ChooseCityActivity.this.isGoTo = false;
                    final CoralChooseCityInfo info = listCity.get(position - 1);
                    //如果已经登陆之后
                    if (getCoralUser().isLogin()) {
                        dialog = new CoralLoadDialog(ChooseCityActivity.this);
                        dialog.show();
                        // Registers the chosen code as the user's current city on the server; the
                        // activity is finished only from success.
                        getCoralApiFactory().getLifeCircleApi().currentCity(getCoralUser().user.userId,info.code, new Callback<CoralBase>() {
                            @Override
                            public void success(CoralBase coralBase, Response response) {
                                // Marks first login as done before returning; activityResult calls
                                // finish, and the dialog is dismissed afterwards.
                                getSecurePreferences().edit().putBoolean("KEY_IS_FIRST_LOGIN", false).commit();
                                activityResult(info.showCityName, info.code);
                                dialog.dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                makeToast("网络异常");
                                dialog.dismiss();
                                // Re-enables list taps so the user can retry after a failed
                                // request.
                                ChooseCityActivity.this.isGoTo = true;
                            }
                        });

                    }
                    else {
                        // Users who are not logged in skip the server call and get the choice
                        // returned at once.
                        activityResult(info.showCityName, info.code);
                    }
                }
            }
        });
        // Results arrive through onQueryComplete; until then the adapter reports zero rows.
        mDBManager.queryAll(this);
    }

    @Override
    public void onQueryComplete(Cursor cursor) {
        // A null cursor leaves listCity null and the adapter untouched.
        if (cursor != null) {

            listCity = new ArrayList<CoralChooseCityInfo>();
            while (cursor.moveToNext()) {
                CoralChooseCityInfo mInfo = new CoralChooseCityInfo();
                mInfo.id = cursor.getString(cursor.getColumnIndex("_id"));
                mInfo.pinyin = cursor.getString(cursor.getColumnIndex("alphabetical"));
                mInfo.zimu = cursor.getString(cursor.getColumnIndex("alphabeticalFirstAlphabet"));
                mInfo.code = cursor.getString(cursor.getColumnIndex("code"));
                mInfo.cityName = cursor.getString(cursor.getColumnIndex("name"));
                mInfo.showCityName = cursor.getString(cursor.getColumnIndex("shortName"));
                mInfo.time = cursor.getString(cursor.getColumnIndex("expireDate"));
                listCity.add(mInfo);
            }
            // The cursor and the database are closed only after every row has been copied into
            // CoralChooseCityInfo objects.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            mDBManager.closeDatabase();
            //对得到得数据进行排序
            if(listCity.size()>0) {
                // Sorts only by first letter, ignoring case; rows whose letters differ only by
                // case compare equal, and Collections.sort is stable, so they keep cursor order.
                // Example: letters b, A, B sort to A, b, B.
                Collections.sort(listCity,new Comparator<CoralChooseCityInfo>() {
                    @Override
                    public int compare(CoralChooseCityInfo lhs, CoralChooseCityInfo rhs) {
                        if(!lhs.zimu.equals(rhs.zimu)){
                            return lhs.zimu.compareToIgnoreCase(rhs.zimu);
                        }
                        return 0;
                    }
                });
                removeDuplicateWithOrder(listCity);
            }
            //加入索引
            for(int i=0;i<listCity.size();i++){
                // Every row index gets an entry, so getView's containsKey(position-1) test is true
                // for every row after the first.
                mViewCache.put(i, listCity.get(i).zimu);
            }
            // Makes the list ask getCount and getView again now that listCity is filled.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 移出城市中相同的
     */
    public ArrayList<CoralChooseCityInfo> removeDuplicateWithOrder(ArrayList<CoralChooseCityInfo> lists) {
        // Keeps the first occurrence of each element in iteration order, skipping any element for
        // which HashSet.add returns false; repeats are decided by CoralChooseCityInfo's equals and
        // hashCode. A new list is returned and the argument is left as it was.
        ArrayList<CoralChooseCityInfo> newList = new ArrayList<CoralChooseCityInfo>();
        Iterator<CoralChooseCityInfo> iter = lists.iterator();
        HashSet<CoralChooseCityInfo> set = new HashSet<CoralChooseCityInfo>();
        CoralChooseCityInfo mInfo = null;
        while (iter.hasNext()) {
            mInfo = iter.next();
            if (set.add(mInfo)) {
                newList.add(mInfo);
            }
        }
        return newList;
    }

    private void initHeadView() {
        // The header is inflated once and reused on later calls.
        if (headView == null) {
            headView = View.inflate(this, R.layout.choose_city_head_layout, null);

        }
        // A button is checked only when its trimmed label equals currentCityName exactly; if the
        // current city is not one of the four, none is checked.
        RadioButton[] viewList = {(RadioButton)headView.findViewById(R.id.hot_city_bj),(RadioButton)headView.findViewById(R.id.hot_city_sh),(RadioButton)headView.findViewById(R.id.hot_city_cq),(RadioButton)headView.findViewById(R.id.hot_city_tj)};
        for(;index<viewList.length;index++){
            RadioButton RadioButton = viewList[index];
            if(RadioButton.getText().toString().trim().equals(currentCityName)){
                RadioButton.setChecked(true);
            }else{
                RadioButton.setChecked(false);
            }
            // Each button gets its own listener, which maps the button id to a row of hotCityName.
            RadioButton.setOnClickListener(new HotCityListener());
        }
    }


    /**
     * 处理点击之后的结果
     *
     * @param cityName
     *            城市名称
     */
    private void activityResult(final String cityName,final String code) {
        Intent intent = new Intent();
        // A null or empty name or code falls back to a fixed default code and name, so the caller
        // always receives both extras.
        if (cityName == null || cityName.length() < 1 || code == null || code.length() < 1) {
            intent.putExtra("code", "500000");
            intent.putExtra("cityName", "重庆");
        } else {
            intent.putExtra("code",code);
            intent.putExtra("cityName", cityName);
        }
        // finish follows setResult, so the result is delivered as this activity closes.
        setResult(CHOOSE_CITY_RESULT_CODE, intent);
        finish();
    }

    /**
     * Holds the row views found once per inflated row, so getView can reuse them through the view
     * tag; the checkbox from the shared row layout is hidden.
     */
    class ViewHolder {
        public TextView contractName;
        public CheckBox invite;
        public TextView indexScroller;

        public ViewHolder(View view){
            contractName = (TextView) view.findViewById(R.id.contract_name);
            invite = (CheckBox) view.findViewById(R.id.invite);
            invite.setVisibility(View.INVISIBLE);
            indexScroller = (TextView)view.findViewById(R.id.index_scroller);
        }

    }


    /**
     * Serves listCity rows, shows a letter heading on the first row of each letter, and maps the
     * fast-scroll sections # and A to Z to list positions.
     */
    private class CityAdapter extends BaseAdapter implements SectionIndexer {

        public CityAdapter(final Context context) {
            this.context = context;
        }

        /**
         * Section labels: index 0 is '#' for rows whose letter is a digit, and each index from 1
         * to 26 is the letter at that position.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final Context context;

        @Override
        public int getCount() {
            return listCity == null ? 0 : listCity.size();
        }

        @Override
        public Object getItem(int position) {
            return listCity.get(position);
        }
        public String getOnFirstLetter(int position) {
            // For position 2, say, this returns the letter of row 1. Position 0 yields "A".
            return (position - 1) >= 0 ? listCity.get(position - 1).zimu : "A";
        }
        public String getCurrentFirstLetter(int position) {

            return listCity.get(position).zimu;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_recommend_friends_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String indexKey = "" + getOnFirstLetter(position);
            String currentIndexKey = "" + getCurrentFirstLetter(position);
            // The heading is hidden when this row's letter equals the previous row's letter; for
            // position 0 the key -1 is absent from mViewCache, so the first row always shows its
            // heading. Example: letters A, A, B show headings on rows 0 and 2.
            boolean isVisible = true;
            if (mViewCache.containsKey(position-1)) {
                if(currentIndexKey.equals(indexKey)){
                    isVisible = false;
                }
            }
            CoralChooseCityInfo mInfo = listCity.get(position);
            // Visibility is set on every call because a recycled view keeps the state of the row
            // it showed last.
            holder.indexScroller.setVisibility(isVisible?View.VISIBLE:View.GONE);
            holder.indexScroller.setText(currentIndexKey);
            holder.contractName.setText(mInfo.showCityName);
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // Builds a new array of 27 one-character strings on each call.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Searches from the requested section backwards, so a letter with no cities jumps to
            // the nearest earlier letter that has some, and 0 is returned when nothing matches.
            // Example: if no city starts with B, section 2 finds nothing, and section 1 returns
            // the first A row plus the header count.
            for (int i = sectionIndex; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    // Section 0 ('#') matches rows whose letter is any digit from 0 to 9.
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(getCurrentFirstLetter(j)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        // Letter sections add getHeaderViewsCount because list positions include
                        // the header row.
                        if (StringMatcher.match(String.valueOf(getCurrentFirstLetter(j)), String.valueOf(mSections.charAt(i))))
                            return j + mListView.getHeaderViewsCount();
                    }
                }
            }
            return 0;

        }

        @Override
        public int getSectionForPosition(int position) {
            // Reports section 0 for every position.
            return 0;
        }
    }

    /**
     * Handles the back button and the four hot-city buttons; a hot city is returned through
     * activityResult, after a currentCity server call when the user is logged in.
     */
    private class HotCityListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An id that none of the cases matches leaves index 0, the first hot city.
            int id = 0;
            switch (v.getId()) {
                case R.id.back_left:
                    // Back closes the screen without setResult, so the caller receives no city.
                    finish();
                    return;
                case R.id.hot_city_bj:
                    id = 0;
                    break;
                case R.id.hot_city_sh:
                    id = 1;
                    break;
                case R.id.hot_city_cq:
                    id = 2;
                    break;
                case R.id.hot_city_tj:
                    id = 3;
                    break;
            }
            // Copied to a final local so the anonymous callback can read it.
            final int finalId = id;
            if(getCoralUser().isLogin()){
                dialog = new CoralLoadDialog(ChooseCityActivity.this);
                dialog.show();
                getCoralApiFactory().getLifeCircleApi().currentCity(getCoralUser().user.userId,hotCityName[id][1],new Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {
                        // Returns the name and code from the same table row whose code was sent to
                        // the server.
                        activityResult(hotCityName[finalId][0],hotCityName[finalId][1]);
                        dialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the activity stays open, so another city can be picked.
                        ChooseCityActivity.this.makeToast("网络异常");
                        dialog.dismiss();
                    }
                });

            }else {
                activityResult(hotCityName[id][0],hotCityName[id][1]);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing, so it does not outlive the activity's
        // window.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

}
