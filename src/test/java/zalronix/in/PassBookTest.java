/*
 * Tests PassBook for member Z1001 against the seeded EGET_tblwithdrawal rows. It checks that
 * payments list newest first and that tapping a successful row fills the receipt panel. It checks
 * that tapping a PROGRESS row afterwards hides the panel. It also checks the SUCCESS and FAILURE
 * menu filters and the date filter. rows() joins ClientID and TransStatus per adapter item, so one
 * string comparison checks both order and content.
 */
package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;

public class PassBookTest extends StandInTest {

    private PassBook passBook() throws Exception {
        storeMember();
        // PassBook reads the member that storeMember saves, so that call must come first.
        return start(PassBook.class, null);
    }

    /** Each row of the list as "order id status". */
    private static String rows(PassBook passBook) {
        ListAdapter adapter = passBook.listView.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            rows.append(row.get("ClientID")).append(' ').append(row.get("TransStatus")).append(';');
        }
        return rows.toString();
    }

    @Test
    public void listsPaymentsNewestFirstAndShowsTheReceiptOfASuccess() throws Exception {
        PassBook passBook = passBook();
        // The three seeded rows appear in reverse order, so position 2 holds row 1, the only
        // SUCCESS.
        assertEquals("3 PROGRESS;2 FAILURE;1 SUCCESS;", rows(passBook));

        // Position 2 is "1 SUCCESS", so its receipt fields must be filled from that payment.
        shadowOf(passBook.listView).performItemClick(2);
        assertEquals(View.VISIBLE, passBook.Success.getVisibility());
        assertEquals("OP7781", passBook.Utr.getText().toString());
        assertEquals("1000.00", passBook.Amtxt.getText().toString());
        assertEquals("Electricity", passBook.Purpose.getText().toString());
        assertEquals("100200300", passBook.To.getText().toString());
    }

    @Test
    public void tappingAPaymentInProgressAfterASuccessShowsNoReceipt() throws Exception {
        PassBook passBook = passBook();
        shadowOf(passBook.listView).performItemClick(2);
        // Tapping the PROGRESS row after the SUCCESS row must hide the panel again, not leave the
        // earlier receipt showing.
        shadowOf(passBook.listView).performItemClick(0);
        assertEquals(View.INVISIBLE, passBook.Success.getVisibility());
    }

    @Test
    public void statusFiltersKeepOnlyTheirPayments() throws Exception {
        PassBook passBook = passBook();
        shadowOf(passBook).clickMenuItem(R.id.SUCCESS);
        // The filter reloads the list in the background, so settle is needed before reading the
        // rows.
        settle();
        assertEquals("1 SUCCESS;", rows(passBook));
        shadowOf(passBook).clickMenuItem(R.id.FAILURE);
        settle();
        assertEquals("2 FAILURE;", rows(passBook));
    }

    @Test
    public void dateFilterKeepsThePaymentsOfThePickedDay() throws Exception {
        PassBook passBook = passBook();
        shadowOf(passBook).clickMenuItem(R.id.action_settings);
        // DatePicker months start at zero, so 10 picks the eleventh month. Only the FAILURE
        // payment is expected on that day.
        passBook.picker.updateDate(2026, 10, 21);
        passBook.picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2 FAILURE;", rows(passBook));
    }
}
