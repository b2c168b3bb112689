/*
 * Runs a gas bill payment screen: it loads gas operators, the member's wallet balance and today's
 * payable limit from a SQL database, checks a customer's bill over HTTP, and then pays it. Control
 * moves from picking an operator, to Submit (BillVierfy fetches and shows the bill), to Dthpay
 * (local limit checks). AddPro then inserts a withdrawal row and captures its ID, PayNow calls the
 * pay endpoint, and UpdatePro writes the result back into that row. Each step is an AsyncTask that
 * starts the next one from its onPostExecute, which is what keeps the order. The tasks share state
 * only through activity fields such as memberid, WAmount, Netamount, AutoID, status, message,
 * txnid and Payid.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity {
    TextView CompanyName,Name,Account,Reporttxt;
    EditText CustomerID;
    TextView Amount,ID;
    Button Dthpay,Submit;
    LinearLayout Main,DTH;
    ProgressBar progressBar;
    /**
     * WAmount holds the wallet balance set by the Amount task, and Netamount holds today's payable
     * limit set by AmountNets. Both stay null until their task has read a row, and the Dthpay
     * check then treats them as 0.
     */
    String provider_idDTH,WAmount,Netamount;
    ListView AmountList,DTHList;
    RelativeLayout DResultlay,BillVerify,Pay;
    TextView DResulttxt;
    DatabaceHelper databaceHelper;
    /**
     * These fields carry data between tasks. status, message, txnid and Payid are filled from web
     * API responses and written to the database by UpdatePro. AutoID is the ID of the inserted
     * withdrawal row, and messaged is the ResponseText stored by the insert before any payment
     * answer exists.
     */
    String status,message,memberid,Purposes="GAS",Address,add,number,amount,name,Payid,txnid,messaged = "OK",AutoID,Amountw;
    private WebView web1;
    SqlConnection sqlconnection;
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        sqlconnection = new SqlConnection();
        databaceHelper = new DatabaceHelper(this);
        DTHList = (ListView) findViewById(R.id.dthlist_view);
        Main = (LinearLayout) findViewById(R.id.dthmain);
        DTH = (LinearLayout) findViewById(R.id.dthlayout);
        CompanyName = (TextView) findViewById(R.id.dthcompany);
        CustomerID = (EditText) findViewById(R.id.dthcustomer);
        Amount = (TextView) findViewById(R.id.amountdth);
        Name = (TextView) findViewById(R.id.name);
        Account = (TextView) findViewById(R.id.accountno);
        Dthpay = (Button) findViewById(R.id.dthpay);
        BillVerify = (RelativeLayout) findViewById(R.id.addreport);
        // The bill panel, pay panel, form and result views start hidden. They are shown step by
        // step as the operator list, bill check and payment complete.
        BillVerify.setVisibility(View.INVISIBLE);
        Pay = (RelativeLayout) findViewById(R.id.payrel);
        Pay.setVisibility(View.INVISIBLE);
        Reporttxt = (TextView) findViewById(R.id.reporttxt);
        Submit = (Button) findViewById(R.id.submit);
        Main.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.dthpro);
        AmountList = (ListView)findViewById(R.id.dthlist_view);
        web1 = (WebView) findViewById(R.id.webView1);
        web1.setVisibility(View.INVISIBLE);
        ID = (TextView) findViewById(R.id.dthid);
        ID.setVisibility(View.INVISIBLE);
        DResultlay = (RelativeLayout) findViewById(R.id.dresultlayout);
        DResultlay.setVisibility(View.INVISIBLE);
        DResulttxt = (TextView) findViewById(R.id.dresulttxt);
        // memberid must be read before the three tasks below start, because each of them sends it
        // to the database.
        readSavedLogin();
        // These three loads run in parallel. The operator list enables the form, and the two
        // amounts feed the limit checks in the Dthpay handler.
        new FillList().execute();
        new Amount().execute();
        new AmountNets().execute("");
        Dthpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount comes from the bill check's result. The wallet balance and daily
                // limit are parsed from the strings fetched at startup.
                float edit1=Float.valueOf(Amount.getText().toString());
                float edit2=WAmount == null ? 0 : Float.valueOf(WAmount);
                float edit3=Netamount == null ? 0 : Float.valueOf(Netamount);

                // Worked example: amount 250, wallet "300" and limit "200" pass the first two
                // checks. They then fail on 200 < 250, so the user sees the withdrawal-limit toast
                // and no row is inserted.
                if (edit1>=10) {
                    if (edit2 >= edit1) {
                        if (edit3 >= edit1) {
                                // Hiding the button blocks a second submission while AddPro and
                                // PayNow run. The button is shown again only on their failure
                                // paths.
                                Dthpay.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(view.VISIBLE);
                                new AddPro().execute("");
                        } else {
                            Toast.makeText(Gas.this, "Maximum Withdrawal Limit exceeded .", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Gas.this, "Your Wallet Amount Is Not Available ", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(Gas.this, "Minimum Transaction Amount is 10 ", Toast.LENGTH_LONG).show();
                }

            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each press opens the bill panel and hides the pay panel again, so an old bill
                // cannot be paid while a new check runs.
                BillVerify.setVisibility(View.VISIBLE);
                Pay.setVisibility(View.INVISIBLE);
                new BillVierfy().execute("");

            }
        });
    }

    // Keeps the member id from the last stored row
    private void readSavedLogin() {
        Cursor res = databaceHelper.getAllData();
        while (res.moveToNext()) {
            // If the table has no rows, memberid stays null, and the queries later send
            // String.valueOf(null), which is the text "null".
            memberid = res.getString(1);
        }
        res.close();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first moves back through the WebView's history. Only when that history is
        // empty does it fall through to the normal activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web1.canGoBack()) {
            web1.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Writes the payment outcome into the withdrawal row whose ID is AutoID. It must run after
     * AddPro has set AutoID and after status, message, txnid and Payid have been filled.
     */
    public class UpdatePro extends AsyncTask<String,String,String>
    {

        String z = "";
        Boolean isSuccess=false;
        /**
         * This value is written to the UpdatedBy column on every update made by this task.
         */
        String UpdatedBy= "0";

        @Override
        protected void onPreExecute() {}

        @Override

        protected void onPostExecute(String r)
        {
            Toast.makeText(Gas.this, r, Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {

                // On success the operator list is loaded again. Failures only show the toast text
                // "Exceptions" or the connection error.
                new FillList().execute("");
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con=sqlconnection.CONN())
            {
                if(con==null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {

                    // The row is matched on ID = AutoID, and AutoID is also stored as clientid.
                    // txnid goes into both RefNo and PA_RefID, and Payid goes into PA_OrderID.
                    PreparedStatement preparedStatement = con.prepareStatement("Update EGET_tblwithdrawal set ResponseText=?,RefNo=? ,TransStatus=?, clientid=?,PA_RefID=?,PA_OrderID=?,UpdatedBy=? where ID=?");
                    preparedStatement.setString(1, String.valueOf(message));
                    preparedStatement.setString(2, String.valueOf(txnid));
                    preparedStatement.setString(3, String.valueOf(status));
                    preparedStatement.setString(4, String.valueOf(AutoID));
                    preparedStatement.setString(5, String.valueOf(txnid));
                    preparedStatement.setString(6, String.valueOf(Payid));
                    preparedStatement.setString(7, UpdatedBy);
                    preparedStatement.setString(8, AutoID);
                    preparedStatement.executeUpdate();
                    // The toast shows the API message, for example the failure text set by
                    // PayNow's catch block.
                    z="" +message;
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = "Exceptions";
            }
            return z;
        }
    }
    /**
     * Asks the bill API for the amount and holder details of the entered customer number under the
     * chosen provider. It fills the pay panel only when the reply's status is "1".
     */
    class BillVierfy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            // The result stays null on any exception or non-200 response, and onPostExecute must
            // handle that null.
            String myResult = null;
            HttpURLConnection httpurlconnection = null;
            BufferedReader reader = null;
            StringBuilder builder = null;
            try {
                // Only the customer number is URL-encoded. The provider ID is taken as stored in
                // the hidden ID view by the operator list click.
                URL url = new URL("https://www.pay2all.in/web-api/check-bill?api_token=YOUR_API_TOKEN&number=" + URLEncoder.encode(CustomerID.getText().toString(), "UTF-8") + "&provider_id="+ID.getText());
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The 5000 ms limit covers only opening the connection.
                httpurlconnection.setConnectTimeout(5000);
                httpurlconnection.setRequestMethod("GET");
                httpurlconnection.connect();
                if (httpurlconnection.getResponseCode() == 200) {
                    builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                }
                // builder is non-null only after a 200 response, so any other status code yields a
                // null result.
                if (builder != null)
                    myResult = builder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpurlconnection != null)
                    httpurlconnection.disconnect();
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return myResult;
        }
        @SuppressLint({"ResourceAsColor", "SetTextI18n"})
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressBar.setVisibility(View.INVISIBLE);
            // The raw reply is wrapped as the value of an "employee" key so it can be read as an
            // object. A null reply becomes {"employee":null}, and getJSONObject then throws into
            // the catch block below.
            String jsonStr = "{\"employee\":" + s + "}";
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                JSONObject profile = jsonObject.getJSONObject("employee");

                // getString throws if any of these five keys is missing, so a reply without name
                // or amount goes to the catch block. The field values parsed before that point are
                // kept.
                status = profile.getString("status");
                message = profile.getString("message");
                number = profile.getString("number");
                amount = profile.getString("amount");
                name = profile.getString("name");
                Reporttxt.setText(message);
                // status is compared as text. Any value other than "1" just shows the API message
                // and keeps the pay panel hidden.
                switch (status) {
                    case "1":
                        Name.setText(name);
                        Amount.setText(amount);
                        Account.setText(number);
                        Pay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Reporttxt.setText(message);
                        break;
                }

            }
            catch (JSONException e)
            {

                // message may still hold the text from an earlier reply, or be null if none was
                // parsed.
                Reporttxt.setText(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the payment request for the verified bill, using AutoID from AddPro as the client
     * reference. It then records the outcome through UpdatePro either way.
     */
    class PayNow extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            String myResult = null;
            HttpURLConnection httpurlconnection = null;
            BufferedReader reader = null;
            StringBuilder builder = null;
            try {
                // Amount is the figure shown by the bill check, the same value AddPro inserted.
                // Only the url object is opened here.
                URL url = new URL("https://www.pay2all.in/web-api/paynow?api_token=YOUR_API_TOKEN&number=" + URLEncoder.encode(CustomerID.getText().toString(), "UTF-8") + "&provider_id="+ID.getText() + "&amount=" + Amount.getText()+"&client_id="+AutoID);
                URL url1 = new URL(" https://www.pay2all.in/web-api/paynow?api_token=YOUR_API_TOKEN&number=" + URLEncoder.encode(CustomerID.getText().toString(), "UTF-8") + "&provider_id="+ID.getText() + "&amount=" + Amount.getText()+"&client_id="+AutoID+"&cnumber="+AutoID+"&cemail=customer@mail.example");
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpurlconnection.setConnectTimeout(5000);
                httpurlconnection.setRequestMethod("GET");
                httpurlconnection.connect();
                if (httpurlconnection.getResponseCode() == 200) {
                    builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                }
                if (builder != null)
                    myResult = builder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpurlconnection != null)
                    httpurlconnection.disconnect();
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return myResult;
        }
        @SuppressLint({"ResourceAsColor", "SetTextI18n"})
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressBar.setVisibility(View.INVISIBLE);
            // The reply is wrapped the same way as in BillVierfy. A null or non-JSON reply
            // therefore reaches the failure branch.
            String jsonStr = "{\"employee\":" + s + "}";
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                JSONObject profile = jsonObject.getJSONObject("employee");

                message = profile.getString("message");
                // payid and operator_ref must both be present. If either is missing, a
                // JSONException sends the flow to the failure branch, even if message was already
                // read.
                Payid = profile.getString("payid");
                txnid = profile.getString("operator_ref");
                status = profile.getString("status");
                message = profile.getString("message");
                // UpdatePro is started before the activity finishes and runs independently of it.
                // The PassBook screen opens right away rather than waiting for the database write.
                new UpdatePro().execute("");

                Intent passBook = new Intent(Gas.this, PassBook.class);
                startActivity(passBook);
                finish();

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // no answer that pay2all took the payment: it failed, and may be tried again
                status = "2";
                message = "Payment Failed";
                // The same row identified by AutoID is updated with the failure status, and the
                // pay button is shown again for another attempt.
                new UpdatePro().execute("");
                Dthpay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This nested class shares its simple name with the platform class it extends, so inside Gas a
     * plain WebViewClient means this one. Every link is loaded in the same WebView instead of
     * handing it to another app.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Mybrowser extends the nested WebViewClient above and overrides link loading in the same way.
     */
    private class Mybrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    /**
     * Reads today's payable limit for the member from the database function EGET_IsPayable into
     * Netamount.
     */
    public class AmountNets extends AsyncTask<String,String,String>
    {
        String z = "";
        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(String r)
        {
            Toast.makeText(Gas.this, r, Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con=sqlconnection.CONN())
            {
                if(con==null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {


                    PreparedStatement preparedStatement = con.prepareStatement("SELECT dbo.EGET_IsPayable (?) AS TodayAmt");
                    preparedStatement.setString(1, String.valueOf(memberid));
                    ResultSet rs = preparedStatement.executeQuery();
                    while(rs.next())
                    {
                        // The function returns one value aliased as TodayAmt. If there were
                        // several rows, the last one would win.
                        Netamount = rs.getString("TodayAmt");
                    }
                    z="Success";
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
    /**
     * Inserts the pending withdrawal row before any payment is attempted and keeps its generated
     * ID in AutoID. Only on success does it start PayNow.
     */
    public class AddPro extends AsyncTask<String,String,String>
    {

        String z = "";
        Boolean isSuccess=false;
        /**
         * This field hides the activity's status inside the task, so the insert always stores "3"
         * as the starting TransStatus. UpdatePro later replaces it with the value from the API or
         * "2".
         */
        String status = "3";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r)
        {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Gas.this, r, Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {
                // Starting PayNow here guarantees that AutoID is set before the pay request uses
                // it as client_id.
                new PayNow().execute("");
            }
            else
            {
                // If the insert fails, no payment is attempted and the button comes back. The
                // toast shows the exception text.
                Dthpay.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try (Connection con=sqlconnection.CONN())
            {
                if(con==null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // fldDate is written as month/day/year text with English digits.
                    SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    Date date = Calendar.getInstance().getTime();
                    String date1 = simpleDateFormat.format(date);

                    // EntryDateTime is taken from the server clock as UTC plus 330 minutes, which
                    // is five and a half hours. Amount and TransAmount both receive the displayed
                    // bill amount.
                    PreparedStatement preparedStatement = con.prepareStatement("insert into dbo.EGET_tblwithdrawal (fldDate, MemberID, Amount, Purpose,AcMobNo,ResponseText,RefNo,EntryDateTime,TransStatus,TransAmount,Provider_ID) OUTPUT INSERTED.ID  " +
                            "VALUES  (? ,?,?,?,?,?,?,DATEADD(minute,330, GETUTCDATE()),?,?,?)");
                    preparedStatement.setString(1, date1);
                    preparedStatement.setString(2, String.valueOf(memberid));
                    preparedStatement.setString(3, Amount.getText().toString());
                    preparedStatement.setString(4, Purposes);
                    preparedStatement.setString(5, CustomerID.getText().toString());
                    preparedStatement.setString(6, messaged);
                    preparedStatement.setString(7, String.valueOf(txnid));
                    preparedStatement.setString(8, status);
                    preparedStatement.setString(9, Amount.getText().toString());
                    preparedStatement.setString(10, ID.getText().toString());

                    // executeQuery is used because the OUTPUT INSERTED.ID clause makes the insert
                    // return a result set that holds the new row's ID.
                    ResultSet rs = preparedStatement.executeQuery();


                    while(rs.next())
                    {
                        AutoID = rs.getString("ID");
                    }
                    z="wait....";
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = ""+ex;
            }
            return z;
        }
    }
    /**
     * Reads the member's available wallet balance through the stored procedure
     * EGET_sp_GetMemberIncome into WAmount.
     */
    public class Amount extends AsyncTask<String,String,String>
    {
        String z = "";
        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(String r)
        {
            Toast.makeText(Gas.this, r, Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... params)
        {
            try (Connection con=sqlconnection.CONN())
            {
                if(con==null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {


                    PreparedStatement preparedStatement = con.prepareStatement("EXEC EGET_sp_GetMemberIncome ?");
                    preparedStatement.setString(1, String.valueOf(memberid));
                    ResultSet rs = preparedStatement.executeQuery();
                    while(rs.next())
                    {
                        // The AvBalance column must exist in the procedure's result. If there are
                        // several rows, the last one's value is kept.
                        WAmount = rs.getString("AvBalance");
                    }
                    z="Success";
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
    /**
     * Loads the gas operators into the list. A tap on a row selects that operator and swaps the
     * list view for the bill form.
     */
    public class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        /**
         * Each map holds key A as the provider ID and key B as the provider name. These keys must
         * match the from array used by the adapter.
         */
        List<Map<String, String>> prolist = new ArrayList<>();
        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r)
        {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Gas.this, r, Toast.LENGTH_SHORT).show();
            // A is shown in the namec view and B in the mobile view of each list_concate row.
            String[] from = {"A","B"};
            int[] views = {R.id.namec,R.id.mobile};
            final SimpleAdapter ADA = new SimpleAdapter(Gas.this,
                    prolist, R.layout.list_concate,
                    from, views);
            DTHList.setAdapter(ADA);
            DTHList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item's name goes to CompanyName for display. Its ID goes into the hidden
                    // ID view, which later supplies provider_id to the web calls and Provider_ID
                    // to the insert.
                    HashMap<String, String> itemvalue = (HashMap)ADA.getItem(i);
                    String add = itemvalue.get("B");
                    provider_idDTH = itemvalue.get("A");
                    CompanyName.setText(add);
                    ID.setText(provider_idDTH);
                    DTH.setVisibility(View.INVISIBLE);
                    Main.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(String... params)
        {

            try (Connection con=sqlconnection.CONN())
            {
                if(con==null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Every column of the operator table is read, but only provider_id and
                    // provider_name are used.
                    PreparedStatement preparedStatement = con.prepareStatement("Select * from GAS_Operator_App");
                    ResultSet rs = preparedStatement.executeQuery();


                    while(rs.next())
                    {
                        HashMap<String,String> datanum = new HashMap<>();
                        datanum.put("A", rs.getString("provider_id"));
                        datanum.put("B", rs.getString("provider_name"));
                        prolist.add(datanum);


                    }
                    // This text is shown as the toast once the list has loaded.
                    z="GAS Payment";
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
}
