/*
 * Shows the signed-in user's profile screen: a header scaled from the screen width, an avatar, a
 * nickname with a gender icon, and a list of function rows that open other activities.
 * onCreateView sizes the header and finds the views. onViewCreated attaches the adapter and fills
 * mListData from loginFunction. Each onResume either shows the user's details or switches the
 * header to a login button. Row clicks and the edit icon send signed-out users to LoginActivity.
 * The invite row shares a code that is cached per user in secure preferences and fetched from the
 * user API only when no cached code is found.
 */
package com.bellelin.coral.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralFunctionModel;
import com.bellelin.coral.model.CoralInvitationCode;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.ui.AddressActivity;
import com.bellelin.coral.ui.AssetsActivity;
import com.bellelin.coral.ui.EstatesListActivity;
import com.bellelin.coral.ui.HomeActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.MessageActivity;
import com.bellelin.coral.ui.MyEvaluateActivity;
import com.bellelin.coral.ui.OrderActivity;
import com.bellelin.coral.ui.PersonInformationActivity;
import com.bellelin.coral.ui.SettingsActivity;
import com.bellelin.coral.ui.ShoppingCatActivity;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.roundimageview.RoundedTransformationBuilder;
import com.bellelin.coral.util.BitmapUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.SecurePreferences;
import com.bellelin.coral.util.ShareUtils;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Compared with the user's gender string to pick the male icon; any other non-empty gender
     * gets the female icon.
     */
    private static final String WORD_MALE                 = "男";
    /**
     * Width and height of the header artwork; every header size below is scaled by the ratio of
     * these two values, so the avatar keeps the same place on any screen.
     */
    private static final int    PIC_HEADER_WIDTH          = 1405;
    private static final int    PIC_HEADER_HEIGHT         = 800;
    /**
     * Avatar size and top margin measured against the 1405-wide header artwork, then scaled to the
     * decoded header width.
     */
    private static final int    PIC_HEAD_SIZE             = 388;
    private static final int    PIC_HEAD_MARGIN_TOP       = 189;
    private static final String PROFILE_CODE              = "code";
    /**
     * Prefix of the per-user preference key for the cached invite code: the key is this prefix
     * plus the user id.
     */
    private static final String PROFILE_CODE_PREFIX       = "code_";
    /**
     * Preference flag that, while true (its default when absent), makes systemShare drop the
     * cached code once before reading it.
     */
    private static final String FLAG_INVITE_CODE_UPDATED  = "invite_code_updated";
    private static final String INTENT_MIME_TYPE          = "text/plain";

    /**
     * Backing list shared with mAdapter; setListView refills it and then notifies the adapter.
     */
    private final List<CoralFunctionModel> mListData = new ArrayList<CoralFunctionModel>();

    /**
     * One row per list entry as {icon drawable id, text string id}; {-1, -1} rows become blank
     * spacers. The text id also picks the action in onItemClick, so each text id must stay unique
     * and match one of the switch cases there.
     */
    private final int[][] loginFunction = {{ -1, -1},
                    {R.drawable.profile_fn_refer,  R.string.profile_fn_invite },
                    { -1, -1},
                    {R.drawable.profile_fn_assets, R.string.profile_fn_assets },
                    {R.drawable.profile_fn_shoppongcat,   R.string.person_information_my_shopping_cart },
                    {R.drawable.profile_fn_estate, R.string.person_information_my_estates },
                    {R.drawable.profile_fn_add,    R.string.profile_fn_add },
                    {R.drawable.profile_fn_order,  R.string.profile_fn_order },
                    {R.drawable.profile_fn_eva,    R.string.profile_fn_eva },
                    {R.drawable.profile_fn_msg,    R.string.profile_fn_msg },
                    { -1, -1},
                    {R.drawable.profile_fn_setting,R.string.profile_fn_setting },
                    };

    public FunctionListAdapter mAdapter;

    private ImageView  bgView;

    /**
     * Header bitmap decoded in onCreateView and recycled in onDestroyView.
     */
    private Bitmap bgBitmap;

    /**
     * Full avatar URL built in getUserInfo and passed to PersonInformationActivity when the edit
     * icon is tapped.
     */
    private String mAvatarUri;

    private ImageView mHeadPic;

    private TextView mUserNameTV;

    private ImageView mEditView;

    private TextView mLoginView;

    private ListView mFunctionList;

    private HomeActivity mHomeActivity;

    private CoralLoadDialog loadDialog;

    public static UserFragment get(){
        UserFragment userFragment = new UserFragment();
        return userFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a HomeActivity; the adapter, the load dialog and
        // systemShare's preferences all use this reference.
        mHomeActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the header follows a login or logout that happened in another
        // activity.
        if(getCoralUser().isLogin()){
            getUserInfo();
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mUserNameTV.setVisibility(View.GONE);
            mHeadPic.setVisibility(View.GONE);
            mEditView.setVisibility(View.GONE);
            mLoginView.setBackgroundResource(R.drawable.user_un_login);
            mLoginView.setText(R.string.user_login);
            // Only the login button stays visible while signed out, so it is the only header
            // control that can be tapped.
            mLoginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                }
            });
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_profile, container, false);

        final int width = getScreenWidth();

        bgView      = (ImageView) v.findViewById(R.id.bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.width  = width;
        // Keeps the artwork's aspect ratio: on a 1080 px screen the height is 1080 * 800 / 1405 =
        // 614 px.
        params.height = width * PIC_HEADER_HEIGHT / PIC_HEADER_WIDTH;
        bgView.setLayoutParams(params);

        // Decodes at 80% of the screen width to save memory; with 1080 px this asks for 864 x 491
        // (864 * 800 / 1405), and the ImageView scales the result up to its own size.
        final int reqWidth  = (int) (width*0.8F);
        final int reqHeight = reqWidth * PIC_HEADER_HEIGHT / PIC_HEADER_WIDTH;
        Resources res = getResources();
        bgBitmap = BitmapUtils.decodeSampledBitmapFromResource(res, R.drawable.user_bg, reqWidth, reqHeight);
        bgView.setImageBitmap(bgBitmap);

        mLoginView      = (TextView)  v.findViewById(R.id.user_login_view);
        // Half the login view's height, subtracted so the view is centred vertically inside the
        // header.
        final int loginViewHeight = mLoginView.getHeight()/2;
        RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) mLoginView.getLayoutParams();
        loginParams.setMargins(0, params.height/2-loginViewHeight, 0, 0);
        mLoginView.setLayoutParams(loginParams);

        mHeadPic        = (ImageView) v.findViewById(R.id.profile_head_pic);
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) mHeadPic.getLayoutParams();
        // From the 864 px decode width: avatar side 864 * 388 / 1405 = 238 px and top margin 864 *
        // 189 / 1405 = 116 px.
        final int headSize =  reqWidth * PIC_HEAD_SIZE / PIC_HEADER_WIDTH;
        headParams.width  = headSize;
        headParams.height = headSize;
        headParams.setMargins(0, reqWidth * PIC_HEAD_MARGIN_TOP / PIC_HEADER_WIDTH, 0, 0);
        mHeadPic.setLayoutParams(headParams);

        mFunctionList   = (ListView)  v.findViewById(R.id.profile_list_view);

        mUserNameTV     = (TextView)  v.findViewById(R.id.profile_user_name);

        mEditView       = (ImageView) v.findViewById(R.id.user_edit);
		return v;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadDialog = new CoralLoadDialog(mHomeActivity);

        // The adapter keeps a reference to mListData, so filling the list in setListView is enough
        // to update the rows.
        mAdapter = new FunctionListAdapter(mListData);
        mFunctionList.setAdapter(mAdapter);
        mFunctionList.setOnItemClickListener(this);

        // Must come after mAdapter is created, because setListView calls notifyDataSetChanged on
        // it.
        setListView();
    }

    @Override
    public void onDestroyView() {
        // The bitmap is decoded again each time the view is created, so the old one is freed when
        // the view goes away; the recycled check stops a second recycle.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        super.onDestroyView();
    }

    private void setListView(){
        // Cleared first so that a recreated view does not add the rows twice.
        mListData.clear();

        int id = 0;
        CoralFunctionModel fm = null;
        for(int i=0, l=loginFunction.length; i<l; i++){
            id = loginFunction[i][0];

            fm = new CoralFunctionModel(id, loginFunction[i][1]);
            mListData.add(fm);
        }
        mAdapter.notifyDataSetChanged();

        // Login is checked at click time, so this one listener works whether the user signs in
        // before or after the view is built.
        mEditView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getCoralUser().isLogin()) {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                } else {
                    Intent personInfo = new Intent(mHomeActivity, PersonInformationActivity.class);
                    personInfo.putExtra("IMG_ADDRESS", mAvatarUri);
                    startActivity(personInfo);
                }
            }
        });
    }

    /**
     * Called from onResume only when the user is logged in; reads the cached user object and shows
     * nickname, gender icon and avatar.
     */
    private void getUserInfo(){

        CoralUser.User user = getCoralUser().user;
        String mNickName = user.nickname;
        String mGender   = user.gender;

        mLoginView.setVisibility(View.GONE);
        mEditView.setVisibility(View.VISIBLE);
        mUserNameTV.setVisibility(View.VISIBLE);
        mHeadPic.setVisibility(View.VISIBLE);

        // The trailing space leaves a gap between the nickname and the gender icon drawn to its
        // right.
        mUserNameTV.setText(mNickName+" ");
        Resources res = getResources();
        Drawable imgRight = null;
        if (!TextUtils.isEmpty(mGender)) {
            if (WORD_MALE.equals(mGender)) {
                imgRight = res.getDrawable(R.drawable.male);
            } else {
                imgRight = res.getDrawable(R.drawable.female);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; an empty gender leaves imgRight null, which removes the icon.
            imgRight.setBounds(0, 0, imgRight.getMinimumWidth(), imgRight.getMinimumHeight());
        }
        mUserNameTV.setCompoundDrawables(null, null, imgRight, null);

        // headImg is appended to a fixed image host to build the full URL.
        mAvatarUri = "http://img.example" + user.headImg;
        // Gives an oval crop with a 2 dp white border around the avatar.
        Transformation transformation = new RoundedTransformationBuilder()
                                            .borderColor(Color.WHITE)
                                            .borderWidthDp(2)
                                            .cornerRadiusDp(30)
                                            .oval(true)
                                            .build();
        // The placeholder shows while loading and the same image on error; tagging with the
        // activity lets Picasso pause or cancel this request by that tag.
        mPicasso
            .load(mAvatarUri)
            .resizeDimen(R.dimen.score_header_img_size, R.dimen.score_header_img_size)
            .centerCrop()
            .transform(transformation)
            .placeholder(R.drawable.user_head_image)
            .error(R.drawable.user_head_image)
            .tag(getActivity())
            .into(mHeadPic);
    }

    /**
     * Shows rows from mListData; rows whose icon id is -1 are blank spacers, the rest show icon,
     * text and a right arrow.
     */
    private class FunctionListAdapter extends BaseAdapter{

        public FunctionListAdapter(List<CoralFunctionModel> data) {
            super();
            this.data = data;
        }

        private LayoutInflater mInflater = LayoutInflater.from(mHomeActivity);

        private List<CoralFunctionModel> data;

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

        /**
         * The icon resource id serves as the view type; -1 marks a spacer row.
         */
        @Override
        public int getItemViewType(int position) {
            CoralFunctionModel fm = (CoralFunctionModel) getItem(position);

            int type = fm.getFnIconId();

            return type;
        }

        /**
         * Spacer rows return false, so they cannot be clicked and onItemClick only gets function
         * rows.
         */
        @Override
        public boolean isEnabled(int position) {
            CoralFunctionModel fm = (CoralFunctionModel) getItem(position);

            return fm.getFnIconId()!= -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            CoralFunctionModel fm = (CoralFunctionModel) getItem(position);
            // Spacers are built new on each call as 22 dp transparent views and are not taken from
            // convertView.
            if(getItemViewType(position) == -1){
                view = new View(mHomeActivity);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mHomeActivity, 22));
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(0x00000000);
            } else {
                Holder holder = null;
                // Builds a row view and stores its child views in a Holder tag once, then reuses
                // that holder when the list recycles the view.
                if(convertView == null){
                    holder = new Holder();
                    convertView = mInflater.inflate(R.layout.list_item_profile, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.list_item_profile_ic);
                    holder.des  = (TextView)  convertView.findViewById(R.id.list_item_profile_tv);
                    holder.des.setTextSize(16);
                    holder.image= (ImageView) convertView.findViewById(R.id.list_item_profile_arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.icon.setImageResource(fm.getFnIconId());
                holder.des.setText(fm.getFnDes());

                holder.image.setImageResource(R.drawable.profile_fn_right_arrow);

                view = convertView;
            }

            return view;
        }

        final class Holder{
            ImageView icon;
            TextView  des;
            ImageView image;
        }
    }

    /**
     * Blocks every function for signed-out users by sending them to the login screen instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!getCoralUser().isLogin()) {
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivity(it);
            return;
        }

        CoralFunctionModel fm = (CoralFunctionModel) parent.getItemAtPosition(position);

        // Switches on the row's text string id, the second value of its loginFunction row.
        switch (fm.getFnDes()) {
            case R.string.profile_fn_invite:
                systemShare();
                break;

            case R.string.profile_fn_order:
                Intent orders = new Intent(mHomeActivity, OrderActivity.class);
                // These extras tell the target activities that they were opened from the profile
                // screen or in managing mode.
                orders.putExtra("isFromProfile", true);
                startActivity(orders);
                break;

            case R.string.profile_fn_add:
                Intent adresses = new Intent(mHomeActivity, AddressActivity.class);
                adresses.putExtra("default", false);
                adresses.putExtra("manager", true);
                startActivity(adresses);
                break;

            case R.string.profile_fn_assets:
                startActivity(new Intent(mHomeActivity, AssetsActivity.class));
                break;

            case R.string.profile_fn_eva:
                // Opens the evaluation list with an empty order id.
                startActivity(new Intent(mHomeActivity,MyEvaluateActivity.class).putExtra("order_id", ""));
                break;

            case R.string.profile_fn_msg:
                Intent msg = new Intent(mHomeActivity, MessageActivity.class);
                msg.putExtra("keyIsFromProfile", true);
                startActivity(msg);
                break;

            case R.string.person_information_my_estates:
                Intent  intent = new Intent();
                intent.setClass(mHomeActivity,EstatesListActivity.class);
                intent.putExtra("manager", true);
                startActivity(intent);
                break;

            case R.string.profile_fn_setting:
                Intent settings = new Intent(mHomeActivity, SettingsActivity.class);
                startActivity(settings);
                break;

            case R.string.person_information_my_shopping_cart:
                Intent intent2 = new Intent();
                intent2.setClass(mHomeActivity,ShoppingCatActivity.class);
                startActivity(intent2);
                break;
            default:
                new Exception("this Id it's undefine!");
                break;
        }
    }

    /**
     * Shares the user's invite code, reading it from the cache first and asking the server only
     * when the cache holds no code.
     */
    private void systemShare() {
        final SecurePreferences preferences = mHomeActivity.getSecurePreferences();
        // While the update flag is still set, drop the cached code once and clear the flag.
        if (preferences.getBoolean(FLAG_INVITE_CODE_UPDATED, true)) {
            preferences.edit().
                    remove(PROFILE_CODE_PREFIX + getCoralUser().user.userId)
                    .commit();
            preferences.edit().
                    putBoolean(FLAG_INVITE_CODE_UPDATED, false)
                    .commit();
        }

        // Empty or absent means the code must be fetched from the server.
        String code = preferences.getString(PROFILE_CODE_PREFIX + getCoralUser().user.userId, null);
        if (TextUtils.isEmpty(code)) {
            mCoralApiFactory.getUserApi().getInvitationCode(getCoralUser().user.userId, new Callback<CoralInvitationCode>() {
                @Override
                public void success(CoralInvitationCode coralBase, Response response) {
                    // The code is cached and shared only when the server reports success and the
                    // fragment is still attached; otherwise the server's status message is shown
                    // as a toast.
                    if (coralBase.isSuccess() && isAdded()) {
                        preferences.edit().
                                putString(PROFILE_CODE_PREFIX + getCoralUser().user.userId, coralBase.code)
                                .apply();
                        ShareUtils.share(getActivity(), coralBase.code);
                    } else {
                        makeToast(coralBase.statusMsg);
                    }
                    loadDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // If the fragment has been detached, the error is not reported and the dialog
                    // is not dismissed.
                    if (isAdded()) {
                        ErrorFilter.filter(mHomeActivity, error);
                        loadDialog.dismiss();
                    }
                }
            });
        } else {
            ShareUtils.share(getActivity(), code);
        }
    }
}
