/*
 * Walks the electricity and gas bill screens end to end: choose an operator, check a consumer
 * number with pay2all, then pay, and compare what lands in EGET_tblwithdrawal through lastPayment
 * and query. Pay2AllStandIn.paymentsDown makes payments fail so the retry path can be checked, and
 * deleting the member makes the wallet unreadable.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Pay2AllStandIn;

/** Electricity and Gas: check a bill with pay2all, then pay it from the wallet. */
public class BillTest extends StandInTest {
    @Test
    public void electricityBillIsCheckedAndPaid() throws Exception {
        Home home = home();
        home.findViewById(R.id.electricitybtn).performClick();
        Electricity electricity = follow(home, Electricity.class);
        shadowOf(electricity.DTHList).performItemClick(0);
        assertEquals("BSES Rajdhani", electricity.CompanyName.getText().toString());
        electricity.CustomerID.setText("100200300");
        electricity.Submit.performClick();
        // settle lets the bill check finish before the shown name, amount and account are read.
        settle();
        assertEquals("Ravi Kumar", electricity.Name.getText().toString());
        assertEquals("450", electricity.Amount.getText().toString());
        assertEquals("100200300", electricity.Account.getText().toString());
        assertEquals(View.VISIBLE, electricity.Pay.getVisibility());

        electricity.Dthpay.performClick();
        settle();
        follow(electricity, PassBook.class);
        // The trailing 1 is the status stored after a taken payment, and 450.00 is the checked
        // bill amount.
        assertEquals("Electricity E1 100200300 450.00 1", lastPayment());
        // The row is ID 4 because three rows exist before the test, as the counts elsewhere show;
        // RefNo and PA_OrderID come from pay2all's answer.
        assertEquals("OPR", query("select left(RefNo, 3) from EGET_tblwithdrawal where ID = 4"));
        assertEquals("88", query("select left(PA_OrderID, 2) from EGET_tblwithdrawal where ID = 4"));
    }

    /** Electricity for the stored member, with the first operator's bill for the number checked. */
    private static Electricity electricityBill(String number) throws Exception {
        // Starts Electricity directly for the stored member instead of going through Home.
        storeMember();
        Electricity electricity = start(Electricity.class, null);
        shadowOf(electricity.DTHList).performItemClick(0);
        electricity.CustomerID.setText(number);
        electricity.Submit.performClick();
        settle();
        return electricity;
    }

    @Test
    public void unknownConsumerNumberShowsPay2allsMessageAndHidesTheLastBill() throws Exception {
        Electricity electricity = electricityBill("100200300");
        // Checking a second number right after a valid one shows that a failed check hides Pay, so
        // the earlier bill cannot be paid under the new number.
        electricity.CustomerID.setText("999");
        electricity.Submit.performClick();
        settle();
        assertEquals("Invalid consumer number", electricity.Reporttxt.getText().toString());
        assertEquals(View.INVISIBLE, electricity.Pay.getVisibility());
    }

    @Test
    public void paymentsPay2allCannotTakeAreMarkedFailedAndCanBeTriedAgain() throws Exception {
        Pay2AllStandIn.paymentsDown = true;
        Electricity electricity = electricityBill("100200300");
        electricity.Dthpay.performClick();
        settle();
        // Status 2 marks the recorded row as failed, and Dthpay is shown again for another try.
        assertEquals("Electricity E1 100200300 450.00 2", lastPayment());
        assertTrue(ShadowToast.showedToast("Payment Failed"));
        assertEquals(View.VISIBLE, electricity.Dthpay.getVisibility());

        Gas gas = gasBill("500600700");
        assertEquals("GAS G1 500600700 620.00 2", lastPayment());
        assertEquals(View.VISIBLE, gas.Dthpay.getVisibility());
    }

    @Test
    public void billsAreRefusedWhenTheWalletCannotBeRead() throws Exception {
        // Without the member row the wallet query returns nothing, so the wallet value stays null
        // and payable refuses.
        query("delete from EGET_tblMembers where MemberID = 'Z1001'");
        Electricity electricity = electricityBill("100200300");
        electricity.Dthpay.performClick();
        // No settle is needed: payable refuses on the main thread before any task starts.
        assertEquals("Your Wallet Amount Is Not Available ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, electricity.Dthpay.getVisibility());
        // The button stays and the progress bar never appears, since nothing was started.
        assertEquals(View.INVISIBLE, electricity.progressBar.getVisibility());

        gasBill("500600700");
        assertEquals("Your Wallet Amount Is Not Available ", ShadowToast.getTextOfLatestToast());
        // Three rows is the count before any test payment, so neither bill wrote a row.
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }

    private static Gas gasBill(String number) throws Exception {
        Home home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.gas, 0);
        Gas gas = follow(home, Gas.class);
        // Numbers starting with 5 use the first gas operator and others the second; the helper
        // checks and pays in one go.
        shadowOf(gas.DTHList).performItemClick(number.startsWith("5") ? 0 : 1);
        gas.CustomerID.setText(number);
        gas.Submit.performClick();
        settle();
        gas.Dthpay.performClick();
        settle();
        return gas;
    }

    @Test
    public void gasBillIsPaidFromTheDrawer() throws Exception {
        Gas gas = gasBill("500600700");
        follow(gas, PassBook.class);
        assertEquals("GAS G1 500600700 620.00 1", lastPayment());
    }

    @Test
    public void gasNumberWithSpacesIsPaidAsTyped() throws Exception {
        // The spaced number is stored exactly as typed in the payment's summary.
        Gas gas = gasBill("2100 3344 5566");
        assertEquals("Meena Joshi", gas.Name.getText().toString());
        follow(gas, PassBook.class);
        assertEquals("GAS G2 2100 3344 5566 340.00 1", lastPayment());
    }

    @Test
    public void gasBillAboveTheWalletIsRefused() throws Exception {
        Gas gas = gasBill("700800900");
        // The checked bill is 15000, above the wallet, so payable stops it before any row is
        // written or PassBook opens.
        assertEquals("15000", gas.Amount.getText().toString());
        assertEquals("Your Wallet Amount Is Not Available ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gas).getNextStartedActivity());
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }
}
