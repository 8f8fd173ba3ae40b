/*
 * Shows one store's details from intent extras: its name and address, a map marker at its
 * coordinates and, for service stores, a photo and a web page of comments. onCreate calls
 * initView, initData and loadData in that order, because loadData uses both the found views and
 * the read extras. The mType extra picks the mode. "type_service_store" converts the coordinates
 * through LocationUtils and shows the image and comment tab, while any other value parses the
 * coordinates directly and shows a distance instead. Clicks switch between the map and comment
 * tabs, open the photo list, open the dialer or start a route screen.
 */
package com.bellelin.coral.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.ActionBarFragment;
import com.bellelin.coral.util.LocationUtils;
import com.bellelin.coral.util.NetworkUtils;

public class StoreDetailActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String KEY_STORE_IMG_ADDRESS = "key_store_img_address";
	public static final String KEY_STORE_NAME = "key_store_name";
	public static final String KEY_LATITUDE = "key_latitude";
	public static final String KEY_LONGITUDE = "key_longitude";
	public static final String KEY_STORE_ADDRESS = "key_store_address";
	public static final String KEY_COMMENT_URL = "key_comment_url";
	public static final String KEY_TEL_NUMBER = "key_tel_number";
	public static final String KEY_PHOTO_LIST_URL = "key_photo_list_url";
	public static final String KEY_DISTANCE = "key_distance";

	private TextView mStoreNameView;
	private ImageView mStoreImgView;
	private TextView mStoreAddressView;
	private TextView mLocationView;
	private TextView mCommentView;
	private WebView mWebView;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Target point computed in loadData. It places the map marker and is passed as strings to the
	 * route screen.
	 */
	private LatLng toLatLng;
	private String mStoreImgUrl;
	private String mStoreName;
	/**
	 * Coordinates arrive as strings. For non-service stores they go straight into Double parsing,
	 * so a missing or non-numeric value throws in loadData.
	 */
	private String mLatitude;
	private String mLongitude;
	private String mStoreAddress;
	private String mCommentUrl;
	private TextView mBaseDistanceView;

	private String mPhotoListUrl;
	private String mStoreTel;
	/**
	 * Read from the "key_service_type" extra, which has no constant here. Null counts as a
	 * non-service store.
	 */
	private String mType;

	/**
	 * Indicators under the location and comment tabs; exactly one of the pair is visible, matching
	 * the selected tab.
	 */
	private View pic1;
	private View pic2;

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		initView();
		initData();
		loadData();

	}

	private void initView() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.action_bar_fragment);
		actionBarFragment.setActionTitle("详情");

		mStoreNameView = (TextView) findViewById(R.id.vitasphere_store_name);
		mStoreImgView = (ImageView) findViewById(R.id.vitasphere_store_image_view);
		mStoreAddressView = (TextView) findViewById(R.id.vitasphere_store_address);
		mLocationView = (TextView) findViewById(R.id.vitashpere_store_detail_location);
		mCommentView = (TextView) findViewById(R.id.vitashpere_store_group_comment);
		mBaseDistanceView = (TextView) findViewById(R.id.vit_detail_distance_view);
		mWebView = (WebView) findViewById(R.id.vitashpere_store_detail_comment_web_view);
		mMapView = (MapView) findViewById(R.id.vitashpere_store_detail_map_view);
		pic1 = findViewById(R.id.vitashpere_store_detail_location_pic);
		pic2 = findViewById(R.id.vitashpere_store_detail_location_comment_pic);

		// The map controller showMapView draws on. It is fetched here, so initView has to run
		// before loadData.
		mBaiduMap = mMapView.getMap();

	}

	private void initData() {
		Intent intent = getIntent();
		mStoreImgUrl = intent.getStringExtra(KEY_STORE_IMG_ADDRESS);
		mStoreName = intent.getStringExtra(KEY_STORE_NAME);
		mLatitude = intent.getStringExtra(KEY_LATITUDE);
		mLongitude = intent.getStringExtra(KEY_LONGITUDE);
		mStoreAddress = intent.getStringExtra(KEY_STORE_ADDRESS);
		mCommentUrl = intent.getStringExtra(KEY_COMMENT_URL);
		mPhotoListUrl = intent.getStringExtra(KEY_PHOTO_LIST_URL);
		mStoreTel = intent.getStringExtra(KEY_TEL_NUMBER);
		mType = intent.getStringExtra("key_service_type");
	}

	private void loadData() {
		// Service-store coordinates go through LocationUtils.getBaiduCoordinate; other stores'
		// values are used as given.
		if ("type_service_store".equals(mType)) {
			toLatLng = LocationUtils.getBaiduCoordinate(mLatitude, mLongitude);
		} else {
			toLatLng = new LatLng(Double.valueOf(mLatitude),
					Double.parseDouble(mLongitude));
		}

		mStoreNameView.setText(mStoreName);
		mStoreAddressView.setText(mStoreAddress);
		mLocationView.setOnClickListener(this);
		// Starts on the location tab: location selected, comment unselected and pic1 shown,
		// matching the visible map.
		mLocationView.setSelected(true);
		mCommentView.setOnClickListener(this);
		mCommentView.setSelected(false);
		findViewById(R.id.vitasphere_store_image_view).setOnClickListener(this);
		findViewById(R.id.vitasphere_store_to).setOnClickListener(this);
		pic1.setVisibility(View.VISIBLE);
		pic2.setVisibility(View.GONE);
		TextView mCallPhoneView = (TextView) findViewById(R.id.vitasphere_store_call);
		RelativeLayout locationAndComment = (RelativeLayout) findViewById(R.id.vitashpere_store_detail_location_comment);
		// Without a phone number the call view gets no click listener and a dimmed color, so
		// tapping it does nothing.
		if (TextUtils.isEmpty(mStoreTel)) {
			mCallPhoneView.setTextColor(Color.parseColor("#cbcbcb"));
			mCallPhoneView.setSelected(false);
		} else {
			mCallPhoneView.setOnClickListener(this);
			mCallPhoneView.setSelected(true);
		}

		// The map is drawn in both modes; only the image, the comment tab and the distance depend
		// on the type.
		showMapView();
		if ("type_service_store".equals(mType)) {
			mStoreImgView.setVisibility(View.VISIBLE);
			// Scales a 272x230 box laid out for a 1080x1920 screen. A 720x1280 screen gives
			// 181x153 pixels, because integer division truncates.
			int width = getScreenWidth() * 272 / 1080;
			int height = getScreenHeight() * 230 / 1920;
			// Centre-cropped to that size, with the placeholder shown while loading and the error
			// drawable on failure.
			mPicasso.load(mStoreImgUrl).resize(width, height)
					.error(R.drawable.img_error)
					.placeholder(R.drawable.img_place_holder).centerCrop()
					.tag(this).into(mStoreImgView);
			showWebView();
			locationAndComment.setVisibility(View.VISIBLE);
			mBaseDistanceView.setVisibility(View.GONE);
		} else {
			mStoreImgView.setVisibility(View.GONE);
			mBaseDistanceView.setVisibility(View.VISIBLE);
			// The distance extra gets a metres suffix. A missing extra concatenates as the text
			// "null" before the suffix.
			mBaseDistanceView.setText(getIntent().getStringExtra(KEY_DISTANCE)
					+ "米");
			locationAndComment.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vitashpere_store_detail_location:
			// Location tab: hides the web view, shows the map and moves the selected state, colors
			// and indicator to location. The comment case below mirrors it.
			mWebView.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			mCommentView.setSelected(false);
			mCommentView.setTextColor(Color.parseColor("#919191"));
			mLocationView.setTextColor(Color.parseColor("#ff278add"));
			mLocationView.setSelected(true);
			pic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.GONE);
			break;
		case R.id.vitashpere_store_group_comment:
			mWebView.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			mCommentView.setSelected(true);
			mLocationView.setTextColor(Color.parseColor("#919191"));
			mCommentView.setTextColor(Color.parseColor("#ff278add"));
			mLocationView.setSelected(false);
			pic1.setVisibility(View.GONE);
			pic2.setVisibility(View.VISIBLE);
			break;
		case R.id.vitasphere_store_image_view:
			Intent intent = new Intent(this, AdvDisplayActivity.class);
			intent.putExtra("keyUrl", this.mPhotoListUrl);
			intent.putExtra("content_name", "商家信息");
			intent.putExtra("page_large", true);
			startActivity(intent);
			break;
		case R.id.vitasphere_store_call:
			// Opens the dialer with the number filled in rather than placing a call. It is
			// reachable only when a number exists, since the listener is set only then.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mStoreTel)));
			break;
		case R.id.vitasphere_store_to:
			Intent toIntent = new Intent(this, VitasphereToThereActivity.class);
			// Start coordinates are copied as doubles from this screen's own intent and default to
			// 0 when absent. The target is sent as strings.
			toIntent.putExtra("key_from_latitude",
					getIntent().getDoubleExtra("key_from_latitude",
							0));
			toIntent.putExtra("key_from_longitude",
					getIntent().getDoubleExtra(
							"key_from_longitude", 0));
			toIntent.putExtra("key_to_latitude",
					String.valueOf(toLatLng.latitude));
			toIntent.putExtra("key_to_longitude",
					String.valueOf(toLatLng.longitude));
			startActivity(toIntent);
			break;
		}
	}

	// 地图
	private void showMapView() {
		// Centres on the store at zoom 16. The same update is applied at once and animated again
		// after the marker is added.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
				toLatLng, 16);
		mBaiduMap.setMapStatus(mapStatusUpdate);
		// 标记
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 覆盖物
		OverlayOptions option = new MarkerOptions().position(toLatLng)
				.icon(bitmap).zIndex(9);

		// Adds a marker using the icon_gcoding drawable at the store's point.
		mBaiduMap.addOverlay(option);

		mBaiduMap.animateMapStatus(mapStatusUpdate);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		// With no network only a toast appears, and the web view is never given a URL.
		if (NetworkUtils.isNetworkUnavailable(this)) {
			Toast.makeText(this, "您的手机暂时无法连接网络", Toast.LENGTH_SHORT).show();
		} else {

			// Loads the comment URL taken from the extras, with JavaScript enabled on the same
			// view.
			mWebView.loadUrl(mCommentUrl);
			android.webkit.WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links starting with this custom scheme return false, leaving them to default
					// WebView handling. Every other link is loaded in this same view and reported
					// as handled.
					if (url.startsWith("dianping://")) {
						return false;
					} else {
						view.loadUrl(url);
						return true;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		}
	}

}
