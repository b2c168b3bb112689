/*
 * Drives Addbank and Sendmoney the way a member would, starting from Home, and checks both the
 * screens and the server rows, read through the query helper.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Add bank and send money: a transfer to a stored bank waits for the office (PROGRESS). */
public class BankTest extends StandInTest {

    /**
     * Opens Addbank from Home's add-bank button, fills all three fields, taps Save and waits with
     * settle for the background insert to finish.
     */
    private static Addbank addBank(String acNo) throws Exception {
        Home home = home();
        home.findViewById(R.id.addbank).performClick();
        Addbank addbank = follow(home, Addbank.class);
        addbank.AcName.setText("Ravi Kumar");
        addbank.AcNo.setText(acNo);
        addbank.IFSC.setText("SBIN0004567");
        addbank.Save.performClick();
        settle();
        return addbank;
    }

    @Test
    public void bankIsStoredForTheMember() throws Exception {
        Addbank addbank = addBank("30011122233");
        // isFinishing shows that AddBank reported success, and the stored row carries the member
        // ID read from the phone's table.
        assertTrue(addbank.isFinishing());
        assertEquals("Z1001 Ravi Kumar SBIN0004567",
                query("select concat(MemberID, ' ', AcName, ' ', IFSC) from EGET_tblBank where AcNo = '30011122233'"));
    }

    @Test
    public void emptyAccountNumberIsRefused() throws Exception {
        Addbank addbank = addBank("");
        assertEquals("Please Fill All The Details", ShadowToast.getTextOfLatestToast());
        // The count stays at the one bank row already present, so the refused form wrote nothing.
        assertEquals("1", query("select count(*) from EGET_tblBank"));
    }

    private static Sendmoney send(String amount) throws Exception {
        Home home = home();
        home.findViewById(R.id.sendamount).performClick();
        Sendmoney sendmoney = follow(home, Sendmoney.class);
        // Picks the first stored bank so the AcNo check passes and the amount decides the outcome.
        shadowOf(sendmoney.BankList).performItemClick(0);
        sendmoney.Amount.setText(amount);
        sendmoney.Send.performClick();
        // a quick second tap, where the button still lets the user
        if (sendmoney.Send.isShown()) {
            // Send is still visible only when payable refused, so this tap meets the same refusal.
            sendmoney.Send.performClick();
        }
        settle();
        return sendmoney;
    }

    @Test
    public void transferShowsInPassBookInProgressAndLowersTheWallet() throws Exception {
        PassBook passBook = follow(send("1000"), PassBook.class);
        Map<?, ?> row = (Map<?, ?>) passBook.listView.getAdapter().getItem(0);
        assertEquals("PROGRESS", row.get("TransStatus"));
        assertEquals("Money Transfer", row.get("Purpose"));
        assertEquals("50100012345678", row.get("AcMobNo"));

        ListAdapter income = home().banklist.getAdapter();
        // Home's income list shows the wallet after the request, already lowered by the transfer.
        assertEquals("9800.00", ((Map<?, ?>) income.getItem(0)).get("A"));
    }

    @Test
    public void amountAboveTodaysLimitIsRefused() throws Exception {
        Sendmoney sendmoney = send("6000");
        assertEquals("Maximum Withdrawal Limit exceeded .", ShadowToast.getTextOfLatestToast());
        // No PassBook start and an unchanged count of three rows show that AddPro never ran.
        assertNull(shadowOf(sendmoney).getNextStartedActivity());
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }
}
