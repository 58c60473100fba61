/*
 * Tests how pushes passed to OneSignal.deliver are shown, dropped or opened, and whether app-open
 * ads are requested. Each push carries a sent title and message plus JSON data. The tests read the
 * posted notification back from the notification manager by push id, and read the started activity
 * from the application's queue. The ad test counts log lines rather than ads.
 */
package com.lordanor.firevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity;
import com.lordanor.firevpn.ui.activity.splash.SplashActivity;
import com.onesignal.OneSignal;

import java.util.Locale;

import app.prefs.AppPreferences;
import backend.BackEnd;
import locale.LocaleHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Null when nothing was posted under the push's id, which the tests take as the push having
     * been dropped.
     */
    private Notification shown(OneSignal.Push push) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(push.getId());
    }

    private static JSONObject data(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * JSON members without braces, so tests can wrap them with extra fields. English texts sit
     * under title and message, Arabic ones under keys ending in _ar.
     */
    private static final String TEXTS = "\"title\": \"Faster servers\", \"message\": \"Try them\", \"title_ar\": \"خوادم أسرع\", \"message_ar\": \"جربها\"";

    @Test
    public void aReceivedPushShowsTheTitleAndMessageOfTheLanguageWithTheSmallIcon() throws Exception {
        Notification english = shown(OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + ", \"version\": 128}"), null));
        assertEquals("Faster servers", english.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try them", english.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_onesignal_default, english.getSmallIcon().getResId());

        // Switches the app's resources to Arabic, so the same data now yields the _ar texts; this
        // push has no version field and is still shown.
        LocaleHelper.INSTANCE.setLocale(app, new Locale("ar"));
        Notification arabic = shown(OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + "}"), null));
        assertEquals("خوادم أسرع", arabic.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("جربها", arabic.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anOldVersionOrAVipUserWithTypeTwoIsDroppedAndAPushWithoutTextsStaysAsSent() throws Exception {
        // Version 127 posts nothing, while version 128, the next push, is shown. With no texts in
        // its data, that push keeps the title it was sent with.
        assertNull(shown(OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + ", \"version\": 127}"), null)));
        Notification untranslated = shown(OneSignal.deliver("Sent", "as sent", data("{\"version\": 128}"), null));
        assertEquals("Sent", untranslated.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_stat_onesignal_default, untranslated.getSmallIcon().getResId());

        Notification free = shown(OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + ", \"type\": 2}"), null));
        assertEquals("Faster servers", free.extras.getString(Notification.EXTRA_TITLE));
        new AppPreferences(app).setVipUpdate(true);
        // The same type 2 push that a free user was shown is dropped once the VIP flag is set.
        assertNull(shown(OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + ", \"type\": 2}"), null)));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what its own
     * click started, or null.
     */
    private Intent opened(String json, String launchUrl) throws Exception {
        OneSignal.deliver("Sent", "as sent", data("{" + TEXTS + ", " + json + "}"), launchUrl).click();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aClickedPushOpensWhatItsTypeNames() throws Exception {
        assertEquals(SplashActivity.class.getName(), opened("\"type\": 1", null).getComponent().getClassName());
        assertEquals(PurchaseActivity.class.getName(), opened("\"type\": 2", null).getComponent().getClassName());
        assertEquals("market://details?id=com.lordanor.firevpn", opened("\"type\": 3", null).getDataString());
        assertEquals("https://news.example/", opened("\"type\": 4, \"url\": \"https://news.example/\"", null).getDataString());
        // An unknown type number, or a type given as a string, falls back to the splash screen.
        assertEquals(SplashActivity.class.getName(), opened("\"type\": 9", null).getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), opened("\"type\": \"news\"", null).getComponent().getClassName());
        // With a launch URL, the app starts no activity itself.
        assertNull(opened("\"type\": 2", "https://news.example/"));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity, and this start is recorded on the application.
        assertTrue((opened("\"type\": 2", null).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Counts app-open ad requests from the log lines under the "Ads" tag that ShadowLog keeps.
     */
    private static long adRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("App-open ad request")).count();
    }

    @Test
    public void aFreeUserGoesOnToTheMainScreenWhenNoAdLoadsAndAVipUserRequestsNone() throws Exception {
        BackEnd.start();
        AppStartTest.startToMainScreen();
        assertTrue("the splash's request and the one after showAd", adRequests() >= 2);

        String email = new AppPreferences(app).getUserEmail();
        BackEnd.setPaidPlan(email, true);
        try {
            AppStartTest.startToMainScreen();
            // The first paid start stores the VIP flag. Only the start after it is checked for ad
            // requests, with the log cleared in between.
            assertTrue(new AppPreferences(app).isVipUpdate());
            ShadowLog.clear();
            AppStartTest.startToMainScreen();
            assertEquals(0, adRequests());
        } finally {
            BackEnd.setPaidPlan(email, false);
        }
    }
}
