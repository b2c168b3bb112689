/*
 * Drives recharges from Home's quick buttons to their screen. It picks an operator by list
 * position, enters number and amount, pays and waits for the background work. It then reads the
 * newest payment row or the refusal toast. A refused recharge must leave the three seeded
 * withdrawal rows as they are.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Mobile, data card and DTH recharge: checked against the wallet, recorded, paid through pay2all. */
public class RechageTest extends StandInTest {

    private static Rechage recharge(int button, Class<? extends Rechage> screen, int operator, String amount) throws Exception {
        Home home = home();
        home.findViewById(button).performClick();
        // follow fails unless the started screen is exactly the class given, which for DTH is Dth,
        // a Rechage subclass.
        Rechage rechage = follow(home, screen);
        // operator is a position in DTHList: 0 shows Airtel, 1 shows Dish TV.
        shadowOf(rechage.DTHList).performItemClick(operator);
        rechage.CustomerID.setText("9876543210");
        rechage.Amount.setText(amount);
        rechage.Dthpay.performClick();
        settle();
        return rechage;
    }

    @Test
    public void mobileRechargeIsPaidAndOpensPassBook() throws Exception {
        Rechage rechage = recharge(R.id.mobilebtn, Rechage.class, 0, "199");
        assertEquals("Airtel", rechage.CompanyName.getText().toString());
        follow(rechage, PassBook.class);
        // The stored row reads purpose, operator id, number, amount with two decimals, then status
        // 1.
        assertEquals("Mobile M1 9876543210 199.00 1", lastPayment());
    }

    @Test
    public void amountBelowTenIsRefused() throws Exception {
        Rechage rechage = recharge(R.id.mobilebtn, Rechage.class, 0, "5");
        // The toast text ends in a space, and assertEquals needs it exactly.
        assertEquals("Minimum Transaction Amount is 10 ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rechage).getNextStartedActivity());
        // Three is the seeded count, so the refused amount must add no withdrawal row.
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }

    @Test
    public void rechargeIsRefusedWhenTheWalletCannotBeRead() throws Exception {
        // With the member gone the wallet amount cannot be read, and the recharge must be refused.
        query("delete from EGET_tblMembers where MemberID = 'Z1001'");
        recharge(R.id.mobilebtn, Rechage.class, 0, "199");
        assertEquals("Your Wallet Amount Is Not Available ", ShadowToast.getTextOfLatestToast());
        assertEquals("3", query("select count(*) from EGET_tblwithdrawal"));
    }

    @Test
    public void dthRechargeIsRecordedWithTheChosenOperator() throws Exception {
        Rechage dth = recharge(R.id.dthbtn, Dth.class, 1, "300");
        assertEquals("Dish TV", dth.CompanyName.getText().toString());
        follow(dth, PassBook.class);
        assertEquals("DTH D2 9876543210 300.00 1", lastPayment());
    }
}
