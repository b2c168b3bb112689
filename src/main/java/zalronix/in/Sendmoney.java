/*
 * Moves wallet money to one of the member's stored bank accounts by recording a transfer request;
 * no payment service is called here. onCreate starts FillList, which loads the member's
 * EGET_tblBank rows into the list, and Amount, which reads the wallet and today's limit through
 * Rechage.walletAndLimit. A tap on Send needs a chosen bank and Rechage.payable's approval. AddPro
 * then inserts one EGET_tblwithdrawal row and opens PassBook, or shows Send again on failure.
 */
package zalronix.in;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Sends money from the wallet to one of the member's banks; the office pays it out (status 3).
public class Sendmoney extends AppCompatActivity {
    SqlConnection sqlconnection;
    DatabaceHelper databaceHelper;
    ListView BankList;
    TextView Bank;
    EditText Amount;
    Button Send;
    /**
     * AcNo stays null until a bank is tapped; WAmount and Netamount stay null until Amount has
     * read them, and while null, payable refuses.
     */
    String memberid,WAmount,Netamount,AcNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmoney);
        sqlconnection = new SqlConnection();
        databaceHelper = new DatabaceHelper(this);
        BankList = (ListView) findViewById(R.id.banklist);
        Bank = (TextView) findViewById(R.id.bankname);
        Amount = (EditText) findViewById(R.id.sendamt);
        Send = (Button) findViewById(R.id.sendbtn);
        readSavedLogin();
        new FillList().execute("");
        new Amount().execute("");

        Send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String amount = Amount.getText().toString();
                // The bank check runs before payable, so with no bank chosen only the bank toast
                // appears.
                if (AcNo == null) {
                    Toast.makeText(Sendmoney.this, "Please Select A Bank", Toast.LENGTH_SHORT).show();
                } else if (Rechage.payable(Sendmoney.this, amount, WAmount, Netamount)) {
                    // Send stays hidden while AddPro runs so a second tap cannot file the same
                    // transfer twice; the tests tap twice to check this.
                    Send.setVisibility(View.INVISIBLE);
                    // The amount is passed to the task as its parameter, so the row records
                    // exactly the string payable approved.
                    new AddPro().execute(amount);
                }
            }
        });
    }

    private void readSavedLogin() {
        Cursor data = databaceHelper.getAllData();
        while (data.moveToNext()) {
            // Column 1 of the local table is MEMBERID; the last row wins, and with no rows
            // memberid stays null.
            memberid = data.getString(1);
        }
        data.close();
    }

    public class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Sendmoney.this, s, Toast.LENGTH_SHORT).show();
            final SimpleAdapter ADA = new SimpleAdapter(Sendmoney.this, prolist, R.layout.list_concate,
                    new String[]{"A", "B"}, new int[]{R.id.namec, R.id.mobile});
            BankList.setAdapter(ADA);
            BankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> obj = (HashMap<String, String>) ADA.getItem(position);
                    // The label shows name then number, and AcNo is what AddPro records as
                    // AcMobNo.
                    AcNo = obj.get("B");
                    Bank.setText(obj.get("A") + " " + AcNo);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Only rows with this member's ID are listed.
                    PreparedStatement stmt = con.prepareStatement("Select * from EGET_tblBank where MemberID=?");
                    stmt.setString(1, memberid);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<>();
                        datanum.put("A", rs.getString("AcName"));
                        datanum.put("B", rs.getString("AcNo"));
                        prolist.add(datanum);
                    }
                    // The toast asks to select a bank even when the member has none stored.
                    z = "Select Bank";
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
            Toast.makeText(Sendmoney.this, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Same queries and null rules as in Rechage: a missing value stays null and
                    // payable treats it as none available.
                    String[] amounts = Rechage.walletAndLimit(con, memberid);
                    WAmount = amounts[0];
                    Netamount = amounts[1];
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    public class AddPro extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Sendmoney.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // PassBook opens only after the row is written; the tests expect the new transfer
                // as its first row.
                startActivity(new Intent(Sendmoney.this, PassBook.class));
                finish();
            } else {
                Send.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Purpose and TransStatus 3 are fixed in the SQL; unlike Rechage no ID is
                    // returned, as this screen does not touch the row again.
                    PreparedStatement st = con.prepareStatement("insert into dbo.EGET_tblwithdrawal (fldDate, MemberID, Amount, Purpose,AcMobNo,EntryDateTime,TransStatus,TransAmount) VALUES (?,?,?,'Money Transfer',?,DATEADD(minute,330, GETUTCDATE()),3,?)");
                    st.setString(1, new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                    st.setString(2, memberid);
                    // Amount and TransAmount both get the approved amount from the task parameter.
                    st.setString(3, strings[0]);
                    st.setString(4, AcNo);
                    st.setString(5, strings[0]);
                    st.executeUpdate();
                    z = "Money Transfer Request Sent";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                // On failure the toast shows the exception text and Send returns for another try.
                z = "" + ex;
            }
            return z;
        }
    }
}
