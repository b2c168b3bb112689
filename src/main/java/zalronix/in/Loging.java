/*
 * Login screen. It pre-fills the member ID and mobile number from the local database, and on tap
 * checks the typed member ID, password and mobile number against EGET_tblMembers in a background
 * task. A match records the app version on the member row and moves to Home. Otherwise the
 * progress panel is hidden and the button restored so the user can retry. The typed values are
 * saved locally on every tap, and these saved rows are what Home's readSavedLogin reads.
 */
package zalronix.in;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Loging extends AppCompatActivity {
    SqlConnection sqlconnection;
    EditText Userid,password,mobile;
    DatabaceHelper databaceHelper;
    String memberid,mobileno,memberpassword;
    Button Login;
    TextView Reg;
    LinearLayout prograce;
    private ImageView splashScreenImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loging);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
        splashScreenImage = (ImageView) findViewById(R.id.repp);
        splashScreenImage.startAnimation(myFadeInAnimation);
        sqlconnection=new SqlConnection();
        databaceHelper=new DatabaceHelper(this);
        // Hides the status and navigation bars in sticky immersive mode, so a swipe only shows
        // them briefly. The layout flags keep the content from resizing when the bars hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Userid=(EditText) findViewById(R.id.userid);
        password=(EditText) findViewById(R.id.pass);
        mobile=(EditText)findViewById(R.id.mobileno);
        // Runs before the setText calls below, which copy the fields it fills into the inputs.
        readSavedLogin();
        Userid.setText(memberid);
        password.setText(memberpassword);
        mobile.setText(mobileno);
        Login=(Button) findViewById(R.id.loginbtn);
        prograce=(LinearLayout)findViewById(R.id.prograce);
        prograce.setVisibility(View.INVISIBLE);
        Login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switches the button to a second drawable and shows the progress panel.
                // onPostExecute restores both if the login fails.
                Login.setBackgroundDrawable(getResources().getDrawable(R.drawable.blueroundbutton));
                prograce.setVisibility(View.VISIBLE);
                // Constructing the task on the UI thread captures the user id and password text at
                // this moment.
                new Loging.DoLogin().execute("");
                // Saves the typed values on every tap, before the server has answered and whatever
                // it answers. When several rows are saved, the readers take the last row the
                // cursor returns.
                databaceHelper.insertData(Userid.getText().toString(),password.getText().toString(),mobile.getText().toString());


            }
        });





    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    /**
     * Reads the same columns as Home's version, member ID from column 1 and mobile from column 3,
     * and the last row wins.
     */
    private void readSavedLogin() {
        Cursor resalt=databaceHelper.getAllData();
        while (resalt.moveToNext()){
            memberid=resalt.getString(1);
            mobileno=resalt.getString(3);
        }
        resalt.close();

    }
    public class DoLogin extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Captured when the task object is created, so later edits don't change the query. The
         * mobile number, by contrast, is read from its field inside doInBackground.
         */
        String userid = Userid.getText().toString();
        String pass = password.getText().toString();
        /**
         * Written to the member's appversion column after a successful login. MainActivity checks
         * the same number against the parameter table.
         */
        Integer appversion =23;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(String r)
        {
            Toast.makeText(Loging.this,r,Toast.LENGTH_SHORT).show();
            // On success, finishing this screen means Back from Home does not return to the login
            // form.
            if(isSuccess)
            {
                Intent i = new Intent(Loging.this, Home.class);
                startActivity(i);
                finish();

            }
            else
            {
                prograce.setVisibility(View.INVISIBLE);
                Login.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundbutton));
            }
        }
        @Override
        protected String doInBackground(String... params) {

            try (Connection con = sqlconnection.CONN())
            {

                if (con == null)
                {
                    z = "Please Check your Internet Connection And Try Again";
                }
                else
                {
                    String query = "select * from Eget_tblMembers where MemberID  =? and fldPasswordN = ? and MobileNo = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, userid);
                    stmt.setString(2, pass);
                    stmt.setString(3, mobile.getText().toString());
                    ResultSet rs = stmt.executeQuery();
                    // Only the existence of a matching row is checked. None of its columns are
                    // read.
                    if (rs.next())
                    {
                        z = "WELCOME ZALRONIX";

                        isSuccess = true;
                        // Records the version on the member's row. The id is bound from the
                        // field's current text, not from the captured userid.
                        PreparedStatement update = con.prepareStatement("UPDATE EGET_tblmembers SET appversion  = "+appversion+" where memberid =? ");
                        update.setString(1, Userid.getText().toString());
                        update.executeUpdate();

                    }
                    else
                    {
                        z = "Invalid User Id And Password";
                        isSuccess = false;
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception, including one from the update after a match was found, reports
                // the login as failed.
                isSuccess = false;
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
}
