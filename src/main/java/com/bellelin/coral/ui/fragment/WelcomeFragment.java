/*
 * Builds one page of a four-image welcome sequence, choosing the background from IDS by the
 * position passed in the arguments. The page at position 3 also gets a button pinned at the bottom
 * centre. Tapping that button stores false for the "first_launcher" flag, opens HomeActivity and
 * finishes the hosting activity.
 */
package com.bellelin.coral.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.HomeActivity;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.SecurePreferences;

public class WelcomeFragment extends BaseFragment {
	
	public static final int[] IDS = new int[] { 
			R.drawable.welcome_pager_1,
			R.drawable.welcome_pager_2, 
			R.drawable.welcome_pager_3, 
			R.drawable.welcome_pager_4 
		};
	
	private SecurePreferences mSecurePreferences;
	/**
	 * The position travels in the arguments bundle, which the framework restores when it recreates
	 * the fragment; it must be 0 to 3 to index IDS.
	 */
	public static WelcomeFragment get(int position) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		WelcomeFragment f = new WelcomeFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSecurePreferences = getSecurePreferences();
		int position = getArguments().getInt("position");
		LinearLayout containerBg = new LinearLayout(getActivity());
		containerBg.setBackgroundResource(IDS[position]);
		// Position 3 is the last index of IDS, so only the final image carries the button.
		if (position == 3) {
			Button btn = new Button(getActivity());
			// The 200 by 40 dp size and the 20 dp bottom margin are converted to pixels for the
			// current screen density.
			int height = DensityUtils.dip2px(getActivity(), 40);
			int width = DensityUtils.dip2px(getActivity(), 200);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
			int margin = DensityUtils.dip2px(getActivity(), 20);
			ll.setMargins(0, 0, 0, margin);
			btn.setLayoutParams(ll);
			btn.setBackgroundResource(R.drawable.selector_wel_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// apply writes the flag asynchronously before the home screen starts and this
					// activity finishes.
					mSecurePreferences.edit().putBoolean("first_launcher", false).apply();
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});
			containerBg.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			containerBg.addView(btn);
		}
		return containerBg;
	}
}
