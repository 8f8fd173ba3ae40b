/*
 * Runs a shake-to-win screen. An accelerometer listener, registered in onResume, turns strong
 * shakes into a request for a result while a hand animation and a sound play. mCount holds the
 * remaining shakes and stays -1 until the count request succeeds. A shake then either refetches
 * the count, warns that none are left, or, when isReady allows, calls the result endpoint. The
 * result is shown no sooner than ANIM_DELAYED_TIME after the shake, by swapping one of three
 * overlay panels (points, plain message, product) through startAnimation and animGoneView. The
 * share button fetches and caches an invitation code.
 */
package com.bellelin.coral.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralInvitationCode;
import com.bellelin.coral.model.CoralShakeProductReceiveModel;
import com.bellelin.coral.model.ShakeCountModel;
import com.bellelin.coral.model.ShakeResultModel;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ShareUtils;
import com.bellelin.coral.util.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShakePhoneActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, Animation.AnimationListener {
	private SensorManager mSensorManager;
	private ImageView handView;
	private Animation mDialogAnim;
	private Animation mHandsAnim;
	private Animation outAnim;
	/**
	 * Time of the last accepted shake in epoch milliseconds; 0 means no shake has been accepted
	 * yet, which isReady treats as always ready.
	 */
	private long mCurrentTime;
	private MediaPlayer mMediaPlayer;

	private View mSharkNormalLayout;
	private TextView mNormalTipsView;
	private TextView mNormalTitleView;


	private View mScopeLayout;
	private TextView mWinPointTipsView;

	private View mProductLayout;
	private TextView mProductNameView;
	private TextView mProductPriceView;
	private TextView mProductMarketPriceView;
	private TextView mCountDownRightNowView;
	private ImageView mProductImgView;
	private TextView mCountTipsView;
	private TextView mCountTipsView2;
	private TextView mCountTipsView1;
	private String mProductId;
	private String mProIMG;

	private CoralShakeProductReceiveModel coralShakeProductReceiveModel;

	/**
	 * Compared against the squared magnitude of the raw accelerometer vector, in m/s² including
	 * gravity. At 17 the cutoff is 289, well above the resting value of about 96 (9.8 squared).
	 */
	private int THRESHOLD = 17;
	/**
	 * -1 means the remaining count is unknown and 0 means no shakes are left; onSensorChanged
	 * branches on both values before any request.
	 */
	private int mCount = -1;
	private int screenWidth;
	private int screenHeight;
	/**
	 * True while mHandsAnim runs, through the animation listener callbacks; isReady refuses new
	 * shakes meanwhile.
	 */
	private boolean isLoading = false;
	/**
	 * True during the 1000 ms fade-out started by animGoneView; onClick skips new dismissals while
	 * it is set.
	 */
	private boolean isDisappear = false;
	private CoralLoadDialog loadDialog;

	private static final int ANIM_DELAYED_TIME = 2000;
	/**
	 * Matched against trophyType in showResultDelayed to choose which panel to show.
	 */
	private static final String TYPE_NO_WINNER_STR = "NOWINNER";
	private static final String TYPE_REAL_STR = "REAL";
	private static final String TYPE_SCOPE_STR = "POINTS";
	private static final String TYPE_SINGLE_ACTUAL_STR = "SINGLE_ACTUAL";
	private static final String TYPE_ALL_ACTUAL_STR = "ALL_ACTUAL";

	private Bitmap bgBitmap;

	private static final String SCH_I739 = "SCH-I739";
	private static final String M353 = "M353";
	private static final String TAG = "ShakePhoneActivity";
	private static final String FLAG_INVITE_CODE_UPDATED = "invite_code_updated";
	private static final String PROFILE_CODE_PREFIX = "code_";


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shark_phone);

		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();

		handView = (ImageView) findViewById(R.id.hand_and_phone);
		mNormalTitleView = (TextView) findViewById(R.id.shark_normal_title);
		mNormalTipsView = (TextView) findViewById(R.id.shark_normal_tips);
		mCountTipsView = (TextView) findViewById(R.id.shake_count_tips);
		mCountTipsView1 = (TextView) findViewById(R.id.shake_count_tips1);
		mCountTipsView2 = (TextView) findViewById(R.id.shake_count_tips2);
		mWinPointTipsView = (TextView) findViewById(R.id.shake_win_point_tips);
		mProductNameView = (TextView) findViewById(R.id.shark_product_name_view);
		mProductPriceView = (TextView) findViewById(R.id.shark_product_price_view);
		mProductMarketPriceView = (TextView) findViewById(R.id.shark_product_market_view);
		mCountDownRightNowView = (TextView) findViewById(R.id.shake_count_down_right_now);
		mProductMarketPriceView.getPaint().setStrikeThruText(true);
		mProductImgView = (ImageView) findViewById(R.id.shark_product_img);

		ImageView bgView = (ImageView) findViewById(R.id.shake_phone_bg_view);

		mScopeLayout = findViewById(R.id.shark_scope_layout);
		mScopeLayout.setVisibility(View.GONE);

		mProductLayout = findViewById(R.id.shark_product_layout);
		mProductLayout.findViewById(R.id.shark_product_submit).setOnClickListener(this);
		mProductLayout.setVisibility(View.GONE);

		mSharkNormalLayout = findViewById(R.id.shark_normal_layout);
		mSharkNormalLayout.findViewById(R.id.shark_normal_close).setOnClickListener(this);
		mSharkNormalLayout.setVisibility(View.GONE);

		findViewById(R.id.shark_scope_layout_close).setOnClickListener(this);
		findViewById(R.id.icon_shark_back).setOnClickListener(this);
		findViewById(R.id.icon_shark_share).setOnClickListener(this);
		findViewById(R.id.shark_product_layout_close).setOnClickListener(this);

		ImageView shakeTitleView = (ImageView) findViewById(R.id.shake_title);
		ImageView sharkCircleBgView = (ImageView) findViewById(R.id.shark_circle_bg);

		sharkCircleBgView.setOnClickListener(this);
		shakeTitleView.setOnClickListener(this);
		handView.setOnClickListener(this);
		bgView.setOnClickListener(this);

		mDialogAnim = AnimationUtils.loadAnimation(this, R.anim.shark_result);
		mDialogAnim.setInterpolator(inAnimInterpolator);
		mHandsAnim = AnimationUtils.loadAnimation(this, R.anim.shark);
		mHandsAnim.setAnimationListener(this);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.shark_disappear_out);
		outAnim.setInterpolator(outAnimInterpolator);
		mCurrentTime = 0;
		loadDialog = new CoralLoadDialog(this);
		mMediaPlayer = MediaPlayer.create(this, R.raw.shake_voice);
		// The count views stay hidden until a count arrives; updateRemainTimes makes them visible.
		updateCountView(false);
		getShakeCount();

		// Some devices report weaker acceleration, so they get a lower shake threshold
		switch (Build.MODEL) {
			case SCH_I739:
				THRESHOLD = 12;
				break;
			case M353:
				THRESHOLD = 14;
				break;
			default:
				THRESHOLD = 17;
				break;
		}

		// Decodes the background at 80% of the screen size, so a 1080x1920 screen requests
		// 864x1536, which keeps the bitmap smaller; onDestroy recycles it.
		int reqWidth = (int) (screenWidth * 0.8F);
		int reqHeight = (int) (screenHeight * 0.8F);
		bgBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.shark_bare_bg, reqWidth, reqHeight);
		bgView.setImageBitmap(bgBitmap);
	}

	@Override protected void onDestroy() {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		super.onDestroy();
	}

	@Override @TargetApi(Build.VERSION_CODES.JELLY_BEAN) protected void onStart() {
		// mProIMG is set only once a product result has been shown, so returning to this screen,
		// for example from ProductDetailActivity, reloads that image.
		if (!TextUtils.isEmpty(mProIMG)) {
			mPicasso.load("http://image.shop.example" + mProIMG)
					.resize(mProductImgView.getLayoutParams().width, mProductImgView.getLayoutParams().height)
					.centerCrop()
					.config(Config.PRODUCT_BITMAP_CONFIG)
					.tag(this)
					.into(mProductImgView);
		}
		super.onStart();
	}

	private void getShakeCount() {
		mCoralApiFactory.getProductApi().shakeCount(getCurrentCity(), new Callback<ShakeCountModel>() {
			@Override public void success(ShakeCountModel shakeCountModel, Response response) {
				if (shakeCountModel != null) {
					if (shakeCountModel.isSuccess()) {
						// Remaining shakes are allNumber minus userNumber, so 5 allowed and 2 used
						// gives 3.
						mCount = StringUtils.stringParseInt(shakeCountModel.data.allNumber) - StringUtils.stringParseInt(shakeCountModel.data.userNumber);
						updateRemainTimes();
					} else {
						makeToast(shakeCountModel.statusMsg);
					}
				}
			}

			// A failed request leaves mCount at -1, so the next detected shake asks for the count
			// again instead of playing.
			@Override public void failure(RetrofitError error) {

			}
		});
	}

	private void updateCountView(boolean isShow) {
		mCountTipsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mCountTipsView1.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mCountTipsView2.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override protected void onResume() {
		super.onResume();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Registered on every resume and removed in onPause, so shakes are only read while the
		// screen is in front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	private synchronized boolean isReady() {
		// The first shake always passes. Later ones need more than 2000 ms since the last accepted
		// shake and no running hand animation. A shake 1500 ms after the one at 10,000 is ignored;
		// one at 12,100 passes if isLoading is false.
		return (mCurrentTime == 0 || ((System.currentTimeMillis() - mCurrentTime > ANIM_DELAYED_TIME) && !isLoading));
	}

	private boolean isShake(float[] values) {
		// Comparing squared values avoids a square root; with THRESHOLD 12 the cutoff is 144.
		return (values[0] * values[0] + values[1] * values[1] + values[2] * values[2] > THRESHOLD * THRESHOLD);
	}

	@Override public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER && isShake(values)) {
			// An unknown count only triggers a refetch; no animation or result request happens on
			// this shake.
			if (mCount == -1) {
				getShakeCount();
			} else if (mCount == 0) {
				makeToast(R.string.shake_no_count);
			} else if (isReady()) {
				// Hides any open panel before the new shake plays.
				startAnimation(null);
				mMediaPlayer.start();
				// Stamped before the request so that showResultDelayed can measure how long the
				// response took.
				mCurrentTime = System.currentTimeMillis();
				handView.startAnimation(mHandsAnim);
				mCoralApiFactory.getProductApi().shakeResults(getCurrentCity(), new Callback<ShakeResultModel>() {
					@Override public void success(ShakeResultModel shakeResultModel, Response response) {
						if (shakeResultModel != null ) {
							if (shakeResultModel.isSuccess()) {
								mCount = StringUtils.stringParseInt(shakeResultModel.data.allNumber) - StringUtils.stringParseInt(shakeResultModel.data.userNumber);
								updateRemainTimes();
								// Kept so the product submit button can pass this result to
								// ProductDetailActivity.
								coralShakeProductReceiveModel = new CoralShakeProductReceiveModel(
										shakeResultModel.data.groupTradeSellingPrice,
										shakeResultModel.data.sellingPrice,
										shakeResultModel.data.skuCode,
										shakeResultModel.data.tradePrice,
										shakeResultModel.data.trophyType,
										shakeResultModel.data.winnerId,
										shakeResultModel.data.trophyId, "",
										shakeResultModel.data.limitSellingNumber
								);

								showResultDelayed(shakeResultModel);
							} else {
								makeToast(shakeResultModel.statusMsg);
								// When the status is not a success, the hand animation stops and
								// no panel is shown.
								handView.clearAnimation();
							}
						}
					}

					@Override public void failure(RetrofitError error) {
						handView.clearAnimation();
						// A network failure reuses the plain message panel, with the error text in
						// place of the result.
						startAnimation(mSharkNormalLayout);
						mNormalTipsView.setText(R.string.description_network_error);
					}
				});
			}
		}
	}

	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * If the view is showing, plays outAnim, then hides it after 1000 ms and only then brings in
	 * nextView with mDialogAnim. If it is already gone, nextView appears at once.
	 */
	private void animGoneView(final View view, final View nextView) {
		if (view.getVisibility() != View.GONE) {
			view.startAnimation(outAnim);
			isDisappear = true;
			view.postDelayed(new Runnable() {
				@Override public void run() {
					view.setVisibility(View.GONE);
					isDisappear = false;
					if (nextView != null) {
						nextView.startAnimation(mDialogAnim);
						nextView.setVisibility(View.VISIBLE);
					}
				}
			}, 1000);
		} else {
			if (nextView != null) {
				nextView.startAnimation(mDialogAnim);
				nextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shake_phone_bg_view:
			case R.id.shake_title:
			case R.id.shark_circle_bg:
			case R.id.hand_and_phone:
			case R.id.shark_product_layout_close:
				// Clicks during a fade-out are ignored so that outAnim is not restarted on a panel
				// that is already leaving.
				if (!isDisappear) {
					startAnimation(null);
				}
				break;
			case R.id.icon_shark_back:
				finish();
				break;
			case R.id.icon_shark_share:
				systemShare();
				break;
			case R.id.shark_scope_layout_close:
				animGoneView(mScopeLayout, null);
				break;
			case R.id.shark_product_submit:
				// Dismisses the panel and opens the detail screen with the product id, the shake
				// flag and the saved result model.
				animGoneView(mProductLayout, null);
				Intent intent = new Intent(this, ProductDetailActivity.class);
				intent.putExtra("key_product_id", mProductId);
				intent.putExtra("if_from_shake", true);
				intent.putExtra("shake_model", coralShakeProductReceiveModel);
				startActivity(intent);
				break;
			case R.id.shark_normal_close:
				animGoneView(mSharkNormalLayout, null);
				break;
		}
	}


	private void showResultDelayed(final ShakeResultModel shakeResultModel) {
		// The delay is 2000 ms minus the time since the shake, floored at 0. A response after 700
		// ms is shown 1300 ms later; one after 2500 ms is shown at once.
		long time = System.currentTimeMillis() - mCurrentTime;
		handView.postDelayed(new Runnable() {
			@Override public void run() {
				handView.clearAnimation();

				// A trophyType that matches no case only clears the hand animation and shows no
				// panel.
				switch (shakeResultModel.data.trophyType) {
					case TYPE_SCOPE_STR:
						startAnimation(mScopeLayout);
						// Builds HTML in which the winnerPoints value is shown in red.
						mWinPointTipsView.setText(Html.fromHtml("<span>恭喜您，获得<font color=red>" + shakeResultModel.data.winnerPoints + "</font>积分</span>"));
						break;
					case TYPE_NO_WINNER_STR:
					// REAL shares the thanks message with NOWINNER and clears the title.
					case TYPE_REAL_STR:
						startAnimation(mSharkNormalLayout);
						mNormalTipsView.setText(R.string.shake_thanks_for_join);
						mNormalTitleView.setText("");
						break;
					case TYPE_ALL_ACTUAL_STR:
						startAnimation(mProductLayout);
						mProIMG = shakeResultModel.data.productUrl;
						mPicasso.load("http://image.shop.example" + shakeResultModel.data.productUrl)
								.resize(mProductImgView.getLayoutParams().width, mProductImgView.getLayoutParams().height)
								.error(R.drawable.img_error)
								.placeholder(R.drawable.img_place_holder)
								.centerCrop()
								.config(Config.PRODUCT_BITMAP_CONFIG)
								.tag(ShakePhoneActivity.this)
								.into(mProductImgView);
						mProductNameView.setText(shakeResultModel.data.productName);
						// The bundle price adds tradePrice and groupTradeSellingPrice, and the
						// market price adds marketPrice and groupReferencePrice. The saving shown
						// is their difference: 30+20=50 and 80+40=120 give 70.
						int tradePrice = StringUtils.stringParseInt(shakeResultModel.data.tradePrice) + StringUtils.stringParseInt(shakeResultModel.data.groupTradeSellingPrice);
						mProductPriceView.setText(getResources().getString(R.string.integral_yuan) +
								StringUtils.formatNumberStr(String.valueOf(tradePrice)));

						int marketPrice = StringUtils.stringParseInt(shakeResultModel.data.marketPrice) + StringUtils.stringParseInt(shakeResultModel.data.groupReferencePrice);
						mProductMarketPriceView.setText(getResources().getString(R.string.product_detail_market_price) +
								StringUtils.formatNumberStr(String.valueOf(marketPrice)));

						mCountDownRightNowView.setText(getResources().getString(R.string.shake_count_down_price) + StringUtils.formatNumberStr(String.valueOf(marketPrice - tradePrice)));
						mProductId = shakeResultModel.data.productId;
						break;
					case TYPE_SINGLE_ACTUAL_STR:
						startAnimation(mProductLayout);

						mProIMG = shakeResultModel.data.productUrl;
						mPicasso.load("http://image.shop.example" + shakeResultModel.data.productUrl)
								.resize(mProductImgView.getLayoutParams().width, mProductImgView.getLayoutParams().height)
								.centerCrop()
								.config(Config.PRODUCT_BITMAP_CONFIG)
								.tag(ShakePhoneActivity.this)
								.into(mProductImgView);
						mProductNameView.setText(shakeResultModel.data.productName);

						// A single item uses sellingPrice and marketPrice alone, so 60 and 100
						// show a saving of 40.
						int sellingPrice = StringUtils.stringParseInt(shakeResultModel.data.sellingPrice);
						mProductPriceView.setText(getResources().getString(R.string.integral_yuan) + StringUtils.formatNumberStr(String.valueOf(sellingPrice)));

						int marketSinglePrice = StringUtils.stringParseInt(shakeResultModel.data.marketPrice);
						mProductMarketPriceView.setText(getResources().getString(R.string.product_detail_market_price) + StringUtils.formatNumberStr(String.valueOf(marketSinglePrice)));
						mCountDownRightNowView.setText(getResources().getString(R.string.shake_count_down_price) + StringUtils.formatNumberStr(String.valueOf(marketSinglePrice - sellingPrice)));
						mProductId = shakeResultModel.data.productId;
						break;
				}
			}
		}, (time > ANIM_DELAYED_TIME) ? 0 : (ANIM_DELAYED_TIME - time));
	}

	/**
	 * Makes the count views visible and shows the current mCount.
	 */
	private void updateRemainTimes() {
		updateCountView(true);
		mCountTipsView.setText(String.valueOf(mCount));
	}

	/**
	 * Hides all three panels. Only the normal layout's call carries viewToShow, so the new panel
	 * enters after that layout's fade-out, or at once if the layout is already gone; null just
	 * clears.
	 */
	private void startAnimation(View viewToShow) {
		animGoneView(mScopeLayout, null);
		animGoneView(mProductLayout, null);
		animGoneView(mSharkNormalLayout, viewToShow);
	}

	/**
	 * Piecewise curve: up to 0.2 at v=0.125 and back to 0 at 0.25, down to -0.5 at 0.5 and back to
	 * 0 at 0.75, then 1/(1-v)-4, which is 6 at v=0.9 and grows steeply toward the end.
	 */
	private Interpolator outAnimInterpolator = new Interpolator() {
		@Override public float getInterpolation(float v) {
			float x;
			if (v < 0.25f) {
				x = (float) Math.sin(4 * Math.PI * v) / 5;
			} else if (v < 0.75) {
				x = (float) (Math.sin(2 * Math.PI * v + Math.PI / 2) / 2);
			} else {
				x = 1 / (1 - v) - 4;
			}
			return x;
		}
	};

	/**
	 * Damped oscillation that settles at 1. At input 0 it is about -6.6, because
	 * 0.05·sin(2.6)/(2·0.013·0.13) ≈ 7.63. The swing shrinks as the denominator grows, and at
	 * input 1 the value is exactly 1.
	 */
	private Interpolator inAnimInterpolator = new Interpolator() {
		@Override public float getInterpolation(float input) {
			if (input < 1) {
				return (float) ((-0.05f) * Math.sin(20 * (0.13 + input)) / (2 * (0.013 + input) * (0.13 + input)) + 1);
			} else {
				return 1;
			}
		}
	};

	@Override public void onAnimationStart(Animation animation) {
		// Only mHandsAnim has this listener, so isLoading tracks just the hand animation.
		this.isLoading = true;
	}

	@Override public void onAnimationEnd(Animation animation) {
		this.isLoading = false;
	}

	@Override public void onAnimationRepeat(Animation animation) {

	}

	private void systemShare() {
		final SecurePreferences securePreferences = getSecurePreferences();

		// The flag defaults to true, so the first share drops any cached code for this user and
		// clears the flag. Later shares reuse the stored code.
		if (securePreferences.getBoolean(FLAG_INVITE_CODE_UPDATED, true)) {
			securePreferences.edit().remove(PROFILE_CODE_PREFIX + getCoralUser().user.userId).commit();
			securePreferences.edit().putBoolean(FLAG_INVITE_CODE_UPDATED, false).commit();
		}

		// The code is stored per user under the prefix plus userId.
		String code = securePreferences.getString(PROFILE_CODE_PREFIX + getCoralUser().user.userId, null);

		if (TextUtils.isEmpty(code)) {
			// With no stored code it is fetched, then cached with apply and shared. The loading
			// dialog is dismissed on both outcomes.
			mCoralApiFactory.getUserApi().getInvitationCode(getCoralUser().user.userId, new Callback<CoralInvitationCode>() {
				@Override
				public void success(CoralInvitationCode coralInvitationCode, Response response) {
					if (coralInvitationCode.isSuccess()) {
						securePreferences.edit().putString(PROFILE_CODE_PREFIX + getCoralUser().user.userId, coralInvitationCode.code).apply();
						ShareUtils.share(ShakePhoneActivity.this, coralInvitationCode.code);
					} else {
						makeToast(coralInvitationCode.statusMsg);
					}
					loadDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					ErrorFilter.filter(ShakePhoneActivity.this, error);
					loadDialog.dismiss();
				}
			});
		} else {
			// A cached code is shared without a network call.
			ShareUtils.share(this, code);
		}
	}
}
