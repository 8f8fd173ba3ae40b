/*
 * Shows one estate notice fetched by the id passed in the memberPropertyNoticeId argument, and
 * marks that notice as read on the server and in local storage. onCreate reads the id and starts
 * two requests: the detail request, whose callback is this fragment, and a read report. When the
 * server accepts the read report, updateNotifyReadStatus rewrites the stored notification's JSON
 * with isReadMsg set to "true". success fills the views that onCreateView bound, or shows the
 * empty view when the status code equals MSG_RECALL_STATUS. Each callback checks isAdded first, so
 * replies that arrive after the fragment is detached change nothing.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralEstateApi;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.model.CoralNotification;
import com.bellelin.coral.model.CoralNotificationDetail;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EstateNotificationDetailedFragment extends BaseFragment implements Callback<CoralNotificationDetail> {

    private static final String TAG = LogUtils.makeLogTag("EstateNotificationDetailedFragment");

    /**
     * A failed detail response with this status code shows the empty view instead of a toast.
     */
    private static final String MSG_RECALL_STATUS = "100009";

    private View mContainer;

    private ImageView mAuthorAvatarView;

    private View mEmptyView;

    private TextView mNotifyTitle;

    private TextView mNotifyName;

    private TextView mNotifyTime;

    private TextView mNotifyContent;

    /**
     * Set in onCreate before the requests start; both requests and the local update use this id.
     */
    private String sMemberPropertyNoticeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_government_affairs_detail, container, false);
        mContainer = view.findViewById(R.id.government_detail_content);
        mAuthorAvatarView = (ImageView) view.findViewById(R.id.unit_photo_view);
        mEmptyView = view.findViewById(R.id.empty);
        mNotifyTitle = (TextView) view.findViewById(R.id.unit_title);
        mNotifyName = (TextView) view.findViewById(R.id.unit_name);
        mNotifyTime = (TextView) view.findViewById(R.id.unit_time);
        mNotifyContent = (TextView) view.findViewById(R.id.unit_content);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sMemberPropertyNoticeId = getArguments().getString("memberPropertyNoticeId");
        // Both requests start before onCreateView binds the views, so the views are touched only
        // in the callbacks.
        initData();
    }

    private void initData() {
        CoralEstateApi estate = mCoralApiFactory.getEstateApi();
        estate.getEstateNotice(String.valueOf(sMemberPropertyNoticeId), this);
        estate.userReadEstateMessage(sMemberPropertyNoticeId, new Callback<CoralBase>() {
            @Override
            public void success(CoralBase coralBase, Response response) {
                // The local record is changed only if the fragment is still added and the server
                // reports success; on failure it keeps its old read flag.
                if (isAdded() && coralBase.isSuccess()) {
                    updateNotifyReadStatus(sMemberPropertyNoticeId);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * Finds the stored notification by notice id, parses its content column (column 3) with Gson,
     * sets isReadMsg to "true", and writes the JSON back to the same URI; nothing happens if no
     * row matches.
     */
    private void updateNotifyReadStatus(String noticeId) {
        Activity activity = getActivity();
        if (activity != null) {
            Uri uri = CoralContract.Notification.buildNotificationNoticeId(noticeId);
            Cursor cursor = activity.getContentResolver().query(uri, CoralDatabaseQuery.NotificationQuery.PROJECTION, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    String notifyContent = cursor.getString(3);
                    Gson gson = new Gson();
                    CoralNotification coralNotification = gson.fromJson(notifyContent, CoralNotification.class);
                    coralNotification.isReadMsg = "true";
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("content", new Gson().toJson(coralNotification));
                    try {
                        activity.getContentResolver().update(uri, contentValues, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even when parsing or the
                // update throws.
                cursor.close();
            }
        }

    }

    @Override
    public void success(CoralNotificationDetail coralEstateNotificationDetail, Response response) {
        if (isAdded()) {
            if (coralEstateNotificationDetail.isSuccess()) {
                // The summary is wrapped in bold tags and parsed as HTML, so any markup in it is
                // rendered as well.
                mNotifyTitle.setText(Html.fromHtml("<b>" + coralEstateNotificationDetail.detailed.summary + "</b>"));
                mNotifyTime.setText(coralEstateNotificationDetail.detailed.rawAddTime);
                mNotifyContent.setText(coralEstateNotificationDetail.detailed.content);
                mNotifyName.setText(coralEstateNotificationDetail.detailed.organizationName);
                // The avatar path is joined to a fixed image host, resized to the
                // estate_notification_avatar dimension and center-cropped; the government photo
                // icon appears while loading and on error. The activity tag groups the request
                // with others from the same screen.
                mPicasso.load("http://image.app.example" + coralEstateNotificationDetail.detailed.smallHeadImg).error(R.drawable.icon_government_photo)
                        .placeholder(R.drawable.icon_government_photo).resizeDimen(R.dimen.estate_notification_avatar, R.dimen.estate_notification_avatar)
                        .centerCrop().tag(getActivity()).into(mAuthorAvatarView);
            } else {
                if (MSG_RECALL_STATUS.equals(coralEstateNotificationDetail.statusCode)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mContainer.setVisibility(View.GONE);
                } else {
                    makeToast(coralEstateNotificationDetail.statusMsg);
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (isAdded()) {
            // Network errors go to ErrorFilter together with the activity, and only while the
            // fragment is still added.
            ErrorFilter.filter(getActivity(), retrofitError);
        }
    }

}
