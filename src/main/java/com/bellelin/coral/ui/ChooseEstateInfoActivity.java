/*
 * Walks the user through picking a building, a unit, a floor and then a room, showing each step as
 * a new ChooseBuildingFragment in R.id.empty_layout. Each jump2 method passes the step number
 * under KEY_CURRENT_VIEW, the member community id and the names chosen so far, then sets the
 * matching title. Both the title-bar back button and the system back key go to the current
 * fragment's dealBackEvent, so that fragment decides whether to step back or leave.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ChooseBuildingFragment;

public class ChooseEstateInfoActivity extends BaseActivity{
    /**
     * Argument key for the step number: 1 building, 2 unit, 3 floor, 4 room.
     */
    public static final String KEY_CURRENT_VIEW = "choose_current";

    private TextView mTitleView;
    private ChooseBuildingFragment mFragment;
    /**
     * Read once from the launching intent in onCreate and forwarded to every step.
     */
    private String mMemberCommunityId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        mTitleView = ((TextView) findViewById(R.id.title));
        mMemberCommunityId = getIntent().getStringExtra("memberCommunityId");
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.dealBackEvent();
            }
        });

        // Shows the first step and sets mFragment, which both back handlers need to be non-null.
        jump2BuildingFragment();
    }

    public void jump2BuildingFragment(){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VIEW, 1);
        bundle.putString("memberCommunityId",mMemberCommunityId);
        mFragment = new ChooseBuildingFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_layout,mFragment).commit();
        mTitleView.setText(R.string.choose_building);
    }

    public void jump2UnitFragment(String buildingName){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VIEW, 2);
        bundle.putString("memberCommunityId",mMemberCommunityId);
        bundle.putString("buildingName",buildingName);
        mFragment = new ChooseBuildingFragment();
        mFragment.setArguments(bundle);
        // replace is used without addToBackStack, so the fragment back stack stays empty and only
        // dealBackEvent moves between steps.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_layout, mFragment).commit();
        mTitleView.setText(R.string.choose_unit);
    }

    public void jump2FloorFragment(String buildingName,String unitName){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VIEW, 3);
        bundle.putString("memberCommunityId",mMemberCommunityId);
        bundle.putString("buildingName",buildingName);
        bundle.putString("unitName",unitName);
        mFragment = new ChooseBuildingFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_layout,mFragment).commit();
        mTitleView.setText(R.string.choose_floor);
    }



    public void jump2RoomFragment(String buildingName,String unitName,String floorName){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_VIEW, 4);
        bundle.putString("memberCommunityId",mMemberCommunityId);
        bundle.putString("buildingName",buildingName);
        bundle.putString("unitName",unitName);
        bundle.putString("floorName",floorName);
        mFragment = new ChooseBuildingFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_layout, mFragment).commit();
        mTitleView.setText(R.string.choose_house_num);
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so the system back key never finishes the activity by itself.
        mFragment.dealBackEvent();
    }

}
