/*
 * Loads one estate by its community id and shows its introduction text and an optional image,
 * resized to the screen width minus both horizontal margins. The id arrives through fragment
 * arguments and is read in onCreate. init starts the request when the view is created and again
 * each time the network-error view is tapped. The fragment is its own Retrofit callback: success
 * shows the content or the empty view, failure shows the error view. Both callbacks return early
 * once the fragment is detached.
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
 * 小区环境
 */
public class VillageEnvironmentFragment extends BaseFragment implements Callback<CoralEstateMapping>, View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "VillageEnvironmentFragment";

    private TextView mIntroduceDetailed;

    private ImageView mVillageImage;

    private String sMemberCommunityId;

    private View mEmptyContainer;

    private View mNetworkErrorContainer;

    private ProgressBar mLoadingProgressBar;

    private int mTargetWidth;

    /**
     * The only place that stores the community id argument; onCreate reads it back under the same
     * key.
     */
    public static VillageEnvironmentFragment get(String memberCommunityId) {

        VillageEnvironmentFragment fragment = new VillageEnvironmentFragment();
        Bundle args = new Bundle();
        args.putString("member_community_id", memberCommunityId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sMemberCommunityId = getArguments().getString("member_community_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_village_enviroment, container, false);
        mVillageImage = (ImageView) rootView.findViewById(R.id.environment_image);
        mIntroduceDetailed = (TextView) rootView.findViewById(R.id.environment_detailed);
        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        mEmptyContainer = rootView.findViewById(R.id.empty);
        mNetworkErrorContainer = rootView.findViewById(R.id.network_error);
        mNetworkErrorContainer.setOnClickListener(this);

        final int screenWidth = mApp.getScreenWidth();
        // Image width in px: for example 1080 - 2 * 48 = 984 if the margin is 48 px.
        mTargetWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts once the views are bound, because init changes their visibility.
        init();
    }

    @Override
    public void onClick(View v) {
        // Only the network-error view has this listener, so a tap on it retries the request.
        init();
    }

    private void init() {
        // The request is asynchronous, so the spinner and hidden views set below appear before any
        // result comes back.
        mCoralApiFactory.getUserApi().getEstateById(sMemberCommunityId, this);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mEmptyContainer.setVisibility(View.GONE);
        mNetworkErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void success(CoralEstateMapping coralEstate, Response response) {
        // Stops a late response from touching views after the fragment is detached.
        if (!isAdded())
            return;

        mLoadingProgressBar.setVisibility(View.GONE);
        // Content counts as present when the estate has an image, an introduction, or both; all
        // other results, including a failed status, show the empty view.
        if(coralEstate.isSuccess() && coralEstate.estate != null &&
                (!TextUtils.isEmpty(coralEstate.estate.imgs) || !TextUtils.isEmpty(coralEstate.estate.introduction))) {
            mIntroduceDetailed.setText(coralEstate.estate.introduction);

            if(TextUtils.isEmpty(coralEstate.estate.imgs)) {
                mVillageImage.setVisibility(View.GONE);
            } else {
                mVillageImage.setVisibility(View.VISIBLE);
                final String img = "http://img.example"+coralEstate.estate.imgs;
                // A height of 0 lets Picasso scale the height to keep the image's aspect ratio at
                // mTargetWidth.
                mPicasso.load(img).resize(mTargetWidth, 0).tag(getActivity())
                        .into(mVillageImage);
            }
        } else {

            mEmptyContainer.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.GONE);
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
