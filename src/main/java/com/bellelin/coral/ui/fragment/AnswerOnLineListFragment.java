/*
 * Shows the signed-in user's questions as a list read from the local question table, and refreshes
 * that table from the server. loadInBackground sends the request. deliverResult turns the returned
 * questions into one batch of provider operations, giving each row a priority (isTop) and a sort
 * time, and applies the batch. The CursorLoader from createLoader reads the table ordered by those
 * two columns, and MyAdapter binds each row and opens the detail screen on click. mContentUri is
 * set in onCreateView, so both the loader and the write path depend on that having run first.
 */
package com.bellelin.coral.ui.fragment;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralQuestionModel;
import com.bellelin.coral.model.CoralQuestionsList;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.provider.CoralDatabaseQuery;
import com.bellelin.coral.ui.QuestionDetailActivity;
import com.bellelin.coral.util.StringUtils;
import com.bellelin.coral.util.UIUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;

public class AnswerOnLineListFragment extends BaseListFragment<CoralQuestionsList> {

    /**
     * Highest priority stored in isTop; bindView compares the stored value against it to choose
     * the unread look.
     */
    private static final int UNREAD=2;
    /**
     * The two question states treated as handled: when read they get isTop 0, and bindView shows
     * both as replied.
     */
    private static final String REJECT="directReject";
    private static final String ANSWER_PUBLISH="answerPublish";
    private Uri mContentUri;
    public static AnswerOnLineListFragment get(){
        return new AnswerOnLineListFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentUri=CoralContract.QuestionTable.CONTENT_URI;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyMessage(R.string.answer_no_data);
        mListView.setDividerHeight(0); //去除默认分割线

        // One adapter is both the list's cursor adapter and its item-click listener; onItemClick
        // reads the cursor back from the list.
        MyAdapter myAdapter=new MyAdapter(getActivity());
        setCursorAdapter(myAdapter);//绑定CursorAdapter
        mListView.setOnItemClickListener(myAdapter);
        initLoader();//初始化Loader
        refresh();

    }

    /**
     * Public wrapper around the inherited refresh, for callers outside this fragment.
     */
    public void reFreshView(){
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than reusing the loader makes the query run again each time the
        // fragment comes back to the front.
        restartLoader();//重新按条件加载数据
    }
    //下拉刷新失败
    @Override
    public void onRefreshFailed() {
        super.onRefreshFailed();
    }
    //创建数据库加载器
    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
                // No selection is given, so every row in the question table is listed; higher
                // isTop comes first, and within the same isTop the larger order_time string comes
                // first.
                return new CursorLoader(getActivity(), mContentUri,
                        CoralDatabaseQuery.QuestionsQuery.PROJECTION,
                        null, null,
                        "isTop DESC ,order_time DESC");
    }
    //发起服务器数据请求
    @Override
    public void loadInBackground(int requestId, int order, Callback callback) {
        // requestId and order are ignored here; only the current user's id goes to the
        // question-list call.
        mCoralApiFactory.getGovernmentAffairsApi().getQuestionList(getCoralUser().user.userId,callback);
    }
    //服务器数据请求回调方法，提交到数据库
    @Override
    public void deliverResult(boolean mustRequest,CoralQuestionsList questionsList, Response realResponse) {
        // Every change is collected here so that a single applyBatch call sends them together.
        ArrayList<ContentProviderOperation> operations=new ArrayList<>();
        // Once the fragment is detached there is no ContentResolver to write with, so the server
        // result is dropped.
        if(getActivity()==null){
            return;
        }
        ContentResolver resolver=getActivity().getContentResolver();
        // The delete is queued before any insert, so within the batch the old rows go before the
        // new ones arrive; without mustRequest the new rows are added to the rows already there.
        if(mustRequest){//删除全部本地数据
            ContentProviderOperation.Builder builder=ContentProviderOperation.newDelete(mContentUri);
            operations.add(builder.build());
        }

        for(CoralQuestionModel.CoralQuestion question:questionsList.getData()){
           //loop insert new data
            ContentProviderOperation.Builder builder=ContentProviderOperation
                    .newInsert(CoralContract.QuestionTable.buildQuestionId(question.id));
            builder.withValue("question_id",question.id);
            builder.withValue("questionDescribe",question.questionDescribe);
            builder.withValue("questionTitle",question.questionTitle);
            builder.withValue("rowAddTime",question.rowAddTime);
            builder.withValue("questionState",question.questionState);
            //计算排序字段，确定未读消息排在tab前面
            int isTop=0;
            String s="";
            // Only the exact string "false" counts as unread; any other value, including null,
            // falls through to the state checks.
            if("false".equals(question.isReadMsg)){//消息未读
                isTop=UNREAD;
                // An unread question in any state other than the reject state takes publishTime as
                // its sort time.
                s=(REJECT.equals(question.questionState)?question.rejectTime:question.publishTime);

            }else if(REJECT.equals(question.questionState)||ANSWER_PUBLISH.equals(question.questionState)){
                isTop=0;
                s=(REJECT.equals(question.questionState)?question.rejectTime:question.publishTime);
            }else{//待回复的消息
                 isTop=1;
                s=question.rowAddTime;
            }

            builder.withValue("isTop",isTop);
            builder.withValue("order_time",s);
            operations.add(builder.build());
        }
        //执行数据库提交操作
        try {
            // If the batch throws, the stack trace is printed and the method returns normally,
            // with no retry.
            resolver.applyBatch("com.bellelin.coral",operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds question rows into list_item_question views and opens the detail screen when a row is
     * tapped.
     */
    class MyAdapter extends CursorAdapter implements AdapterView.OnItemClickListener{

        /**
         * A single LayoutParams instance, sized once in the constructor, is given to the state
         * image of every row.
         */
        private RelativeLayout.LayoutParams layoutParams;
        public MyAdapter(Context context) {
            // The adapter starts with no cursor, so the list stays empty until a cursor is
            // supplied.
            super(context, null);

            // Example: if the un_reply drawable is 100 px wide, the image is 50 px wide and
            // (int)(50/1.14) = 43 px high.
            int stateImageWidth= (int) (getResources().getDrawable(R.drawable.un_reply).getIntrinsicWidth()*0.5);
                    layoutParams=new RelativeLayout.LayoutParams(stateImageWidth,(int)(stateImageWidth/1.14));
                    layoutParams.setMargins(5,6,0,5);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_question,parent,false);
        }
        @TargetApi(16)
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A recycled row keeps its ViewHolder in the view's tag, so the findViewById lookups
            // run only the first time a view is bound.
            ViewHolder viewHolder=(ViewHolder)view.getTag();
            if(viewHolder==null){
                viewHolder=new ViewHolder(view);
                view.setTag(viewHolder);
            }
            // These column numbers index into QuestionsQuery.PROJECTION, the projection the loader
            // queries with, so they must follow any change to it.
            viewHolder.titleTv.setText("  "+cursor.getString(7));//拼接头部空格
            String state=cursor.getString(14);
            boolean isReply=REJECT.equals(state)||ANSWER_PUBLISH.equals(state);
            // True when column 13 holds the UNREAD value 2; it turns on the bottom marker and the
            // unread background.
            boolean isRead=UNREAD==cursor.getInt(13);
            viewHolder.bottomStateView.setVisibility(isRead?View.VISIBLE:View.INVISIBLE);
            // setBackground exists only from API 16, so older devices get the same drawables
            // through the deprecated setBackgroundDrawable.
            if(UIUtils.hasJellyBean()){
                viewHolder.layout.setBackground(isRead?getResources().getDrawable(R.drawable.message_item_unread_bg):getResources().getDrawable(R.drawable.message_litem_bg));
                viewHolder.stateView.setBackground(isReply?getResources().getDrawable(R.drawable.answered):getResources().getDrawable(R.drawable.un_reply));
            }else{
                viewHolder.layout.setBackgroundDrawable(isRead?getResources().getDrawable(R.drawable.message_item_unread_bg):getResources().getDrawable(R.drawable.message_litem_bg));
                viewHolder.stateView.setBackgroundDrawable(isReply?getResources().getDrawable(R.drawable.answered):getResources().getDrawable(R.drawable.un_reply));
            }

            viewHolder.stateTv.setText(isReply?R.string.is_reply:R.string.un_reply);
            // The stored time is reformatted from seconds precision down to minutes, with extra
            // spaces between date and time.
            viewHolder.addTimeTv.setText(StringUtils.formatTime(cursor.getString(15),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd   HH:mm"));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cursor is taken from the list's adapter and moved to the tapped position before
            // reading; if it is null or the move fails, nothing happens.
            CursorAdapter adapter=(CursorAdapter)mListView.getAdapter();
            Cursor cursor=adapter.getCursor();
            if(cursor!=null&&cursor.moveToPosition(position)){
                Intent intent=new Intent(getActivity(), QuestionDetailActivity.class);
                // The detail screen receives column 4 as a string and column 13 as an int under
                // these keys.
                intent.putExtra("question_id",cursor.getString(4));
                intent.putExtra("question_state",cursor.getInt(13));
                startActivity(intent);
            }

        }



        /**
         * Holds one row's child views; when the holder is built, the state image gets the shared
         * layoutParams.
         */
        class ViewHolder{
            LinearLayout layout;
            TextView titleTv;
            TextView stateTv;
            View stateView;
            TextView addTimeTv;
            View bottomStateView;
            public ViewHolder(View view){
                layout=(LinearLayout)view.findViewById(R.id.question_item_view);
                titleTv=(TextView)view.findViewById(R.id.question_item_title);
                stateTv=(TextView)view.findViewById(R.id.question_item_state);
                addTimeTv=(TextView)view.findViewById(R.id.question_item_add_time);
                stateView=view.findViewById(R.id.question_item_image);
                stateView.setLayoutParams(layoutParams);
                bottomStateView=view.findViewById(R.id.bottom_static_view);
            }
        }
    }

}
