/*
 * Lets a member look up and pay an electricity bill, keeping a record of each payment in a SQL
 * Server table. On start it reads the member id from the local database, then background tasks
 * load the electricity providers, the wallet balance and the payable limit into activity fields.
 * Picking a provider and pressing Submit checks the bill over HTTP and fills the form. Pressing
 * pay runs AddPro, which inserts a withdrawal row and keeps its ID in AutoID; PayNow then calls
 * the payment API with that ID, and UpdatePro writes the reply back to the same row. The tasks
 * pass data only through shared fields such as memberid, AutoID, status, message, txnid and Payid,
 * so each must finish before the next reads them.
 */
package zalronix.in;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Electricity extends AppCompatActivity {
    LinearLayout DTH,Main;
    private WebView web1;
    TextView CompanyName,Name,Account,Amount,Reporttxt,ID,DResulttxt;
    /**
     * WAmount and Netamount stay null until the Amount and AmountNets tasks store their query
     * results; status, message, number, amount and name are overwritten by whichever HTTP reply
     * was parsed last.
     */
    String Amountw,memberid,name,number,add,amount,status,message,WAmount,Netamount,Address,provider_idDTH;
    EditText CustomerID;
    RelativeLayout BillVerify,Pay,DResultlay;
    /**
     * Bound as the ResponseText of the new withdrawal row, before any payment reply exists.
     */
    String messaged = "OK";

    /**
     * Written to the Purpose column of every row that AddPro inserts.
     */
    String Purposes = "Electricity";
    Button Dthpay, Submit;
    /**
     * Both come from the payment reply; UpdatePro writes txnid to RefNo and PA_RefID, and Payid to
     * PA_OrderID.
     */
    String Payid,txnid;
    /**
     * ID of the row inserted by AddPro; PayNow sends it as client_id and UpdatePro uses it to find
     * the same row.
     */
    String AutoID;
    ProgressBar progressBar;
    ListView DTHList, AmountList;
    DatabaceHelper databaceHelper;
    SqlConnection sqlconnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electricity);

        sqlconnection = new SqlConnection();
        databaceHelper = new DatabaceHelper(this);



        DTHList = (ListView) findViewById(R.id.dthlist_view);
        Main = (LinearLayout) findViewById(R.id.dthmain);
        DTH = (LinearLayout) findViewById(R.id.dthlayout);
        CompanyName = (TextView) findViewById(R.id.dthcompany);
        CustomerID = (EditText) findViewById(R.id.dthcustomer);
        Amount = (TextView) findViewById(R.id.amountdth);
        Name=(TextView)findViewById(R.id.name);
        Account = (TextView)findViewById(R.id.accountno);
        Dthpay = (Button) findViewById(R.id.dthpay);
        BillVerify =(RelativeLayout)findViewById(R.id.addreport);
        BillVerify.setVisibility(View.INVISIBLE);
        Pay =(RelativeLayout)findViewById(R.id.payrel);
        Pay.setVisibility(View.INVISIBLE);
        Reporttxt=(TextView)findViewById(R.id.reporttxt);
        Submit=(Button)findViewById(R.id.submit);
        Main.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.dthpro);
        AmountList = (ListView) findViewById(R.id.dthlist_view);
        web1 = (WebView) findViewById(R.id.webView1);
        web1.setVisibility(View.INVISIBLE);
        ID=(TextView)findViewById(R.id.dthid);
        ID.setVisibility(View.INVISIBLE);
        DResultlay =(RelativeLayout)findViewById(R.id.dresultlayout);
        DResultlay.setVisibility(View.INVISIBLE);
        DResulttxt=(TextView)findViewById(R.id.dresulttxt);



        // readSavedLogin runs first and without a thread, so memberid is set before the tasks
        // below query with it.
        readSavedLogin();
        new Electricity.FillList().execute();
        new Electricity.Amount().execute();
        new Electricity.AmountNets().execute("");

        Dthpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Amount holds the bill amount that BillVierfy copied from the reply; a null
                // wallet or limit counts as 0, so paying is refused until both queries have
                // finished.
                float Amounts = Float.valueOf(Amount.getText().toString());
                float wallets = WAmount == null ? 0 : Float.valueOf(WAmount);
                float Net = Netamount == null ? 0 : Float.valueOf(Netamount);

                // The checks run in order: minimum amount, then wallet balance, then daily limit.
                // For example, an amount of 250 with a wallet of 300 and a limit of 200 passes the
                // first two checks and shows the limit message.
                if (Amounts >= 10) {

                    if (wallets >= Amounts) {

                        if (Net >= Amounts) {

                            // The button stays hidden while the payment is in progress, so it
                            // cannot start a second insert; AddPro and PayNow show it again when
                            // they fail.
                            Dthpay.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            new Electricity.AddPro().execute("");

                        } else {
                            Toast.makeText(Electricity.this, "Maximum Withdrawal Limit exceeded .", Toast.LENGTH_LONG).show();

                        }

                    } else {

                        Toast.makeText(Electricity.this, "Your Wallet Amount Is Not Available ",  Toast.LENGTH_LONG).show();
                    }

                } else {

                    Toast.makeText(Electricity.this, "Minimum Transaction Amount is 10 ",  Toast.LENGTH_LONG).show();
                }

            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Pay panel stays hidden until BillVierfy gets status "1" for the current
                // customer number.
                BillVerify.setVisibility(View.VISIBLE);
                Pay.setVisibility(View.INVISIBLE);
                new Electricity.BillVierfy().execute("");
            }
        });

    }
    /**
     * Walks every row and keeps column 1 of the last one; with an empty table memberid stays null.
     */
    private void readSavedLogin() {
        Cursor data = databaceHelper.getAllData();
        while(data.moveToNext()){
            memberid = data.getString(1);

        }
        data.close();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history, and leaves the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web1.canGoBack()) {
            web1.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Sends the payment request. It must run only after AddPro has set AutoID, since that value
     * goes out as client_id.
     */
    class PayNow extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader reader = null;
            try {
                // Only the customer number is URL-encoded; the provider id and amount are appended
                // exactly as the hidden ID view and the Amount view show them.
                String webpage = "https://www.pay2all.in/web-api/paynow?api_token=YOUR_PAYNOW_API_TOKEN&number="+URLEncoder.encode(CustomerID.getText().toString(), "UTF-8")+"&provider_id="+ID.getText()+"&amount="+Amount.getText()+"&client_id="+AutoID+"";
                url = new URL(webpage);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();
                StringBuilder response = null;

                // Any status other than 200 leaves response null, so null is returned and
                // onPostExecute takes its JSON-error branch.
                if (conn.getResponseCode() == 200) {
                    response = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line="";
                    while ((line = reader.readLine()) != null) {
                        response.append(line + "\n");
                    }


                }



                String result=null;
                if (response!=null)
                {
                    result = response.toString();
                }
                // The finally block still runs after this return, so the connection is closed and
                // the reader released on every path.
                return result;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            progressBar.setVisibility(View.INVISIBLE);
            // Wraps the raw body under the key employee. A null result becomes {"employee":null},
            // and getJSONObject then throws JSONException, the same as a body that is not JSON or
            // lacks a key.
            String jsonString = "{\"employee\":" + result + "}";
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonString);
                JSONObject diaObj = obj.getJSONObject("employee");
                message = diaObj.getString("message");
                Payid = diaObj.getString("payid");
                txnid = diaObj.getString("operator_ref");
                status = diaObj.getString("status");
                message = diaObj.getString("message");

                // Any reply that has all four keys ends up here, whatever its status, and
                // UpdatePro records that status. PassBook is started and this activity finished
                // straight away, without waiting for the update to complete.
                new UpdatePro().execute("");

                Intent passBook = new Intent(Electricity.this, PassBook.class);
                Electricity.this.startActivity(passBook);
                finish();



            } catch (JSONException e) {
                e.printStackTrace();
                // no answer that pay2all took the payment: it failed, and may be tried again
                status = "2";
                message = "Payment Failed";
                new UpdatePro().execute("");
                Dthpay.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Checks a bill for the typed customer number and the chosen provider id, and fills the form
     * from the reply.
     */
    class BillVierfy extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader reader = null;
            try {
                String webpage = "https://www.pay2all.in/web-api/check-bill?api_token=YOUR_CHECK_BILL_API_TOKEN&number="+URLEncoder.encode(CustomerID.getText().toString(), "UTF-8")+"&provider_id="+ID.getText()+"";
                url = new URL(webpage);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();
                StringBuilder response = null;

                if (conn.getResponseCode() == 200) {
                    response = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line="";
                    while ((line = reader.readLine()) != null) {
                        response.append(line + "\n");
                    }


                }



                String result=null;
                if (response!=null)
                {
                    result = response.toString();
                }
                return result;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            progressBar.setVisibility(View.INVISIBLE);

            // Uses the same wrapping as PayNow, so a null or non-200 reply ends in the catch
            // branch.
            String jsonString1 = "{\"employee\":" + result + "}";
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString1);
                JSONObject employee = jsonObject.getJSONObject("employee");
                status = employee.getString("status");
                message = employee.getString("message");
                number = employee.getString("number");
                amount = employee.getString("amount");
                name = employee.getString("name");
                Reporttxt.setText(message);

                // Only status "1" fills the name, amount and account fields and shows the Pay
                // panel; any other status shows only the message.
                switch(status){
                    case "1" :
                        Name.setText(name);
                        Amount.setText(amount);
                        Account.setText(number);
                        Pay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Reporttxt.setText(message);
                }

            } catch (JSONException e) {
                // message still holds its value from an earlier reply, or null, because the
                // failing getString call never assigned it.
                Reporttxt.setText(message);
                e.printStackTrace();
            }
        }
    }



    /**
     * Extends the nested WebViewClient declared below, not the platform class directly, and opens
     * each link in the same WebView.
     */
    private class Mybrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String Url)
        {
            view.loadUrl(Url);
            return true;
        }
    }

    /**
     * Shares its name with the platform class, so an unqualified WebViewClient in this file refers
     * to this nested type.
     */
    public class WebViewClient extends android.webkit.WebViewClient{
        @Override
        public void onPageStarted(WebView view, String Url, Bitmap favicon)
        {
            super.onPageStarted(view, Url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String Url){
            view.loadUrl(Url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

    }

    /**
     * Loads the member's available wallet balance into WAmount; the payment button compares the
     * bill amount against it.
     */
    public class Amount extends AsyncTask<String,String,String>
    {
        String z = "";

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Electricity.this, s, Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "EXEC EGET_sp_GetMemberIncome ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(memberid));
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        // If the procedure returns several rows, the last AvBalance wins; with no
                        // rows WAmount stays null but the task still reports Success.
                        WAmount = rs.getString("AvBalance");

                    }

                    z = "Success";


                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Loads the amount the member may still pay today into Netamount, which the payment button
     * uses as an upper limit.
     */
    public class AmountNets extends AsyncTask<String,String,String>
    {
        String z = "";

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Electricity.this, s, Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Calls a scalar function once for the member and reads its result through the
                    // alias TodayAmt.
                    String query = "SELECT dbo.EGET_IsPayable (?) AS TodayAmt";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(memberid));
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Netamount = rs.getString("TodayAmt");

                    }

                    z = "Success";


                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Loads the electricity providers into the list. UpdatePro runs it again, and each run builds
     * a fresh prolist because the list belongs to the task instance.
     */
    public class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Electricity.this, s, Toast.LENGTH_SHORT).show();
            // Key A (provider id) is shown in the namec view and key B (provider name) in the
            // mobile view.
            String[] from = {"A", "B"};
            int[] views = {R.id.namec,R.id.mobile};
            final ListAdapter  ADA = new SimpleAdapter(Electricity.this, prolist,
                    R.layout.list_concate,
                    from,                           //Column names
                    views
            );
            DTHList.setAdapter(ADA);

            DTHList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // SimpleAdapter returns the same HashMap that doInBackground built, so the
                    // cast holds.
                    HashMap<String, String> obj = (HashMap<String, String>) ADA.getItem(position);

                    String name = obj.get("B");
                    provider_idDTH = obj.get("A");
                    CompanyName.setText(name);

                    // The hidden ID view carries the chosen provider id, which BillVierfy, PayNow
                    // and AddPro read from it later.
                    ID.setText(provider_idDTH);
                    // Swaps the provider list for the payment form; nothing in this class shows
                    // the list again.
                    DTH.setVisibility(View.INVISIBLE);
                    Main.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "Select * from mroi_OperaterMaster where provider='Electricity' ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<>();
                        datanum.put("A", rs.getString("provider_id"));
                        datanum.put("B", rs.getString("provider_name"));
                        prolist.add(datanum);
                    }

                    z = "Electricity Payment";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Records the withdrawal before any money moves, and only starts PayNow once the insert has
     * returned a row ID.
     */
    public class AddPro extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        /**
         * This field hides the activity's status, so every new row is inserted with TransStatus
         * "3" until UpdatePro replaces it.
         */
        String status = "3";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Electricity.this, s, Toast.LENGTH_SHORT).show();
            // When the insert fails, the exception text is shown as a toast and the pay button
            // comes back, so no payment request is sent.
            if (isSuccess){
                new Electricity.PayNow().execute("");

            } else {
                Dthpay.setVisibility(View.VISIBLE);
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // OUTPUT INSERTED.ID makes the insert return the new key as a result set,
                    // which is why executeQuery is used. EntryDateTime is computed on the server
                    // as UTC plus 330 minutes.
                    String query = "insert into dbo.EGET_tblwithdrawal (fldDate, MemberID, Amount, Purpose,AcMobNo,ResponseText,RefNo,EntryDateTime,TransStatus,TransAmount,Provider_ID) OUTPUT INSERTED.ID  VALUES  (?,?,?,?,?,?,?,DATEADD(minute,330, GETUTCDATE()),?,?,?)";
                    PreparedStatement st = con.prepareStatement(query);
                    // fldDate is sent as month/day/year text in English format, taken from the
                    // device clock.
                    st.setString(1, new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                    st.setString(2, String.valueOf(memberid));
                    // The same amount text fills both Amount and TransAmount.
                    st.setString(3, Amount.getText().toString());
                    st.setString(4, String.valueOf(Purposes));
                    st.setString(5, CustomerID.getText().toString());
                    st.setString(6, String.valueOf(messaged));
                    st.setString(7, String.valueOf(txnid));
                    st.setString(8, String.valueOf(status));
                    st.setString(9, Amount.getText().toString());
                    st.setString(10, ID.getText().toString());
                    // The returned ID is kept in AutoID, which links this row to the PayNow
                    // request and to the UpdatePro WHERE clause.
                    ResultSet rs = st.executeQuery();
                    while (rs.next()){
                        AutoID=rs.getString("ID");

                    }
                    z = "wait....";
                    isSuccess = true;

                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "" +ex;
            }
            return z;
        }
    }

    /**
     * Writes the payment outcome into the row AddPro created, using whatever status, message,
     * txnid and Payid PayNow last set.
     */
    public class UpdatePro extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String UpdatedBy = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Electricity.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess){
                // After a successful update the provider list is loaded again.
                new Electricity.FillList().execute("");
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // AutoID is bound twice: once as clientid and once as the key in the WHERE
                    // clause. txnid fills both RefNo and PA_RefID.
                    String query = "Update EGET_tblwithdrawal set ResponseText=?,RefNo=? ,TransStatus=?, clientid=?,PA_RefID=?,PA_OrderID=?,UpdatedBy=? where ID=?";
                    PreparedStatement st = con.prepareStatement(query);
                    st.setString(1, String.valueOf(message));
                    st.setString(2, String.valueOf(txnid));
                    st.setString(3, String.valueOf(status));
                    st.setString(4, String.valueOf(AutoID));
                    st.setString(5, String.valueOf(txnid));
                    st.setString(6, String.valueOf(Payid));
                    st.setString(7, String.valueOf(UpdatedBy));
                    st.setString(8, String.valueOf(AutoID));
                    st.executeUpdate();
                    // The toast shows the payment message rather than a generic success text.
                    z = ""+message;
                    isSuccess = true;

                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions";
            }
            return z;
        }
    }

}
