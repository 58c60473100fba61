/*
 * Robolectric tests of app start. A first launch against the test back end signs up a guest and
 * reaches the main screen, and a later launch logs in again with the stored account. A back end
 * that refuses leads to a failure dialog whose buttons either close the app or retry. The other
 * test classes call startToMainScreen to begin from the main screen.
 */
package com.lordanor.firevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.lordanor.firevpn.ui.activity.splash.SplashActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;

import app.prefs.AppPreferences;
import backend.BackEnd;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Output sink that drops everything written to it; each Phone gets it, so runs print nothing.
     */
    public static final PrintStream QUIET = new PrintStream(OutputStream.nullOutputStream());
    /**
     * Raw view of the app's shared preferences, for keys that the AppPreferences getters used here
     * don't cover, such as the long token.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("HOTVPN9201_SHAREDPREFS", 0);

    /**
     * Launches a fresh Phone and drives it for up to 60 seconds until the current activity is
     * MainActivity.
     */
    static Phone startToMainScreen() {
        Phone phone = new Phone(QUIET).launch();
        phone.runUntil("the main screen", 60_000, () -> phone.current() instanceof MainActivity);
        return phone;
    }

    @Test
    public void newInstallSignsUpAGuestThenLaterStartsLogInWithTheStoredAccount() throws Exception {
        BackEnd.start();
        Phone phone = startToMainScreen();

        String email = "vpn5f2c9a81d07e4b36v10@guest.example";
        AppPreferences stored = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(email, stored.getUserEmail());
        assertNotNull(BackEnd.account(email));
        assertTrue(stored.isUserLoggedIn());
        assertEquals("Non-premium", stored.getPlanName());
        assertFalse(stored.isVipUpdate());
        assertFalse("the password is not kept in plain text", prefs.contains("pref_user_password"));
        MainActivity main = (MainActivity) phone.current();
        assertEquals(View.GONE, main.binding.ivCrown.getVisibility());
        assertEquals(main.getString(R.string.text_connect), main.binding.btnConnect.getText().toString());

        // Kept so the second start can be shown to have fetched a new token; an absent key reads
        // as empty.
        String firstToken = prefs.getString("pref_long_token", "");
        // in Arabic, whose digits are not the ones the API key's time hash takes
        Locale.setDefault(new Locale("ar"));
        startToMainScreen();
        assertEquals(email, stored.getUserEmail());
        // The email is unchanged and the long token differs, so the second start logged in again
        // with the stored account rather than signing up anew.
        assertNotEquals(firstToken, prefs.getString("pref_long_token", ""));
    }

    @Test
    public void aRefusingBackEndShowsTheFailureDialogWhoseTryAgainRetriesAndCancelCloses() throws Exception {
        // Stopped before launch so that the splash's first request fails; the finally block
        // restarts it for later tests.
        BackEnd.stop();
        try {
            Phone phone = new Phone(QUIET).launch();
            phone.runUntil("the failure dialog", 30_000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            SplashActivity splash = (SplashActivity) phone.current();

            dialog.findViewById(R.id.btnCancel).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(splash.isFinishing());

            Phone again = new Phone(QUIET).launch();
            // Waits for a dialog other than the first one, which getLatestDialog would otherwise
            // still return.
            again.runUntil("the failure dialog", 30_000, () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
            SplashActivity retrying = (SplashActivity) again.current();
            Dialog second = ShadowDialog.getLatestDialog();
            // Try now closes the dialog but keeps the splash open with its progress shown again,
            // which shows that loading started over.
            second.findViewById(R.id.btnTryNow).performClick();
            assertFalse(second.isShowing());
            assertFalse(retrying.isFinishing());
            assertEquals(View.VISIBLE, retrying.binding.progressSplash.getVisibility());
        } finally {
            BackEnd.start();
        }
    }
}
