/*
 * Builds the settings screen: a list made from a static table of text/arrow resource pairs, a
 * version line and a logout button. Item clicks open the feature introduction, run an update check
 * or offer to clear the Picasso image cache, whose size is worked out by walking the cache
 * directory. Logout calls the server and, on success, clears user data, message-board rows, the
 * cart count and the cookie before returning to HomeActivity. isShowing records whether the
 * clear-cache dialog is open, so onSaveInstanceState can store it and onCreate can reopen it after
 * the activity is recreated.
 */
package com.bellelin.coral.ui;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.R;
import com.bellelin.coral.api.CoralAppApi;
import com.bellelin.coral.model.CoralBase;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.util.AccountUtils;
import com.bellelin.coral.util.DensityUtils;
import com.bellelin.coral.util.ErrorFilter;
import com.bellelin.coral.util.LogUtils;
import com.bellelin.coral.util.ShoppingCartHelper;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class SettingsActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag("SettingsActivity");
    /**
     * Saved-state key that marks the clear-cache dialog as open when the state was saved.
     */
    private static String BOOLEAN_HAS_CLEAR_DIR_DIALOG = "hasClearDirDialog";
    /**
     * 版本名称key
     */
    private static final String SETTINGS_STRING_VERSION_NAME = "version_name";
    /**
     * Each row is {text resource, arrow drawable}. Rows of {-1, -1} become transparent spacer rows
     * that cannot be clicked, so the table order is the on-screen order including the gaps.
     */
    private static final int[][] settings = {
            {-1, -1},
            {R.string.profile_fn_introduce, R.drawable.profile_fn_right_arrow},
            {-1, -1},
            {R.string.profile_fn_version_check, R.drawable.profile_fn_right_arrow},
            {R.string.profile_fn_clear_cache, R.drawable.profile_fn_right_arrow}
    };
    private AlertDialog.Builder mClearDirDialog;
    /**
     * Set when the clear-cache dialog is shown and cleared by cancel or by the clear button;
     * onSaveInstanceState reads it.
     */
    private Boolean isShowing = false;
    protected CoralLoadDialog mDialog;
    /**
     * Picasso 缓存文件名
     */
    private static final String SETTINGS_STRING_PICASSO_CACHE = "picasso-cache";
    /**
     * 文件大小的显示格式
     */
    private static final String SETTINGS_STRING_DECIMAL_FORMAT = "###.##";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mClearDirDialog = new AlertDialog.Builder(SettingsActivity.this);// 清理缓存的对话框
        mClearDirDialog.setOnCancelListener(SettingsActivity.this);// 对话框的取消事件
        // 根据页面重传的修改对话框显示
        if (savedInstanceState != null && savedInstanceState.getBoolean(BOOLEAN_HAS_CLEAR_DIR_DIALOG, false)) {
            dialogApplicationCache();// 开始应用缓存大小计算
        }
        init();
        setIntoListView();
    }

    private void init() {
        TextView buildTimeView = (TextView) findViewById(R.id.settings_build_time);
        // The build-time view is hidden, so the text set on the next line is never seen.
        buildTimeView.setVisibility(View.GONE);
        buildTimeView.setText("2015-03-10 11:48:56");
        findViewById(R.id.back_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).
                setText(R.string.settings);
        TextView mVersionView = (TextView) findViewById(R.id.text_view_version);
        // Fills the version_name placeholder of the version string resource using Phrase.
        CharSequence version = Phrase.from(SettingsActivity.this, R.string.version)
                .put(SETTINGS_STRING_VERSION_NAME, "4.0.2").format();
        mVersionView.setText(version);
        findViewById(R.id.settings_exit_bt).setOnClickListener(this);
    }

    private void setIntoListView() {
        ListView mSettingsList = (ListView) findViewById(R.id.settings_list_view);
        List<SettingsModel> mListData = new ArrayList<SettingsModel>();
        for (int[] setting : settings) {
            SettingsModel sm = new SettingsModel(setting[0], setting[1]);
            mListData.add(sm);
        }
        SettingsListAdapter mAdapter = new SettingsListAdapter(mListData);
        mSettingsList.setAdapter(mAdapter);
        mSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsModel sm = (SettingsModel) parent.getItemAtPosition(position);
                // The row's text resource id identifies the action, so two rows with the same text
                // would trigger the same action.
                switch (sm.getDes()) {
                    case R.string.profile_fn_clear_cache:
                        dialogApplicationCache();
                        break;
                    case R.string.profile_fn_introduce:
                        Intent introduce = new Intent(SettingsActivity.this, FunctionIntroduceActivity.class);
                        startActivity(introduce);
                        break;
                    case R.string.profile_fn_version_check:
                        CoralAppApi apiApp = mCoralApiFactory.getAppApi();
                        AccountUtils.checkUpdate(apiApp, SettingsActivity.this, true);
                        break;
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also clears isShowing, so a cancelled dialog is not restored after
        // recreation.
        dialog.dismiss();
        isShowing = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                finish();
                break;
            default:
                Timber.e("Unknown Id " + v.getId());
                break;
            case R.id.settings_exit_bt:
                //登出
                dialogShow();
                // The loading dialog stays up until the logout request answers; dialogDis is
                // called on both paths.
                mCoralApiFactory.getUserApi().userLogOut(new Callback<CoralBase>() {
                    @Override
                    public void success(CoralBase coralBase, Response response) {
                        dialogDis();
                        if (coralBase.isSuccess()) {
                            // Local session state is cleared only after the server confirms
                            // logout; a server rejection just shows its message.
                            getCoralUser().clearUser(mApp);
                            getCoralUser().clearUserDefaultEstate();
                            // Deletes every NewMessageBoard row through a one-item batch on the
                            // "com.bellelin.coral" authority; errors are only printed and logout
                            // continues.
                            final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                            ContentProviderOperation.Builder refresh = ContentProviderOperation.newDelete(CoralContract.NewMessageBoard.CONTENT_URI);
                            batch.add(refresh.build());
                            try {
                                getContentResolver().applyBatch("com.bellelin.coral", batch);
                            } catch (RemoteException | OperationApplicationException e) {
                                e.printStackTrace();
                            }
                            AccountUtils.clearUser(SettingsActivity.this);
                            ShoppingCartHelper.getInstance(SettingsActivity.this).setCountTotal(0);
                            CoralApplication app = CoralApplication.get(SettingsActivity.this);
                            // An empty cookie replaces the stored session cookie, so later
                            // requests carry no session.
                            app.getCoralClient().getCoralHolder().setCookie("");
                            Intent it = new Intent();
                            it.setClass(SettingsActivity.this, HomeActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // HomeActivity, and finish() removes this screen.
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            finish();
                        } else {
                            makeToast(coralBase.statusMsg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The error handling and dialog dismissal run only while the activity is
                        // not destroyed.
                        if (!SettingsActivity.this.isDestroyed()) {
                            ErrorFilter.filter(mApp, error);
                            dialogDis();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 获得缓存文件
     *
     * @return 内部存储缓存的文件
     */
    private File getCacheFile() {
        // Points at the picasso-cache folder inside the app's internal cache directory, the only
        // folder measured and cleared here.
        return new File(mApp.getCacheDir(), SETTINGS_STRING_PICASSO_CACHE);
    }

    /**
     * 获取文件指定文件的大小
     */
    public long getFolderSize(File file) {
        // Sums file lengths recursively through subdirectories, so directories add nothing
        // themselves; a path that does not exist counts as 0 bytes.
        long size = 0;
        if (!file.exists()) {
            return size;
        }
        File[] fileList = file.listFiles();
        for (File child : fileList) {
            if (child.isDirectory())
                size += getFolderSize(child);
            else
                size += child.length();
        }
        return size;
    }

    /**
     * 删除指定目录下的所有文件，目录本身保留
     *
     * @param file
     */
    public void deleteFolderFile(File file) {
        deleteFolderFile(file, true);
    }

    /**
     * 删除指定目录下的文件，目录本身保留
     * deleteThisPath为true时，若file为文件则将其删除
     *
     * @param file           根目录
     * @param deleteThisPath 删除文件本身
     */
    public void deleteFolderFile(File file, boolean deleteThisPath) {
        // Recurses into directories but deletes only plain files, so the folder tree stays and
        // only its files are removed.
        if (file.exists()) {            //是否存在文件夹
            if (file.isDirectory()) {//是否文件夹
                File files[] = file.listFiles();
                for (File child : files) {
                    deleteFolderFile(child, true);
                }
            }
            // Passing false keeps a plain file at the top level; children are always passed true.
            if (deleteThisPath && !file.isDirectory()) {
                file.delete();
            }
        }
    }

    /**
     * 格式化文件的大小
     *
     * @param size 当前文件返回的结果
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat(SETTINGS_STRING_DECIMAL_FORMAT);
        String fileSizeString = "";
        String kilobyte = "";
        String megabyte = "";
        // Sizes under 1 MiB are shown in KiB, larger ones in MiB, with at most two decimals and no
        // trailing zeros. For example, 1536 bytes gives "1.5" plus the KB unit, and 3145728 bytes
        // gives "3" plus the MB unit.
        float megabyteSize = (float) size / 1048576f;
        if (megabyteSize < 1) {
            float kilobyteSize = (float) size / 1024f;
            kilobyte = df.format((double) kilobyteSize) + getResources().getString(R.string.unit_kilobyte);
            fileSizeString = kilobyte;
        } else {
            megabyte = df.format((double) megabyteSize) + getResources().getString(R.string.unit_million);
            fileSizeString = megabyte;
        }
        return fileSizeString;
    }

    /**
     * 弹出清空缓存提示
     */
    private void dialogApplicationCache() {
        // The size is computed when the dialog opens, and the message is built from two string
        // parts around it. The positive button deletes the cached files but keeps the folder.
        mClearDirDialog.setTitle(R.string.profile_fn_clear_cache).setMessage(getResources().getString(R.string.notify_clear_cache_part_1) + formatFileSize(getFolderSize(getCacheFile())) + getResources().getString(R.string.notify_clear_cache_part_2)).
                setPositiveButton(R.string.clear_cache, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFolderFile(getCacheFile());
                        dialog.dismiss();
                        isShowing = false;
                    }
                });
        // Each call creates a new dialog from the shared builder; isShowing is set only after it
        // is shown.
        mClearDirDialog.create().show();
        isShowing = true;
    }

    /**
     * Creates the loading dialog on first use and does not show it a second time if it is already
     * up.
     */
    private void dialogShow() {
        if (mDialog == null) {
            mDialog = new CoralLoadDialog(SettingsActivity.this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dialogDis() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog so it is not left attached to a destroyed activity.
        dialogDis();
        if (mClearDirDialog != null && mClearDirDialog.create().isShowing()) {
            mClearDirDialog.show().dismiss();
            mClearDirDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only an open clear-cache dialog is recorded; otherwise the key is absent and onCreate
        // reads false.
        if ((mClearDirDialog != null) && isShowing) {
            outState.putBoolean(BOOLEAN_HAS_CLEAR_DIR_DIALOG, true);
        }
        super.onSaveInstanceState(outState);
    }

    private class SettingsListAdapter extends BaseAdapter {
        private List<SettingsModel> data;
        private LayoutInflater mInflater = LayoutInflater.from(SettingsActivity.this);

        public SettingsListAdapter(List<SettingsModel> data) {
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

        /**
         * The view type is the row's text resource id; getView uses only the -1 value, to tell
         * spacer rows apart.
         */
        @Override
        public int getItemViewType(int position) {
            SettingsModel sm = (SettingsModel) getItem(position);
            return sm.getDes();
        }

        @Override
        public boolean isEnabled(int position) {
            SettingsModel sm = (SettingsModel) getItem(position);
            return sm.getDes() != -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsModel sm = (SettingsModel) getItem(position);
            // Spacer rows are built fresh each time as a transparent 22dp-high view and never use
            // convertView.
            if (getItemViewType(position) == -1) {
                //这里创建一个分隔线
                View divider = new View(SettingsActivity.this);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(SettingsActivity.this, 22f));
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(Color.TRANSPARENT);
                return divider;
            } else {
                final Holder holder;
                // Item rows reuse the recycled view and its Holder, so the text size is set only
                // when the row is inflated.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = mInflater.inflate(R.layout.list_item_person, null);
                    holder.des = (TextView) convertView.findViewById(R.id.list_item_tv);
                    holder.des.setTextSize(16f);
                    holder.arrow = (ImageView) convertView.findViewById(R.id.list_item_arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.des.setText(sm.getDes());
                holder.arrow.setImageResource(sm.getArrowIcon());
                return convertView;
            }
        }

        final class Holder {
            TextView des;
            ImageView arrow;
        }
    }

    /**
     * One list row: a string resource id and an arrow drawable id, both -1 for a spacer.
     */
    private class SettingsModel {
        private int des;
        private int arrowIcon;

        public SettingsModel(int des, int arrowIcon) {
            this.des = des;
            this.arrowIcon = arrowIcon;
        }

        public int getDes() {
            return des;
        }

        public int getArrowIcon() {
            return arrowIcon;
        }
    }
}
