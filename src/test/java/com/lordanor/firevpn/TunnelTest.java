/*
 * Tests the VPN tunnel from the main screen. A new install connects without a picked server, and a
 * free user past the daily free limit is disconnected and offered a trial. A paid user connects to
 * a premium server and then disconnects. The connect button's label shows the state,
 * text_disconnect while connected and text_connect otherwise, and a stopped OpenVPNService
 * confirms that the tunnel ended.
 */
package com.lordanor.firevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity;
import com.selsano.openvpn.OpenVPNService;

import app.prefs.AppPreferences;
import backend.BackEnd;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    /**
     * True when the connect button shows the given string resource.
     */
    static boolean shows(MainActivity main, int text) {
        return main.binding.btnConnect.getText().toString().equals(main.getString(text));
    }

    @Test
    public void aNewInstallConnectsFromFastestServerToTheFirstServerOfTheList() throws Exception {
        BackEnd.start();
        Phone phone = AppStartTest.startToMainScreen();
        MainActivity main = (MainActivity) phone.current();
        ScreensTest.tap(phone, main.binding.btnConnect);
        phone.runUntil("Connected", 60_000, () -> shows(main, R.string.text_disconnect));
        // No server was picked, so the name stays the fastest server label and no server IP is
        // stored.
        assertEquals(main.getString(R.string.text_fastest_server), main.binding.tvCountryName.getText().toString());
        assertEquals("", prefs.getServerIp());
        // The config written to the cache dir points at the first server of the list, on port 443.
        assertTrue(new String(Files.readAllBytes(new File(main.getCacheDir(), "config.ovpn").toPath())).contains("remote 127.0.0.11 443"));
    }

    @Test
    public void aFreeUserConnectsAndPastTheFreeLimitIsDisconnectedAndOfferedTheTrial() throws Exception {
        BackEnd.start();
        Phone phone = AppStartTest.startToMainScreen();
        MainActivity main = (MainActivity) phone.current();
        // today's traffic has used the free limit up
        prefs.setLastDay(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // The downloaded count alone equals the limit, so downloaded plus uploaded reaches it
        // whatever the upload count is.
        prefs.setDownloaded(prefs.getFreeLimitation());
        // Germany is a free row, so the tap picks it and returns to the main screen.
        ScreensTest.tap(phone, ScreensTest.row(ScreensTest.chooseServer(phone).binding.rvCountries, "Germany"));
        phone.runUntil("Connected", 60_000, () -> shows(main, R.string.text_disconnect));
        assertEquals("Germany", main.binding.tvCountryName.getText().toString());

        // The connection is made first; then the limit dialog appears, the button returns to
        // connect and the service stops.
        phone.runUntil("the limit dialog", 10_000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getDownloaded() + prefs.getUploaded() >= prefs.getFreeLimitation());
        phone.runUntil("Connect again", 30_000, () -> shows(main, R.string.text_connect));
        phone.runUntil("the service to stop", 30_000, () -> phone.service(OpenVPNService.class) == null);

        ScreensTest.tap(phone, ShadowDialog.getLatestDialog().findViewById(R.id.btnTryNow));
        assertTrue(phone.current() instanceof PurchaseActivity);
        // The trial offer reaches purchase with the try now extra set.
        assertTrue(phone.current().getIntent().hasExtra("bundle_try_now"));
    }

    @Test
    public void aPaidUserConnectsAndDisconnectEndsTheTunnel() throws Exception {
        BackEnd.start();
        AppStartTest.startToMainScreen();
        // The first start creates the account. Marking it paid and starting again lets the app see
        // the paid plan, so the premium row can be picked.
        BackEnd.setPaidPlan(prefs.getUserEmail(), true);
        try {
            Phone phone = AppStartTest.startToMainScreen();
            MainActivity main = (MainActivity) phone.current();
            ScreensTest.tap(phone, ScreensTest.row(ScreensTest.chooseServer(phone).binding.rvCountries, "United States Streaming"));
            phone.runUntil("Connected", 60_000, () -> shows(main, R.string.text_disconnect));
            // Traffic is counted for a paid user too: the download count rises above zero while
            // connected.
            phone.runUntil("a byte count", 10_000, () -> prefs.getDownloaded() > 0);

            // Clicking the button while connected disconnects.
            main.binding.btnConnect.performClick();
            phone.runUntil("Connect again", 30_000, () -> shows(main, R.string.text_connect));
            phone.runUntil("the service to stop", 30_000, () -> phone.service(OpenVPNService.class) == null);
        } finally {
            BackEnd.setPaidPlan(prefs.getUserEmail(), false);
        }
    }
}
