package com.bellelin.coral.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.bellelin.coral.CoralApplication;
import com.bellelin.coral.CoralTestCase;
import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralAddEstate;
import com.bellelin.coral.provider.CoralContract;
import com.bellelin.coral.ui.AccountJobsTest;
import com.bellelin.coral.ui.HomeActivity;
import com.bellelin.coral.ui.LoginActivity;
import com.bellelin.coral.ui.PersonInformationActivity;
import com.bellelin.coral.util.SecurePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** AccountUtils (push tags, the estate cache) and the session cookie, with the forced login on 100021. */
public class SessionJobsTest extends CoralTestCase {

    private static CoralApplication app() {
        return CoralApplication.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cookieIsKeptSentAndItsLossForcesLogin() throws Exception {
        signIn("13800020009");
        String cookie = app().getCoralClient().getCoralHolder().getCookie();
        assertTrue(cookie.startsWith("CORALSID="));
        assertEquals(cookie, app().getSecurePreferences().getString("key_cookie", null));

        Field f = CoralClient.class.getDeclaredField("mCoralClient");
        f.setAccessible(true);
        f.set(null, null);
        PersonInformationActivity info = Robolectric.buildActivity(PersonInformationActivity.class).setup().get();
        info.findViewById(R.id.person_information_gender_detail_female_iv).performClick();
        waitFor(() -> "性别设置成功".equals(ShadowToast.getTextOfLatestToast()));

        app().getCoralClient().getCoralHolder().setCookie("CORALSID=expired");
        info = Robolectric.buildActivity(PersonInformationActivity.class).setup().get();
        LoginActivity login = AccountJobsTest.next(info, LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getCoralUser().isLogin());
        assertTrue(login.getIntent().getBooleanExtra(LoginActivity.INTENT_FORCE_REDIRECT, false));
        login.findViewById(R.id.back_left).performClick();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void loginAndCityBindPushTagsAndFillTheEstateCache() {
        String mobile = "13800020010";
        signIn(mobile);
        final boolean[] added = new boolean[1];
        app().getCoralClient().getCoralApiFactory().getLifeCircleApi().addEstate("李四", "", "1001", "",
                app().getCoralUser().user.userId, "", new Callback<CoralAddEstate>() {
                    @Override
                    public void success(CoralAddEstate e, Response response) {
                        added[0] = e.isSuccess();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        waitFor(() -> added[0]);
        signIn(mobile);
        SecurePreferences prefs = app().getSecurePreferences();
        waitFor(() -> "1001".equals(prefs.getString("key_bind_member_community_id_tag", null)));
        assertEquals("1001", app().getCoralUser().getUserDefaultEstate().memberCommunityId);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.refreshCity("510100", "成都市");
        waitFor(() -> "510100".equals(prefs.getString("key_bind_city_code_tag", null)) && myEstates() == 1);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CoralContract.MyEstate.CONTENT_URI, new String[]{"member_community_id", "city"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("1001", c.getString(0));
            assertEquals("510100", c.getString(1));
        }
        assertEquals("510100", app().getCurrentCity());
    }

    private static int myEstates() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CoralContract.MyEstate.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
