/*
 * Shows one level of a province, city and block picker, with one fragment instance per level. The
 * level is decided by which argument names are empty strings, and the list is filled from
 * RegionDBManager, queried with the chosen code, through onQueryComplete. Choosing a province or
 * city replaces this fragment on the back stack with a new instance that carries the chosen names
 * and code. Choosing a block fills the activity's shared CoralChosenRegionModel and finishes the
 * activity with that model as the result.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralChosenRegionModel;
import com.bellelin.coral.ui.ChooseRegionActivity;
import com.bellelin.coral.util.RegionDBManager;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;

public class ChooseRegionDBFragment extends BaseFragment implements AdapterView.OnItemClickListener, RegionDBManager.QueryComplete {
    /**
     * Level codes; ChooseRegionActivity.setCurrentStatus receives each of these values minus one.
     */
    public static final int STATUS_CHOOSE_PROVINCE = 1;
    public static final int STATUS_CHOOSE_CITY = 2;
    public static final int STATUS_CHOOSE_BLOCK = 3;

    /**
     * Column names read from the region query cursor.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";

    private TextView chosenNameView;

    private ArrayList<RegionItem> regionList;
    private RegionAdapter adapter;
    private String chosenProvince;
    private String chosenCity;
    private String chosenBlock;
    private String chosenCode;

    /**
     * Stays 0 when no branch in onViewCreated matches, and a click at 0 matches no case and does
     * nothing.
     */
    private int chosen_status = 0;
    public static final String KEY_CHOSEN_PROVINCE = "key_chosen_province";
    public static final String KEY_CHOSEN_CITY = "key_chosen_city";
    public static final String KEY_CHOSEN_BLOCK = "key_chosen_block";
    public static final String KEY_CHOSEN_CODE = "key_chosen_code";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_choose_region_db_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chosenProvince = getArguments().getString(KEY_CHOSEN_PROVINCE);
        chosenCity = getArguments().getString(KEY_CHOSEN_CITY);
        chosenBlock = getArguments().getString(KEY_CHOSEN_BLOCK);
        chosenCode = getArguments().getString(KEY_CHOSEN_CODE);
        init(view);
        if (getActivity() != null) {
            ChooseRegionActivity activity = (ChooseRegionActivity) getActivity();
            // An empty string, not null, marks a level as unchosen, because an absent argument
            // reads as null and matches no branch. Empty province means choose a province;
            // province set and city empty means choose a city; both set and block empty means
            // choose a block.
            if ("".equals(chosenProvince)) {
                chosen_status = STATUS_CHOOSE_PROVINCE;
                activity.setCurrentStatus(0);
            } else if ("".equals(chosenCity)) {
                chosenNameView.setText(chosenProvince);
                chosen_status = STATUS_CHOOSE_CITY;
                activity.setCurrentStatus(1);
            } else if ("".equals(chosenBlock)) {
                chosenNameView.setText(chosenProvince + " " +chosenCity);
                chosen_status = STATUS_CHOOSE_BLOCK;
                activity.setCurrentStatus(2);
            }
            // The header with the names chosen so far is hidden only at the province level, where
            // nothing has been chosen yet.
            chosenNameViewController();
            // The query is keyed by the code chosen at the previous level, and its rows arrive in
            // onQueryComplete.
            RegionDBManager.getInstance(getActivity()).queryAll(this, chosenCode);
        }
    }

    private void chosenNameViewController() {
        if (chosen_status == STATUS_CHOOSE_PROVINCE) {
            chosenNameView.setVisibility(View.GONE);
        } else
            chosenNameView.setVisibility(View.VISIBLE);
    }

    private void init(View view) {
        adapter = new RegionAdapter();
        ListView regionDBListView = (ListView) view.findViewById(R.id.choose_region_db_list);
        chosenNameView = (TextView) view.findViewById(R.id.chosen_name_region_db_item_text_view);
        chosenNameView.getPaint().setFakeBoldText(true);
        regionDBListView.setOnItemClickListener(this);
        regionDBListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item's code replaces chosenCode and goes to the next level; the clicked name
        // fills the current level's slot, and the other names are carried over unchanged.
        chosenCode = regionList.get(position).code;
        String name = regionList.get(position).name;
        switch (chosen_status) {
            case STATUS_CHOOSE_PROVINCE:
                getFragmentToReplace(name, chosenCity, chosenBlock, chosenCode);
                break;
            case STATUS_CHOOSE_CITY:
                getFragmentToReplace(chosenProvince, name, chosenBlock, chosenCode);
                break;
            case STATUS_CHOOSE_BLOCK:
                getFragmentToReplace(chosenProvince, chosenCity, name, chosenCode);
                break;
        }
    }

    private void getFragmentToReplace(String province, String city, String block, String chosenCode) {
        ChooseRegionActivity activity = (ChooseRegionActivity) getActivity();
        if (activity != null) {
            CoralChosenRegionModel model = activity.getChosenRegionModel();
            // 准备执行replace
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // A block is the last level, so its code is stored and the activity finishes instead
            // of opening another list.
            if (chosen_status == STATUS_CHOOSE_BLOCK) {
                model.chosenBlockCode = chosenCode;
                // 跳转到地址录入填写界面
                backToAddAddress(province, city, block);
            } else {
                // 设定chosenRegionModel中的code
                if (chosen_status == STATUS_CHOOSE_PROVINCE) {
                    model.chosenProvinceCode = chosenCode;
                    model.chosenProvince = province;
                    // 直辖市 省级编码和市级编码一样
                    if (StringUtils.isMunicipality(chosenCode)) {
                        model.chosenCityCode = chosenCode;
                        model.chosenCity = province;
                        city = province;
                    }
                } else
                    model.chosenCityCode = chosenCode;
                ChooseRegionDBFragment mFragment = get(province, city, block, chosenCode);
                transaction.replace(R.id.choose_region_container, mFragment);
            }
            // Adding the replaced level to the back stack lets back return to the previous list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Writes the three names into the shared model, whose codes were set at the earlier levels and
     * at the block click, and returns the model under "chosen_region_back".
     */
    private void backToAddAddress(String province, String city, String block) {
        ChooseRegionActivity activity = (ChooseRegionActivity) getActivity();
        if (activity != null) {
            CoralChosenRegionModel model = activity.getChosenRegionModel();
            model.chosenProvince = province;
            model.chosenCity = city;
            model.chosenBlock = block;
            Intent intent = new Intent();
            // 要给上一个页面回传的数据
            intent.putExtra("chosen_region_back", model);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onQueryComplete(Cursor cursor) {
        // The list is rebuilt from scratch for each result, and this callback reads every row
        // before closing the cursor.
        regionList = new ArrayList<RegionItem>();
        while (cursor.moveToNext()) {
            RegionItem item = new RegionItem();
            item.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            item.code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
            regionList.add(item);
        }
        cursor.close();
        // Until this runs, regionList is null and the adapter reports zero items.
        adapter.notifyDataSetChanged();
    }

    class RegionItem {
        public String name;
        public String code;
    }

    class ViewHolder {
        TextView mTextView;
        ViewHolder(View view) {
            mTextView = (TextView) view.findViewById(R.id.choose_region_item_text_view);
        }
    }

    /**
     * Builds each level; the arguments carry the names chosen so far, with an empty string for
     * each unchosen one, and the code chosen last.
     */
    public static ChooseRegionDBFragment get(String province, String city, String block, String chosenCode) {
        ChooseRegionDBFragment fragment = new ChooseRegionDBFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CHOSEN_PROVINCE, province);
        args.putString(KEY_CHOSEN_CITY, city);
        args.putString(KEY_CHOSEN_BLOCK, block);
        args.putString(KEY_CHOSEN_CODE, chosenCode);
        fragment.setArguments(args);
        return fragment;
    }

    private class RegionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null before the first query result, so it shows as empty instead of
            // failing.
            return regionList == null ? 0 : regionList.size();
        }

        @Override
        public Object getItem(int position) {
            return regionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null once the fragment is detached, since inflating the row needs the
            // activity.
            if (getActivity() != null) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_region_item_layout, parent, false);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                String name = regionList.get(position).name;
                // A null region name is shown as an empty row.
                viewHolder.mTextView.setText((name == null) ? "" : name);
                return convertView;
            }
            return null;
        }
    }
}
