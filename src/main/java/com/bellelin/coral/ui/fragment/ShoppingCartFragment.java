/*
 * Shows the signed-in user's shopping cart as a list backed by a local content-provider table, and
 * drives checkout or deletion of the checked rows. Server data arrives in deliverResult, which
 * rewrites the user's rows in one batch. The CursorLoader then reloads them, and onLoadFinished
 * rebuilds the checked-id lists, the total price and the item count shown in the bottom bar.
 * Checkbox and select-all clicks write the isselected column back to the provider, so selection
 * state lives in the table and returns through the loader. The bottom button either deletes or
 * checks out, depending on the mIsDelete flag set by the hosting activity through setListStatus.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.Config;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoarlShoppingCartNumModel;
import com.bellelin.coral.model.CoralActivitiesQuotaResult;
import com.bellelin.coral.model.CoralActivitiesQuotaResultModel;
import com.bellelin.coral.model.CoralAddCart;
import com.bellelin.coral.model.CoralCartProduct;
import com.bellelin.coral.model.CoralProductReceiveItemModel;
import com.bellelin.coral.model.CoralProductReceiveModel;
import com.bellelin.coral.model.CoralProductSpecificationModel;
import com.bellelin.coral.model.CoralShoppingCart;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.BaseActivity;
import com.bellelin.coral.ui.ProductConfirmActivity;
import com.bellelin.coral.ui.ProductDetailActivity;
import com.bellelin.coral.ui.ShoppingCatActivity;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.NotifyingScrollView;
import com.bellelin.coral.ui.widget.ProductSpecificationDialog;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The paging hooks inherited from BaseListFragment are used with a page size of 100, set in
 * onViewCreated, while the whole cart is fetched in a single request.
 */
public class ShoppingCartFragment extends BaseListFragment<CoralShoppingCart>
		implements View.OnClickListener {
	private static final String TAG = LogUtils.makeLogTag("ShoppingCarFragment");
	private AlertDialog.Builder mDeleteDialog;
	private CheckBox mCheckedAll;
	private TextView mPriceView;
	private Button mToAccountsView;
	/**
	 * Row count of the last loaded cursor, invalid rows included; it is compared with
	 * mCheckedList's size to decide whether the select-all box is checked.
	 */
	private int mProductCount = 0;
	/**
	 * True while the list is in delete mode; it changes which checked rows are collected and what
	 * the bottom button does.
	 */
	private boolean mIsDelete = false;
	/**
	 * Cart ids (cursor column 10) of the checked rows from the last load. In checkout mode it
	 * holds only rows that pass the validity checks, and deliverResult uses it to keep those
	 * selections across a server refresh.
	 */
	private ArrayList<String> mCheckedList;
	/**
	 * Filled only in checkout mode; it holds the ids that goToAccounts hands to MyAsyncTask.
	 */
	private ArrayList<String> mCheckedValidList;
	private CoralLoadDialog mLoadDialog;
	/**
	 * Cart ids from the "buy_again_list" intent extra, or null when the extra is absent; they are
	 * preselected on the first server delivery only.
	 */
	private ArrayList<String> mCardIds;
	/**
	 * Cleared at the end of the first deliverResult, whether or not that batch succeeded.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Written by MyAsyncTask on its background thread and read in onPostExecute on the main
	 * thread.
	 */
	private CoralProductReceiveModel receiveModel;
	private ShoppingCatActivity shoppingCatActivity;
	private View rootView;
	private View bottomView;
	private NotifyingScrollView mHasNotDataView;
	/**
	 * Number of cart items in the last server response, exposed through getDataSize.
	 */
	private int mDataSize;
	/**
	 * Stays true unless the valid checked rows differ in cursor column 11; checkout is refused
	 * while it is false.
	 */
	private boolean isCitySame=true;
	public static ShoppingCartFragment getInstance(){
		return new ShoppingCartFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The bottom bar is inflated without being attached, then added on top of the base list
		// layout below, so the base view must be a RelativeLayout for the cast on the next line.
		rootView= inflater.inflate(R.layout.shopping_cart_bottom_view,container,false);
		RelativeLayout contentView= (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		shoppingCatActivity= (ShoppingCatActivity) getActivity();
		// Null when the activity was not started with this extra; deliverResult checks for null
		// before using it.
		mCardIds =getActivity().getIntent().getStringArrayListExtra("buy_again_list");
		mCheckedList=new ArrayList<>();
		mCheckedValidList=new ArrayList<>();
		cartHelper= ShoppingCartHelper.getInstance(getActivity());
		contentView.addView(rootView);
		// The interested-products child fragment is found in the layout produced by
		// super.onCreateView and is initialised at once.
		ProductInterestedFragment productInterestedFragment= (ProductInterestedFragment) getChildFragmentManager().findFragmentById(R.id.product_search_result_interested_fragment);
		productInterestedFragment.initData();
		return contentView;
	}
	/**
	 * Both values are computed in onViewCreated before the adapter is set, so every ViewHolder and
	 * image load sees them; only mPicHeight sizes the images.
	 */
	int mPicWidth;
	int mPicHeight;
	private ShoppingCartHelper cartHelper;
	//bottom view 初始化
	private void initBottomView() {
		// Must run after onCreateView, because it reads views from rootView; the "choose all" text
		// and the checkbox both route to onClick.
		mToAccountsView = (Button) rootView.findViewById(R.id.go_to_accounts);
		mPriceView = (TextView) rootView.findViewById(R.id.accounts_price);
		mCheckedAll = (CheckBox) rootView.findViewById(R.id.shopping_select_all);
		rootView.findViewById(R.id.choose_all_text).setOnClickListener(this);
		mHasNotDataView= (NotifyingScrollView) rootView.findViewById(R.id.content_no_item);
		bottomView=rootView.findViewById(R.id.bottom_view);
		mToAccountsView.setOnClickListener(this);
		mCheckedAll.setOnClickListener(this);
	}

	/**
	 * Clears every selection in the provider first, so no checked rows carry over when switching
	 * between delete mode and checkout mode. In delete mode the button is shown at once; otherwise
	 * it stays hidden until setShoppingCatAccountsAndNum shows it for a non-empty selection.
	 */
	public void setListStatus(boolean isDelete) {
		clearSelected();
		listRefresh();
		mIsDelete = isDelete;
		mToAccountsView.setVisibility(mIsDelete ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		mLoadDialog = new CoralLoadDialog(getActivity());
		setPagedCount(100);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mListView.setBackgroundColor(getResources().getColor(R.color.shoppingcat_list_bg));
		// The 50dp bottom padding lets the last rows scroll clear of the bottom bar laid over the
		// list in onCreateView.
		int toPadding=DensityUtils.dip2px(shoppingCatActivity,50);
		mListView.setPadding(0,0,0,toPadding);
		//初始化图片大小
		int SCREEN_WIDTH = getScreenWidth();
		// The image width is one third of a 720-wide design and the height keeps a 180:210 ratio.
		// For example, a 1080px screen gives width 360 and height 64800/210 = 308 after integer
		// division.
		mPicWidth = SCREEN_WIDTH * 240 / 720;
		mPicHeight = mPicWidth * 180 / 210;
		//初始化底部按钮等
		initBottomView();
		//初始化adapter
		setCursorAdapter(new MyAdapter(getActivity()));
		//初始化Loader
		initLoader();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart from the server every time the screen resumes.
		refresh();
	}
	private ProductSpecificationDialog specificationDialog;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		super.onLoadFinished(loader, c);
		float account_price=0;
		int num=0;
		String tempCityId="";
		// Each load rebuilds both checked lists from the cursor, so they always mirror the
		// isselected column.
		mProductCount = c.getCount();
		mCheckedList.clear();
		mCheckedValidList.clear();
		if (c.moveToFirst()) {
			boolean isFirstItem=true;
			isCitySame=true;
			do{
				// Column 9 is read as the selection flag, column 14 as the status, column 21 as
				// the stock, and columns 23 and 24 as the validity markers tested below.
				boolean checked = c.getInt(9)!=0;
				String productStatus = c.getString(14);
				int productStock = c.getInt(21);
				if (checked) {
					String proudctId = c.getString(10);
					if (mIsDelete) {
						mCheckedList.add(proudctId);
					} else {
						//下架、无库存或已失效的商品不计入结算
						if ("down".equals(productStatus) ||
								productStock <= 0 ||
								"N".equals(c.getString(23))||
								"has_ended".equals(c.getString(24))) {
							// In a do-while loop, continue jumps to the moveToNext condition, so
							// skipped rows still advance the cursor; they add no price or count
							// and do not take part in the city check.
							continue;
						}
						mCheckedList.add(proudctId);
						mCheckedValidList.add(proudctId);
						// Column 5 is the row total stored by deliverResult (quantity times unit
						// price). For example, rows of "19.0" and "6.5" give a total of 25.5.
						account_price+=c.getFloat(5);
						num+=c.getInt(4);
						// City check example: if the first valid row is in city A and the second
						// is also in A, the flag stays true; a third row in city B sets it false,
						// and later rows are not compared.
						if(isFirstItem){
							tempCityId=c.getString(11);
							isFirstItem=false;
						}else{
							if(isCitySame)
								isCitySame=tempCityId.equals(c.getString(11));
						}
					}
				}

			}while (c.moveToNext());
		}
		// An empty cart leaves the box unchecked. In checkout mode any checked but invalid row is
		// left out of mCheckedList, so the box also stays unchecked then.
		mCheckedAll.setChecked(mProductCount == mCheckedList.size() && mProductCount > 0);
		mToAccountsView.setEnabled(mCheckedList.size()> 0);
		setShoppingCatAccountsAndNum(account_price,num,mCheckedList.size()>0 ? true:false);
	}

	@Override
	public Loader<Cursor> createLoader(int id, Bundle args) {
		// Returns null when the fragment is detached. Rows are the current user's, newest addtime
		// first.
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		return new CursorLoader(activity,
				CoralContract.ShoppingCat.buildUserIdUri(getCoralUser().user.userId),
				CoralDatabaseQuery.ShoppingCatQuery.PROJECTION,
				null,
				null,
				"addtime DESC"
		);
	}

	public int getDataSize() {
		return mDataSize;
	}

	/**
	 * On a refresh, a delete of all of the user's rows goes first in the same batch, so the table
	 * ends up mirroring the response; without a refresh the inserts are appended to the existing
	 * rows. The empty-cart view, the bottom bar and the activity's delete control are toggled here
	 * from the item count.
	 */
	@Override
	public void deliverResult(boolean isRefresh, CoralShoppingCart date, Response response) {
		Activity activity = getActivity();
		if (!getCoralUser().isLogin() || activity == null) {
			return;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		ContentResolver resolver = getActivity().getContentResolver();
		if (isRefresh) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
					CoralContract.ShoppingCat.buildUserIdUri(getCoralUser().user.userId)
			);
			operations.add(builder.build());
		}
		mDataSize=date.getData().size();
		boolean hasData=date.getData().size()>0;
		shoppingCatActivity.setDelViewVisibility(hasData);
		mHasNotDataView.setVisibility(hasData?View.GONE:View.VISIBLE);
		bottomView.setVisibility(hasData?View.VISIBLE:View.GONE);
		String userId = getCoralUser().user.userId;
		for (CoralCartProduct product : date.data) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
					CoralContract.ShoppingCat.buildUserIdUri(userId));
			builder.withValue("cityId", product.cityId);
			builder.withValue("productid", product.productId);
			builder.withValue("productname", product.productName);
			builder.withValue("productprice", product.productPrice);
			builder.withValue("productquantity", product.productQuantity);
			builder.withValue("addtime", product.rowAddTime);
			builder.withValue("ifPlatformActivities", product.ifPlatformActivities);
			builder.withValue("isActivities", product.isActivities);
			builder.withValue("activities_type", product.activitiesType);
			builder.withValue("activitiesId", product.activitiesId);
			builder.withValue("productSellPrice",
					product.productSellPrice);
			builder.withValue("sku_status", product.skuStauts);
			builder.withValue("action_status", product.activitiesStauts);
			builder.withValue("merchant_id",product.merchantId);
			//总价
			boolean isActivitiesId = !TextUtils.isEmpty(product.activitiesId);
			// The unit price is activitiesPrice when the item has an activity id, otherwise
			// productPrice. For example, "12.5" with quantity "3" stores "37.5"; an unparsable
			// price or quantity falls back to 0, giving "0.0".
			float price = 0;
			try {
				price = Float.valueOf(isActivitiesId ?
						product.activitiesPrice : product.productPrice);
			} catch (Exception e) {
			}
			int count = 0;
			try {
				count = Integer.parseInt(product.productQuantity);
			} catch (Exception e) {
			}
			builder.withValue("totallprice", String.valueOf(count * price));
			builder.withValue("mobileUrl", product.mobileUrl);
			//重新购买功能
			if (mCardIds != null && mCardIds.size() > 0 && isFirstLoad) {
				builder.withValue("isselected",
						mCardIds.contains(product.shoppingCartId) ? "1" : "0");
			} else {
				builder.withValue("isselected",
						(!isFirstLoad && mCheckedList.contains(product.shoppingCartId)) ? "1" : "0");
			}
			builder.withValue("shoppingCartId", product.shoppingCartId);
			builder.withValue("product_specifications_group_name",
					product.productSpecificationsGroupName);
			// Rows with an activity id are always stored as "up", so the "down" checks in
			// onLoadFinished and bindView affect only rows without an activity.
			builder.withValue("product_status",
					TextUtils.isEmpty(product.activitiesId) ? product.productStatus : "up");
			builder.withValue("specifications_code",
					product.specificationsCode);
			builder.withValue("activities_price", product.activitiesPrice);
			builder.withValue("isActivities", product.isActivities);
			builder.withValue("stock", product.stock);
			operations.add(builder.build());
		}
		//批量添加数据BatchOperation
		try {
			// The batch applies in list order, so the delete runs before the inserts; an exception
			// is only printed.
			resolver.applyBatch("com.bellelin.coral", operations);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isFirstLoad=false;
	}

	@Override
	public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralShoppingCart> callback) {
		// The paging arguments are not used; the whole cart is requested in one call.
		mCoralApiFactory.getShoppingCartApi().getShoppingCartData(callback);
	}

	@Override
	public void onRefreshFailed() {

	}

	/**
	 * The row is looked up by position because the adapter's cursor has moved on by the time the
	 * click arrives.
	 */
	private void viewDetail(Cursor cursor, int pos) {
		if (cursor.moveToPosition(pos)) {
			String productId = cursor.getString(1);
			String cityId = cursor.getString(11);
			String skuCode = cursor.getString(15);
			String shoppingCartId=cursor.getString(10);
			String actionId=cursor.getString(19);
			Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("key_product_id", productId);
			intent.putExtra("is_from_cat", true);
			intent.putExtra("shopping_cart_city_id", cityId);
			intent.putExtra("sku_code", skuCode);
			intent.putExtra("shopping_cart_id", shoppingCartId);
			intent.putExtra("key_action_id",actionId);
			startActivity(intent);
		}
	}

	//删除所有选中的
	public void deleteSelectItem() {
		// Reads selection straight from the adapter's cursor, so it reflects what the provider
		// held at the last load.
		Cursor cursor = ((CursorAdapter) mListView.getAdapter()).getCursor();
		StringBuilder productCodes = new StringBuilder();
		StringBuilder ShopIds = new StringBuilder();

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getInt(9) == 1) {
					String productCode = cursor.getString(1);
					String shopId = cursor.getString(10);
					productCodes.append(productCode).append(",");
					ShopIds.append(shopId).append(",");
				}
			} while (cursor.moveToNext());
		}

		// With nothing selected the builder is empty. Otherwise the trailing comma is trimmed, so
		// ids "a1" and "b2" are sent as "a1,b2".
		if (ShopIds.length() > 1) {
			final String shoppingCartIds = ShopIds.substring(0, ShopIds.length() - 1);
			// The builder is created once and reused, but its button listeners are replaced on
			// every call, so the confirm action deletes the ids collected this time.
			if (mDeleteDialog == null) {
				mDeleteDialog = new AlertDialog.Builder(shoppingCatActivity);
				mDeleteDialog.setMessage(R.string.delete_checked_product);
			}
			mDeleteDialog.setPositiveButton(R.string.determine,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete(shoppingCartIds);
						}
					}).setNegativeButton(R.string.pic_cancel_title,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mDeleteDialog.create().show();
		} else {
			makeToast(R.string.checked_product_to_delete);
			listRefresh();
		}
	}

	/**
	 * Only rebinds the visible rows from the current cursor; it does not query the provider or the
	 * server.
	 */
	public void listRefresh() {
		MyAdapter adapter;
		adapter = (MyAdapter) mListView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	private void delete(String ids) {
		if (!mLoadDialog.isShowing())
			mLoadDialog.show();
		// On success the cart badge count is taken from the server reply, or 0 if it does not
		// parse. The activity's delete-view click handler is then triggered, and the list reloads
		// from the server.
		mCoralApiFactory.getShoppingCartApi().deleteProductByUserId(ids,
				new Callback<CoarlShoppingCartNumModel>() {
					@Override
					public void success(CoarlShoppingCartNumModel coralBase, Response response) {
						mLoadDialog.dismiss();
						if (isAdded() && coralBase.isSuccess()) {
							int count=0;
							try{
								count=Integer.valueOf(coralBase.cartNumModel.shoppingCartProductNum);
							}catch (NumberFormatException e){}
							cartHelper.setCountTotal(count);
							makeToast(R.string.shopping_cart_delete_success);
							shoppingCatActivity.onClick(shoppingCatActivity.mDeleteView);
							refresh();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mLoadDialog.dismiss();
						if (isAdded()) {
							ErrorFilter.filter(getActivity(), error);
						}
					}
				});
	}

	/**
	 * Selecting writes "1" to every row of the user. Deselecting writes "0" only when every loaded
	 * row was counted as checked; otherwise it returns without touching the provider.
	 */
	private void selectAll(Boolean isSelectAll) {
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues cv = new ContentValues();
		if (isSelectAll) {
			cv.put("isselected", "1");
			mCheckedAll.setChecked(true);
		} else {
			if (mProductCount != mCheckedList.size()) {
				return;
			}
			cv.put("isselected", "0");
			mCheckedAll.setChecked(false);
		}
		cr.update(
				CoralContract.ShoppingCat.buildUserIdUri(getCoralUser().user.userId),
				cv,
				null,
				null
		);
	}

	/**
	 * Unconditionally deselects all of the user's rows and unchecks the select-all box.
	 */
	private void clearSelected() {
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("isselected", "0");
		mCheckedAll.setChecked(false);
		cr.update(
				CoralContract.ShoppingCat.buildUserIdUri(getCoralUser().user.userId),
				cv,
				null,
				null
		);
	}

	//去结算
	private void goToAccounts() {
		// In checkout mode, the valid checked rows are handed to MyAsyncTask only when they all
		// share one city; otherwise a message is shown and nothing is launched.
		if (mIsDelete) {
			deleteSelectItem();
		} else {
			if(isCitySame)
				new MyAsyncTask().execute(mCheckedValidList);
			else makeToast(getResources().getString(R.string.shopping_cart_different_areas));
		}
	}
	/**
	 * Builds the order-confirm model from provider rows off the main thread, then opens
	 * ProductConfirmActivity with it.
	 */
	class MyAsyncTask extends AsyncTask<List<String>, Void, Void> {

		@Override
		protected Void doInBackground(List<String>... params) {
			if (getActivity() == null){
				return null;
			}
			// Iterates over a copy rather than the passed list, because onLoadFinished clears and
			// refills mCheckedValidList.
			ArrayList<String> checkedValidList = new ArrayList<>();
			List<String> value = params[0];
			if (value != null) {
				checkedValidList.addAll(value);
			}
			// A fresh model is built on each run; when the id list is empty its fields keep their
			// defaults, and the confirm screen still opens.
			receiveModel = new CoralProductReceiveModel();
			Cursor cursor;
			ArrayList<CoralProductReceiveItemModel> productList = new ArrayList<>();
			boolean isCITY_YIDENG_BANK = false;
			boolean isCITY_YIDENG_BANK_QUANPIN = false;
			if (checkedValidList.size() > 0) {
				for (String shoppingCartId:checkedValidList) {
					cursor = getActivity().getContentResolver().query(
							CoralContract.ShoppingCat.buildUserIdAndCartIdUri(getCoralUser().user.userId, shoppingCartId),
							null,
							null,
							null,
							null
					);
					if (cursor != null) {
						if (cursor.moveToNext()) {
							CoralProductReceiveItemModel itemModel = new CoralProductReceiveItemModel();
							itemModel.productImgUrl = cursor.getString(6);
							itemModel.productName = cursor.getString(2);
							itemModel.productId = cursor.getString(1);
							itemModel.productCartId = cursor.getString(10);
							itemModel.remainingNumber = cursor.getString(21);
							itemModel.productCount = cursor.getString(4);
							String totallPrice = cursor.getString(5);
							int productPrice = 0;
							// The unit price is the row total divided by the count, truncated to
							// an int. For example, "37.5" and "3" give 12; a count of 0 or
							// unparsable text leaves 0.
							try {
								if (Double.valueOf(itemModel.productCount) != 0)
									productPrice = (int) (Double.valueOf(totallPrice) / Double.valueOf(itemModel.productCount));
							} catch (Exception e) {
							}
							itemModel.productPrice = Integer.toString(productPrice);
							itemModel.productStatus = cursor.getString(14);
							itemModel.activitiesId = cursor.getString(19);
							itemModel.productSkuCode = cursor.getString(15);
							itemModel.productSkuName = cursor.getString(13);
							itemModel.merchantId=cursor.getString(25);
							String cityId =cursor.getString(17);
							// The first row whose column 17 is "Y" and whose action type is "zx"
							// or "zxqc" sets the bank flag; "zxqc" also sets the all-products
							// flag, and later rows are not checked.
							if (!isCITY_YIDENG_BANK && "Y".equals(cityId)){
								String actionType= cursor.getString(20);
								isCITY_YIDENG_BANK="zx".equals(actionType)||"zxqc".equals(actionType);
								if (isCITY_YIDENG_BANK){
									isCITY_YIDENG_BANK_QUANPIN="zxqc".equals(actionType);
								}
							}
							productList.add(itemModel);
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
						}
					}
				}
				receiveModel.isCITICBank = isCITY_YIDENG_BANK;
				receiveModel.isCITICALL=isCITY_YIDENG_BANK_QUANPIN;
				receiveModel.isFromCart=true;
				receiveModel.productItems = productList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skips starting the next screen if the fragment was detached while the task ran.
			if (!isAdded() || getActivity() == null) {
				return;
			}
			Intent intent = new Intent(getActivity(), ProductConfirmActivity.class);
			intent.putExtra("key:product_info", receiveModel);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The choose_all_text case has no break on purpose: it toggles the box and then falls
		// through to apply that state like a direct box click.
		switch (v.getId()) {
			case R.id.choose_all_text:
				mCheckedAll.setChecked(!mCheckedAll.isChecked());
			case R.id.shopping_select_all:
				selectAll(mCheckedAll.isChecked());
				break;
			case R.id.go_to_accounts:
				goToAccounts();
				break;
		}


	}

	/**
	 * 设置结算中的价格和商品数量
	 * @param accountsPrice
	 * @param num
	 * @param isEnabled
	 */
	private void setShoppingCatAccountsAndNum(float accountsPrice, int num, boolean isEnabled) {
		// In checkout mode the price and the button count are always updated. With no counted
		// items, both views are hidden whatever isEnabled is. In delete mode the price is hidden
		// and the button shows the delete label, with its visibility left as setListStatus set it.
		if(!mIsDelete){
			mPriceView.setText(Html.fromHtml("总价:<font color='#FF0000'>"+ StringUtils.formatNumberStr(accountsPrice+"")+"元</font>"));
			mToAccountsView.setText("结算("+num+")");
			if(num>0){
				mPriceView.setVisibility(View.VISIBLE);
				mToAccountsView.setVisibility(View.VISIBLE);
				mToAccountsView.setEnabled(true);
			}else {
				if(isEnabled){
					mPriceView.setVisibility(View.INVISIBLE);
					mToAccountsView.setVisibility(View.INVISIBLE);
				}else {
					mPriceView.setVisibility(View.INVISIBLE);
					mToAccountsView.setVisibility(View.INVISIBLE);
				}
			}
		}else {
			mPriceView.setVisibility(View.INVISIBLE);
			mToAccountsView.setText(R.string.address_delete);
		}

	}


	/**
	 * Created without a cursor; rows appear once the loader's cursor is supplied through the base
	 * class.
	 */
	class MyAdapter extends CursorAdapter {
		public MyAdapter(Context context) {
			super(context, null);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cat_list_item, viewGroup, false);
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			// A holder is made once per inflated row view and kept in its tag; the sold-out image
			// is loaded only at that point.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				mPicasso.load(R.drawable.icon_top_sold_out).into(holder.mSaleOut);
				view.setTag(holder);
			}
			// The position is captured because the same cursor object is shared and moved by later
			// binds.
			final int pos=cursor.getPosition();
			String totallPrice = cursor.getString(5);
			String productCount = cursor.getString(4);
			final String shopingCartId = cursor.getString(10);
			final String productName = cursor.getString(2);
			holder.mCheckBoxView.setChecked(cursor.getInt(9) != 0);
			holder.mCheckBoxView.setTag(shopingCartId);
			holder.mProductNameView.setText(productName);
			holder.mTotalPriceView.setText("￥" + StringUtils.formatNumberStr(totallPrice));
			holder.mBuyCountView.setText("X" + productCount);
			// The tag joins the cart id and the quantity with a comma, for example "c7,2".
			holder.mBuyCountView.setTag(new StringBuilder().append(shopingCartId).append(",").append(cursor.getString(4)).toString());
			holder.mProductSpecification.setText(cursor.getString(13));
			String productStatus = cursor.getString(14);
			holder.setActionType(cursor.getString(20));
			// The checkbox is hidden for down, out-of-stock or invalid rows unless the activity is
			// in edit mode.
			holder.productDown("down".equals(productStatus), cursor.getInt(21) <= 0, shoppingCatActivity.mIsEdit,"N".equals(cursor.getString(23))||
					"has_ended".equals(cursor.getString(24)));
			// For rows that are not down, a sold-out marker is shown when stock is 0 or less; for
			// down rows the price text is replaced with the down label.
			if (!"down".equals(productStatus)) {
				int stock = cursor.getInt(21);
				holder.mSaleOut.setVisibility(stock > 0 ? View.GONE : View.VISIBLE);
				holder.mTotalPriceView.setVisibility(View.VISIBLE);
			} else {
				holder.mTotalPriceView.setText(R.string.product_down);
				holder.mSaleOut.setVisibility(View.GONE);
			}

			String imgUrl = cursor.getString(6);
			// The stored image path is appended to a fixed host prefix and loaded as a
			// centre-cropped square of side mPicHeight.
			mPicasso.load("http://image.shop.example" + imgUrl)
					.resize(mPicHeight, mPicHeight)
					.config(Config.PRODUCT_BITMAP_CONFIG)
					.centerCrop()
					.tag(getActivity())
					.into(holder.productImageView);
			final MyOnClickListener myOnClickListener = new MyOnClickListener(shopingCartId, holder.mCheckBoxView);
			holder.mCheckBoxView.setOnClickListener(myOnClickListener);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewDetail(cursor,pos);
				}
			});
			// Column 18 equal to "Y" marks a purchase-limited item; this decides whether the
			// remaining quota is fetched before the specification dialog opens.
			boolean isQuota = "Y".equals(cursor.getString(18));// 是否有限购
			// Invalid rows lose the quantity controller, so only valid rows can change
			// specification or quantity.
			if ("N".equals(cursor.getString(23)) || "has_ended".equals(cursor.getString(24))) {
				//不能修改
				holder.mTotalPriceView.setText(R.string.product_failure);
				holder.mCountLayout.setVisibility(View.GONE);
				holder.mSaleOut.setVisibility(View.GONE);
			} else {
				//能修改
				holder.mCountLayout.setTag(cursor.getString(1));
				// The controller is tagged with the product id, which BuyCountClickListener reads
				// on click. The price passed is column 22 when there is no activity id, otherwise
				// column 16.
				holder.mCountLayout.setOnClickListener(
						new BuyCountClickListener(
								productName,
								TextUtils.isEmpty(cursor.getString(19)) ? cursor.getString(22) : cursor.getString(16),
								productCount,
								shopingCartId,
								cursor.getString(15),
								isQuota,
								cursor.getString(19)
						)
				);
			}
		}

		class ViewHolder {
			CheckBox mCheckBoxView;
			ImageView productImageView;
			TextView mProductDown;
			TextView mProductNameView;
			TextView mTotalPriceView;
			TextView mActionSign;
			ImageView mSaleOut;
			TextView mBuyCountView;
			LinearLayout mCountLayout;
			TextView mProductSpecification;

			/**
			 * Finds the row's views once, then sizes the image and the overlay to the same square
			 * that bindView loads images at.
			 */
			ViewHolder(View view) {
				mCheckBoxView = (CheckBox) view.findViewById(R.id.shopingcatlist_item_cb);
				productImageView = (ImageView) view.findViewById(R.id.product_image);
				productImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mProductDown = (TextView) view.findViewById(R.id.product_down);
				mProductNameView = (TextView) view.findViewById(R.id.product_name);
				mTotalPriceView = (TextView) view.findViewById(R.id.item_total_price);
				mActionSign = (TextView) view.findViewById(R.id.action_sign);
				mSaleOut = (ImageView) view.findViewById(R.id.product_sale_out);
				mBuyCountView = (TextView) view.findViewById(R.id.product_count_text_view);
				mCountLayout = (LinearLayout) view.findViewById(R.id.product_count_controller);
				mProductSpecification = (TextView) view.findViewById(R.id.item_specification);
				productImageView.setMinimumHeight(mPicHeight);
				productImageView.setMinimumWidth(mPicHeight);
				// The cast requires the overlay's parent in the item layout to be a FrameLayout.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProductDown.getLayoutParams();
				params.width = mPicHeight;
				params.height = mPicHeight;
				mProductDown.setLayoutParams(params);

			}

			/**
			 * In edit mode the checkbox is always visible, so any row can be picked for deletion;
			 * the quantity controls are hidden only for down rows.
			 */
			public void productDown(boolean isDown, boolean productSaleOut, boolean mIsEdit,boolean hasZeroAuthority) {
				if(mIsEdit){
					mCheckBoxView.setVisibility(View.VISIBLE);
				}else {
					mCheckBoxView.setVisibility(isDown||productSaleOut||hasZeroAuthority ? View.INVISIBLE : View.VISIBLE);
				}
				mCountLayout.setVisibility(isDown ? View.GONE : View.VISIBLE);
			}

			/**
			 * Maps StringUtils.getActionType results 0 to 4 to a badge label and colour; codes 3
			 * and 4 share one badge, and any other value hides the badge over a white background.
			 */
			public void setActionType(String actionType) {
				int bgColor = R.color.white;
				switch (StringUtils.getActionType(actionType)) {
					case 0: //特惠
						mActionSign.setText("惠");
						bgColor = R.color.hui_bg;
						mActionSign.setVisibility(View.VISIBLE);
						break;
					case 1://好团
						mActionSign.setText("团");
						bgColor = R.color.good_team_bg;
						mActionSign.setVisibility(View.VISIBLE);
						break;
					case 2: //8团
						bgColor = R.color.eight_team_bg;
						mActionSign.setText("抢");
						mActionSign.setVisibility(View.VISIBLE);
						break;
					case 3: //中信
					case 4: //中信全品
						mActionSign.setText("中信");
						bgColor = R.color.bank_bg;
						mActionSign.setVisibility(View.VISIBLE);
						break;
					default:
						mActionSign.setVisibility(View.GONE);
						break;
				}
				mActionSign.setBackgroundColor(getResources().getColor(bgColor));
			}
		}


		/**
		 * Opens a new specification dialog, kept in the field so the callbacks below can reach it.
		 * Its confirm button sends the chosen SKU and quantity to upDateQuantity. For limited
		 * items, the remaining quota is fetched first: -1 means no limit, any other value becomes
		 * the maximum count, and unparsable text gives 0. If that request fails, the dialog is
		 * never shown.
		 */
		private void specificationDialogShow(final String pId,
											 final String name,
											 final CoralProductSpecificationModel detailed,
											 final String count,
											 final String checkedSukCode,
											 final String shoppingCartId,
											 final boolean isQuota,
											 final String actionId) {
			specificationDialog = new ProductSpecificationDialog(getActivity());
			if (specificationDialog.isShowing()) {
				specificationDialog.dismiss();
			}
			specificationDialog.setActivity((BaseActivity) getActivity());
			specificationDialog.setParameter(detailed.data);
			specificationDialog.setProductCount(count);
			specificationDialog.setShoppingCartVisibility(false);
			specificationDialog.setSpecificationSkuCode(checkedSukCode);
			specificationDialog.setConsultOnLineVisbiel(false);
			specificationDialog.setBuyNowText(R.string.sure_to_delete);
			specificationDialog.setBuyNowListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (specificationDialog.getSpecification() != null) {
						String sukCode = specificationDialog.getSpecification().skuCode;
						specificationDialog.getProductCount();
						if (!mLoadDialog.isShowing()) {
							mLoadDialog.show();
						}
						upDateQuantity(pId,name,shoppingCartId,sukCode,specificationDialog.getProductCount(),actionId);
					}
				}
			});
			// 如果有限购要在弹窗前进行查询剩余限购份数
			if (isQuota) {
				// Only the first quota result entry is used.
				mCoralApiFactory.getOrderApi().getActionTimes(checkedSukCode,
						actionId, new Callback<CoralActivitiesQuotaResultModel>() {
					@Override
					public void success(CoralActivitiesQuotaResultModel coralActivitiesQuotaResultModel, Response response) {
						if (isAdded() && coralActivitiesQuotaResultModel.isSuccess()) {
							CoralActivitiesQuotaResult result =
									coralActivitiesQuotaResultModel.activitiesQuotaResult.get(0);
							int AllCount=0;
							try{
								AllCount=Integer.valueOf(result.activitiesPreferentialNumber);
							}catch (NumberFormatException e){

							}
							if(AllCount==-1){
								specificationDialog.setIsQuota(false);
							}else {
								specificationDialog.setMaxCount(AllCount);
								specificationDialog.setIsQuota(true);
							}
							specificationDialog.show();
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
			} else {
				specificationDialog.show();
			}
		}

		/**
		 * Sends the new quantity and SKU for this cart id through the add-to-cart endpoint. On
		 * success the list reloads and the badge count is updated. On a server-side rejection only
		 * the loading dialog closes, so the specification dialog stays open; on a network failure
		 * both close.
		 */
		private void upDateQuantity(String productId, String productName, String shopingCartId,
									String specificationsCode, String productQuantity, String activitiesId) {
			mCoralApiFactory.getShoppingCartApi().addShoppingCartTotal(productId,
					productName, productQuantity, getCurrentCity(), specificationsCode,
					activitiesId, shopingCartId, new Callback<CoralAddCart>() {
				@Override
				public void success(CoralAddCart coralBase, Response response) {
					if (isAdded()) {
						if (coralBase.isSuccess()) {
							refresh();
							mLoadDialog.dismiss();
							specificationDialog.dismiss();
							makeToast(R.string.alter_success);
							int count=0;
							try{
								  count=Integer.valueOf(coralBase.data.shoppingCartNum);
							}catch (NumberFormatException e){

							}
							cartHelper.setCountTotal(count);
						} else {
							mLoadDialog.dismiss();
							makeToast(coralBase.statusMsg);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					mLoadDialog.dismiss();
					specificationDialog.dismiss();
					if (isAdded()) {
						ErrorFilter.filter(getActivity(), error);
					}
				}
			});
		}

		/**
		 * Writes one row's isselected value from the checkbox's state after the click; the next
		 * load then recomputes totals and the select-all box.
		 */
		class MyOnClickListener implements View.OnClickListener {
			private String shoppingCartId;
			private CheckBox cb;

			MyOnClickListener(String shopingCartId, CheckBox cb) {
				this.shoppingCartId = shopingCartId;
				this.cb = cb;
			}

			@Override
			public void onClick(View view) {
				ContentValues cv = new ContentValues();
				switch (view.getId()) {
					case R.id.shopingcatlist_item_cb:
						// The id is re-read from the checkbox tag, which bindView sets to the row
						// currently shown in that view.
						shoppingCartId = (String) cb.getTag();
						if (cb.isChecked()) {
							cv.put("isselected", "1");
						} else {
							cv.put("isselected", "0");
						}
						getActivity().getContentResolver().update(
								CoralContract.ShoppingCat.buildUserIdAndCartIdUri(getCoralUser().user.userId, shoppingCartId),
								cv,
								null,
								null);
						break;
				}

			}

		}


		/**
		 * Holds the row values captured at bind time. On click it loads the product's
		 * specifications and opens the dialog with them.
		 */
		class BuyCountClickListener implements View.OnClickListener {
			private String productName;
			private String price;
			private String count;
			private String shoppingCartId;
			private String sukCode;
			private boolean isQuota;
			private String actionId;


			public BuyCountClickListener(
					String productName, String price, String count,
					String shoppingCartId, String sukCode, boolean isQuota, String actionId
			) {
				this.productName = productName;
				this.price = price;
				this.count = count;
				this.shoppingCartId = shoppingCartId;
				this.sukCode = sukCode;
				this.isQuota = isQuota;
				this.actionId = actionId;
			}

			@Override
			public void onClick(View view) {
				mLoadDialog.show();
				final String productId = view.getTag().toString();
				mCoralApiFactory.getProductApi().getProductSpecifications(productId,
						actionId, sukCode, new Callback<CoralProductSpecificationModel>() {
					@Override
					public void success(CoralProductSpecificationModel detailed, Response response) {
						mLoadDialog.dismiss();
						if (isAdded()) {
							if (detailed.isSuccess()) {
								// The fetched price is overridden with the price taken from the
								// cart row, so the dialog shows the cart's price.
								detailed.data.productPrice = price;
								specificationDialogShow(
										productId, productName, detailed, count, sukCode,
										shoppingCartId, isQuota, actionId
								);
							} else {
								makeToast(detailed.statusMsg);
							}
						}
					}

					// On failure only the loading dialog is dismissed, and no dialog opens.
					@Override
					public void failure(RetrofitError error) {
						mLoadDialog.dismiss();
					}
				});

			}
		}


	}

}
