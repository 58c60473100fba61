// Stand-in for the phone that runs the app (Robolectric is the host): it launches the manifest's
// launcher activity, lets the main looper run, starts the activities that the app starts, finishes
// those that finish in the order Android does, hands results back, and prints what each screen shows.
// It runs the services that the app starts, until they stop, and gives the app its native executables.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> paused = new ArrayList<>();
    private final PrintStream out;
    private Dialog shownDialog;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The intents that the app handed to other apps (share, store page, web pages). */
    public final List<Intent> handedToOtherApps = new ArrayList<>();

    public Phone(PrintStream out) {
        this.out = out;
        // a phone has a device id, and its user grants the VPN consent when asked
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a81d07e4b36");
        ShadowVpnService.setPrepareResult(null);
        // its key store, and the app's native executables (stand-ins in stubs/host/lib)
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nativeLibraryDir =
                new File("stubs/host/lib").getAbsolutePath();
    }

    /** Launches the activity that the manifest marks as the launcher. */
    public Phone launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user presses Back. */
    public void back() {
        current().onBackPressed();
        step();
    }

    /** Lets the phone run for a while. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil("nothing", millis + 60_000, () -> System.currentTimeMillis() > end);
    }

    /** One turn: idle the looper, start what was started, end what finished, show new dialogs. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity caller : FinishAffinityShadow.callers) {
            // finishAffinity ends the caller's task: every activity under it finishes too
            List<Activity> task = new ArrayList<>();
            for (ActivityController<? extends Activity> c : stack) task.add(c.get());
            for (int i = 0; i < task.indexOf(caller); i++) task.get(i).finish();
        }
        FinishAffinityShadow.callers.clear();
        List<ActivityController<? extends Activity>> finishing = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) finishing.add(c);
        }
        for (ActivityController<? extends Activity> c : finishing) c.pause();
        Intent next;
        while ((next = nextStarted()) != null) start(next);
        while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = services.remove(next.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
        }
        services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.started = true;
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
        for (ActivityController<? extends Activity> c : finishing) {
            stack.remove(c);
            deliverResult(c.get());
            c.stop().destroy();
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // only an activity that another one covered comes back to the front
            if (top != null && !top.get().isFinishing() && paused.remove(top)) top.resume();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            print("Dialog", dialog.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
                out.println("[phone] starts service " + name);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // One counter numbers start ids across all services and restarts, whereas Android counts
        // them per service.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** The running service of that class, or null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : service.get();
    }

    private Intent nextStarted() {
        for (ActivityController<? extends Activity> c : stack) {
            Intent intent = shadowOf(c.get()).peekNextStartedActivity();
            if (intent != null) return shadowOf(c.get()).getNextStartedActivity();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is never resolved, even when an activity of this app matches it,
        // whereas Android resolves it through the manifest's intent filters.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("[phone] hands to another app: " + intent);
            handedToOtherApps.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty() && !current().isFinishing()) paused.add(stack.get(stack.size() - 1).pause());
            // Intent flags and the manifest's launch mode are ignored, so each start pushes a new
            // instance onto the one stack.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            print(type.getSimpleName(), controller.get().getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void deliverResult(Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult request = shadowOf(c.get()).peekNextStartedActivityForResult();
            if (request != null && request.intent.getComponent() != null
                    && request.intent.getComponent().getClassName().equals(finished.getClass().getName())) {
                shadowOf(c.get()).getNextStartedActivityForResult();
                shadowOf(c.get()).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
    }

    /** Records the activities that call finishAffinity, which Robolectric treats as finish. */
    @Implements(Activity.class)
    public static class FinishAffinityShadow extends ShadowActivity {
        static final List<Activity> callers = new ArrayList<>();

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            callers.add(realActivity);
        }
    }

    /** Prints the texts that a screen shows, in view order. */
    public void print(String title, View root) {
        out.println("[" + title + "]" + texts(root));
    }

    /** The texts that a view shows, in view order, each after " | ". */
    public static String texts(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText().toString().replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /** Draws the current screen into a PNG file. */
    public void screenshot(String file) throws Exception {
        View root = current().getWindow().getDecorView().getRootView();
        // The screen is always drawn at 480 by 800 pixels, whatever size the configuration gives.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream file_ = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file_);
        }
        out.println("[phone] screenshot: " + file);
    }
}
