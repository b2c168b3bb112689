/*
 * Tests the MainActivity splash. splash() advances the main looper three seconds past the splash
 * delay and waits for the background check. The tests then expect either the "wait..." toast and a
 * start of Loging, or the connection toast and no started screen.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends StandInTest {

    private MainActivity splash() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test assumes the splash posts its work within three seconds of looper time. Anything
        // posted later would not run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        return main;
    }

    @Test
    public void acceptedVersionOpensLogingAfterTheSplash() throws Exception {
        MainActivity main = splash();
        assertEquals("wait...", ShadowToast.getTextOfLatestToast());
        follow(main, Loging.class);
    }

    @Test
    public void noServerSaysCheckTheConnection() throws Exception {
        System.setProperty(SqlConnection.URL_SETTING, "jdbc:jtds:sqlserver://localhost:1/zalronix");
        MainActivity main = splash();
        assertEquals("Please Check your Internet Connection And Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
