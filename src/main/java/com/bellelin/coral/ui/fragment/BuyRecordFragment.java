/*
 * Shows the purchase history tab by keeping a list child fragment and a grid child fragment in one
 * container and letting the user toggle which is visible. onViewCreated recovers existing children
 * from the child fragment manager by tag, adds the list only when none is found, and works out the
 * current mode from whether a grid exists and is visible. changeMode flips that mode, swaps the
 * toggle icon, hides the outgoing child, and then either shows the incoming one and calls
 * restartLoader on it, or adds the grid the first time. A click on the cart view asks the hosting
 * activity to move to label 0.
 */
package com.bellelin.coral.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.ShoppingCatActivity;

/**
 * Buy record tab of ShoppingCatActivity. Holds the list and the grid of purchased products as
 * child fragments and switches between them; the grid is created on the first switch.
 */
public class BuyRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These tags are the only way children are found again once the view is recreated; renaming
     * one leaves the old child in place and stacks a new one on top of it.
     */
    private static final String TAG_LIST = "purchased_list";
    private static final String TAG_GRID = "purchased_grid";

    // Read by the children: shown only when there are records, and the fly-to-cart target.
    View mBottomView;
    View mCartView;
    private ImageView mChangeModeView;
    private PurchasedProductFragment mListFragment;
    private PurchasedProductGridFragment mGridFragment;
    private boolean currentGridMode;

    public static BuyRecordFragment get() {
        return new BuyRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomView = view.findViewById(R.id.buy_record_bottom);
        mCartView = view.findViewById(R.id.buy_record_cart);
        mChangeModeView = (ImageView) view.findViewById(R.id.buy_record_change_mode);
        mCartView.setOnClickListener(this);
        mChangeModeView.setOnClickListener(this);

        // The children outlive this view while the pager detaches the tab, so they are looked up
        // before any new one is added.
        FragmentManager fm = getChildFragmentManager();
        mListFragment = (PurchasedProductFragment) fm.findFragmentByTag(TAG_LIST);
        mGridFragment = (PurchasedProductGridFragment) fm.findFragmentByTag(TAG_GRID);
        if (mListFragment == null) {
            mListFragment = PurchasedProductFragment.get();
            fm.beginTransaction().add(R.id.buy_record_container, mListFragment, TAG_LIST).commit();
        }
        // Grid mode holds only when a grid child exists and is not hidden. For example, if the
        // grid was added and the user then toggled back, the grid is hidden and the tab reopens in
        // list mode.
        currentGridMode = mGridFragment != null && !mGridFragment.isHidden();
        // The icon shows the mode the next click switches to, so grid mode shows the list icon.
        mChangeModeView.setImageResource(currentGridMode ? R.drawable.icon_list_mode
                                         : R.drawable.icon_grid_mode);
    }

    /**
     * The flag is flipped first, so every ternary below reads it as the mode being switched to.
     */
    private void changeMode() {
        currentGridMode = !currentGridMode;
        mChangeModeView.setImageResource(currentGridMode ? R.drawable.icon_list_mode
                                         : R.drawable.icon_grid_mode);
        // The grid is built only on the first switch and reused on every later one.
        if (mGridFragment == null) {
            mGridFragment = PurchasedProductGridFragment.get();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(currentGridMode ? mListFragment : mGridFragment);
        BaseFragment toFragment = currentGridMode ? mGridFragment : mListFragment;
        // The list is always added in onViewCreated, so only the grid can reach the add branch;
        // that is why the branch adds mGridFragment without checking toFragment.
        if (toFragment.isAdded()) {
            transaction.show(toFragment).commit();
            // restartLoader is called only on a child that was already added and is being shown
            // again, never on a freshly added grid.
            if (currentGridMode) {
                mGridFragment.restartLoader();
            } else {
                mListFragment.restartLoader();
            }
        } else {
            transaction.add(R.id.buy_record_container, mGridFragment, TAG_GRID).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_record_change_mode:
                changeMode();
                break;
            case R.id.buy_record_cart:
                ((ShoppingCatActivity) getActivity()).setCurrentLabel(0);
                break;
        }
    }
}
