/*
 * Shows a list screen for one big category: it builds a three-level menu table from string-array
 * resources, lets the user pick a root entry and then a minor entry in a ClassifyChooserView, and
 * passes the chosen query string and a distance radius to a VitasphereContentFragment, which
 * reports back whether loading worked. Location, service type and the three selection indices come
 * from the launching intent the first time and from the saved bundle after the activity is
 * recreated, and onSaveInstanceState writes them back. initStr must run before any index is read,
 * because onCreate, fixAll and the chooser callbacks all read the static rootMenus and subMenus
 * tables. The classify panel and the range panel share one border overlay and one back-down view,
 * and opening either panel closes the other.
 */
package com.bellelin.coral.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.fragment.VitasphereContentFragment;
import com.bellelin.coral.ui.widget.ClassifyChooserView;

public class VitasphereListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys shared by the launching intent and the saved bundle; absent latitude or longitude
     * extras fall back to 0.
     */
    public static final String KEY_LATITUDE = "key_latitude";
    public static final String KEY_LONGITUDE = "key_longitude";
    public static final String KEY_BIG_CLASS = "key_big_class";
    public static final String KEY_MINOR_CLASS = "key_minor_class";
    public static final String KEY_SUB_MENU_POSITION = "key_sub_menu_position";
    /**
     * Bundle key for mBigClass only; the service type uses the literal "key_service_type" in both
     * the intent and the bundle.
     */
    private static final String SAVE_CLASS_TYPE = "mClassType";


    /**
     * Radius values sent to the fragment as strings; changeRadius matches them with equals, so any
     * other string leaves all four distance rows unhighlighted.
     */
    public static final String RANGE_500 = "500";
    public static final String RANGE_1000 = "1000";
    public static final String RANGE_2000 = "2000";
    public static final String RANGE_3000 = "3000";

    private double latitude;
    private double longitude;

    /**
     * Each rangBgView is a tappable distance row and each rangSelectedView is its marker; suffixes
     * 1 to 4 pair with 500, 1000, 2000 and 3000.
     */
    private View rangBgView1;
    private View rangSelectedView1;
    private View rangBgView2;
    private View rangSelectedView2;
    private View rangBgView3;
    private View rangSelectedView3;
    private View rangBgView4;
    private View rangSelectedView4;
    private VitasphereContentFragment mVitasphereContentFragment;
    private String ServiceType;


    private View mBorder;
    private View mBackDown;
    private TextView mClassifyView;
    private TextView mRangeView;
    private TextView titleView;
    private LinearLayout mRangeLayoutView;

    private ClassifyChooserView mClassifyChooserView;
    /**
     * mBigClass is the first index into both menu tables, mMinorClass the root entry whose submenu
     * holds the committed pick, and mSubMenuPosition that pick's index in the submenu.
     */
    private int mBigClass;
    private int mMinorClass;
    private boolean isClassifyChooserViewShow;
    private boolean isRangeViewShow;
    /**
     * Static tables refilled by initStr on every onCreate; rootMenus[b] lists the root entries of
     * big class b and subMenus[b][r] the minor entries under root entry r.
     */
    private static String[][] rootMenus;
    private static String[][][] subMenus;
    private int mSubMenuPosition;
    /**
     * mCurrentRootMenuPosition follows the last root entry tapped and can differ from mMinorClass
     * until a minor pick succeeds; mCurrentMinorMenuPosition is the minor highlight handed to the
     * chooser, set to -1 when a root tap loads content directly.
     */
    private int mCurrentRootMenuPosition;
    private int mCurrentMinorMenuPosition;
    private ProgressBar mProgressBar;

    private String[] getStringArr(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Big classes 0 to 3 each get six submenu arrays, class 4 gets four and class 5 gets two, so a
     * root index for class 5 outside 0 or 1 throws ArrayIndexOutOfBoundsException on lookup.
     */
    private void initStr(){
        String[] mRoot = getStringArr(R.array.root_menu_1);
        String[] mSub11 = getStringArr(R.array.sub_menu_11);
        String[] mSub12 = getStringArr(R.array.sub_menu_12);
        String[] mSub13 = getStringArr(R.array.sub_menu_13);
        String[] mSub14 = getStringArr(R.array.sub_menu_14);
        String[] mSub15 = getStringArr(R.array.sub_menu_15);
        String[] mSub16 = getStringArr(R.array.sub_menu_16);
        String[][] mSub = new String[][]{mSub11, mSub12, mSub13, mSub14, mSub15, mSub16};

        String[] mRoot2 = getStringArr(R.array.root_menu_2);
        String[] mSub21 = getStringArr(R.array.sub_menu_21);
        String[] mSub22 = getStringArr(R.array.sub_menu_22);
        String[] mSub23 = getStringArr(R.array.sub_menu_23);
        String[] mSub24 = getStringArr(R.array.sub_menu_24);
        String[] mSub25 = getStringArr(R.array.sub_menu_25);
        String[] mSub26 = getStringArr(R.array.sub_menu_26);
        String[][] mSub2 = new String[][]{mSub21, mSub22, mSub23, mSub24, mSub25, mSub26};

        String[] mRoot3 = getStringArr(R.array.root_menu_3);
        String[] mSub31 = getStringArr(R.array.sub_menu_31);
        String[] mSub32 = getStringArr(R.array.sub_menu_32);
        String[] mSub33 = getStringArr(R.array.sub_menu_33);
        String[] mSub34 = getStringArr(R.array.sub_menu_34);
        String[] mSub35 = getStringArr(R.array.sub_menu_35);
        String[] mSub36 = getStringArr(R.array.sub_menu_36);
        String[][] mSub3 = new String[][]{mSub31, mSub32, mSub33, mSub34, mSub35, mSub36};

        String[] mRoot4 = getStringArr(R.array.root_menu_4);
        String[] mSub41 = getStringArr(R.array.sub_menu_41);
        String[] mSub42 = getStringArr(R.array.sub_menu_42);
        String[] mSub43 = getStringArr(R.array.sub_menu_43);
        String[] mSub44 = getStringArr(R.array.sub_menu_44);
        String[] mSub45 = getStringArr(R.array.sub_menu_45);
        String[] mSub46 = getStringArr(R.array.sub_menu_46);
        String[][] mSub4 = new String[][]{mSub41, mSub42, mSub43, mSub44, mSub45, mSub46};

        String[] mRoot5 = getStringArr(R.array.root_menu_5);
        String[] mSub51 = getStringArr(R.array.sub_menu_51);
        String[] mSub52 = getStringArr(R.array.sub_menu_52);
        String[] mSub53 = getStringArr(R.array.sub_menu_53);
        String[] mSub54 = getStringArr(R.array.sub_menu_54);
        String[][] mSub5 = new String[][]{mSub51, mSub52, mSub53, mSub54};

        String[] mRoot6 = getStringArr(R.array.root_menu_6);
        String[] mSub61 = getStringArr(R.array.sub_menu_61);
        String[] mSub62 = getStringArr(R.array.sub_menu_62);
        String[][] mSub6 = new String[][]{mSub61, mSub62};

        // Both tables use the same big-class order, so rootMenus[b] and subMenus[b] describe the
        // same category.
        rootMenus = new String[][]{mRoot, mRoot2, mRoot3, mRoot4, mRoot5, mRoot6};
        subMenus = new String[][][]{mSub, mSub2, mSub3, mSub4, mSub5, mSub6};

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitashpere);
        // The tables are filled before the indices below are used at chooser setup and at the
        // initial query.
        initStr();
        // On recreation the saved bundle wins over the intent, so the last committed pick
        // survives, not the one the activity was launched with.
        if (savedInstanceState != null) {
            readSaveData(savedInstanceState);
        } else {
            initData();
        }


        mProgressBar = (ProgressBar) findViewById(R.id.vitashpere_progressBar);

        rangSelectedView1 = findViewById(R.id.vitashpere_range_image_1);
        rangSelectedView2 = findViewById(R.id.vitashpere_range_image_2);
        rangSelectedView3 = findViewById(R.id.vitashpere_range_image_3);
        rangSelectedView4 = findViewById(R.id.vitashpere_range_image_4);
        rangBgView1 = findViewById(R.id.vitashpere_distance_1);
        rangBgView2 = findViewById(R.id.vitashpere_distance_2);
        rangBgView3 = findViewById(R.id.vitashpere_distance_3);
        rangBgView4 = findViewById(R.id.vitashpere_distance_4);

        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back_left).setOnClickListener(this);
        mBorder = findViewById(R.id.vitasphere_chooser_border);
        mBorder.setOnTouchListener(mTouchListener);
        findViewById(R.id.border_view).setOnTouchListener(mTouchListener);
        mClassifyView = (TextView) findViewById(R.id.vitasphere_classify_tv);
        mRangeView = (TextView) findViewById(R.id.vitasphere_classify_range);
        mRangeLayoutView = (LinearLayout) findViewById(R.id.vitashpere_range_chooser);
        mBackDown = findViewById(R.id.vitasphere_back_down);
        mBackDown.setOnClickListener(this);
        mClassifyChooserView = (ClassifyChooserView) findViewById(R.id.vitasphere_chooser);

        // The chooser opens on the big class's root list with the submenu of mMinorClass, and
        // mMinorClass and mSubMenuPosition are preselected.
        mClassifyChooserView.setRootMenu(rootMenus[mBigClass]).
                setMinorMenu(subMenus[mBigClass][mMinorClass]).
                setChooserItemOnclickListener(new ClassifyChooserView.ChooserItemOnclickListener() {
                    @Override
                    public String[] onItemClick(int mCurrentMenuTier, final int position) {
                        if (mCurrentMenuTier == 0) {
                            // A root entry whose submenu slot is null loads content at once and
                            // closes the chooser on success, showing a toast on failure.
                            if (subMenus[mBigClass][position] == null) {
                                mCurrentMinorMenuPosition = -1;
                                changeClassify(subMenus[mBigClass][mCurrentRootMenuPosition][position],
                                        new VitasphereContentFragment.OnNetworkEvent() {
                                            @Override
                                            public void onEvent(boolean isSuccess, String message) {
                                                if (isSuccess) {
                                                    isClassifyChooserViewShow = false;
                                                    mBackDown.setVisibility(View.GONE);
                                                    mClassifyChooserView.setVisibility(View.GONE);
                                                    dismiss();
                                                } else {
                                                    makeToast(message);
                                                }
                                            }
                                        });
                            }
                            // The root position is stored before returning so that the later minor
                            // tap, fixAll and setClassifyViewShowing resolve against this entry.
                            mCurrentRootMenuPosition = position;
                            return subMenus[mBigClass][position];
                        }
                        // The progress bar stays visible until the fragment calls back; the
                        // fragment gets the fixStr form of the entry, while the title gets the
                        // fixAll form.
                        mProgressBar.setVisibility(View.VISIBLE);
                        changeClassify(
                                fixStr(subMenus[mBigClass][mCurrentRootMenuPosition][position]),
                                new VitasphereContentFragment.OnNetworkEvent() {
                                    @Override
                                    public void onEvent(boolean isSuccess, String message) {
                                        // The title changes even when loading fails, so it can
                                        // name an entry that was not committed.
                                        mProgressBar.setVisibility(View.GONE);
                                        titleView.setText(fixAll(subMenus[mBigClass][mCurrentRootMenuPosition][position]));
                                        if (isSuccess) {
                                            // Only success commits the pick into mMinorClass and
                                            // mSubMenuPosition, the values onSaveInstanceState
                                            // stores; on failure the chooser stays open and a
                                            // toast shows the message.
                                            mCurrentMinorMenuPosition = position;
                                            mMinorClass = mCurrentRootMenuPosition;
                                            mSubMenuPosition = position;
                                            isClassifyChooserViewShow = false;
                                            mBackDown.setVisibility(View.GONE);
                                            mClassifyChooserView.setVisibility(View.GONE);
                                            dismiss();
                                        } else {
                                            makeToast(message);
                                        }
                                    }
                                });
                        return null;
                    }

                    // Clears the classify tab's selected state and hides the border, finishing the
                    // close that the callers start by hiding the chooser and the back-down view.
                    private void dismiss() {
                        mClassifyView.setSelected(false);
                        mBorder.setVisibility(View.GONE);
                    }
                }).setSelectedPosition(mMinorClass, mSubMenuPosition).build();
        mClassifyChooserView.setVisibility(View.GONE);
        mRangeView.setOnClickListener(this);
        mClassifyView.setOnClickListener(this);

        // The initial query comes from the committed indices; for example big class 1, minor class
        // 2 and sub position 0 read subMenus[1][2][0].
        String queryStr = subMenus[mBigClass][mMinorClass][mSubMenuPosition];
        titleView.setText(fixAll(
                queryStr));
        queryStr = fixStr(queryStr);
        mVitasphereContentFragment = VitasphereContentFragment.getInstance(queryStr, latitude, longitude,
                ServiceType);
        // Attaches the fragment only after it has been created with the query, location and
        // service type.
        showContent();
        // The 500 row starts highlighted; the rangSelectedView markers are not changed here, so
        // their first visibility comes from the layout.
        rangBgView1.setSelected(true);
        rangBgView2.setSelected(false);
        rangBgView3.setSelected(false);
        rangBgView4.setSelected(false);
    }

    /**
     * fixAll runs first, then the value is checked against six key_N resources in turn and swapped
     * for the matching key_Ne; each check sees the output of the one before it.
     */
    private String fixStr(String src) {
        String dealStr = fixAll(src);
        if (getString(R.string.key_1).equals(dealStr)) {
            dealStr = getString(R.string.key_1e);
        }
        if (getString(R.string.key_2).equals(dealStr)) {
            dealStr = getString(R.string.key_2e);
        }
        if (getString(R.string.key_3).equals(dealStr)) {
            dealStr = getString(R.string.key_3e);
        }
        if (getString(R.string.key_4).equals(dealStr)) {
            dealStr = getString(R.string.key_4e);
        }
        if (getString(R.string.key_5).equals(dealStr)) {
            dealStr = getString(R.string.key_5e);
        }
        if (getString(R.string.key_6).equals(dealStr)) {
            dealStr = getString(R.string.key_6e);
        }
        return dealStr;
    }

    /**
     * Replaces the generic "all" entry with the name of the current root entry, read through
     * mCurrentRootMenuPosition rather than mMinorClass; during onCreate both hold the same value.
     */
    private String fixAll(String src) {
        if (getString(R.string.all).equals(src)) {
            src = rootMenus[mBigClass][mCurrentRootMenuPosition];
        }
        return src;
    }

    /**
     * replace removes any fragment already in the container, including one the fragment manager
     * restored after recreation, so only the newly built instance stays.
     */
    private void showContent() {
        getSupportFragmentManager().beginTransaction().replace(R.id.vitasphere_content, mVitasphereContentFragment).commit();
    }

    private void changeClassify(String classify, VitasphereContentFragment.OnNetworkEvent onNetworkEvent) {
        mVitasphereContentFragment.changeClassify(classify, onNetworkEvent);
    }

    /**
     * Public shortcut that applies the 3000 radius and its highlight through the same path as a
     * tap.
     */
    public void changeRadius3000() {
        changeRadius(RANGE_3000);
    }

    /**
     * Every row is cleared first, so exactly one row ends up highlighted for a known radius; e.g.
     * "1000" makes only row 2 selected with its marker visible.
     */
    private void changeRadius(String radius) {
        mVitasphereContentFragment.changeRadius(radius);
        rangBgView1.setSelected(false);
        rangBgView2.setSelected(false);
        rangBgView3.setSelected(false);
        rangBgView4.setSelected(false);
        rangSelectedView1.setVisibility(View.GONE);
        rangSelectedView2.setVisibility(View.GONE);
        rangSelectedView3.setVisibility(View.GONE);
        rangSelectedView4.setVisibility(View.GONE);
        if (RANGE_500.equals(radius)) {
            rangSelectedView1.setVisibility(View.VISIBLE);
            rangBgView1.setSelected(true);
        } else if (RANGE_1000.equals(radius)) {
            rangSelectedView2.setVisibility(View.VISIBLE);
            rangBgView2.setSelected(true);
        } else if (RANGE_2000.equals(radius)) {
            rangSelectedView3.setVisibility(View.VISIBLE);
            rangBgView3.setSelected(true);
        } else if (RANGE_3000.equals(radius)) {
            rangSelectedView4.setVisibility(View.VISIBLE);
            rangBgView4.setSelected(true);
        }
    }

    /**
     * Consumes every touch, so taps on the border overlay and border_view do not reach views
     * beneath them while a panel is open.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Missing extras give coordinates 0, a null service type and index 0 at each menu level.
     */
    private void initData() {
        latitude = getIntent().getDoubleExtra(KEY_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(KEY_LONGITUDE, 0);
        ServiceType = getIntent().getStringExtra("key_service_type");
        mBigClass = getIntent().getIntExtra(KEY_BIG_CLASS, 0);
        mMinorClass = getIntent().getIntExtra(KEY_MINOR_CLASS, 0);
        mSubMenuPosition = getIntent().getIntExtra(KEY_SUB_MENU_POSITION, 0);
        // The chooser's root cursor starts on the committed root entry.
        mCurrentRootMenuPosition = mMinorClass;
    }

    /**
     * Reads the same fields that onSaveInstanceState writes; mCurrentMinorMenuPosition is not
     * restored, so it is 0 again after recreation.
     */
    private void readSaveData(Bundle savedInstanceState) {
        mBigClass = savedInstanceState.getInt(SAVE_CLASS_TYPE);
        latitude = savedInstanceState.getDouble(KEY_LATITUDE, 0);
        longitude = savedInstanceState.getDouble(KEY_LONGITUDE, 0);
        ServiceType = savedInstanceState.getString("key_service_type");
        mMinorClass = savedInstanceState.getInt(KEY_MINOR_CLASS, 0);
        mSubMenuPosition = savedInstanceState.getInt(KEY_SUB_MENU_POSITION, 0);
        mCurrentRootMenuPosition = mMinorClass;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only committed values are saved; an open panel or a root entry tapped without a
        // successful minor pick is lost on recreation.
        outState.putInt(SAVE_CLASS_TYPE, mBigClass);
        outState.putDouble(KEY_LATITUDE, latitude);
        outState.putDouble(KEY_LONGITUDE, longitude);
        outState.putString("key_service_type", ServiceType);
        outState.putInt(KEY_MINOR_CLASS, mMinorClass);
        outState.putInt(KEY_SUB_MENU_POSITION, mSubMenuPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, both tab headers and the back-down view; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.vitasphere_classify_tv:
                // Order matters because both panels share mBorder: hiding the range panel first
                // hides the border, then opening the classify panel shows it again. Reversed calls
                // would leave the open panel without its border.
                setRangeViewShowing(false);
                setClassifyViewShowing(!isClassifyChooserViewShow);
                mBackDown.setVisibility(isClassifyChooserViewShow ? View.VISIBLE : View.GONE);
                break;
            case R.id.vitasphere_classify_range:
                setClassifyViewShowing(false);
                // Mirrors the classify case; the back-down view is shown only while a panel is
                // open.
                setRangeViewShowing(!isRangeViewShow);
                mBackDown.setVisibility(isRangeViewShow ? View.VISIBLE : View.GONE);
                break;
            case R.id.vitasphere_back_down:
                // Closes both panels and hides the back-down view.
                setClassifyViewShowing(false);
                setRangeViewShowing(false);
                mBackDown.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes a View so it can be used as a click handler for the distance rows; an unknown id
     * changes no radius but still closes the range panel.
     */
    public void chooseDistance(View view) {
        switch (view.getId()) {
            case R.id.vitashpere_distance_1:
                changeRadius(RANGE_500);
                break;
            case R.id.vitashpere_distance_2:
                changeRadius(RANGE_1000);
                break;
            case R.id.vitashpere_distance_3:
                changeRadius(RANGE_2000);
                break;
            case R.id.vitashpere_distance_4:
                changeRadius(RANGE_3000);
                break;
            default:
                break;
        }
        // The range panel closes after any call, hiding the shared border as well.
        setRangeViewShowing(false);
        mBackDown.setVisibility(View.GONE);
    }

    /**
     * When shown, the chooser loads the minor list of the current root entry at tier 1 with
     * mCurrentMinorMenuPosition highlighted, so it reopens on the submenu instead of the root
     * list.
     */
    private void setClassifyViewShowing(boolean isShow) {
        mBorder.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mClassifyChooserView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mClassifyView.setSelected(isShow);
        if (isShow) {
            mClassifyChooserView.loodMenu(subMenus[mBigClass][mCurrentRootMenuPosition], 1, mCurrentMinorMenuPosition);
        }
        isClassifyChooserViewShow = isShow;
    }

    /**
     * Hides or shows the shared border together with the range rows, which is why onClick must
     * close the other panel before opening this one.
     */
    private void setRangeViewShowing(boolean isShow) {
        mBorder.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mRangeView.setSelected(isShow);
        mRangeLayoutView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        isRangeViewShow = isShow;
    }
}
