/*
 * Shows the current user's service orders for one of three tabs: all, ongoing or history. Pages
 * fetched from the order API are written into the content provider. A CursorLoader then reads them
 * back for the list. loadInBackground requests a page and deliverResult turns it into one provider
 * batch. The loader's cursor feeds ListAdapter, which binds one of two row layouts chosen by the
 * tab's category. Row buttons either delete an order on the server and then locally, or open the
 * evaluation screen with the order's comment data.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralServiceOrder;
import com.bellelin.coral.model.CoralServiceOrderList;
import com.bellelin.coral.model.ProductOrderCommentTag;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.OrdersEvaluationEndActivity;
import com.bellelin.coral.ui.XServiceOrderDetailedActivity;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceOrderFragment extends BaseListFragment<CoralServiceOrderList>
		implements AdapterView.OnItemClickListener {
	
	private static final String TAG = LogUtils.makeLogTag("ServiceOrderFragment");
	
	/**
	 * Order status codes compared in viewShowOrHideHistory: "D" allows both delete and comment,
	 * while "E" allows delete only.
	 */
	private static final String SERVICE_ORDER_STATUS_END = "D";
	private static final String SERVICE_ORDER_STATUS_CLOSED = "E";
	
	/**
	 * Compared with the appraisal status: when equal, the comment button stays hidden and the
	 * comment tag is built with its appraised flag set to true.
	 */
	private static final String SERVICE_ORDER_STRING_Y = "Y";
	
	private static final String LOAD_KEY_INDEX = "load_key_index";
	private static final String LOAD_KEY_USER_ID = "user_id";
	
	/**
	 * Tab position read from the arguments; it selects the category string and the empty-list
	 * message.
	 */
	private int index;
	
	private String mUserId;
	
	/**
	 * 是否为历史订单
	 */
	private String categoryParam;
	
	/**
	 * These strings go to the API filter, into the provider URI and into the is_history column;
	 * the all-orders value is the four-letter text "null", not a Java null.
	 */
	private static final String CATEGORY_PARAM_HISTORY = "true";
	private static final String CATEGORY_PARAM_ALL = "null";
	private static final String CATEGORY_PARAM_GOING = "false";
	
	/**
	 * Token passed to the AsyncQueryHandler delete; onDeleteComplete ignores it.
	 */
	private static final int DELETE_MESSAGE_TOKEN = 0;

	private Uri mOrderMessageUri;
	
	/**
	 * The index is kept in the arguments Bundle, so onCreate can read it again after the fragment
	 * is recreated.
	 */
	public static ServiceOrderFragment get(int index) {
		ServiceOrderFragment f = new ServiceOrderFragment();

		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putInt(LOAD_KEY_INDEX, index);
		f.setArguments(b);

		return f;
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getCoralUser().user.userId;
		// getArguments is non-null only when the fragment was built through get().
		index = getArguments().getInt(LOAD_KEY_INDEX);
		// Must run after index is set; createLoader, loadInBackground, deliverResult and
		// ListAdapter all read categoryParam.
		settingCategoryParam();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		
		// The adapter starts without a cursor and is set before initLoader, so the loader's cursor
		// has a target.
		setCursorAdapter(new ListAdapter(getActivity()));
		
		initLoader();
	}

	/**
	 * Maps 0 and any unknown index to the all value, 1 to ongoing and 2 to history.
	 */
	private void settingCategoryParam() {
		switch (index) {
			case 0 :
				categoryParam = CATEGORY_PARAM_ALL;
				break;
			case 1 :
				categoryParam = CATEGORY_PARAM_GOING;
				break;
			case 2 :
				categoryParam = CATEGORY_PARAM_HISTORY;
				break;
			default :
				categoryParam = CATEGORY_PARAM_ALL;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads each time the fragment resumes, including after returning from the detail or
		// evaluation screens.
		refresh();
		
		// Start value kept for an index outside 0 to 2, since the switch has no default.
		int message = R.string.orders_empty_list_all;
		
		switch (index) {
			case 0 :
				message = R.string.orders_empty_list_all;
				break;
			case 1 :
				message = R.string.orders_empty_list_ing;
				break;
			case 2 :
				message = R.string.orders_empty_list_history;
				break;
		}
		
		setEmptyMessage(message);
	}
	
	@Override
	public Loader<Cursor> createLoader(int id, Bundle args) {
		Activity activity = getActivity();
		// Returns null when detached. The URI filters by user, order type "A" and category, the
		// same URI that deliverResult clears on refresh.
		return activity != null
			? new CursorLoader(getActivity(),
				CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId,
					"A", categoryParam),
				CoralDatabaseQuery.FamilyServiceOrdersQuery.PROJECTION,
				null, null, null)
			: null;
	}
	
	
	@Override
	public void loadInBackground(int loadingItem, int pagedCount, retrofit.Callback<CoralServiceOrderList> callback) {
		// The offset is the page number times the page size; for example page 2 with 10 per page
		// sends "20" and "10", both as strings.
		mCoralApiFactory.getOrderApi().getOrderServiceList(categoryParam, String.valueOf(loadingItem * pagedCount),
			String.valueOf(pagedCount), callback);
	}
	
	
	@Override
	public void deliverResult(boolean fromRefresh, CoralServiceOrderList result, Response response) {
		Activity activity = getActivity();
		if (activity != null) {

            //batch
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
			
			// On refresh, this tab's rows are deleted first in the same batch, so orders no longer
			// returned by the server disappear. Rows of other categories are left alone.
			if (fromRefresh) {
				ContentProviderOperation.Builder refresh =
					ContentProviderOperation.newDelete(CoralContract.FamilyServiceOrder.buildUserIdAndType(mUserId,
						"A", categoryParam));
				batch.add(refresh.build());
			}
			
			for (CoralServiceOrder item: result.getData()) {
				ContentProviderOperation.Builder operation =
					ContentProviderOperation.newInsert(CoralContract.FamilyServiceOrder.CONTENT_URI);

				operation.withValue("appraisal_status",item.productAppraisalStatus);
				operation.withValue("end_time",item.orderEndTime);
				operation.withValue("order_id",item.orderId);
				// Key built from the order id plus the category string, for example "123" in
				// history becomes "123true", so one order can have a row for each tab.
				operation.withValue("family_service_id",item.orderId+categoryParam);
				operation.withValue("row_add_time",item.rowAddTime);
				operation.withValue("service_type",item.serviceType);
				operation.withValue("status",item.status);
				operation.withValue("buyer_user_id",mUserId);
				operation.withValue("order_type", "A");
				operation.withValue("is_history",categoryParam);
				operation.withValue("order_item_id",item.orderItemId);
				operation.withValue("product_id",item.productId);
				
				batch.add(operation.build());
			}
			
			try {
				// Failures are only printed, so a failed batch leaves the earlier rows in place.
				getActivity().getContentResolver().applyBatch("com.bellelin.coral", batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows come before the data rows; with one header, position 0 gives -1 and is
		// ignored.
		int index = position - mListView.getHeaderViewsCount();
		if (index > -1) {
			Cursor cursor = (Cursor) getCursorAdapter().getItem(index);
			if (cursor != null) {
				// Column 1 of the projection is read as the order id here and in bindView.
				String orderId = cursor.getString(1);
				Intent it = new Intent();
				it.setClass(getActivity(), XServiceOrderDetailedActivity.class);
				it.putExtra("orderId", orderId);
				startActivity(it);
			}
		}
	}

	
	/**
	 * Holder for the layout used by the all and history tabs, which adds an end time, a delete
	 * link and a comment button.
	 */
	static class HistoryViewHolder {
		
		TextView orderIdView;
		TextView serviceTypeView;
		TextView createTimeView;
		TextView overTimeView;
		TextView orderStatusView;
		TextView delOrderView;
		ImageView serviceTypeImg;
		Button commentBtn;
		
		public HistoryViewHolder(View convertView) {
			orderIdView = (TextView) convertView.findViewById(R.id.orders_id);
			serviceTypeView = (TextView) convertView.findViewById(R.id.service_type);
			createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			overTimeView = (TextView) convertView.findViewById(R.id.over_time);
			orderStatusView = (TextView) convertView.findViewById(R.id.order_status);
			delOrderView = (TextView) convertView.findViewById(R.id.del_order);
			serviceTypeImg = (ImageView) convertView.findViewById(R.id.service_type_img);
			commentBtn = (Button) convertView.findViewById(R.id.comment);
		}
		
	}
	
	/**
	 * Holder for the ongoing-tab layout, which has no end time or action views.
	 */
	static class UnHistoryViewHolder {
	
		TextView orderIdView;
		TextView serviceTypeView;
		TextView createTimeView;
		TextView orderStatusView;
		ImageView serviceTypeImg;
		
		
		
		public UnHistoryViewHolder(View convertView) {
			orderIdView = (TextView) convertView.findViewById(R.id.orders_id);
			serviceTypeView = (TextView) convertView.findViewById(R.id.service_type);
			createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			orderStatusView = (TextView) convertView.findViewById(R.id.order_status);
			serviceTypeImg = (ImageView) convertView.findViewById(R.id.service_type_img);
		}
		
	}
	
	
	
	private class ListAdapter extends CursorAdapter {
		
		public ListAdapter(Context context) {
			super(context, null);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // The layout depends on the fragment's category, not on the row. Every row in one
            // fragment therefore shares one layout, and the holder cast in bindView matches it.
            if(categoryParam.equals(CATEGORY_PARAM_HISTORY)||categoryParam.equals( CATEGORY_PARAM_ALL)){
                return LayoutInflater.from(context).inflate(R.layout.fragment_history_service_order_item, parent, false);
            }else{
                return  LayoutInflater.from(context).inflate(R.layout.fragment_unhistory_service_order_item, parent, false);
            }
		}
		
		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			// Columns are read by fixed projection position. An empty service type becomes 0,
			// while non-numeric text makes parseInt throw.
			String serviceType = cursor.getString(41);
			int type = 0;
			if (!TextUtils.isEmpty(serviceType)) {
				type = Integer.parseInt(serviceType);
			}
			// Element 1 of the returned array is used as the type name and element 2 as an image
			// resource id.
			Object[] title = StringUtils.type2Arr(type);
			
			String mOrderId = cursor.getString(1);
			String mStatus = cursor.getString(44);
			String productId = cursor.getString(65);
			String orderItemId = cursor.getString(17);
			String mRowAddTime = cursor.getString(33);
			String appraisalStatus = cursor.getString(5);

			appraisalStatus = StringUtils.formatEmptyStr(appraisalStatus);
			
			if (categoryParam.equals(CATEGORY_PARAM_HISTORY)||categoryParam.equals(CATEGORY_PARAM_ALL)) {
			
				// The holder is cached in the view's tag, so recycled views skip the findViewById
				// lookups.
				HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
				if (holder == null) {
					holder = new HistoryViewHolder(view);
					view.setTag(holder);
				}
				
				CharSequence xOrderId = Phrase.from(getActivity(), R.string.orders_id)
					.put("replace", mOrderId).format();
				
				CharSequence xServiceType = Phrase.from(getActivity(), R.string.service_type)
					.put("family_type", title[1].toString()).format();
				
				CharSequence xCreateTime = Phrase.from(getActivity(), R.string.create_time)
					.put("replace", mRowAddTime == null ? "" : mRowAddTime).format();
				
				
				String endTime = cursor.getString(13);
				CharSequence xEndTime = Phrase.from(getActivity(), R.string.over_time)
					.put("time", endTime == null ? "" : endTime).format();
				
				holder.orderIdView.setText(xOrderId);
				holder.serviceTypeView.setText(xServiceType);
				holder.createTimeView.setText(xCreateTime);
				holder.overTimeView.setText(xEndTime);
				holder.orderStatusView.setText(StringUtils.serviceStatus2Str(mStatus));
				
				mPicasso.load((Integer) title[2]).tag(getActivity()).into(holder.serviceTypeImg);
				
				// The comment data is rebuilt on every bind and stored on the button, so a
				// recycled row always carries its current order.
				CommentParam cParam = new CommentParam();
				cParam.orderId = mOrderId;
				cParam.tag = new ArrayList<ProductOrderCommentTag>();
				cParam.tag.add(
					new ProductOrderCommentTag(productId, title[1].toString(), SERVICE_ORDER_STRING_Y.equals(appraisalStatus), "", orderItemId));
				
				// The shared listener reads the order id back from this tag.
				holder.delOrderView.setTag(mOrderId);
				holder.delOrderView.setOnClickListener(listener);
				
				holder.commentBtn.setTag(cParam);
				holder.commentBtn.setOnClickListener(listener);
				
				// Runs after binding so the button visibility matches this row's status, not the
				// previous row's.
				viewShowOrHideHistory(mStatus, holder, appraisalStatus);
			
			} else  {
                UnHistoryViewHolder holder2 = (UnHistoryViewHolder) view.getTag();
                if (holder2 == null) {
                    holder2 = new UnHistoryViewHolder(view);
                    view.setTag(holder2);
                }

                CharSequence xOrderId = Phrase.from(getActivity(), R.string.orders_id)
                        .put("replace", mOrderId).format();

                CharSequence xServiceType = Phrase.from(getActivity(), R.string.service_type)
                        .put("family_type", title[1].toString()).format();

                CharSequence xCreateTime = Phrase.from(getActivity(), R.string.create_time)
                        .put("replace", mRowAddTime == null ? "" : mRowAddTime).format();

                holder2.orderIdView.setText(xOrderId);
                holder2.serviceTypeView.setText(xServiceType);
                holder2.createTimeView.setText(xCreateTime);
                holder2.orderStatusView.setText(StringUtils.serviceStatus2Str(mStatus));

                mPicasso.load((Integer) title[2]).tag(getActivity()).into(holder2.serviceTypeImg);
            }
		}
		
	}
	
	

	
	/**
	 * Both views are hidden first because recycled rows may still show them. For example, status
	 * "D" with appraisal "Y" shows only delete, and status "E" also shows only delete.
	 */
	private void viewShowOrHideHistory(String mStatus, HistoryViewHolder holder, String appraisalStatus) {
		holder.commentBtn.setVisibility(View.GONE);
		holder.delOrderView.setVisibility(View.GONE);
		
		if (SERVICE_ORDER_STATUS_END.equals(mStatus) || SERVICE_ORDER_STATUS_CLOSED.equals(mStatus)) {
			holder.delOrderView.setVisibility(View.VISIBLE);
		}
		
		if (SERVICE_ORDER_STATUS_END.equals(mStatus) && !SERVICE_ORDER_STRING_Y.equals(appraisalStatus)) {
			holder.commentBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One listener serves both buttons; it tells them apart by view id and takes its data from the
	 * tags set in bindView.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.del_order :
					String orderId = (String) v.getTag();
					deleteOrderInfoByOrderId(orderId);
					break;
				case R.id.comment :
					CommentParam cp = (CommentParam) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrdersEvaluationEndActivity.class);
					intent.putExtra("order_id", cp.orderId);
					intent.putParcelableArrayListExtra("key_comment_param", cp.tag);
					startActivity(intent);
					break;
				}
			}
			
	};
	
	
	
	
	/**
	 * The server deletion comes first. On a successful result the local row is deleted
	 * asynchronously, and the handler restarts the loader once that finishes. refresh runs after
	 * any success callback, even when the result reports failure. isAdded guards against callbacks
	 * that arrive after detach.
	 */
	private void deleteOrderInfoByOrderId(final String orderId) {
		mCoralApiFactory.getOrderApi().delOrderByOrderId(orderId, new retrofit.Callback<CoralBase>() {
			
			@Override
			public void success(CoralBase coralBase, Response response) {
				if (isAdded()) {
					if (coralBase.isSuccess()) {
						
						//关于删除消息
						ContentResolver resolver = getActivity().getContentResolver();
						// A new handler is created for each deletion and kept in a field.
						mOrderMessageHandler = new OrderMessageHandler(resolver);
						mOrderMessageUri = CoralContract.FamilyServiceOrder.buildServiceOrderIdUri(orderId);
						mOrderMessageHandler.startDelete(DELETE_MESSAGE_TOKEN, null, mOrderMessageUri, null, null);
					
					}
					refresh();
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				if (isAdded()) {
					ErrorFilter.filter(getActivity(), error);
				}
			}
		});
	}
	
	/** 提交评价时传递的参数 */
	class CommentParam {
		/**
		 * Sent as the "order_id" extra; tag is sent as a parcelable list under
		 * "key_comment_param".
		 */
		String orderId;
		ArrayList<ProductOrderCommentTag> tag;
	}
	
	/**
	 * Restarts the loader after a local delete, so the list queries the provider again without the
	 * removed order.
	 */
	private class OrderMessageHandler extends AsyncQueryHandler {
		
		public OrderMessageHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
			restartLoader();
		}
	}
	private OrderMessageHandler mOrderMessageHandler;
	
}
