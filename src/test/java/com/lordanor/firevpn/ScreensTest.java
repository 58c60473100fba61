/*
 * Robolectric tests that drive the app's screens through a Phone. They cover the drawer's entries
 * and outside links, picking a language, and the server chooser with its filters and error layout.
 * They also cover the purchase screen's plans, restore, unpaid and paid purchases, and a failing
 * plan load. The static helpers lay out a RecyclerView, find or dump its rows by their texts, tap
 * a view, and reach the chooser or the purchase screen; TunnelTest reuses them. Every test begins
 * from AppStartTest.startToMainScreen with the back end running.
 */
package com.lordanor.firevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lordanor.firevpn.ui.activity.about.AboutActivity;
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity;
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity;
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity;
import com.lordanor.firevpn.ui.activity.privacy.PrivacyActivity;
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity;
import com.revenuecat.purchases.Purchases;

import app.prefs.AppPreferences;
import backend.BackEnd;
import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The app's store page, which the share text embeds and rate us opens.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.lordanor.firevpn";
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startBackEnd() throws Exception {
        BackEnd.start();
    }

    /** Lays the list out as a screen would, so that it holds its rows. */
    static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 480 by 4000 pixels give the list a fixed size, with room for all rows of
        // the short lists used here: six servers or three plans.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The row that shows the text. */
    static View row(RecyclerView list, String text) {
        // laidOut runs again on each pass of the condition, so children are read from a fresh
        // layout. Only attached rows are searched, and the first match wins.
        for (int i = 0; i < laidOut(list).getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The error lists every row's texts, so a failed lookup shows what the list held.
        throw new AssertionError("no row shows " + text + ":" + rows(list));
    }

    /**
     * Dumps each attached row as " /" followed by its texts, which each come prefixed by " | ", as
     * the expected strings show. An empty list gives an empty string.
     */
    static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < laidOut(list).getChildCount(); i++) rows.append(" /").append(Phone.texts(list.getChildAt(i)));
        return rows.toString();
    }

    /**
     * Clicks, then steps the phone once so that the checks that follow see what the click set off,
     * such as a newly started screen.
     */
    static void tap(Phone phone, View view) {
        view.performClick();
        phone.step();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndHandLinksToOtherApps() {
        Phone phone = AppStartTest.startToMainScreen();
        MainActivity main = (MainActivity) phone.current();
        tap(phone, main.binding.ivMenu);

        tap(phone, main.binding.tvAboutApp);
        assertTrue(Phone.texts(((AboutActivity) phone.current()).binding.tvAbout).contains("one click to connecting VPN"));
        phone.back();
        tap(phone, main.binding.ivContactUs);
        assertTrue(Phone.texts(((ContactUsActivity) phone.current()).binding.tvContactUs).contains("Contact Us"));
        phone.back();
        tap(phone, main.binding.tvPrivacyPolicy);
        assertTrue(phone.current() instanceof PrivacyActivity);
        phone.back();
        // Back from each opened screen returns to the same MainActivity instance.
        assertEquals(main, phone.current());
        tap(phone, main.binding.btnUpgrade);
        assertTrue(phone.current() instanceof PurchaseActivity);
        phone.back();
        assertEquals(main, phone.current());

        tap(phone, main.binding.tvShareWithFriends);
        // Intents handed to other apps are kept in tap order: share first, then follow us, then
        // rate us.
        Intent share = phone.handedToOtherApps.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(String.format(main.getString(R.string.text_share), STORE_PAGE), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(phone, main.binding.tvFollowUs);
        assertEquals("https://www.facebook.com/examplepage", phone.handedToOtherApps.get(1).getDataString());
        tap(phone, main.binding.tvRateUs);
        assertEquals(STORE_PAGE, phone.handedToOtherApps.get(2).getDataString());
        // Rating marks the app as rated, so the next start hides the rate us entry.
        assertTrue(prefs.isRateBefore());

        MainActivity next = (MainActivity) AppStartTest.startToMainScreen().current();
        assertEquals(View.GONE, next.binding.tvRateUs.getVisibility());
    }

    @Test
    public void aPickedLanguageIsSavedAppliedAndRelaunchedAndBackReturnsToTheMainScreen() {
        Phone phone = AppStartTest.startToMainScreen();
        MainActivity main = (MainActivity) phone.current();
        tap(phone, main.binding.tvChangeLanguage);
        LanguagesActivity languages = (LanguagesActivity) phone.current();
        View english = row(languages.binding.rvLanguages, "English");
        // The check mark sits on the current language, which is English before any pick.
        assertEquals(View.VISIBLE, english.findViewById(R.id.checkbox).getVisibility());

        tap(phone, row(languages.binding.rvLanguages, "Arabic"));
        // The pick is stored in the raw preferences under the current language key, as the code
        // ar.
        assertEquals("ar", RuntimeEnvironment.getApplication().getSharedPreferences("HOTVPN9201_SHAREDPREFS", 0).getString("pref_current_language", ""));
        LanguagesActivity relaunched = (LanguagesActivity) phone.current();
        // Picking a language relaunches: the language screen is a new instance, and the old main
        // screen has been destroyed.
        assertTrue(relaunched != languages && main.isDestroyed());
        assertEquals(View.VISIBLE, row(relaunched.binding.rvLanguages, "العربية").findViewById(R.id.checkbox).getVisibility());

        phone.back();
        // Back now reaches a new main screen, whose contact screen shows its title in Arabic.
        MainActivity back = (MainActivity) phone.current();
        tap(phone, back.binding.tvContactUs);
        assertTrue(Phone.texts(((ContactUsActivity) phone.current()).binding.tvContactUs).contains("اتصل بنا"));
    }

    /** Taps the server on the main screen and waits for both lists. */
    static ChooseCountryActivity chooseServer(Phone phone) {
        tap(phone, ((MainActivity) phone.current()).binding.viewBg);
        ChooseCountryActivity choose = (ChooseCountryActivity) phone.current();
        // Visible filter buttons are taken as the sign that the premium list has loaded; the wait
        // lasts up to 30 seconds.
        phone.runUntil("the premium list", 30_000, () -> choose.binding.btnGroup.getVisibility() == View.VISIBLE);
        return choose;
    }

    @Test
    public void chooseServerLoadsBothListsFiltersThemAndAFreePickIsSavedAndShown() {
        Phone phone = AppStartTest.startToMainScreen();
        MainActivity main = (MainActivity) phone.current();
        ChooseCountryActivity choose = chooseServer(phone);
        RecyclerView list = choose.binding.rvCountries;
        // Six rows: the free Germany and France, then four premium rows that each also show
        // Premium.
        assertEquals(" / | Germany / | France / | United States | Premium / | United States Streaming | Premium / | Netherlands P2P | Premium / | United Kingdom Streaming | Premium", rows(list));

        tap(phone, choose.binding.btnPremium);
        // Premium keeps the four premium rows, Streaming the two streaming rows and P2P the single
        // P2P row, while All restores all six.
        assertEquals(4, list.getAdapter().getItemCount());
        tap(phone, choose.binding.btnStreaming);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(phone, choose.binding.btnP2P);
        assertTrue(rows(list).contains("Netherlands P2P") && list.getAdapter().getItemCount() == 1);
        tap(phone, choose.binding.btnAll);
        assertEquals(6, list.getAdapter().getItemCount());

        // A free row is picked directly. The chooser closes back to the same main screen, and the
        // server's flag code, name and IP are saved.
        tap(phone, row(list, "France"));
        assertEquals(main, phone.current());
        assertEquals("France", main.binding.tvCountryName.getText().toString());
        assertEquals("fr", prefs.getServerFlag());
        assertEquals("France", prefs.getServerName());
        assertFalse(prefs.getServerIp().isEmpty());
    }

    @Test
    public void aServerListThatFailsToLoadShowsTheErrorLayoutWhoseTryAgainReloads() throws Exception {
        Phone phone = AppStartTest.startToMainScreen();
        // Stopped only after the main screen is reached, so that only the server list load fails.
        BackEnd.stop();
        tap(phone, ((MainActivity) phone.current()).binding.viewBg);
        ChooseCountryActivity choose = (ChooseCountryActivity) phone.current();
        phone.runUntil("the error layout", 30_000, () -> choose.binding.layoutError.consError.getVisibility() == View.VISIBLE);
        // The error layout replaces the progress indicator rather than showing beside it.
        assertEquals(View.GONE, choose.binding.progress.getVisibility());

        BackEnd.start();
        // Try again reloads with the back end up again, and the error layout is hidden once the
        // list shows.
        tap(phone, choose.binding.layoutError.btnTryAgain);
        phone.runUntil("the premium list", 30_000, () -> choose.binding.btnGroup.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, choose.binding.layoutError.consError.getVisibility());
    }

    /** The purchase screen as a non-premium user reaches it: a locked premium server. */
    static PurchaseActivity openPurchase(Phone phone) {
        // Netherlands P2P is a premium row, so for the non-premium user a tap opens purchase
        // instead of picking the server.
        tap(phone, row(chooseServer(phone).binding.rvCountries, "Netherlands P2P"));
        return (PurchaseActivity) phone.current();
    }

    @Test
    public void aLockedRowOpensPurchaseWithPlansAndPricesWhereRestoreAndBuyingEndUnpaid() {
        Phone phone = AppStartTest.startToMainScreen();
        PurchaseActivity purchase = openPurchase(phone);
        phone.runUntil("the plans", 10_000, () -> purchase.binding.rvProducts.getAdapter() != null);
        String plans = rows(purchase.binding.rvProducts);
        // Plans show in the order 1, 12 and 6 months, at 9.99, 59.99 and 39.99 dollars.
        assertTrue(plans, plans.matches(" / \\| 1 month.*\\$9\\.99.* / \\| 12 months.*\\$59\\.99.* / \\| 6 months.*\\$39\\.99.*"));

        tap(phone, purchase.binding.btnRestore);
        // A failed restore shows a dialog with a try now button; tapping it closes the dialog and
        // starts the trial purchase.
        phone.runUntil("the restore-failed dialog", 10_000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnTryNow) != null);
        Dialog restoreFailed = ShadowDialog.getLatestDialog();
        tap(phone, restoreFailed.findViewById(R.id.btnTryNow));
        assertFalse(restoreFailed.isShowing());
        // Gives the purchase flow 200 ms to end before the progress dialog is checked.
        phone.runFor(200);
        assertFalse("the trial purchase ends unpaid, progress hidden", ShadowDialog.getLatestDialog().isShowing());

        tap(phone, row(purchase.binding.rvProducts, "6 months"));
        phone.runFor(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(purchase, phone.current());
        // An unpaid purchase leaves the user on the purchase screen and the plan unchanged.
        assertEquals("Non-premium", prefs.getPlanName());
    }

    @Test
    public void aPaidPurchaseLogsInToTheVpnAndContinueOpensTheMainScreen() {
        Phone phone = AppStartTest.startToMainScreen();
        PurchaseActivity purchase = openPurchase(phone);
        phone.runUntil("the plans", 10_000, () -> purchase.binding.rvProducts.getAdapter() != null);
        // The app logs in to an account named from the purchases user id after a paid purchase, so
        // that account is added to the back end as a paid customer before buying.
        String email = Purchases.getSharedInstance().getAppUserID() + "@rc.example";
        BackEnd.addPaidCustomer(email, "YOUR_VPN_PASSWORD");
        // Purchases made from here on are paid until the finally block resets this for other
        // tests.
        Purchases.setPaid(true);
        try {
            tap(phone, row(purchase.binding.rvProducts, "12 months"));
            phone.runUntil("the success dialog", 30_000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null);
            // After paying, the stored account is the purchase account, on the Premium plan with
            // the VIP flag set.
            assertEquals(email, prefs.getUserEmail());
            assertEquals("Premium", prefs.getPlanName());
            assertTrue(prefs.isVipUpdate());

            tap(phone, ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
            MainActivity main = (MainActivity) phone.current();
            // Continue closes purchase and shows the main screen with its premium crown.
            assertTrue(purchase.isDestroyed());
            assertEquals(View.VISIBLE, main.binding.ivCrown.getVisibility());
        } finally {
            Purchases.setPaid(false);
        }
    }

    @Test
    public void plansThatFailToLoadShowTheErrorLayoutWhoseTryAgainReloads() {
        Phone phone = AppStartTest.startToMainScreen();
        // With Firestore's network off, the plan load fails and the error layout shows an offline
        // message.
        FirebaseFirestore.getInstance().disableNetwork();
        PurchaseActivity purchase = openPurchase(phone);
        phone.runUntil("the error layout", 10_000, () -> purchase.binding.layoutError.consError.getVisibility() == View.VISIBLE);
        assertTrue(Phone.texts(purchase.binding.layoutError.getRoot()).contains("offline"));

        FirebaseFirestore.getInstance().enableNetwork();
        tap(phone, purchase.binding.layoutError.btnTryAgain);
        phone.runUntil("the plans", 10_000, () -> purchase.binding.rvProducts.getAdapter() != null);
        // With the network turned back on, try again loads all three plans.
        assertEquals(3, purchase.binding.rvProducts.getAdapter().getItemCount());
    }
}
