/*
 * Shows a fixed grid of eight icon-and-label entries whose taps open other screens of the app. The
 * owning activity calls init, which stores the activity and an inflater and installs IconsAdapter.
 * getView fills each recycled cell from two parallel resource arrays and tags the image with its
 * drawable id. onClick reads that tag back to pick a destination, and the lottery entry also needs
 * a URL passed earlier through lotteryUrl.
 */
package com.bellelin.coral.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.AdvDisplayActivity;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.ProductClassifyListActivity;
import com.bellelin.coral.ui.ReasonablePriceActivity;
import com.bellelin.coral.ui.ShakePhoneActivity;

public class IconsGridView extends CoralGridView {

	private LayoutInflater inflater;

	private BaseActivity activity;
	
	private String lotteryUrl;

	public IconsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconsGridView(Context context) {
		super(context);
	}

	/**
	 * Must run before the grid lays out items, because getView uses the inflater and onClick uses
	 * the activity set here; calling it again installs a fresh adapter.
	 */
	public void init(BaseActivity act) {
		this.activity = act;
		this.inflater = LayoutInflater.from(activity);
		IconsAdapter adapter = new IconsAdapter();
		this.setAdapter(adapter);
	}
	
	/**
	 * Read only when the lottery icon is tapped, so it can be set before or after init; while it
	 * is null or empty, that tap does nothing.
	 */
	public void lotteryUrl(String url) {
		lotteryUrl = url;
	}

	class IconsAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Parallel to nameArray by index. getCount uses nameArray's length, so both arrays must
		 * keep the same length and order, or getView reads past the end of this one.
		 */
		final int[] iconArray = {
				R.drawable.selector_fmarket_icon_category,
				R.drawable.selector_fmarket_icon_haotuan,
				R.drawable.selector_fmarket_icon_late8,
				R.drawable.selector_fmarket_icon_exchange,
				R.drawable.selector_fmarket_icon_brandstreet,
				R.drawable.selector_fmarket_icon_abroad,
				R.drawable.selector_fmarket_icon_shake,
				R.drawable.selector_fmarket_icon_lottery};

		final int[] nameArray = {
				R.string.fmarket_name_category,
				R.string.fmarket_name_haotuan,
				R.string.fmarket_name_late8,
				R.string.fmarket_name_exchange,
				R.string.fmarket_name_brandstreet,
				R.string.fmarket_name_abroad,
				R.string.fmarket_name_shake,
				R.string.fmarket_name_lottery};

		public int getCount() {
			return nameArray.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the two child views only when there is no recycled cell; a
			// reused cell gets its holder back from its own tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.icon_grid_item, parent,
						false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.icon_grid_image);
				holder.textView = (TextView) convertView
						.findViewById(R.id.icon_grid_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(iconArray[position]);
			holder.imageView.setTag(iconArray[position]);// 用图标的id创建一个tag，点击时方便识别
			// The listener sits on the image alone, so only the icon, not the label, reacts to
			// taps.
			holder.imageView.setOnClickListener(this);
			holder.textView.setText(nameArray[position]);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			// Cases match drawable ids rather than positions, so reordering the arrays keeps each
			// icon's action; a new icon needs its own case or it falls to default and does
			// nothing.
			switch (id) {
			case R.drawable.selector_fmarket_icon_category:
				activity.startActivity(new Intent(activity,
						ProductClassifyListActivity.class));
				break;
			case R.drawable.selector_fmarket_icon_haotuan:
				Intent haoTuan = new Intent(activity, ReasonablePriceActivity.class);
				// 进入到好团界面
				haoTuan.putExtra("chosen_page", 0);
				activity.startActivity(haoTuan);
				break;
			case R.drawable.selector_fmarket_icon_late8:
				Intent late8 = new Intent(activity,
						ReasonablePriceActivity.class);
				// 进入到晚八界面
				late8.putExtra("chosen_page", 1);
				activity.startActivity(late8);
				break;
			case R.drawable.selector_fmarket_icon_exchange:
				activity.makeToast(R.string.without_this_feature);
				break;
			case R.drawable.selector_fmarket_icon_brandstreet:
				activity.makeToast(R.string.without_this_feature);
				break;
			case R.drawable.selector_fmarket_icon_abroad:
				activity.makeToast(R.string.without_this_feature);
				break;
			case R.drawable.selector_fmarket_icon_shake:
				// Users who are not logged in go to the login screen instead of the shake screen.
				if (activity.getCoralUser().isLogin()) {
					activity.startActivity(new Intent(activity,
							ShakePhoneActivity.class));
				} else {
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
				}
				break;
			case R.drawable.selector_fmarket_icon_lottery:
				if (!TextUtils.isEmpty(lotteryUrl)) {
					Intent intent = new Intent(activity, AdvDisplayActivity.class);
					intent.putExtra("content_name", "抽大奖");
					intent.putExtra("keyUrl", lotteryUrl);
					activity.startActivity(intent);
				}
				break;
			default:
				break;
			}

		}
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
