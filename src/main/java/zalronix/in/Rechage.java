/*
 * Runs a recharge paid from the member's wallet: pick an operator, enter the customer number and
 * amount, and the payment is recorded on the SQL server and sent to pay2all. onCreate starts
 * FillList, which lists the operators whose provider matches Purposes, and Amount, which reads the
 * wallet and today's limit into WAmount and Netamount. A tap on pay must pass payable; then AddPro
 * inserts a withdrawal row with status 3 and keeps its ID in AutoID. PayNow sends the request with
 * that ID, and UpdatePro writes pay2all's answer, or status 2 on failure, back to the same row.
 * walletAndLimit and payable are static, and Sendmoney calls them too.
 */
package zalronix.in;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Mobile and data card recharge, paid from the wallet through pay2all; Dth changes the provider.
public class Rechage extends AppCompatActivity {
    LinearLayout DTH,Main;
    TextView CompanyName,ID;
    EditText CustomerID,Amount;
    Button Dthpay;
    ProgressBar progressBar;
    ListView DTHList;
    /**
     * These fields carry state between the tasks: WAmount and Netamount come from Amount, AutoID
     * from AddPro, and message, Payid, txnid and status from PayNow's answer for UpdatePro.
     */
    String memberid,status,message,WAmount,Netamount,Payid,txnid,AutoID;
    // the amount as checked, which the tasks record and pay
    String amount;
    /**
     * Written as ResponseText when the row is first inserted, before pay2all has answered.
     */
    String messaged = "OK";
    // the operators' provider in mroi_OperaterMaster, and the payment's Purpose
    String Purposes = "Mobile";
    DatabaceHelper databaceHelper;
    SqlConnection sqlconnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechage);

        sqlconnection = new SqlConnection();
        databaceHelper = new DatabaceHelper(this);

        DTHList = (ListView) findViewById(R.id.dthlist_view);
        Main = (LinearLayout) findViewById(R.id.dthmain);
        DTH = (LinearLayout) findViewById(R.id.dthlayout);
        CompanyName = (TextView) findViewById(R.id.dthcompany);
        ID = (TextView) findViewById(R.id.dthid);
        // ID holds the chosen operator's provider_id; it stays hidden and is read by AddPro and
        // PayNow.
        ID.setVisibility(View.INVISIBLE);
        CustomerID = (EditText) findViewById(R.id.dthcustomer);
        Amount = (EditText) findViewById(R.id.amountdth);
        Dthpay = (Button) findViewById(R.id.dthpay);
        progressBar = (ProgressBar) findViewById(R.id.dthpro);
        // The form stays hidden until an operator is picked from the list, which FillList's click
        // handler then swaps for it.
        Main.setVisibility(View.INVISIBLE);

        readSavedLogin();
        new FillList().execute("");
        // Both tasks run at once; until Amount finishes, WAmount and Netamount are null and
        // payable refuses any payment.
        new Amount().execute("");

        Dthpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = Amount.getText().toString();
                if (payable(Rechage.this, amount, WAmount, Netamount)) {
                    // The button stays hidden until a task restores it, so a second tap cannot
                    // record a second payment.
                    Dthpay.setVisibility(View.INVISIBLE);
                    new AddPro().execute("");
                }
            }
        });
    }

    private void readSavedLogin() {
        Cursor data = databaceHelper.getAllData();
        while (data.moveToNext()) {
            memberid = data.getString(1);
        }
        data.close();
    }

    // The member's wallet (AvBalance) and what may still be paid today (TodayAmt), as Electricity reads them.
    static String[] walletAndLimit(Connection con, String member) throws SQLException {
        String[] amounts = new String[2];
        PreparedStatement stmt = con.prepareStatement("EXEC EGET_sp_GetMemberIncome ?");
        // String.valueOf on a null member gives the text "null", so the queries still run with
        // that text.
        stmt.setString(1, String.valueOf(member));
        ResultSet rs = stmt.executeQuery();
        // With several rows the last value wins; with none the entry stays null, which payable
        // treats as nothing available.
        while (rs.next()) {
            amounts[0] = rs.getString("AvBalance");
        }
        stmt = con.prepareStatement("SELECT dbo.EGET_IsPayable (?) AS TodayAmt");
        stmt.setString(1, String.valueOf(member));
        rs = stmt.executeQuery();
        while (rs.next()) {
            amounts[1] = rs.getString("TodayAmt");
        }
        return amounts;
    }

    // Electricity's checks on a payment from the wallet, with its toasts; a wallet or limit not read counts as none.
    static boolean payable(Context context, String amount, String wallet, String todayAmt) {
        // An empty field counts as 0 and fails the minimum; text that is not a number makes
        // Float.valueOf throw NumberFormatException.
        float Amounts = amount.length() == 0 ? 0 : Float.valueOf(amount);
        String z = "";
        // Checks run in order and only the first failure is shown: amount 6000 with wallet 9000
        // and today's limit 5000 passes the first two and stops at the limit message.
        if (Amounts < 10) {
            z = "Minimum Transaction Amount is 10 ";
        } else if (wallet == null || Float.valueOf(wallet) < Amounts) {
            z = "Your Wallet Amount Is Not Available ";
        } else if (todayAmt == null || Float.valueOf(todayAmt) < Amounts) {
            z = "Maximum Withdrawal Limit exceeded .";
        }
        if (z.length() > 0) {
            Toast.makeText(context, z, Toast.LENGTH_LONG).show();
        }
        return z.length() == 0;
    }

    public class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Rechage.this, s, Toast.LENGTH_SHORT).show();
            // Key A (provider_id) fills R.id.namec and key B (provider_name) fills R.id.mobile in
            // each row.
            final SimpleAdapter ADA = new SimpleAdapter(Rechage.this, prolist, R.layout.list_concate,
                    new String[]{"A", "B"}, new int[]{R.id.namec, R.id.mobile});
            DTHList.setAdapter(ADA);
            DTHList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> obj = (HashMap<String, String>) ADA.getItem(position);
                    CompanyName.setText(obj.get("B"));
                    ID.setText(obj.get("A"));
                    // Swaps the operator list for the payment form; CompanyName shows the name
                    // while ID keeps the provider_id sent to pay2all.
                    DTH.setVisibility(View.INVISIBLE);
                    Main.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement stmt = con.prepareStatement("Select * from mroi_OperaterMaster where provider=?");
                    // Purposes is "Mobile" here and "DTH" in Dth, so one query serves both
                    // screens.
                    stmt.setString(1, Purposes);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<>();
                        datanum.put("A", rs.getString("provider_id"));
                        datanum.put("B", rs.getString("provider_name"));
                        prolist.add(datanum);
                    }
                    // The toast reads "Mobile Recharge" or "DTH Recharge" after a good load, even
                    // when no operator matched.
                    z = Purposes + " Recharge";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    public class Amount extends AsyncTask<String,String,String>
    {
        String z = "";

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Rechage.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String[] amounts = walletAndLimit(con, memberid);
                    WAmount = amounts[0];
                    Netamount = amounts[1];
                    z = "Success";
                }
            } catch (Exception ex) {
                // WAmount and Netamount then stay as they were, null on first load.
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    public class AddPro extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        /**
         * This status shadows the activity's field; 3 is the state a fresh row is written with
         * before pay2all answers.
         */
        String status = "3";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Rechage.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // PayNow is started only from here, so pay2all is asked to pay only after a
                // withdrawal row exists.
                new PayNow().execute("");
            } else {
                progressBar.setVisibility(View.GONE);
                Dthpay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // OUTPUT INSERTED.ID makes the insert return the new row's ID as a result set,
                    // hence executeQuery rather than executeUpdate.
                    String query = "insert into dbo.EGET_tblwithdrawal (fldDate, MemberID, Amount, Purpose,AcMobNo,ResponseText,RefNo,EntryDateTime,TransStatus,TransAmount,Provider_ID) OUTPUT INSERTED.ID  VALUES  (?,?,?,?,?,?,?,DATEADD(minute,330, GETUTCDATE()),?,?,?)";
                    PreparedStatement st = con.prepareStatement(query);
                    // fldDate uses the phone's clock as MM/dd/yyyy, while the server sets
                    // EntryDateTime as UTC plus 330 minutes.
                    st.setString(1, new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                    st.setString(2, String.valueOf(memberid));
                    st.setString(3, amount);
                    st.setString(4, Purposes);
                    st.setString(5, CustomerID.getText().toString());
                    st.setString(6, messaged);
                    // Before any pay2all answer txnid is null and String.valueOf writes the text
                    // "null"; UpdatePro overwrites RefNo later.
                    st.setString(7, String.valueOf(txnid));
                    st.setString(8, status);
                    st.setString(9, amount);
                    st.setString(10, ID.getText().toString());
                    ResultSet rs = st.executeQuery();
                    while (rs.next()) {
                        // AutoID ties the rest of the flow together: PayNow sends it as client_id
                        // and UpdatePro updates the row with this ID.
                        AutoID = rs.getString("ID");
                    }
                    z = "wait....";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "" + ex;
            }
            return z;
        }
    }

    class PayNow extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                // Only the customer number is URL-encoded; provider ID and amount go in as they
                // are, and client_id carries the row's ID.
                URL url = new URL("https://www.pay2all.in/web-api/paynow?api_token=YOUR_PAYNOW_API_TOKEN&number=" + URLEncoder.encode(CustomerID.getText().toString(), "UTF-8") + "&provider_id=" + ID.getText() + "&amount=" + amount + "&client_id=" + AutoID);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Lines are joined with newlines so the whole body reaches onPostExecute as
                    // one JSON string.
                    for (String line; (line = reader.readLine()) != null; ) {
                        response.append(line).append("\n");
                    }
                }
                return response.toString();
            } catch (Exception e) {
                // The exception's text is not JSON, so onPostExecute takes its failure branch.
                return "" + e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                // Any answer that is not JSON or lacks one of the four keys throws JSONException
                // and is handled as a failed payment.
                JSONObject obj = new JSONObject(result);
                message = obj.getString("message");
                Payid = obj.getString("payid");
                txnid = obj.getString("operator_ref");
                status = obj.getString("status");
                // UpdatePro is started before finish, so the row is still updated after the screen
                // closes; the member lands on PassBook.
                new UpdatePro().execute("");
                startActivity(new Intent(Rechage.this, PassBook.class));
                finish();
            } catch (JSONException e) {
                // no answer that pay2all took the payment: it failed, and may be tried again
                status = "2";
                message = "Payment Failed";
                new UpdatePro().execute("");
                // A retry goes through AddPro again, which inserts a new row with a new ID and
                // leaves the failed row as it is.
                Dthpay.setVisibility(View.VISIBLE);
            }
        }
    }

    public class UpdatePro extends AsyncTask<String,String,String>
    {
        String z = "";

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Rechage.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // The row is found by AutoID, which also goes into clientid; txnid fills both
                    // RefNo and PA_RefID, and UpdatedBy is always "0".
                    PreparedStatement st = con.prepareStatement("Update EGET_tblwithdrawal set ResponseText=?,RefNo=? ,TransStatus=?, clientid=?,PA_RefID=?,PA_OrderID=?,UpdatedBy=? where ID=?");
                    st.setString(1, message);
                    st.setString(2, txnid);
                    st.setString(3, status);
                    st.setString(4, AutoID);
                    st.setString(5, txnid);
                    st.setString(6, Payid);
                    st.setString(7, "0");
                    st.setString(8, AutoID);
                    st.executeUpdate();
                    // The toast repeats pay2all's message, or "Payment Failed" after a failure.
                    z = "" + message;
                }
            } catch (Exception ex) {
                z = "Exceptions";
            }
            return z;
        }
    }
}
