/*
 * Shows one user's message list. Each page fetched from the network is written into the local
 * content provider in deliverResult, and a CursorLoader over the same provider feeds the
 * CursorAdapter, so rows are drawn from the database rather than straight from the response.
 * Create the fragment with get(), because onViewCreated reads the user id from its arguments. Each
 * row renders its message as HTML. Links in the message are turned into MyURLSpan, whose link text
 * intent2Where parses to open the order, evaluation or points-rules screen. Rows whose redirect
 * type is URL open their redirect address in AdvDisplayActivity.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMessageCenter;
import com.bellelin.coral.model.CoralMessageCenterList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.AdvDisplayActivity;
import com.bellelin.coral.ui.IntegralRulesActivity;
import com.bellelin.coral.ui.MyEvaluateActivity;
import com.bellelin.coral.ui.OrderActivity;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class MessageCenterFragment extends BaseListFragment<CoralMessageCenterList> {

    private static final String TAG = LogUtils.makeLogTag("LifeHasMoreVillageFragment");
    private static final String MESSAGECENTER_STRING_DESC = " DESC"; // 时间倒排序
    private static final String KHTML_KEY_PAYNOW = "PAYNOW"; // 代表支付
    private static final String KHTML_KEY_GO = "GO"; // 代表评价
    private static final String KEY_USER_ID = "user_id";
    private static final String MESSAGECENTER_STRING_UNDERSCORE = "_";
    /**
     * Background colours for the row stripe, picked in bindView by cursor position modulo 4; the
     * literal 4 there must match this array's length or the index runs past the end.
     */
    private static final int[] colors = new int[] {R.color.message_yellow, R.color.message_green, R.color.message_blue, R.color.message_red};
    /**
     * Stored add times are parsed with the seconds pattern below and shown again with this
     * minutes-only pattern.
     */
    private static final String MESSAGECENTER_STRING_TIME_FORMAT_DATE = "yyyy-MM-dd HH:mm";
    private static final String MESSAGECENTER_STRING_TIME_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String KHTML_KEY_INTEGRAL = "INTEGRAL"; // 代表积分规则

    /**
     * Set from the arguments in onViewCreated; the API call, the provider delete and the loader
     * URI are all built from it, so they all stay on the same user.
     */
    private String mUserId;

    /**
     * Stores userId under KEY_USER_ID in the arguments bundle, which onViewCreated reads back.
     */
    public static MessageCenterFragment get(String userId) {
        MessageCenterFragment f = new MessageCenterFragment();
        Bundle b = new Bundle();
        b.putString(KEY_USER_ID, userId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before initLoader and refresh, since createLoader and loadInBackground both build
        // their requests from this id.
        mUserId = getArguments().getString(KEY_USER_ID);

        setEmptyMessage(R.string.no_message_data);
        setCursorAdapter(new ListAdapter(getActivity()));
        initLoader();
        refresh();
    }

    @Override
    public void loadInBackground(int loadingItem, int pagedCount, Callback<CoralMessageCenterList> cb) {
        // The offset sent is loadingItem * pagedCount, so loadingItem 2 with pagedCount 10 asks
        // for ten items starting at 20; the user's mobile number is sent alongside the id.
        String mobile = getCoralUser().user.mobile;
        mCoralApiFactory.getNotificationApi().getMessageByUserId(mUserId, mobile,
            String.valueOf(loadingItem * pagedCount), String.valueOf(pagedCount), cb);
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        Activity ctx = getActivity();
        // Null when the fragment is detached; otherwise this user's rows, newest first by
        // raw_add_time.
        return (ctx != null ? new CursorLoader(ctx, CoralContract.MessageCenter.buildMessageCenterUserIdUri(mUserId),
                CoralDatabaseQuery.MessageCenterQuery.PROJECTION, null, null, "raw_add_time" + MESSAGECENTER_STRING_DESC)
                : null);
    }

    @Override
    public void deliverResult(boolean fromRefresh, CoralMessageCenterList result, Response response) {
        Activity ctx = getActivity();
        if (ctx != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Only a refresh deletes this user's stored messages first, so later pages are
            // appended to the rows that earlier pages inserted.
            if (fromRefresh) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(
                        CoralContract.MessageCenter.buildMessageCenterUserIdUri(mUserId));
                ops.add(b.build());
            }

            // Each message becomes one insert; the column names must match the MessageCenter table
            // that the loader reads back.
            for (CoralMessageCenter data : result.data) {
                ContentProviderOperation.Builder b =
                        ContentProviderOperation.newInsert(CoralContract.MessageCenter.CONTENT_URI);
                b.withValue("member_message_id", data.memberMessageId);
                b.withValue("message", data.message);
                b.withValue("phone", data.phone);
                b.withValue("raw_add_time", data.rawAddTime);
                b.withValue("raw_update_time", data.rawUpdateTime);
                b.withValue("user_id", data.userId);
                b.withValue("serialNumber", data.serialNumber);
                b.withValue("redirectType", data.redirectType);
                b.withValue("redirectAddress", data.redirectAddress);
                ops.add(b.build());
            }

            try {
                // The delete and the inserts go in one applyBatch on authority "com.bellelin.coral".
                // A failure is only printed, and the list keeps showing what the provider already
                // holds.
                getActivity().getContentResolver()
                .applyBatch("com.bellelin.coral", ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.fragment_message_center_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The ViewHolder is cached in the view's tag, so the findViewById lookups run once per
            // inflated row instead of on every bind.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Column indexes follow the order of MessageCenterQuery.PROJECTION: 2 message, 4 add
            // time, 8 serial number, 9 redirect type, 10 redirect address. Reordering that
            // projection shifts every one of them.
            String serialNumber = cursor.getString(8);
            String message = cursor.getString(2);
            String addTime = cursor.getString(4);
            addTime = StringUtils.formatTime(addTime, MESSAGECENTER_STRING_TIME_FORMAT_TIME, MESSAGECENTER_STRING_TIME_FORMAT_DATE);
            int pos = cursor.getPosition();
            // Position 5, for example, gives 5 % 4 = 1, the green entry, so the colours repeat
            // every four rows.
            holder.colorView.setBackgroundColor(getResources().getColor(colors[pos % 4]));
            holder.messageTime.setText(addTime);
            holder.messageContent.setText(Html.fromHtml(message));
            // LinkMovementMethod is what delivers taps to the clickable spans set below.
            holder.messageContent.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = holder.messageContent.getText();

            // Each HTML link is rebuilt as a MyURLSpan over the same range, on a copy whose spans
            // are cleared first. A tap then runs intent2Where with this row's serial number
            // instead of opening the URL. clearSpans also drops any other HTML styling.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.messageContent.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), serialNumber, R.color.coral_blue);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.messageContent.setText(style);
            }

            // 绑定事件
            if ("URL".equalsIgnoreCase(cursor.getString(9))) {
                holder.itemLinearLayout.setOnClickListener(new ItemClickListener(cursor.getString(10)));
            } else {
                holder.itemLinearLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Routes on the second underscore-separated part of a link's href. "a_PAYNOW_b" splits into a,
     * PAYNOW, b and opens the order screen. String.split drops trailing empty parts, so
     * "a_PAYNOW_" yields only two parts and nothing happens. GO needs at least four parts;
     * INTEGRAL needs only two.
     */
    private void intent2Where(String message, String serialNumber) {
        if(message.contains(MESSAGECENTER_STRING_UNDERSCORE)) {
            String [] messages = message.split(MESSAGECENTER_STRING_UNDERSCORE);

            if (messages.length < 2) {
                return;
            }

            if (messages[1].equals(KHTML_KEY_PAYNOW)) {
                if (messages.length >= 3) {
                    // 付款
                    int uiOrderType = 0;
                    // A serial number starting with "02" opens the order screen with uiOrderType
                    // 2; any other value, or null, uses 0.
                    if (serialNumber != null && serialNumber.startsWith("02")) {
                        uiOrderType = 2;
                    }

                    // The host activity's own intent is retargeted, so its existing extras travel
                    // on to OrderActivity. The host then finishes, as it also does for GO but not
                    // for INTEGRAL.
                    Intent it = getActivity().getIntent();
                    it.setClass(getActivity(), OrderActivity.class);
                    it.putExtra("uiOrderType", uiOrderType);
                    it.putExtra("keyIsFromMessageCentral", true);

                    startActivity(it);
                    getActivity().finish();
                }
            } else if(messages[1].equals(KHTML_KEY_GO)) {
                if (messages.length >= 4) {
                    // 评价
                    Intent it = new Intent();
                    it.setClass(getActivity(), MyEvaluateActivity.class);
                    startActivity(it);
                    getActivity().finish();
                }
            } else if(messages[1].equals(KHTML_KEY_INTEGRAL)) {
                Intent it = new Intent();
                it.setClass(getActivity(), IntegralRulesActivity.class);
                startActivity(it);
            }
        }
    }

    private class MyURLSpan extends ClickableSpan {

        /**
         * A colour resource id, resolved against the fragment's resources each time the span is
         * drawn.
         */
        private int mColor;
        private String mUrl;
        private String mSerialNumber;

        MyURLSpan(String url, String serialNumber, int color) {
            mUrl = url;
            mSerialNumber = serialNumber;
            mColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(mColor));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // mUrl holds the href of the original link, which intent2Where splits into parts
            // rather than treating it as an address.
            intent2Where(mUrl, mSerialNumber);
        }
    }

    /**
     * Holds the four views of a row so that bindView looks them up once per inflated view.
     */
    static class ViewHolder {

        View colorView;
        TextView messageContent;
        TextView messageTime;
        LinearLayout itemLinearLayout;

        public ViewHolder(View convertView) {
            colorView = convertView.findViewById(R.id.message_color);
            messageContent = (TextView) convertView.findViewById(R.id.message_content);
            messageTime = (TextView) convertView.findViewById(R.id.message_time);
            itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.message_item);
        }
    }

    /**
     * 设置每条消息的事件
     */
    private class ItemClickListener implements View.OnClickListener {

        /**
         * The row's redirect address column, sent to AdvDisplayActivity as keyUrl together with a
         * fixed title.
         */
        private String mRedirectAddress;

        public ItemClickListener(String redirectAddress) {
            mRedirectAddress = redirectAddress;
        }

        @Override
        public void onClick(View v) {
            // 跳转
            Intent intentAdvDisplay = new Intent(getActivity(), AdvDisplayActivity.class);
            intentAdvDisplay.putExtra("content_name",
                    "详情");
            intentAdvDisplay.putExtra("keyUrl", mRedirectAddress);
            startActivity(intentAdvDisplay);
        }

    };

    /**
     * Public wrapper that lets callers outside the fragment trigger refresh().
     */
    public void reFreshView() {
        refresh();
    }

}
