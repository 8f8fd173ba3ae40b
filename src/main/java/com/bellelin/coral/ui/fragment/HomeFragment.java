/*
 * Builds the home screen: a list header with an auto-scrolling ad pager, four menu shortcuts, a
 * message-centre badge and an eight-cell service grid, above a list of message-board rows read by
 * a CursorLoader from the provider's NewMessageBoard table for the current user. List data flows
 * from the base list fragment's paging through loadInBackground to the order API, and
 * deliverResult writes each page into the provider for the loader to read. Ads take two paths:
 * reFreshAdv first queries the cached ad rows through MessageBoardHandler, then asks the ad API,
 * whose success callback shows the fresh list and rewrites that cache. Push messages reach
 * onMessageChanged through CoralTempReceiver and turn on "new" badges, whose persisted flags in
 * SecurePreferences are restored in onResume and cleared when the matching entry is tapped.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.bellelin.coral.Config;
import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralADHJCS;
import com.bellelin.coral.model.CoralADHJCSList;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralMessageBoard;
import com.bellelin.coral.model.CoralMessageBoardList;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.receiver.CoralTempReceiver;
import com.bellelin.coral.ui.AddEstateActivity;
import com.bellelin.coral.ui.ConveniencePhoneActivity;
import com.bellelin.coral.ui.EstateMoreNotificationActivity;
import com.bellelin.coral.ui.EstateOnlyNotificationActivity;
import com.bellelin.coral.ui.HouseHoldServiceInfoActivity;
import com.bellelin.coral.ui.HouseHoldServiceMessageActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.MessageActivity;
import com.bellelin.coral.ui.PayHomeActivity;
import com.bellelin.coral.ui.ServerForPeopleActivity;
import com.bellelin.coral.ui.widget.ExpandableGridView;
import com.bellelin.coral.ui.widget.ProductsView;
import com.bellelin.coral.ui.widget.autoscroll.AutoScrollViewPager;
import com.bellelin.coral.ui.widget.autoscroll.indicator.AutoScrollCirclePageIndicator;
import com.bellelin.coral.ui.widget.salvage.BindableRecyclingPagerAdapter;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.FmarketUtils;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.MiscUtils;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseListFragment<CoralMessageBoardList> implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		CoralTempReceiver.NewMessageListener, Callback<CoralADHJCSList> {

	private static final String TAG = LogUtils.makeLogTag("HomeFragment");

	/**
	 * Tokens tell the two kinds of AsyncQueryHandler work apart: the delete token is passed to
	 * startDelete, and onQueryComplete parses a cursor into ads only when it carries the ad query
	 * token.
	 */
	private static final int DELETE_MESSAGE_TOKEN = 0;
	private static final int QUERY_ADV_TOKEN = 1;
	/**
	 * Used both to build the cache query URI and as the ad_type value of inserted cache rows, so
	 * reads and writes hit the same rows.
	 */
	private static final String HOME_ADV_TYPE = "home";

	private ProductsView menuMaintain;
	private ProductsView menuPayment;
	private ProductsView menuNotification;
	private ProductsView menuGov;
	private ProductsView sMsgCenterView;

	/**
	 * Indexed by grid position in parallel with homeServiceName and homeServiceTag; ServiceAdapter
	 * reports eight cells, so all three arrays need at least eight entries.
	 */
	private int[] homeServiceImgResId = new int[]{
			R.drawable.selector_home_service_10,
			R.drawable.selector_home_service_8,
			R.drawable.selector_home_service_5,
			R.drawable.selector_home_service_6,
			R.drawable.selector_home_service_2,
			R.drawable.selector_home_service_7,
			R.drawable.selector_home_service_1,
			R.drawable.selector_home_service_9};

	private String[] homeServiceName;
	private String[] homeServiceTag;

	/**
	 * Assigned only when a local delete is started after the server confirmed the deletion.
	 */
	private Uri mMessageBoardUri;
	private MessageBoardHandler mMessageBoardHandler;

	private CoralTempReceiver messageReceiver;
	/**
	 * Read in onViewCreated and re-read in onResume if still null; it keys the loader URI, the API
	 * request and every row inserted by deliverResult.
	 */
	private String mUserId;
	private SecurePreferences mPreferences;

    /**
     * Each of these boolean keys means "show the new badge" when true; onResume reads them with
     * false as default and the click handlers write false back.
     */
    public static final String PREFERENCES_MSG_CENTER_STATUS = "msg_center_status";

    public static final String PREFERENCES_ESTATE_NOTIFY_STATUS = "estate_notify_status";

    public static final String PREFERENCES_GOV_STATUS = "gov_status";

    public static final String PREFERENCES_ONLINE_STATUS = "online_status";

    // 调查问卷
    public static final String PREFERENCES_SURVEY_STATUS = "survey_status";

    /**
     * Sent as the "intent2" extra to LoginActivity when the notification entry is tapped while
     * logged out.
     */
    public static final String REDIRECT_FLAG = "redirect_flag";


    private AutoScrollViewPager viewPager;
	private AutoScrollCirclePageIndicator pageIndicator;

	private ADPagerAdapter adPagerAdapter;
	/**
	 * Derived in onViewCreated from the screen width at a 405:1080 ratio, and used by the slider
	 * background and every ad image so they share one size.
	 */
	private int imageHeight;
	private int screenWidth;
    public static HomeFragment get(){
        return new HomeFragment();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // One preferences instance serves both the badge reads in onResume and the badge resets in
        // onClick.
        this.mPreferences = mApp.getSecurePreferences();
		ContentResolver resolver = getActivity().getContentResolver();
		// The same handler runs the cached-ad queries and the local message deletes, so its
		// callbacks must branch on the token.
		this.mMessageBoardHandler = new MessageBoardHandler(resolver);
		homeServiceName = getResources().getStringArray(R.array.home_service);
		homeServiceTag = getResources().getStringArray(R.array.home_service_id);
	}

	/**
	 * Completion callbacks run on the thread that created the handler, here the UI thread, so they
	 * may touch views and the loader.
	 */
	class MessageBoardHandler extends AsyncQueryHandler {

		public MessageBoardHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
            // Reloading the list after the local delete makes the removed row disappear from the
            // screen.
            restartLoader();
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				// With a null projection, column index 3 is taken to be the ad_data JSON written
				// by success(), so this read depends on the table's column order.
				if (token == QUERY_ADV_TOKEN) {
					try {
						ArrayList<CoralADHJCS> advImg = new ArrayList<>();
						while (cursor.moveToNext()) {
							String advImage = cursor.getString(3);
							CoralADHJCS ad = (new Gson()).fromJson(advImage,CoralADHJCS.class);
							advImg.add(ad);
						}
						// An empty cache yields an empty list, which still reaches setPagerAdapter
						// and empties an existing pager.
						setPagerAdapter(advImg);
					} finally {
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}
				}
				// Closes cursors returned for any other token; for the ad token the finally block
				// has already closed it, so the isClosed check skips a second close.
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered per view and unregistered in onDestroyView; the filter admits only the push
		// library's message action tagged with this app's package as category.
		messageReceiver = new CoralTempReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addCategory(getActivity().getPackageName());
		getActivity().registerReceiver(messageReceiver, filter);

		screenWidth = getScreenWidth();
		// For example a 1080 px wide screen gives 1080 * 405 / 1080 = 405 px, and 720 px gives 270
		// px; this must run before createHeader, which reads both values.
		imageHeight = screenWidth * 405 / 1080;

		// The user id may be absent while logged out; onResume fills it once a logged-in user is
		// found.
		mUserId = getCoralUser().user.userId;

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The header is added before the adapter is set, as ListView requires on older platform
		// versions, and it shifts every row position by the header count, which the click handlers
		// subtract.
		mListView.addHeaderView(createHeader());
		// Bottom padding with clipping off lets the last row scroll up past the padding instead of
		// being cut at it.
		int paddingBottom = DensityUtils.dip2px(getActivity(), 26);
		mListView.setPadding(0, 0, 0, paddingBottom);
		mListView.setClipToPadding(false);

		setCursorAdapter(new ListAdapter(getActivity()));
		// Shows cached ads at once and starts the network request for fresh ones.
		reFreshAdv();
	}

	protected View createHeader() {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_list_header, mListView, false);

		RelativeLayout mSliderBGView = (RelativeLayout) layout.findViewById(R.id.slider_bg);
		this.pageIndicator = (AutoScrollCirclePageIndicator) layout.findViewById(R.id.indicator);
		this.viewPager = (AutoScrollViewPager) layout.findViewById(R.id.pager);
		// The slider area spans the full width at the 405:1080 height, given as LinearLayout
		// params to match its parent layout.
		mSliderBGView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, imageHeight));

		LinearLayout mIconsLayout = (LinearLayout) layout.findViewById(R.id.home_icons_layout);

		this.menuMaintain = (ProductsView) layout.findViewById(R.id.menu_maintain);
		this.menuPayment = (ProductsView) layout.findViewById(R.id.menu_payment);
		this.menuNotification = (ProductsView) layout.findViewById(R.id.menu_notification);
		this.menuGov = (ProductsView) layout.findViewById(R.id.menu_gov);
        this.sMsgCenterView = (ProductsView)layout.findViewById(R.id.msg_center_view);
        // Integer division runs left to right: on a 1080 px screen 1080 / 4 = 270, then 270 * 90 /
        // 180 = 135 px.
        this.sMsgCenterView.setImagePXSize(screenWidth / 4 * 90 / 180, screenWidth / 4 * 90 / 180);
        LinearLayout mMsgCenter = (LinearLayout) layout.findViewById(R.id.msg_center);

		menuMaintain.setOnClickListener(this);
		menuPayment.setOnClickListener(this);
		menuNotification.setOnClickListener(this);
		menuGov.setOnClickListener(this);
        // The listener sits on the msg_center container, not on the badge view, so onClick
        // switches on the container id.
        mMsgCenter.setOnClickListener(this);

		LinearLayout.LayoutParams mIconsLayoutParams = (LinearLayout.LayoutParams) mIconsLayout.getLayoutParams();
		// The icon row is one quarter of the screen width tall, e.g. 270 px on a 1080 px screen.
		mIconsLayoutParams.height = screenWidth / 4;
		mIconsLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mIconsLayout.setLayoutParams(mIconsLayoutParams);

		// With a 1080 px screen, 270 * 76 / 180 truncates to 114 px per menu icon.
		int size = screenWidth / 4 * 76 / 180;
		menuMaintain.setImagePXSize(size, size);
		menuPayment.setImagePXSize(size, size);
		menuNotification.setImagePXSize(size, size);
		menuGov.setImagePXSize(size, size);

		ExpandableGridView gridView = (ExpandableGridView) layout.findViewById(R.id.service_grid);
		gridView.setExpanded(true);
		gridView.setAdapter(new ServiceAdapter());
		// Clicks are handled by serviceClick, which reads each cell's tag and text since the grid
		// adapter returns no items.
		gridView.setOnItemClickListener(serviceClick);
		return layout;
	}

	/**
	 * The cell tag is parsed as an int only to choose the route: positive ids open the
	 * household-service screen, -1 the phone list, -2 the smart-home check, and zero or other
	 * values do nothing. For tag "07" the parsed value is 7, and the original string "07" is
	 * passed on as typeId, keeping its leading zero.
	 */
	private AdapterView.OnItemClickListener serviceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			TextView textView = (TextView) view;
			String tag = String.valueOf(textView.getTag());
			int sid = StringUtils.stringParseInt(tag);
			if (sid > 0) {
				intent2HouseHoldActivity(textView.getText().toString(), tag);
			} else if (sid == -1) {
                Intent it = new Intent(getActivity(), ConveniencePhoneActivity.class);
                startActivity(it);
			} else if (sid == -2) {
				checkInstalledSmartHome();
			}
		}
	};

	/**
	 * Starts with no cursor; the loader supplies one through the base class.
	 */
	private class ListAdapter extends CursorAdapter {

		int size = (screenWidth / 4 * 90 / 180);

		public ListAdapter(Context context) {
			super(context, null);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.fragment_home_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView does not create the holder, so the first bind of each row view builds it and
			// stores it in the view tag for later binds.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			// Column indexes follow NewMessageBoardQuery.PROJECTION: 1 is the message text, 2 the
			// order id and 3 the product name, matching the reads in the click handlers.
			String name = cursor.getString(3);
			String messageBoard = cursor.getString(1);

			holder.msgDetailed.setText(messageBoard);
			// The row title wraps the product name in a fixed household-service label with
			// brackets.
			holder.msgType.setText("居家服务【" + name + "】");
		}
	}

    // 检查智能家居是否已安装
    private void checkInstalledSmartHome(){
        // If the package is installed, its login screen is launched by explicit component, and any
        // exception from starting it is printed rather than crashing the fragment.
        if(MiscUtils.hasInstalled(getActivity(),"com.deng.smarthomeapp")) {
            ComponentName cn = new ComponentName("com.deng.smarthomeapp", "com.deng.smarthomeapp.LoginActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(cn);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Otherwise a dialog offers a download; confirming opens the download page through an
            // ACTION_VIEW intent and cancelling only closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                    setMessage("您当前还未安装智能家居，是否立即下载安装？").
                    setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent jumpToSmartHome = new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.app.example/smarthome/"));
                            startActivity(jumpToSmartHome);
                        }
                    }).
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).
                    create();
            dialog.show();
        }
    }

    /**
     * Holds the row's views so bindView looks them up once per row view.
     */
    static class ViewHolder {
        ImageView iconMsgType;
        TextView msgType;
        TextView msgDetailed;

        public ViewHolder(View convertView) {
            this.iconMsgType = (ImageView) convertView.findViewById(R.id.icon_msg_type);
            this.msgType = (TextView) convertView.findViewById(R.id.msg_type);
            this.msgDetailed = (TextView) convertView.findViewById(R.id.msg_detailed);
        }
    }

	@Override
	public void onClick(View view) {
		Activity activity = getActivity();
		// One Intent is filled per branch; the default branch starts nothing.
		Intent it = new Intent();
		switch (view.getId()) {
			case R.id.menu_maintain:
				// The repair shortcut reuses the grid's household-service path with a fixed title
				// and typeId "07".
				intent2HouseHoldActivity("报事报修", "07");
				break;
			case R.id.menu_payment:
                it.setClass(activity, PayHomeActivity.class);
                startActivity(it);
				break;
			case R.id.menu_notification:
				// Logged-in users are routed by estate count: zero opens AddEstateActivity with
				// the target screen's simple name in "className", one opens the single-estate
				// screen with the default estate's memberCommunityId, more than one opens the
				// multi-estate screen.
				if (getCoralUser().isLogin()) {
					int length = getCoralUser().getUserEstateCount();
					if (length == 0) {
						it.setClass(activity, AddEstateActivity.class);
						it.putExtra("className", EstateOnlyNotificationActivity.class.getSimpleName());
					} else if (length == 1) {
                        CoralMyEstate myEstate = getCoralUser().getUserDefaultEstate();
						it.setClass(activity, EstateOnlyNotificationActivity.class);
                        it.putExtra("memberCommunityId", myEstate.memberCommunityId);
					} else if (length > 1) {
						it.setClass(activity, EstateMoreNotificationActivity.class);
					}
                    // The badge is cleared on screen and in preferences so onResume does not show
                    // it again.
                    menuNotification.setNewIconShowAble(false);
                    mPreferences.edit().putBoolean(PREFERENCES_ESTATE_NOTIFY_STATUS,false).commit();
				} else {
					it.setClass(activity, LoginActivity.class);
                    it.putExtra("intent2", REDIRECT_FLAG);
                }
                startActivity(it);
				break;
			case R.id.menu_gov:
                it.setClass(activity, ServerForPeopleActivity.class);
                startActivity(it);
				break;
            case R.id.msg_center:
                // Logged-out users go to login with "MessageActivity" as the redirect target; only
                // the logged-in path clears the persisted badge flag.
                if (getCoralUser().isLogin()) {
                    it.setClass(activity, MessageActivity.class);
                    it.putExtra("keyIsFromProfile", false);
                    mPreferences.edit().putBoolean(PREFERENCES_MSG_CENTER_STATUS,false).commit();
                } else {
                    it.putExtra("intent2", "MessageActivity");
                    it.setClass(activity, LoginActivity.class);
				}
				startActivity(it);
				break;
			default:
				break;
		}
	}

	@Override
	public void onMessageChanged(int typeId, String activityName, String orderId) {
		switch (typeId) {
            case 0:
                menuGov.setNewIconShowAble(true);
				break;

            case 1:
                sMsgCenterView.setNewIconShowAble(true);
                break;

			case 2:
                menuNotification.setNewIconShowAble(true);
                break;

			case 3:
				//更新Home页最新消息记录为未读状态
				String userId = CoralApplication.get(getActivity()).getCoralUser().user.userId;
				// Type 3 marks the cached row for this user and order as unread by setting has_new
				// to "true", with a provider update on the calling thread.
				Uri uri = CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(userId, orderId);
				ContentValues values = new ContentValues();
				values.put("has_new", "true");
				getActivity().getContentResolver().update(uri, values, null, null);
				break;
            case 4:
            case 5:
                menuGov.setNewIconShowAble(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated; the null check covers a view that never
		// registered.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Everything here runs only for a logged-in user: the list loader is started and
        // refreshed, then badges are restored from preferences.
        if (getCoralUser().isLogin()) {
            if (mUserId == null) {
                mUserId = getCoralUser().user.userId;
            }
			initLoader();
			refresh();
            boolean isShowMsgCenter = mPreferences.getBoolean(PREFERENCES_MSG_CENTER_STATUS,false);
            boolean isShowEstateNotify = mPreferences.getBoolean(PREFERENCES_ESTATE_NOTIFY_STATUS,false);
            boolean isShowGov = mPreferences.getBoolean(PREFERENCES_GOV_STATUS,false);
            boolean isShowOnline = mPreferences.getBoolean(PREFERENCES_ONLINE_STATUS,false);
            boolean isShowSurvey = mPreferences.getBoolean(PREFERENCES_SURVEY_STATUS,false);
            sMsgCenterView.setNewIconShowAble(isShowMsgCenter);
            menuNotification.setNewIconShowAble(isShowEstateNotify);
            // The government badge shows if any of three flags is set; for example only the survey
            // flag true still shows it.
            menuGov.setNewIconShowAble((isShowGov || isShowOnline || isShowSurvey)?true:false);
		}
	}

	@Override
	public void onRefresh() {
		// Ads reload for everyone; the list refresh needs a login, so otherwise the spinner is
		// stopped here because nothing else would stop it.
		reFreshAdv();
		if (getCoralUser().isLogin()) {
			super.onRefresh();
		} else {
			this.mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		int headerCount = mListView.getHeaderViewsCount();
		// The dialog only opens when the pressed row sits past the headers.
		// A press on a header returns false and stays unconsumed.
		if (position - headerCount >= 0) {
			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setMessage("确认删除？")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// position still counts the header, so the row is fetched from the
							// list's own header-aware adapter rather than the cursor adapter.
							Cursor cursor = (Cursor) mListView.getAdapter().getItem(position);
							final String orderId = cursor.getString(2);

							// The server deletes the message first; only on a successful response
							// is the local row deleted, and that delete's completion reloads the
							// list. A network failure leaves both sides unchanged.
							mCoralApiFactory.getOrderApi().
									deleteOrderNewMsgBoardV3_0_0(orderId, new Callback<CoralBase>() {
										@Override
										public void success(CoralBase coralBase, Response response) {
											if (coralBase.isSuccess()) {
												String userId = getCoralUser().user.userId;
												mMessageBoardUri = CoralContract.NewMessageBoard.buildOrderIdAndUserIdUri(userId, orderId);
												mMessageBoardHandler.startDelete(DELETE_MESSAGE_TOKEN, null, mMessageBoardUri, null, null);
											} else {
												// A server refusal shows its status message and
												// keeps the local row.
												makeToast(coralBase.statusMsg);
											}
										}

										@Override
										public void failure(RetrofitError error) {
										}
									});
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							//拒绝删除
						}
					}).create();
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * 条目点击事件，用于点击查看工单详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//HeaderView处理，默认每次新增一个HeaderView
		int headerPosition = position - mListView.getHeaderViewsCount();
		// A tap on the header gives a negative index and is ignored; for one header, list position
		// 1 maps to cursor row 0.
		if (headerPosition > -1) {
			Cursor item = (Cursor) getCursorAdapter().getItem(headerPosition);
			if (item != null) {
				// Same column indexes as bindView: 2 order id, 3 product name, 1 message text.
				String orderId = item.getString(2);
				String productName = item.getString(3);
				String newMessage = item.getString(1);
				Intent it = new Intent();
				it.setClass(getActivity(), HouseHoldServiceMessageActivity.class);
				it.putExtra("orderId", orderId);
				it.putExtra("title", productName);
				it.putExtra("newMessage", newMessage);
				startActivity(it);
			}
		}
	}

	@Override
	public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralMessageBoardList> callback) {
		// The page index becomes an offset: page 2 with 10 per page sends offset "20" and count
		// "10", both as strings.
		mCoralApiFactory.getOrderApi().getMessageBoardList(
				mUserId,
				String.valueOf(loadingItem * pagedCount),
				String.valueOf(pagedCount),
				callback);
	}

	@Override
	public void deliverResult(boolean fromRefresh, CoralMessageBoardList result, Response response) {
		if (getCoralUser().isLogin()) {
			Activity activity = getActivity();
			if (activity != null) {
				final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
				ContentProviderOperation.Builder builder;

				// On refresh the user's cached rows are deleted first in the same batch, ahead of
				// the inserts, so the new page replaces the old list instead of adding to it.
				if (fromRefresh) {
					builder = ContentProviderOperation.newDelete(
							CoralContract.NewMessageBoard.buildUserIdUri(mUserId));
					batch.add(builder.build());
				}

				for (CoralMessageBoard item : result.data) {
					builder = ContentProviderOperation.newInsert(CoralContract.NewMessageBoard.CONTENT_URI);
					builder.withValue("order_id", item.orderId);
					builder.withValue("message_board", item.messageBoard);
					builder.withValue("user_id", mUserId);
					builder.withValue("product_name", item.productName);
					builder.withValue("row_add_time", item.rowAddTime);
					// Fetched rows start as read; onMessageChanged later sets has_new to "true"
					// for a pushed order.
					builder.withValue("has_new", "false");

					batch.add(builder.build());
				}

				try {
					// The authority string given here must match the provider's; a failing batch
					// is only printed and the cache keeps its earlier state.
					getActivity().getContentResolver().applyBatch("com.bellelin.coral", batch);
				} catch (RemoteException | OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Loader<Cursor> createLoader(int id, Bundle args) {
		Activity activity = getActivity();
		// Returns null when detached; otherwise rows for mUserId, newest first by row_add_time.
		return activity != null
				? new CursorLoader(
				activity, CoralContract.NewMessageBoard.buildUserIdUri(mUserId),
				CoralDatabaseQuery.NewMessageBoardQuery.PROJECTION,
				null, null, "row_add_time DESC")
				: null;
	}

	public void reFreshAdv() {
		// The cached ads are queried asynchronously for quick display, while the network request
		// runs in parallel; whichever finishes calls setPagerAdapter, and the network result also
		// rewrites the cache.
		String cityCode = getCurrentCity();
        mMessageBoardHandler.startQuery(QUERY_ADV_TOKEN, null,
				CoralContract.Advertisement.buildAdvCityAndType(cityCode,HOME_ADV_TYPE),
				null,null, null, null);
        mCoralApiFactory.getAdApi().getAdOfChannel(getCurrentCity(),"SY01","A",this);
	}

	/**
	 * The first non-null list creates the adapter and binds the indicator once; later lists only
	 * replace the adapter's contents, and null lists are ignored.
	 */
	private void setPagerAdapter(ArrayList<CoralADHJCS> advImages) {

		if (advImages != null) {
			if (adPagerAdapter == null) {
				adPagerAdapter = new ADPagerAdapter(getActivity(), advImages);
				viewPager.setAdapter(adPagerAdapter);
				pageIndicator.setViewPager(viewPager);
			} else {
				adPagerAdapter.replace(advImages);
			}
		}
	}

	class ADPagerAdapter extends BindableRecyclingPagerAdapter<CoralADHJCS> {

		/**
		 * The adapter keeps its own list, filled with the caller's elements by addAll.
		 */
		final List<CoralADHJCS> homeADs = new ArrayList<>();

		public ADPagerAdapter(Context context, List<CoralADHJCS> ad) {
			super(context);
			homeADs.addAll(ad);
		}

		public void replace(List<CoralADHJCS> ad) {
			// Clearing before adding makes each call a full replacement, followed by a change
			// notice so the pager redraws.
			homeADs.clear();
			homeADs.addAll(ad);
			notifyDataSetChanged();
		}

		@Override
		public CoralADHJCS getItem(int position) {
			return homeADs.get(position);
		}

		@Override
		public View newView(LayoutInflater inflater, int position, ViewGroup container) {
			// Each page is an ImageView sized like the slider; the shared click listener reads the
			// ad that bindView stores in the view's tag.
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = screenWidth;
			params.height = imageHeight;
			ImageView view = new ImageView(getContext());
			view.setLayoutParams(params);
			view.setOnClickListener(mAdvListener);
			return view;
		}

		@Override
		public void bindView(CoralADHJCS item, int position, View view) {
			ImageView adView = (ImageView) view;
			view.setTag(item);
			// The image path is appended to a fixed host prefix, then resized to the slider size
			// and centre-cropped so the bitmap fills the view; the activity tag groups the request
			// with others from this screen.
			mPicasso.load("http://image.app.example" + item.channePicUrl)
					.resize(screenWidth, imageHeight)
					.centerCrop()
					.config(Config.PRODUCT_BITMAP_CONFIG)
					.tag(getActivity())
					.into(adView);
		}

		@Override
		public int getCount() {
			return homeADs.size();
		}
	}

	/**
	 * Acts only when the ad has a non-empty redirectpath, then hands redirectType, redirectpath
	 * and contentName to FmarketUtils.transfer.
	 */
	private View.OnClickListener mAdvListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				CoralADHJCS advObj = (CoralADHJCS) obj;
				String redirectType = advObj.redirectpath;
				if (!TextUtils.isEmpty(redirectType)) {
					FmarketUtils.transfer(getActivity(),
                            advObj.redirectType,
                            advObj.redirectpath,
                            advObj.contentName);
				}
			}
		}
	};

	@Override
	public void onStart() {
		// The pager is null until the view is built, hence the guard; scrolling runs only between
		// onStart and onStop.
		if (viewPager != null) {
			viewPager.startAutoScroll();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (viewPager != null) {
			viewPager.stopAutoScroll();
		}
		super.onStop();
	}

	@Override
	public void success(CoralADHJCSList coralADHJCSList, Response response) {
		// The isAdded check stops a late response from touching views or resources after the
		// fragment left its activity.
		if (coralADHJCSList.isSuccess() && coralADHJCSList.getData() != null) {
            if(!(HomeFragment.this.isAdded())){
                return;
            }
			setPagerAdapter(coralADHJCSList.getData());
			String cityCode = getCurrentCity();
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation.Builder builder;

			// The cache for this city and type is cleared first in the batch, then each ad is
			// stored as JSON in ad_data, the column onQueryComplete parses back.
			builder = ContentProviderOperation.newDelete(
					CoralContract.Advertisement.buildAdvCityAndType(cityCode,HOME_ADV_TYPE));
			batch.add(builder.build());

			for (CoralADHJCS item : coralADHJCSList.getData()) {
				String advImg = (new Gson()).toJson(item);
				builder = ContentProviderOperation.newInsert(CoralContract.Advertisement.CONTENT_URI);
				builder.withValue("ad_type", HOME_ADV_TYPE);
				builder.withValue("ad_city", cityCode);
				builder.withValue("ad_data", advImg);
				batch.add(builder.build());
			}

			Activity activity = getActivity();
			if (activity != null) {
				try {
					activity.getContentResolver().applyBatch("com.bellelin.coral", batch);
				} catch (RemoteException | OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {
	}

	/**
	 * Always reports eight cells; getItem returns null and ids are 0, so clicks depend on each
	 * cell's tag and text.
	 */
	private class ServiceAdapter extends BaseAdapter {

		private int size;

		ServiceAdapter() {
			// Icon edge length in pixels, read once from the ser_icon dimension.
			size = getResources().getDimensionPixelOffset(R.dimen.ser_icon);
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; a new TextView is built for every call.
			TextView view = new TextView(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			view.setTextSize(13f);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(0xFF333333);
			view.setLayoutParams(params);
			view.setText(homeServiceName[position]);
			view.setTag(homeServiceTag[position]);
			Drawable topDrawable = getResources().getDrawable(homeServiceImgResId[position]);
			// setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first
			// or the icon would have no size.
			topDrawable.setBounds(0, 0, size, size);

			view.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 10));
			view.setCompoundDrawables(null, topDrawable, null, null);
			return view;
		}
	}

    /**
     * Logged-in users open the service screen directly; others go to login with the target name in
     * "intent2" and {title, typeId} in "args".
     */
    private void intent2HouseHoldActivity(String title, String typeId) {
		Intent intent = new Intent();
        if (getCoralUser().isLogin()) {
            intent.setClass(getActivity(), HouseHoldServiceInfoActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("typeId", typeId);
        } else {
            String[] mArgs = new String[]{title, typeId};
            intent.putExtra("intent2", "HouseHoldServiceInfoActivity");
            intent.putExtra("args", mArgs);
            intent.setClass(getActivity(), LoginActivity.class);
        }
        startActivity(intent);
	}

}
