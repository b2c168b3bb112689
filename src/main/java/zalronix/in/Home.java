/*
 * Main screen after login. It shows the saved member's ID and mobile number, loads that member's
 * income summary and name from the SQL server, and sends the image buttons, drawer items and
 * options menu to the service screens. onCreate reads the local login first, because both
 * background tasks query by the memberid that step sets. FillList fills the list view. FillListall
 * fetches the money-transfer switch into DMoney and the display name into fldname.
 * onNavigationItemSelected later reads DMoney to choose between the transfer screen and the
 * message screen.
 */
package zalronix.in;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
/**
 * Supplies JDBC connections. CONN() can return null, and each task reports that case as a
 * connection error.
 */
SqlConnection sqlconnection;
    ListView banklist;
    TextView MemberID;
    TextView MobilNo,Name;
    /**
     * memberid and mobileno come from the local database in readSavedLogin. fldname and DMoney are
     * written by FillListall on a background thread and read later on the UI thread.
     */
    String memberid, mobileno, fldname,DMoney, TodayAmt;
    DatabaceHelper databaceHelper;
    ImageView addmony, Rechage, DTH, Send,Elect,datacards;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sqlconnection=new SqlConnection();
        databaceHelper=new DatabaceHelper(this);
        banklist = (ListView) findViewById(R.id.bank);
        MemberID = (TextView) findViewById(R.id.memberid);
        Name = (TextView) findViewById(R.id.names);
        MobilNo = (TextView) findViewById(R.id.mobiles);
        Rechage = (ImageView) findViewById(R.id.mobilebtn);
        DTH = (ImageView) findViewById(R.id.dthbtn);
        Elect = (ImageView) findViewById(R.id.electricitybtn);
        datacards = (ImageView) findViewById(R.id.datacardbtn);
        addmony = (ImageView)findViewById(R.id.addbank);
        Send = (ImageView)findViewById(R.id.sendamount);

        Rechage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Rechage.class);
                startActivity(in);
            }
        });
        DTH.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Dth.class);
                startActivity(in);
            }
        });
        Elect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Electricity.class);
                startActivity(in);
            }
        });
        addmony.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Addbank.class);
                startActivity(in);
            }
        });
        // Opens Sendmoney directly, without the DMoney check that the drawer's send-money item
        // applies.
        Send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Sendmoney.class);
                startActivity(in);
            }
        });
        // The data card button opens the same Rechage screen as the mobile recharge button.
        datacards.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent in = new Intent(Home.this,Rechage.class);
                startActivity(in);
            }
        });



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        DrawerLayout drawer;
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's menu icon. syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Must run before the two tasks start, because their queries bind memberid. An empty local
        // table leaves memberid null.
        readSavedLogin();
        // Both tasks use AsyncTask.execute, which on the default executor runs tasks one at a time
        // in the order they were submitted, so FillList runs before FillListall.
        new FillList().execute("");
        new FillListall().execute("");
    }
    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first. Only when the drawer is already closed does it leave
        // the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.passbook) {
            Intent i2 = new Intent(Home.this, PassBook.class);
            startActivity(i2);
            return true;
        }

        else if (id == R.id.action_settings) {
            // The settings item acts as an exit: System.exit(0) ends the whole process.
            System.exit(0);
            finish();
            return true;
        }

        // Other ids, such as the home or up button, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

       // Each branch only starts a screen. Data card goes to Rechage, the same screen as recharge.
       if (id == R.id.recharge) {
            Intent i4 = new Intent (Home.this, Rechage.class);
            startActivity(i4);

        } else if (id == R.id.dth) {
            Intent i4 = new Intent (Home.this, Dth.class);
            startActivity(i4);

        } else if (id == R.id.datacard) {
            Intent i4 = new Intent (Home.this, Rechage.class);
            startActivity(i4);

        } else if (id == R.id.elec) {
            Intent i4 = new Intent(Home.this,Electricity.class);
            startActivity(i4);

        }
       else if (id == R.id.gas) {
           Intent i4 = new Intent (Home.this, Gas.class);
           startActivity(i4);

        }
       else if (id == R.id.addbank) {
           Intent i4 = new Intent (Home.this, Addbank.class);
           startActivity(i4);

        } else if (id == R.id.sendmoney) {
           // "0" means money transfer is switched off; show the server message instead
           switch (String.valueOf(DMoney)){
               case "0":
                   Intent i4 = new Intent (Home.this, Message.class);
                   startActivity(i4);
                   break;
               // Any other value opens the transfer screen. This includes "null", which
               // String.valueOf returns for a DMoney that FillListall has not yet set or failed to
               // set.
               default:
                   Intent i5 = new Intent (Home.this, Sendmoney.class);
                   startActivity(i5);
                   break;
           }


        }


        // The drawer is closed after every selection, including ids with no branch. Returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * For each local row, copies the member ID (column 1) and mobile number (column 3) into fields
     * and labels. With several rows the last row read wins. With no rows the fields stay null and
     * the labels are left unchanged.
     */
    private void readSavedLogin() {
        Cursor resalt=databaceHelper.getAllData();
        while (resalt.moveToNext()){
            memberid=resalt.getString(1);
            mobileno=resalt.getString(3);
            MemberID.setText(memberid);
            MobilNo.setText(mobileno);
        }
        resalt.close();


    }



    /**
     * Over one connection, reads the MoneyTransfer flag from EGET_tblpara and the member's fldname
     * from EGET_tblmembers. Both values are stored in Home's fields for use on the UI thread.
     */
    public class FillListall extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist=null;
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(String r)
        {
            // The toast shows "Done" followed by the member id, or one of the two error texts.
            // Name is set on every outcome from whatever fldname holds at that point.
            Toast.makeText(Home.this,r,Toast.LENGTH_SHORT).show();
            Name.setText(fldname);


        }
        @Override
        protected String doInBackground(String... params)
        {


            this.prolist=new ArrayList<Map<String, String>>();
            // try-with-resources closes the connection when the block exits, including after an
            // exception. A null resource is skipped, so the null branch below needs no close.
            try (Connection con = sqlconnection.CONN())
            {
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    String query = "Select * from EGET_tblpara" ;
                    String query2="Select * from EGET_tblmembers where Memberid=?";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    ResultSet rs = preparedStatement.executeQuery();
                    // Each row of the parameter table overwrites DMoney, so the last row returned
                    // decides. With no rows, DMoney keeps its previous value.
                    while (rs.next())
                    {
                        DMoney= rs.getString("MoneyTransfer");

                    }
                    PreparedStatement preparedStatement2 = con.prepareStatement(query2);
                    preparedStatement2.setString(1, memberid);
                    ResultSet rs2 = preparedStatement2.executeQuery();
                    // Matched by Memberid. If several rows come back the last fldname wins, and
                    // with none fldname is unchanged.
                    while (rs2.next())
                    {
                        fldname= rs2.getString("fldname");

                    }

                    z = "Done"+memberid;

                }
            }
            catch (Exception ex)
            {
                // Any failure, even in the second query after the first succeeded, replaces the
                // result text. In that case DMoney may already hold the new value.
                z = "Error retrieving data from table";

            }
            return z;
        }
    }

    /**
     * Runs the EGET_sp_GetMemberIncome stored procedure for the member and binds each returned row
     * as one item in the bank list.
     */
    public class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist=null;
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(String r)
        {
            Toast.makeText(Home.this,r,Toast.LENGTH_SHORT).show();
            // The keys are matched by position to the view ids below: A to wallet, B to pac, C to
            // grandtotal, D to lettteam, E to rightteam, F to joinamt. Reordering either array
            // changes which value lands in which view.
            String[] SQLColoums = new String[]{"A","B","C","D","E","F"};
            int[] dictionaryviewID=new int[]{R.id.wallet, R.id.pac, R.id.grandtotal, R.id.lettteam, R.id.rightteam, R.id.joinamt};
            // prolist is never null here because doInBackground creates it first. After a
            // connection error it is empty, and after an exception it holds the rows added before
            // the failure.
            final SimpleAdapter ADA=new SimpleAdapter(Home.this,prolist, R.layout.home, SQLColoums, dictionaryviewID);
            banklist.setAdapter(ADA);
            banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> objitems=(HashMap<String,String>) ADA.getItem(i);
                }
            });

        }
        @Override
        protected String doInBackground(String... params)
        {


            this.prolist=new ArrayList<Map<String, String>>();
            try (Connection con = sqlconnection.CONN())
            {
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    String query = "Exec EGET_sp_GetMemberIncome ?" ;
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, memberid);
                    ResultSet rs = preparedStatement.executeQuery();
                    // Each result row becomes one list item. Its columns are copied as strings
                    // under the short keys the adapter looks up.
                    while (rs.next())
                    {
                        Map<String, String> datanum1 = new HashMap<String, String>();
                        datanum1.put("A", rs.getString("AvBalance"));
                        datanum1.put("B", rs.getString("PackName"));
                        datanum1.put("C", rs.getString("TotalIncome"));
                        datanum1.put("D", rs.getString("LeftCount"));
                        datanum1.put("E", rs.getString("RightCount"));
                        datanum1.put("F", rs.getString("JoinAmt"));
                        prolist.add(datanum1);

                    }
                    // On success the toast text is just the member id.
                    z = ""+memberid;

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
