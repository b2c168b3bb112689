/*
 * Tests the Loging screen. login() fills user id, password and mobile, clicks Login and waits for
 * the background check. The tests then read the toast, the next started screen, the member's
 * appversion column and the details a fresh Loging shows. They cover the right password, a server
 * that cannot be reached and a wrong password.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogingTest extends StandInTest {

    private Loging login(String password) throws Exception {
        Loging loging = start(Loging.class, null);
        loging.Userid.setText("Z1001");
        loging.password.setText(password);
        loging.mobile.setText("9876543210");
        loging.Login.performClick();
        // The login check runs as an AsyncTask, so without settle the toast and the started screen
        // would not exist yet.
        settle();
        return loging;
    }

    @Test
    public void rightDetailsOpenHomeAndAreStoredForNextTime() throws Exception {
        Loging loging = login("pass123");
        assertEquals("WELCOME ZALRONIX", ShadowToast.getTextOfLatestToast());
        follow(loging, Home.class);
        // A successful login moves appversion from its seeded "22" to "23".
        assertEquals("23", query("select appversion from EGET_tblMembers where MemberID = 'Z1001'"));

        // A new Loging with no intent must show the id and mobile stored by the successful login.
        Loging again = start(Loging.class, null);
        assertEquals("Z1001", again.Userid.getText().toString());
        assertEquals("9876543210", again.mobile.getText().toString());
    }

    private static void assertReadyForAnotherTry(Loging loging) {
        assertEquals(View.INVISIBLE, loging.prograce.getVisibility());
        // The Login button must be back on its roundbutton background, so a second attempt can be
        // made.
        assertEquals(R.drawable.roundbutton, shadowOf(loging.Login.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noServerSaysCheckTheConnection() throws Exception {
        System.setProperty(SqlConnection.URL_SETTING, "jdbc:jtds:sqlserver://localhost:1/zalronix");
        Loging loging = login("pass123");
        assertEquals("Please Check your Internet Connection And Try Again", ShadowToast.getTextOfLatestToast());
        assertReadyForAnotherTry(loging);
    }

    @Test
    public void wrongPasswordStaysOnLoging() throws Exception {
        Loging loging = login("wrong");
        assertEquals("Invalid User Id And Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loging).getNextStartedActivity());
        assertReadyForAnotherTry(loging);
        // A refused login must leave appversion at its seeded value.
        assertEquals("22", query("select appversion from EGET_tblMembers where MemberID = 'Z1001'"));
    }
}
