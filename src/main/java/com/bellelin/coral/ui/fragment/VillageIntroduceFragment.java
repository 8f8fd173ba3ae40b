/*
 * Loads the company information for a community id and shows its introduction text and an optional
 * image. The id arrives through fragment arguments and is read in onCreate. init requests it when
 * the view is created and again on each tap of the network-error view. Success fills the views or
 * shows the empty state, failure shows the error view, and both return early once the fragment is
 * detached.
 */
package com.bellelin.coral.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralEstateMapping;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 公司简介
 */
public class VillageIntroduceFragment extends BaseFragment implements Callback<CoralEstateMapping>, View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "VillageIntroduceFragment";

    private TextView mIntroduceDetailed;

    private ImageView mIntroduceImage;

    private String sMemberCommunityId;

    private View mEmptyContainer;

    private View mNetworkErrorContainer;

    private ProgressBar mLoadingProgressBar;

    private int targetWidth;

    public static VillageIntroduceFragment get(String memberCommunityId) {
        VillageIntroduceFragment fragment = new VillageIntroduceFragment();
        Bundle args = new Bundle();
        args.putString("member_community_id", memberCommunityId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is stored under this key by get().
        sMemberCommunityId = getArguments().getString("member_community_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_village_introduce, container, false);

        mIntroduceImage = (ImageView) rootView.findViewById(R.id.introduce_image);
        mIntroduceDetailed = (TextView) rootView.findViewById(R.id.introduce_detailed);
        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        mEmptyContainer = rootView.findViewById(R.id.empty);
        mNetworkErrorContainer = rootView.findViewById(R.id.network_error);
        mNetworkErrorContainer.setOnClickListener(this);

        final int screenWidth = mApp.getScreenWidth();
        // Image width is the screen width minus both horizontal margins.
        targetWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2;

        return rootView;
    }

    @Override
    public void onClick(View v) {
        init();
    }

    private void init() {
        // Asynchronous request; this fragment receives the result through success or failure.
        mCoralApiFactory.getUserApi().getEstatesCompany(sMemberCommunityId, this);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mEmptyContainer.setVisibility(View.GONE);
        mNetworkErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init();
    }

    @Override
    public void success(CoralEstateMapping coralEstate, Response response) {
        // Skips the update when the response arrives after the fragment is detached.
        if (!isAdded())
            return;

        mLoadingProgressBar.setVisibility(View.GONE);
        // Whether content is present is judged by the estate's image and introduction, while the
        // image shown below comes from mobileurl.
        if(coralEstate.isSuccess() && coralEstate.estate != null &&
                (!TextUtils.isEmpty(coralEstate.estate.imgs) || !TextUtils.isEmpty(coralEstate.estate.introduction))) {
            mIntroduceDetailed.setText(coralEstate.estate.introduction);

            // Hides the image view when no mobileurl is returned, so only the text shows.
            if(TextUtils.isEmpty(coralEstate.mobileurl)) {
                mIntroduceImage.setVisibility(View.GONE);
            } else {
                mIntroduceImage.setVisibility(View.VISIBLE);
                final String img = "http://img.example"+coralEstate.mobileurl;
                // A height of 0 lets Picasso keep the aspect ratio at targetWidth.
                mPicasso.load(img).resize(targetWidth, 0)
                        .tag(getActivity()).into(mIntroduceImage);
            }
        } else {

            mEmptyContainer.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.GONE);
            // The empty branch also makes the image view visible.
            mIntroduceImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!isAdded())
            return;
        mLoadingProgressBar.setVisibility(View.GONE);
        mNetworkErrorContainer.setVisibility(View.VISIBLE);
    }
}
