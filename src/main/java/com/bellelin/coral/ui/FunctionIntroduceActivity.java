/*
 * About screen: sets the title, underlines and colours the web-address label, and fills the
 * version line by inserting a fixed version name into the version string resource. Tapping the
 * web-address row opens the site with an ACTION_VIEW intent. Tapping the customer-service row
 * opens the dialer pre-filled with the number from resources.
 */
package com.bellelin.coral.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.LogUtils;
import com.squareup.phrase.Phrase;

public class FunctionIntroduceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtils.makeLogTag("FunctionIntroduceActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduce);
		init();
	}

	private void init() {
		findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.profile_fn_introduce);

		findViewById(R.id.relative_layout_function_introduce_web_address).setOnClickListener(this);
		findViewById(R.id.relative_layout_function_introduce_customer_service).setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.text_view_function_introduce_web_address_detail);
		// setFlags replaces all paint flags with the underline flag alone, so any flags set
		// before, such as anti-aliasing, are dropped.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setTextColor(getResources().getColor(R.color.coral_blue));

		TextView mVersionView = (TextView) findViewById(R.id.text_view_function_introduce_version);
		// Phrase replaces the version_name key in R.string.version, and throws if the pattern has
		// no such key.
		CharSequence version = Phrase.from(this, R.string.version).put("version_name", "4.0.2").format();
		mVersionView.setText(version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_layout_function_introduce_web_address:
			Uri webAddressUri = Uri.parse("http://www.sample-host.example");
			Intent web = new Intent(Intent.ACTION_VIEW, webAddressUri);
			startActivity(web);
			break;
		case R.id.relative_layout_function_introduce_customer_service:
			String customerNumberStr = getResources().getString(R.string.customer_service_phone_number);
			Uri customerNumberUri = Uri.parse("tel:" + customerNumberStr);
			// ACTION_DIAL only pre-fills the dialer; the user still has to place the call.
			Intent call = new Intent(Intent.ACTION_DIAL, customerNumberUri);
			startActivity(call);
			break;
		default:
			break;
		}
	}
}
