package com.lordanor.firevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selsano.openvpn.OpenVPNService;

import app.prefs.AppPreferences;
import backend.BackEnd;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void connectOnTheMainScreenReachesConnectedCountsBytesAndDisconnectEndsIt() throws Exception {
        BackEnd.start();
        Phone phone = new Phone(AppStartTest.QUIET).launch();
        phone.runUntil("the main screen", 60_000, () -> phone.current() instanceof MainActivity);
        MainActivity main = (MainActivity) phone.current();
        ScreensTest.tap(phone, ScreensTest.row(ScreensTest.chooseServer(phone).binding.rvCountries, "Germany"));
        phone.runUntil("Connected", 60_000, () -> main.binding.btnConnect.getText().toString().equals(main.getString(R.string.text_disconnect)));
        phone.runUntil("a byte count", 10_000, () -> prefs.getDownloaded() > 0);
        assertTrue(prefs.getUploaded() > 0);

        main.binding.btnConnect.performClick();
        phone.runUntil("Connect again", 30_000, () -> main.binding.btnConnect.getText().toString().equals(main.getString(R.string.text_connect)));
        phone.runUntil("the service to stop", 30_000, () -> phone.service(OpenVPNService.class) == null);
    }
}
