/*
 * Shows the user's points page: a header with avatar, nickname, gender icon, point total and its
 * equivalent value, and a two-row list that opens the rules screen or the points record screen.
 * onCreate builds the views and the list once. onResume refreshes the user header from the cached
 * user and fetches the point balance from the user API, so returning to the screen shows fresh
 * numbers. The header background bitmap is decoded at a reduced size and recycled in onDestroy.
 */
package com.bellelin.coral.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralMyPoint;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.StringUtils;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralActivity extends BaseActivity {
    /**
     * Gender value that selects the male icon; any other value, including an empty one, gets the
     * female icon.
     */
    public static final String GENDER_MALE = "男";
    private static final String TAG = LogUtils.makeLogTag("IntegralActivity");
    /**
     * Phrase placeholder keys; the integral_my_score and integral_equivalent_value strings must
     * contain them, or Phrase rejects the put call.
     */
    private static final String KEY_INTEGRAL_NUMBER = "integral_number";
    private static final String KEY_VALUE = "value";
    /**
     * Each row is {text resource, arrow drawable}; the text resource id is also how onItemClick
     * tells the rows apart.
     */
    private static final int[][] integralDArray = {
            {R.string.integral_rule, R.drawable.profile_fn_right_arrow},
            {R.string.integral_integral_record, R.drawable.profile_fn_right_arrow},
    };

    private ImageView mUserHeaderView;
    private TextView mUserNameView;
    private TextView mIntegralPointView;
    private TextView mIntegralValueView;
    /**
     * Kept so onDestroy can recycle the decoded header background.
     */
    private Bitmap bgBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        init();
        setIntoListView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
        getUserPoint();
    }

    private void init() {
        TextView mTextView = (TextView) findViewById(R.id.title);
        mTextView.setText(R.string.integral_title);

        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView bgView= (ImageView)findViewById(R.id.head_bg_view);
         // Decodes at 80% of the screen width with a 311:720 aspect ratio; for a 1080 px screen
         // that is 864 wide and (1080*311/720 = 466 in integer math) * 0.8 = 372 high.
         bgBitmap=BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_per_info, (int) (screenWidth * 0.8f), (int) (screenWidth * 311 / 720 * 0.8f));

        bgView.setImageBitmap(bgBitmap);

        // Each of the two point views gets half the screen minus one pixel; a 1080 px screen gives
        // 539 px each.
        int viewWidth = getScreenWidth() / 2 - 1;
        mIntegralPointView = (TextView) findViewById(R.id.text_view_integral_point);
        mIntegralPointView.setWidth(viewWidth);
        mIntegralValueView = (TextView) findViewById(R.id.text_view_integral_value);
        mIntegralValueView.setWidth(viewWidth);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mUserHeaderView = (ImageView) findViewById(R.id.avatar);
    }

    private void setIntoListView() {
        ListView mListView = (ListView) findViewById(R.id.integral_list_view);
        List<Integral> mListData = new ArrayList<Integral>();
        for (int integralArray[] : integralDArray) {
            Integral i = new Integral(integralArray[0], integralArray[1]);
            mListData.add(i);
            IntegralAdapter mAdapter = new IntegralAdapter(mListData);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intentRecord, intentRule;
                    // Rows are matched by their text resource id rather than by position, so
                    // reordering integralDArray does not change what each row opens.
                    Integral i = (Integral) parent.getItemAtPosition(position);
                    switch (i.getDes()) {
                        case R.string.integral_integral_record:
                            intentRecord = new Intent(IntegralActivity.this, IntegralRecordActivity.class);
                            startActivity(intentRecord);
                            break;

                        case R.string.integral_rule:
                            intentRule = new Intent(IntegralActivity.this,IntegralRulesActivity.class);
                            startActivity(intentRule);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fetches the balance for the current user; the views are updated only when the response, its
     * data and enablePoints are all non-null, so a partial reply leaves the previous text in
     * place.
     */
    private void getUserPoint() {
        mCoralApiFactory.getUserApi().getMyPointsByUserId(getCoralUser().user.userId, new retrofit.Callback<CoralMyPoint>() {
            @Override
            public void success(CoralMyPoint coralMyPoint, Response response) {
                if (coralMyPoint != null && coralMyPoint.data != null && coralMyPoint.data.enablePoints != null) {
                    String pointString = coralMyPoint.data.enablePoints;
                    // The raw point string is shown as the total, and the formatted version fills
                    // the equivalent-value line.
                    String pointDecimalStr = StringUtils.formatNumberStr(pointString);
                    String integral = Phrase.from(IntegralActivity.this, R.string.integral_my_score).put(KEY_INTEGRAL_NUMBER, pointString).format().toString();
                    String value = Phrase.from(IntegralActivity.this, R.string.integral_equivalent_value).put(KEY_VALUE, pointDecimalStr).format().toString();
                    mIntegralPointView.setText(integral);
                    mIntegralValueView.setText(value);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors are reported only if the activity still exists when the callback arrives.
                if (!isDestroyed()) {
                    ErrorFilter.filter(mApp, error);
                }
            }
        });
    }

    /**
     * Reads the locally cached user, not the server, so the header shows what getCoralUser() holds
     * at resume time.
     */
    private void getUserInfo() {
        CoralUser.User currentUserInfo = getCoralUser().user;
        mUserNameView.setText(currentUserInfo.nickname);
        Resources res = getResources();
        Drawable drawable;
        if (currentUserInfo.gender.equals(GENDER_MALE)) {
            drawable = res.getDrawable(R.drawable.male);
        } else {
            drawable = res.getDrawable(R.drawable.female);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first, or the
        // icon is not drawn at a visible size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mUserNameView.setCompoundDrawables(null, null, drawable, null);

        // Draws the avatar as a white-bordered 2 dp oval after the centre crop.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(30)
                .oval(true)
                .build();
        // headImg is a path appended to the image host; while loading and on failure the default
        // head image is shown, and tagging with this activity groups the request under the
        // activity for Picasso.
        mPicasso.load("http://image.example" + currentUserInfo.headImg)
                .resizeDimen(R.dimen.score_header_img_size, R.dimen.score_header_img_size)
                .centerCrop()
                .transform(transformation)
                .placeholder(R.drawable.user_head_image)
                .error(R.drawable.user_head_image)
                .tag(this)
                .into(mUserHeaderView);
    }

    /**
     * Adapts the Integral rows; a row whose text id is -1 is treated as a disabled spacer instead
     * of a normal item.
     */
    private class IntegralAdapter extends BaseAdapter {
        private List<Integral> data;
        private LayoutInflater mInflater;

        public IntegralAdapter(List<Integral> data) {
            mInflater = LayoutInflater.from(IntegralActivity.this);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Integral i = (Integral) getItem(position);
            // Returns the row's text resource id as its view type, so every row in integralDArray
            // has its own type and only -1 marks a spacer.
            return i.getDes();
        }

        @Override
        public boolean isEnabled(int position) {
            Integral i = (Integral) getItem(position);
            return i.getDes() != -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final Integral integral = (Integral) getItem(position);
            //不可选中分割层
            if (getItemViewType(position) == -1) {
                view = new View(IntegralActivity.this);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(IntegralActivity.this, 22));
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                Holder holder;
                // Normal rows reuse convertView and its Holder, so the findViewById lookups and
                // the text size are applied only when the view is first inflated.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = mInflater.inflate(R.layout.list_item_person, null);
                    holder.des = (TextView) convertView.findViewById(R.id.list_item_tv);
                    holder.des.setTextSize(16);
                    holder.arrow = (ImageView) convertView.findViewById(R.id.list_item_arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.des.setText(integral.getDes());
                holder.arrow.setImageResource(integral.getArrow());
                view = convertView;
            }
            return view;
        }

        private class Holder {
            TextView des;
            ImageView arrow;
        }
    }

    /**
     * One list row: des is a string resource id and arrow a drawable resource id.
     */
    private class Integral {
        private int des;
        private int arrow;

        public Integral(int des, int arrow) {
            this.des = des;
            this.arrow = arrow;
        }

        private int getArrow() {
            return arrow;
        }

        private int getDes() {
            return des;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the header bitmap before the activity goes away; the check guards against a
        // missing or already recycled bitmap.
        if(bgBitmap!=null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
        }
        super.onDestroy();
    }
}
