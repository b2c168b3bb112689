package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import java.util.Map;

import org.junit.Test;

public class HomeTest extends StandInTest {

    private static String opened(Home home) {
        // getNextStartedActivity removes the oldest queued start, so each call checks one start
        // only. If nothing was started it gives null and this line throws. getShortClassName drops
        // the package, giving names like ".Rechage".
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static Menu drawer(Home home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void showsTheMemberAndTheIncomeRow() throws Exception {
        Home home = home();
        assertEquals("Z1001", home.MemberID.getText().toString());
        assertEquals("9876543210", home.MobilNo.getText().toString());
        assertEquals("Ravi Kumar", home.Name.getText().toString());
        // The adapter's items are Maps keyed "A" to "F", and item 0 is the member's only row.
        Map<?, ?> row = (Map<?, ?>) home.banklist.getAdapter().getItem(0);
        // 12000 income less the paid 1000 and the pending 200; the failed 500 is not counted.
        assertEquals("10800.00", row.get("A"));
        assertEquals("Gold", row.get("B"));
        assertEquals("12000.00", row.get("C"));
        assertEquals("2", row.get("D"));
        assertEquals("1", row.get("E"));
        assertEquals("5000.00", row.get("F"));
    }

    @Test
    public void buttonsDrawerAndMenuOpenTheirScreens() throws Exception {
        Home home = home();
        // Index i of all three arrays describes one screen, so an entry must be added to each
        // array at the same place. The data card entries open .Rechage, as the mobile ones do.
        int[] buttons = {R.id.mobilebtn, R.id.dthbtn, R.id.electricitybtn, R.id.datacardbtn, R.id.addbank, R.id.sendamount};
        int[] items = {R.id.recharge, R.id.dth, R.id.elec, R.id.datacard, R.id.addbank, R.id.sendmoney};
        String[] screens = {".Rechage", ".Dth", ".Electricity", ".Rechage", ".Addbank", ".Sendmoney"};
        for (int i = 0; i < screens.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], opened(home));
            // Flags 0 runs the item's action as a tap would, through the drawer's listener.
            drawer(home).performIdentifierAction(items[i], 0);
            assertEquals(screens[i], opened(home));
        }
        shadowOf(home).clickMenuItem(R.id.passbook);
        assertEquals(".PassBook", opened(home));
    }

    @Test
    public void sendMoneyOpensWhenTheSwitchCannotBeRead() throws Exception {
        // With no EGET_tblpara rows Home has no switch to read, yet Sendmoney must still open.
        query("delete from EGET_tblpara");
        Home home = home();
        drawer(home).performIdentifierAction(R.id.sendmoney, 0);
        assertEquals(".Sendmoney", opened(home));
    }

    @Test
    public void sendMoneySwitchedOffShowsTheServerMessage() throws Exception {
        query("update EGET_tblpara set MoneyTransfer = '0', Messages = 'Transfers resume on Monday.'");
        Home home = home();
        drawer(home).performIdentifierAction(R.id.sendmoney, 0);
        // follow fails unless the next start is Message, then starts it so its text can be read.
        Message message = follow(home, Message.class);
        assertEquals("Transfers resume on Monday.", message.Mes.getText().toString());
    }
}
