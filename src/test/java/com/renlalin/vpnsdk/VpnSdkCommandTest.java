/*
 * Holds the notification list and the helpers that the other SDK tests share, and checks that a
 * SET_API_DOMAIN whose host does not answer leaves the SDK unauthorized. init registers a callback
 * that adds every {code, error, data} triple to the list. await idles the main looper and searches
 * that list until a matching notification appears.
 */
package com.renlalin.vpnsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnSdkCommandTest {
    /** Every notification as {code, error, data}, as the app's InitOVSCore callback gets them. */
    static final List<Object[]> notifications = new ArrayList<>();

    static void init() {
        // Clearing first keeps notifications from an earlier test out of this one.
        notifications.clear();
        VPNSDK.InitOVSCore((code, error, data) -> notifications.add(new Object[]{code, error, data}), RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until a notification with the code arrives; returns {code, error, data}. */
    static Object[] await(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling runs work that was posted to the main looper, including deliveries of
            // notifications.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] n : notifications) {
                if ((int) n[0] == code) {
                    // Removing while iterating is fine only because the method returns right away,
                    // so the iterator is not used again.
                    notifications.remove(n);
                    return n;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + code);
    }

    @Test
    public void apiDomainThatDoesNotAnswerLeavesTheSdkUnauthorized() throws Exception {
        init();

        VPNSDK.CmdProc(9, null, "127.0.0.1:9", "YOUR_API_KEY");
        assertEquals(VPNSDK.OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, await(VPNSDK.OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN)[1]);

        VPNSDK.CmdProc(2, null, true);
        // The later command gets no reply of its own and is refused under OVS_NOTIFY_UNKNOWN.
        assertEquals(VPNSDK.OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, await(VPNSDK.OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN)[1]);
    }
}
