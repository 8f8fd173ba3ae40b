/*
 * Hosts the ChooseRegionDBFragment steps for picking a region: province, then city, then district.
 * current_status and chosenRegionModel are public, and this class itself never changes
 * current_status from 0. It reads them only when the title-bar back button is pressed. Back then
 * clears the selections of the step being left and puts the previous step's fragment in the
 * container, or finishes when already on the province step.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralChosenRegionModel;
import com.bellelin.coral.ui.fragment.ChooseRegionDBFragment;
import com.bellelin.coral.util.StringUtils;

/**
 * 选择社区页面
 */
public class ChooseRegionActivity extends BaseActivity implements View.OnClickListener {
    private ChooseRegionDBFragment mFragment;
    /**
     * Step on screen as read by onClick: 0 province list, 1 city list, 2 district list.
     */
    public int current_status = 0;
    public void setCurrentStatus(int current_status) {
        this.current_status = current_status;
    }
    public CoralChosenRegionModel chosenRegionModel;
    public CoralChosenRegionModel getChosenRegionModel() {
        return chosenRegionModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_region);
        setActionBarRegion();
        init();
    }
    private void setActionBarRegion() {
        ((TextView) findViewById(R.id.title)).setText(R.string.add_region_title);
        findViewById(R.id.back_left).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // A new model is created each time the screen is built, so earlier selections do not carry
        // over.
        chosenRegionModel = new CoralChosenRegionModel();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Four empty arguments open the top, province-level list.
        mFragment = ChooseRegionDBFragment.get("", "", "", "");
        fragmentTransaction.replace(R.id.choose_region_container, mFragment).commit();
    }

    private void clearAllChosenRegion()
    {
        chosenRegionModel.chosenBlockCode = "";
        chosenRegionModel.chosenBlock = "";
        chosenRegionModel.chosenCityCode = "";
        chosenRegionModel.chosenCity = "";
        chosenRegionModel.chosenCode = "";
        chosenRegionModel.chosenProvince = "";
        chosenRegionModel.chosenProvinceCode = "";
    }

    private void clearAllButProvince()
    {
        chosenRegionModel.chosenBlockCode = "";
        chosenRegionModel.chosenBlock = "";
        chosenRegionModel.chosenCityCode = "";
        chosenRegionModel.chosenCity = "";
        // chosenCode is reset to the province code, and the city-level fragment built on back
        // receives it as its last argument.
        chosenRegionModel.chosenCode = chosenRegionModel.chosenProvinceCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Each case handles the step being left.
                switch(current_status) {
                    case 0:	//在省池中
                        clearAllChosenRegion();
                        finish();
                        break;
                    case 1:		//城市池选界
                        clearAllChosenRegion();
                        mFragment = ChooseRegionDBFragment.get("", "", "", "");
                        break;

                    case 2:		//区县池选界
                        // For a municipality the city step is skipped, so back from districts goes
                        // straight to the province list.
                        if(StringUtils.isMunicipality(chosenRegionModel.chosenProvinceCode)) {				//如果是直辖市，则相当于在省池
                            clearAllChosenRegion();
                            mFragment = ChooseRegionDBFragment.get("", "", "", "");
                        }
                        else{
                            clearAllButProvince();
                            mFragment = ChooseRegionDBFragment.get(chosenRegionModel.chosenProvince, "", "", chosenRegionModel.chosenCode);
                        }
                        break;
                    default:
                        break;
                }

                fragmentTransaction.replace(R.id.choose_region_container, mFragment);
                // addToBackStack lets the system back key return to the fragment shown before this
                // replace.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
        }
    }
}
