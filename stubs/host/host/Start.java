// The start command (see README): starts the back end stand-in and runs the app in Robolectric
// from the launcher activity, printing each screen as it opens and writing a screenshot.
package host;

import backend.BackEnd;

import com.lordanor.firevpn.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        BackEnd.start();
        Phone phone = new Phone(System.out).launch();
        phone.runUntil("the main screen", 60_000, () -> phone.current() instanceof MainActivity);
        phone.runFor(1_000);
        phone.print("MainActivity", phone.current().getWindow().getDecorView());
        phone.screenshot("target/main-screen.png");
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
