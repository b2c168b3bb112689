/*
 * Shows a member's withdrawal records from a remote SQL table as a list, with menu items that
 * narrow the list to one status or to one date. The member ID is read from local storage through
 * DatabaceHelper at start-up and is bound into every remote query. Six AsyncTask loaders do the
 * work: each runs its query on a worker thread into a new list of string maps, then on the UI
 * thread builds a SimpleAdapter over that list and replaces the ListView's adapter and click
 * handler. Clicking a row copies its fields into the detail text views and uses its status text to
 * show the success panel or a toast. All loaders share the progress bar, the list view, the detail
 * views and the TransStatus field, so whichever finishes last decides what the screen shows.
 */
package zalronix.in;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.Map;

public class PassBook extends AppCompatActivity {

    /**
     * Member details filled by readSavedLogin; memberid is the first parameter of every remote
     * query, so it must be set before any loader runs.
     */
    String memberid,memberpassword,mobileno;
    /**
     * Connection source; each loader asks it for a connection of its own, which try-with-resources
     * closes when that loader's query ends.
     */
    SqlConnection sqlconnection;
    ListView listView;
    /**
     * Local store read once in onCreate to recover the saved login row.
     */
    DatabaceHelper databaceHelper;
    ProgressBar pbbar;
    /**
     * dates is a hidden holder for the chosen date string that Filter reads; Utr, Orderid, To,
     * Dates, Amtxt and Purpose form the detail area filled from a clicked row, and MemberID shows
     * the saved member ID.
     */
    TextView MemberID,dates,Utr,Orderid,To,Dates,Amtxt,Purpose;
    DatePickerDialog picker;
    /**
     * Panel shown only after a row whose status text is SUCCESS is clicked; every click hides it
     * first.
     */
    RelativeLayout Success;
    /**
     * Status text of the most recently clicked row, written by whichever loader's click handler is
     * active.
     */
    String TransStatus;
    Integer trco;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_book);

        sqlconnection=new SqlConnection();
        databaceHelper = new DatabaceHelper(this);
        listView=(ListView)findViewById(R.id.trlist);
        pbbar=(ProgressBar)findViewById(R.id.protr);
        dates=(TextView)findViewById(R.id.datet);
        // The date view stays invisible; it only carries the date string that the watcher and
        // Filter use.
        dates.setVisibility(View.INVISIBLE);
        Utr=(TextView)findViewById(R.id.utr);
        Orderid=(TextView)findViewById(R.id.orderid);
        To=(TextView)findViewById(R.id.to);
        Dates=(TextView)findViewById(R.id.date);
        Amtxt=(TextView)findViewById(R.id.amtxt);
        MemberID=(TextView)findViewById(R.id.memberid);
        Purpose=(TextView)findViewById(R.id.purpose);
        Success=(RelativeLayout)findViewById(R.id.success);
        // Starts hidden; only a SUCCESS row click makes it visible.
        Success.setVisibility(View.INVISIBLE);

        // Runs before the member ID is shown and before the first loader starts, because both use
        // memberid.
        readSavedLogin();

        MemberID.setText(memberid);

        // The first load lists all of the member's withdrawals, highest id first, before any
        // filter is chosen.
        new FillList().execute("");
        Calendar calendar = Calendar.getInstance();
        // This pattern gives a four-digit year, two-digit month and day, a space on each side of
        // both hyphens and a trailing space; that text is what Filter sends until a date is
        // picked.
        String format = new SimpleDateFormat("yyyy - MM - dd ").format(calendar.getTime());
        display(""+format);

        // The watcher is attached after the initial date text is set, so start-up shows FillList's
        // full list and not a date-filtered one. Every later setText on the date view calls all
        // three callbacks, each starting a new Filter task, and the adapter from the last task to
        // finish stays on screen.
        dates.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                new Filter().execute("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new Filter().execute("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                new Filter().execute("");
            }
        });
    }

    /**
     * Writes the start-up date into the hidden date view.
     */
    private void display(String s) {
        dates.setText(s);
    }

    // Reads the stored member details; the last row wins.
    private void readSavedLogin() {

        // Columns 1 to 3 of each row are read by position as member ID, password and mobile
        // number; with no rows all three fields stay null.
        Cursor res = databaceHelper.getAllData();


        while (res.moveToNext()){

            memberid = res.getString(1);
            memberpassword = res.getString(2);
            mobileno = res.getString(3);
        }
        // The cursor is only needed for this loop, so it is closed as soon as the values are
        // copied.
        res.close();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.date, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // This item opens a date picker; the date picked is written into the hidden date view, and
        // the watcher then starts Filter.
        if (id == R.id.action_settings) {

            // The picker opens on the current day, month and year.
            final Calendar cldr = Calendar.getInstance();
            int day = cldr.get(Calendar.DAY_OF_MONTH);
            int month = cldr.get(Calendar.MONTH);
            int year = cldr.get(Calendar.YEAR);

            picker = new DatePickerDialog(PassBook.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so one is added: a month index of
                            // 0 is written as 1. Parts are not zero-padded, so day 5 of month
                            // index 2 becomes year-3-5, which has no spaces and differs from the
                            // start-up text.
                            dates.setText(year+"-"+ (monthOfYear + 1) +"-"+dayOfMonth);
                        }
                    }, year, month, day);
            picker.show();

            return true;
        }

        // Each status item starts a new loader instance, because an AsyncTask can only be executed
        // once.
        if (id == R.id.SUCCESS) {

            new SuccessFilter().execute("");

            return true;
        }

        if (id == R.id.FAILURE) {
            new FailureFilter().execute("");
            return true;
        }

        if (id == R.id.PROGRESS) {

            // Status 3 rows only.
            new PrFilter().execute("");
            return true;
        }

        if (id == R.id.REFUND) {

            new RefundFilter().execute("");
            return true;
        }

        // Item ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads only the member's rows with stored status 4, which the query labels REFUND, and shows
     * them with the shared row layout and click handling.
     */
    public class RefundFilter extends AsyncTask<String,String,String>
    {
        /**
         * Message toasted when the task ends: a report label on success, or one of two error
         * texts.
         */
        String z ="";

        /**
         * Filled on the worker thread in doInBackground and handed to the adapter on the UI thread
         * afterwards; each task starts with an empty list, so a run replaces the shown rows
         * instead of adding to them.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query; onPostExecute hides the bar again whatever
            // the outcome.
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // r is the message doInBackground returned, so the user sees either the report label
            // or the error text.
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            // SimpleAdapter pairs keys with view ids by position and binds as many pairs as there
            // are ids, so the six views get ClientID, Amount, Purpose, TransStatus, AcMobNo and
            // EntryDateTime; MemberID and RefNo stay in each map only for the click handler.
            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

            // Built over prolist even when it is empty, so a query with no rows, or a failed
            // connection, clears the list on screen.
            final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);


            listView.setAdapter(ADA);

            // Replaces any click handler set by an earlier loader, so clicks always read from the
            // adapter now shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The cast holds because every map added to prolist is a HashMap.
                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    // Stored in the activity field, so the last clicked status outlives this
                    // handler.
                    TransStatus = (String) obj.get("TransStatus");

                    Utr.setText(refno);
                    Orderid.setText(client);
                    To.setText(mobiles);
                    Purpose.setText(purpose);
                    Dates.setText(date);
                    Amtxt.setText(amount);
                    // Hidden first so a previous SUCCESS click does not leave the panel up for a
                    // row with another status.
                    Success.setVisibility(View.INVISIBLE);


                    // Matches the text made by the query's CASE: stored 0 or 1 give SUCCESS, 2
                    // gives FAILURE, 3 gives PROGRESS and 4 gives REFUND. PROGRESS has no case
                    // here, so a status 3 row goes to the default toast.
                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }

                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            // try-with-resources accepts a null resource and skips closing it, so a null from
            // CONN() lands here; the list then stays empty and this message is toasted.
            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get the withdrawal records----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ClientID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? and TransStatus=4 order by id desc ";
                // The nested CASE turns the numeric status into text, and with the filter on
                // status 4 every row returned here reads REFUND. The member ID is bound as a
                // parameter, and order by id desc puts the highest ids first.
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                ResultSet resultSet = balstmt.executeQuery();



                // Each result row becomes one map of column values as strings, keyed by the names
                // the adapter and the click handler look up.
                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    datanum.put("ClientID", resultSet.getString("ClientID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                // Reached only after every row has been read without an exception.
                z = "Transaction Report";

            }

        } catch (Exception ex)
        {
            // Any exception while connecting, preparing, querying or reading ends up here; rows
            // read before it stay in prolist and are still shown.
            z = "Error retrieving data from table";
        }

            return z;
        }
    }

    /**
     * Same flow as RefundFilter but keeps rows with stored status 3, labelled PROGRESS; clicking
     * one of these always shows the default toast, since the switch has no PROGRESS case.
     */
    public class PrFilter extends AsyncTask<String,String,String>
    {
        String z ="";

        /**
         * A new, empty list for each run, filled only by this task's query.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // Shows the report label, or the error text set in doInBackground.
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

            final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);


            listView.setAdapter(ADA);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    TransStatus = (String) obj.get("TransStatus");

                    Utr.setText(refno);
                    Orderid.setText(client);
                    To.setText(mobiles);
                    Purpose.setText(purpose);
                    Dates.setText(date);
                    Amtxt.setText(amount);
                    Success.setVisibility(View.INVISIBLE);


                    // Rows loaded by this task all carry PROGRESS, so the default branch is the
                    // one taken here.
                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get the withdrawal records----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ClientID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? and TransStatus=3 order by id desc ";
                // The filter on stored status 3 means every row returned is labelled PROGRESS.
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                ResultSet resultSet = balstmt.executeQuery();



                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    datanum.put("ClientID", resultSet.getString("ClientID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                z = "Transaction Report";

            }

        } catch (Exception ex)
        {
            // Rows read before the exception remain in prolist and are shown.
            z = "Error retrieving data from table";
        }

            return z;
        }
    }

    /**
     * Same flow as RefundFilter but keeps rows with stored status 2, labelled FAILURE; clicking
     * one toasts that word.
     */
    public class FailureFilter extends AsyncTask<String,String,String>
    {
        String z ="";

        /**
         * Holds only this run's FAILURE rows.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

            final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);


            listView.setAdapter(ADA);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    TransStatus = (String) obj.get("TransStatus");

                    Utr.setText(refno);
                    Orderid.setText(client);
                    To.setText(mobiles);
                    Purpose.setText(purpose);
                    Dates.setText(date);
                    Amtxt.setText(amount);
                    Success.setVisibility(View.INVISIBLE);


                    // Rows loaded here all read FAILURE, so the FAILURE case shows the toast.
                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get the withdrawal records----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ClientID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? and TransStatus=2 order by id desc ";
                // The filter on stored status 2 means every row returned is labelled FAILURE.
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                ResultSet resultSet = balstmt.executeQuery();



                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    datanum.put("ClientID", resultSet.getString("ClientID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                z = "Transaction Report";

            }

        } catch (Exception ex)
        {
            z = "Error retrieving data from table";
        }

            return z;
        }
    }

    /**
     * Loads rows with stored status 0 or 1, which the CASE both labels SUCCESS, so clicking any
     * row of this list shows the success panel.
     */
    public class SuccessFilter extends AsyncTask<String,String,String>
    {
        String z ="";

        /**
         * Holds only this run's SUCCESS rows.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

           final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);


            listView.setAdapter(ADA);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    TransStatus = (String) obj.get("TransStatus");

                        Utr.setText(refno);
                        Orderid.setText(client);
                        To.setText(mobiles);
                        Purpose.setText(purpose);
                        Dates.setText(date);
                        Amtxt.setText(amount);
                    Success.setVisibility(View.INVISIBLE);


                    // Rows loaded here all read SUCCESS, so the panel hidden just above is shown
                    // again.
                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get the withdrawal records----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ClientID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? and TransStatus IN (0,1) order by id desc ";
                // IN (0,1) takes both stored codes that the CASE maps to SUCCESS.
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                ResultSet resultSet = balstmt.executeQuery();



                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    datanum.put("ClientID", resultSet.getString("ClientID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                // This loader's message names SUCCESS, unlike the plain report label of the
                // others.
                z = "Transaction SUCCESS Report";

            }

        } catch (Exception ex)
        {
            z = "Error retrieving data from table";
        }

            return z;
        }
    }


    /**
     * Loads the member's rows whose flddate equals the text of the hidden date view, in any
     * status; the watcher on that view starts it.
     */
    public class Filter extends AsyncTask<String,String,String>
    {
        String z ="";

        /**
         * Each Filter run gets its own list, so overlapping runs never share rows.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

            final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);

            // Whichever Filter run finishes last sets this adapter and its click handler.
            listView.setAdapter(ADA);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    TransStatus = (String) obj.get("TransStatus");

                    Utr.setText(refno);
                    Orderid.setText(client);
                    To.setText(mobiles);
                    Purpose.setText(purpose);
                    Dates.setText(date);
                    Amtxt.setText(amount);
                    Success.setVisibility(View.INVISIBLE);


                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get the withdrawal records of the chosen date----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ClientID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? and flddate=? order by id desc ";
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                // Read from the view on the worker thread and sent as text as it is, so the exact
                // format of that text, with or without spaces and zero padding, decides which rows
                // match.
                balstmt.setString(2, String.valueOf(dates.getText()));
                ResultSet resultSet = balstmt.executeQuery();



                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    datanum.put("ClientID", resultSet.getString("ClientID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                // An unmatched date still reaches here with an empty list, which clears the list
                // on screen.
                z = "Transaction Report";

            }

        } catch (Exception ex)
        {
            z = "Error retrieving data from table";
        }

            return z;
        }
    }

    /**
     * Loads every withdrawal row of the member with no status or date limit; onCreate starts it
     * once.
     */
    public class FillList extends AsyncTask<String,String,String>
    {
        String z ="";

        /**
         * Holds all of the member's rows for this run.
         */
        List<Map<String,String>> prolist = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(PassBook.this, r, Toast.LENGTH_SHORT).show();

            String[] from = { "ClientID","Amount","Purpose","TransStatus","AcMobNo","EntryDateTime","MemberID","RefNo"};

            int[] views = {R.id.orderidtxt ,R.id.amounttxt,R.id.sttxt,R.id.statesxt,R.id.ac,R.id.date};

           final SimpleAdapter ADA = new SimpleAdapter(PassBook.this, prolist, R.layout.trbanklist, from, views);

            listView.setAdapter(ADA);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                    String refno = (String) obj.get("RefNo");
                    String client = (String) obj.get("ClientID");
                    String purpose = (String) obj.get("Purpose");
                    String amount = (String) obj.get("Amount");
                    String mobiles = (String) obj.get("AcMobNo");
                    String date = (String) obj.get("EntryDateTime");
                    TransStatus = (String) obj.get("TransStatus");

                    Utr.setText(refno);
                    Orderid.setText(client);
                    To.setText(mobiles);
                    Purpose.setText(purpose);
                    Dates.setText(date);
                    Amtxt.setText(amount);
                    Success.setVisibility(View.INVISIBLE);


                    switch (TransStatus)
                    {
                        case "REFUND":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "FAILURE":
                            Toast.makeText(PassBook.this, TransStatus, Toast.LENGTH_LONG).show();
                            break;
                        case "SUCCESS":
                            Success.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(PassBook.this, "If it is deducted, it will take 24 Hrs to get back to your wallet/account.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        }


        @Override
        protected String doInBackground (String... opt)

        { try (Connection con = sqlconnection.CONN()) {

            if (con == null) {
                z = "Error in connection with SQL server";
            } else {
                //---get all withdrawal records; the row ID is shown as ClientID----

                String balql = "Select MemberID ,RefNo ,AcMobNo, Amount, Purpose, ID, EntryDateTime, ResponseText, CASE " +
                        "WHEN TransStatus = 0 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 1 THEN 'SUCCESS' ELSE " +
                        "CASE WHEN TransStatus = 2 THEN 'FAILURE' ELSE " +
                        "CASE WHEN TransStatus = 3 THEN 'PROGRESS' ELSE " +
                        "CASE WHEN TransStatus = 4 THEN 'REFUND' END END END END END " +
                        "AS TransStatus   from EGET_tblwithdrawal where MemberID=? order by id desc ";
                // Only the member ID limits this query, so it returns the largest set of the six
                // loaders.
                PreparedStatement balstmt = con.prepareStatement(balql);
                balstmt.setString(1, memberid);
                ResultSet resultSet = balstmt.executeQuery();



                while (resultSet.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("MemberID", resultSet.getString("MemberID"));
                    datanum.put("RefNo", resultSet.getString("RefNo"));
                    // This loader fills ClientID from the ID column, so its list and the order id
                    // detail show the row ID, while the other five loaders show the ClientID
                    // column.
                    datanum.put("ClientID", resultSet.getString("ID"));
                    datanum.put("Purpose", resultSet.getString("Purpose"));
                    datanum.put("Amount", resultSet.getString("Amount"));
                    datanum.put("AcMobNo", resultSet.getString("AcMobNo"));
                    datanum.put("EntryDateTime", resultSet.getString("EntryDateTime"));
                    datanum.put("TransStatus", resultSet.getString("TransStatus"));

                    prolist.add(datanum);
                }
                // Same label as the status loaders other than SUCCESS, so the toast alone does not
                // tell which loader ran.
                z = "Transaction Report";

            }

        } catch (Exception ex)
        {
            // Rows read before the failure stay in prolist and are shown with this error text.
            z = "Error retrieving data from table";
        }

            return z;
        }
    }

}
