package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
        settle();
        assertEquals("Ravi Kumar", electricity.Name.getText().toString());
        assertEquals("450", electricity.Amount.getText().toString());
        assertEquals("100200300", electricity.Account.getText().toString());
        assertEquals(View.VISIBLE, electricity.Pay.getVisibility());

        electricity.Dthpay.performClick();
        settle();
        follow(electricity, PassBook.class);
        assertEquals("Electricity E1 100200300 450.00 1", lastPayment());
        assertEquals("OPR", query("select left(RefNo, 3) from EGET_tblwithdrawal where ID = 4"));
        assertEquals("88", query("select left(PA_OrderID, 2) from EGET_tblwithdrawal where ID = 4"));
    }

    @Test
    public void unknownConsumerNumberShowsPay2allsMessage() throws Exception {
        Electricity electricity = start(Electricity.class, null);
        shadowOf(electricity.DTHList).performItemClick(0);
        electricity.CustomerID.setText("999");
        electricity.Submit.performClick();
        settle();
        assertEquals("Invalid consumer number", electricity.Reporttxt.getText().toString());
        assertEquals(View.INVISIBLE, electricity.Pay.getVisibility());
    }

    private static Gas gasBill(String number) throws Exception {
        Home home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.gas, 0);
        Gas gas = follow(home, Gas.class);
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
    public void gasBillAboveTheWalletIsRefused() throws Exception {
        Gas gas = gasBill("700800900");
        assertEquals("15000", gas.Amount.getText().toString());
        assertEquals("Your Wallet Amount Is Not Available ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gas).getNextStartedActivity());
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }
}
