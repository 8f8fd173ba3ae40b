/*
 * Static helpers tied to the signed-in account. JPush alias and tag binding all go through
 * asynchronous SDK callbacks. appendJPushByTag keeps two preference keys so that each setTags
 * call, which replaces the whole tag set, resends the other kind of tag too. getMyEstateByCity
 * fills the CoralUser and the estate content provider from a server list. checkUpdate turns a
 * version response into an optional or forced download dialog. clearUser undoes the login state,
 * which includes clearing the alias and tags in JPush.
 */
package com.bellelin.coral.util;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.api.CoralAppApi;
import com.bellelin.coral.model.CoralMyEstate;
import com.bellelin.coral.model.CoralMyEstateList;
import com.bellelin.coral.model.CoralUser;
import com.bellelin.coral.model.CoralVersion;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * 账号相关的帮助类，包括清除登陆的信息；
 */
public class AccountUtils {

    // debug 参数
    private static final String DEBUG = "d";

    private static final String TAG = AccountUtils.class.getSimpleName();

    /**
     * Hold the last tags that were bound with success, one key per tag kind. Community ids are
     * stored joined with "-". Only the success branch of appendJPushByTag writes these keys, and
     * nothing here removes them.
     */
    private static final String KEY_BIND_CITY_CODE_TAG = "key_bind_city_code_tag";
    private static final String KEY_BIND_MEMBER_COMMUNITY_ID_TAG = "key_bind_member_community_id_tag";
    /**
     * Chooses which stored key appendJPushByTag merges from and which key it updates on success.
     */
    public enum JPushTagType {TYPE_CITY_CODE, TYPE_MEMBER_COMMUNITY_ID}

    /**
     * 设置极光消息别名，即userId
     * @param userId            别名        即userId
     */
    public static void bindJPushAlias(Context context, String userId) {
        // The result comes back later in the callback, so this method returns before the alias is
        // known to be set.
        JPushInterface.setAlias(context, userId, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                // Only the default branch writes to the log. The success and 6002 branches build
                // the text without logging it.
                switch (code) {
                    case 0:
                        logs = "Set alias success, alias = " + alias + "; ";
                        break;
                    case 6002:
                        logs = "Set alias time out, alias = " + alias + "; ";
                        break;
                    default:
                        logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
                        Timber.e(logs);
                }
            }
        });
    }

    /**
     * 设置空字符串“”，取消绑定之前的别名
     */
    public static void unBindJPushAlias(Context context) {
        // An empty alias is passed to clear the one set by bindJPushAlias.
        JPushInterface.setAlias(context, "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Unbind alias success, alias = " + alias + "; ";
                        break;
                    case 6002:
                        logs = "Unbind alias time out, alias = " + alias + "; ";
                        break;
                    default:
                        logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
                }

                // Unlike bindJPushAlias, every outcome is logged here, at error level.
                Timber.e(logs);
            }
        });
    }

    /**
     * 设置JPush tags
     */
    public static void appendJPushByTag(Context context, final SecurePreferences securePreferences, Set<String> tags, final JPushTagType tagType) {
        Set<String> copyTags = new HashSet<>(tags);

        // Snapshot of the caller's new tags, taken before the merge below adds the other kind's
        // stored values. This keeps the persisted key to just the new tags. The merge adds to the
        // passed-in set itself, so the caller's set changes as well.
        final Set<String> logsTags = new HashSet<>(tags);

        // setTags replaces every tag, so the other kind's last stored tags are added back here.
        // Otherwise a city update would drop the community tags, and the reverse.
        switch(tagType) {
            case TYPE_CITY_CODE:
                // 先获取之前绑定的memberCommunityId的值
                String prevMemberCommunityId = securePreferences.getString(KEY_BIND_MEMBER_COMMUNITY_ID_TAG, null);

                if(!TextUtils.isEmpty(prevMemberCommunityId)) {
                    // 拆分prevMemberCommunityId
                    String[] ids = prevMemberCommunityId.split("-");
                    for (String id : ids) {
                        if(!TextUtils.isEmpty(id)) tags.add(id);
                    }
                }

                break;
            case TYPE_MEMBER_COMMUNITY_ID:
                // 获取之前绑定的cityCode的值
                String prevCityCode = securePreferences.getString(KEY_BIND_CITY_CODE_TAG, null);
                if(!TextUtils.isEmpty(prevCityCode)) {
                    // 添加到新tags里面
                    tags.add(prevCityCode);
                }
                break;
        }

        // The merged set is sent. The callback's own tags parameter hides the outer one, so the
        // log shows what the SDK reports.
        JPushInterface.setTags(context, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Set tags success, tags = " + tags + "; ";

                        // Preferences are written only on code 0. After a timeout or failure the
                        // stored keys keep their earlier values, so the next merge still uses
                        // them.
                        switch (tagType) {
                            case TYPE_CITY_CODE:
                                // 写入下最后绑定的cityCode
                                for(String cityCode : logsTags) {
                                    securePreferences.edit().putString(KEY_BIND_CITY_CODE_TAG, cityCode).commit();
                                }
                                Timber.e(logs);
                                break;
                            case TYPE_MEMBER_COMMUNITY_ID:
                                // 写入下最后绑定的memberCommunityId
                                String logsCommunityIds = "";
                                // The ids are joined as a-b-, for example {"12","34"} gives
                                // "12-34-". The order follows HashSet iteration. The form matches
                                // the split("-") in the city branch.
                                for(String communityId : logsTags) {
                                    logsCommunityIds += communityId + "-";
                                }
                                // 去掉末尾的分隔符
                                if (logsCommunityIds.length() > 0) {
                                    // The length check covers an empty logsTags. Without it,
                                    // substring(0, -1) would throw.
                                    logsCommunityIds = logsCommunityIds.substring(0, logsCommunityIds.length() - 1);
                                }
                                securePreferences.edit().putString(KEY_BIND_MEMBER_COMMUNITY_ID_TAG, logsCommunityIds).commit();
                                Timber.e(logs);
                                break;
                            default:
                                Timber.e(logs);
                                break;
                        }

                        break;
                    case 6002:
                        logs = "Set tags time out, tags = " + tags + "; ";
                        Timber.e(logs);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code + " ; alias = " + alias + "; tags = " + tags;
                        Timber.e(logs);
                        break;
                }
            }
        });
    }

    /**
     * 设置空的Tags，即取消绑定
     */
    public static void unBindJPushByTag(Context context) {
        // An empty tag set clears every tag bound through appendJPushByTag. Only the failure
        // branch logs.
        Set<String> tags = new HashSet<String>();
        JPushInterface.setTags(context, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Unbind tags success, tags = " + tags + "; ";
                        break;

                    case 6002:
                        logs = "Unbind tags time out, tags = " + tags + "; ";
                        break;
                    default:
                        logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
                        Timber.e(logs);
                }

            }
        });
    }


    /**
     * 用户密码加密SHA1
     */
    public static String getSHA1SecurePassword(String passwordToHash) {
        // Stays null and is returned as null if the platform has no SHA-1 MessageDigest.
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, so the same password hashes the same
            // only when the charset is the same.
            byte[] bytes = md.digest(passwordToHash.getBytes());
            StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps two, with a
                // leading zero. For example, byte 0x0a gives 10+256=266, then "10a", then "0a".
                // Byte -1 gives 255+256=511, then "1ff", then "ff".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
                generatedPassword = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return generatedPassword;
    }


    /**
     * 获取默认房产
     * 获取用户所有房产信息并写入数据库
     */
    public static void getMyEstateByCity(final BaseActivity app, String userId, final String defaultCity) {
        // Nothing is requested for a user who is not logged in. The callback then uses the same
        // activity's user and resolver.
        if(app.getCoralUser().isLogin()) {
            app.getCoralApiFactory().getLifeCircleApi().getEstateList(userId, new Callback<CoralMyEstateList>() {
                @Override
                public void success(CoralMyEstateList coralEstateList, Response response) {
                    List<CoralMyEstate> coralMyEstates = coralEstateList.data;

                    final ContentResolver resolver = app.getContentResolver();
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                    final CoralUser user = app.getCoralUser();
                    // The estate count is set from the list size before any inserts, so it is
                    // updated even when applyBatch later fails.
                    user.setUserEstateCount(coralMyEstates.size());
                    // With no estates, the default estate is cleared so the user keeps no stale
                    // value. The batch stays empty.
                    if(coralEstateList.getData().size() > 0) {
                        for (CoralMyEstate estate : coralMyEstates) {

                            // Each estate becomes one insert. Both estate_id and member_estates_id
                            // take memberEstatesId.
                            final ContentProviderOperation.Builder providerOperation = ContentProviderOperation.newInsert(CoralContract.MyEstate.CONTENT_URI);
                            providerOperation.withValue("estate_id", estate.memberEstatesId);
                            providerOperation.withValue("address", estate.address);
                            providerOperation.withValue("member_community_id", estate.memberCommunityId);
                            providerOperation.withValue("member_community_name", estate.memberCommunityName);
                            providerOperation.withValue("row_add_time", estate.rawAddTime);
                            providerOperation.withValue("row_update_time", estate.rawUpdateTime);
                            providerOperation.withValue("house_number", estate.houseNumber);
                            providerOperation.withValue("house_owner", estate.houseOwner);
                            providerOperation.withValue("is_default", estate.isDefault);
                            providerOperation.withValue("member_community_estates_id", estate.memberCommunityEstatesId);
                            providerOperation.withValue("member_estates_id", estate.memberEstatesId);
                            providerOperation.withValue("user_id", estate.userId);
                            // The city comes from the caller's defaultCity argument for every row,
                            // not from the estate.
                            providerOperation.withValue("city", defaultCity);

                            // 从服务器获取到用户的默认数据数据后 设置CoralUser 的userDefaultEstate
                            if("Y".equals(estate.isDefault)) {
                                user.setUserDefaultEstate(estate);
                            }

                            batch.add(providerOperation.build());
                        }
                    } else {
                        // 当用户没有房产信息时，需要设置一个空
                        user.clearUserDefaultEstate();
                    }

                    // The batch goes to the "com.bellelin.coral" authority. An exception is only
                    // printed, and by then the CoralUser fields have already changed.
                    try {
                        // 更新房产数据库数据
                        resolver.applyBatch("com.bellelin.coral", batch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * 检测升级
     */
    public static void checkUpdate(CoralAppApi apiApp, final BaseActivity activity, final boolean isTips){
        // The version number is sent as the string "40200", with the platform name "android".
        apiApp.checkVersion(String.valueOf(40200), null, "android", new Callback<CoralVersion>() {
            @Override
            public void success(final CoralVersion ver, Response response) {
                // The response can arrive after the activity is gone. Showing a toast or dialog on
                // a destroyed activity would fail, so the response is dropped instead.
                if (activity.isDestroyed()) {
                    return;
                }

                // A status of "000000" makes the update forced. Any status other than "000002"
                // leads to the dialog path.
                final boolean isForce = "000000".equals(ver.getStatusCode());

                // For "000002" there is no dialog. The server message is shown only when isTips is
                // true, so background checks stay silent.
                if ("000002".equals(ver.getStatusCode())) {
                    if(isTips) {
                        activity.makeToast(ver.statusMsg);
                    }
                } else {
                    // A dialog needs a download URL. Without one the user sees the update error
                    // toast, even when isTips is false.
                    if (ver.doc != null && !TextUtils.isEmpty(ver.doc.uploadUrl)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setMessage(ver.doc.updateComment)
                                .setTitle("更新内容：");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 开始下载
                                String httpUrl = ver.doc.uploadUrl;
                                String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length());
                                startDownload(activity, httpUrl, fileName);

                                // On a forced update, a second dialog that cannot be cancelled
                                // replaces the first after the download starts. This leaves the
                                // user no way back into the app.
                                if(isForce) {
                                    new AlertDialog.Builder(activity).setMessage(ver.doc.updateComment)
                                            .setTitle("更新内容：")
                                            .setCancelable(false)
                                            .show();
                                } else {
                                    dialog.dismiss();
                                }
                                dialog.dismiss();
                            }
                        });
                        // A forced update has no cancel button and cannot be dismissed with back.
                        // Only confirm is left.
                        if(isForce) {
                            builder.setCancelable(false);
                        } else {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        builder.show();
                    } else {
                        activity.makeToast("更新出错！");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network errors are reported only when isTips is true and the activity still
                // exists.
                if(isTips && !activity.isDestroyed()) {
                    ErrorFilter.filter(activity, error);
                }
            }
        });
    }

    /**
     * 清除登陆或注册后的用户信息，恢复普通游客状态
     * 清空一些用户自己的数据
     * 清空JPush的别名和tags
     */
    public static void clearUser(Context context) {

        // The user is cleared through the application singleton, so any Context works.
        CoralApplication coralApp = CoralApplication.get(context);

        // 对coralUser的清理
        coralApp.getCoralUser().clearUser(context);

        // 清空用户房产数据
        coralApp.getCoralUser().clearUserDefaultEstate();

        // 清除别名tag
        unBindJPushAlias(context);
        // Both unbind calls are asynchronous, so clearUser returns before JPush confirms. The
        // message flags below are then set to false. The stored tag keys are not removed, so a
        // later appendJPushByTag still merges the earlier user's values.
        unBindJPushByTag(context);

        // 清空推送消息状态
        coralApp.getSecurePreferences().edit()
                .putBoolean("msg_center_status", false)
                .putBoolean("gov_status", false)
                .putBoolean("estate_notify_status", false)
                .putBoolean("online_status", false)
                .putBoolean("survey_status", false)
                .commit();
    }

    /**
     * 开始下载服务
     */
    private static void startDownload(BaseActivity activity, String httpUrl, String fileName) {
        // The download is handed to the UpdateAppHelper singleton with the activity.
        UpdateAppHelper.INSTANCE.downloadThreadStart(httpUrl, fileName, activity);
    }
}
