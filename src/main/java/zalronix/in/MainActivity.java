/*
 * Splash screen that, three seconds after start, checks whether the server still accepts this
 * build. It looks for an EGet_tblpara row whose AppVersion equals the appversion number. A match
 * shows a toast and opens Loging. No match opens the app's store page and ends the process. A
 * connection failure or exception only shows a toast and leaves the splash on screen.
 */
package zalronix.in;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class MainActivity extends AppCompatActivity
{
    SqlConnection sqlConnection;
    private ImageView splashScreenImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sqlConnection=new SqlConnection();
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
        splashScreenImage = (ImageView) findViewById(R.id.repp);
        splashScreenImage.startAnimation(myFadeInAnimation);
        final Handler handler=new Handler();
        Runnable runnable=new Runnable(){
            public void run(){
                new MainActivity.DoLogin().execute("");
            }
        };
        // The 3000 ms delay lets the animation play before the check. The Handler posts the
        // runnable on the main thread, which is where AsyncTask.execute has to be called.
        handler.postDelayed(runnable,3000);


    }

    public class DoLogin extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        Integer appversion =23;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(String r)
        {
            Toast.makeText(MainActivity.this,r,Toast.LENGTH_SHORT).show();
            // Without success nothing navigates, and the user stays on the splash.
            if(isSuccess)
            {
                Intent i = new Intent(MainActivity.this, Loging.class);
                startActivity(i);
                finish();

            }
        }
        @Override
        protected String doInBackground(String... params) {

            try (Connection con = sqlConnection.CONN())
            {

                if (con == null)
                {
                    z = "Please Check your Internet Connection And Try Again";
                }
                else
                {
                    // the server lists the app version it still accepts
                    String query = "select * from EGet_tblpara where AppVersion ='"+appversion+"'";
                    // Uses a plain Statement, with the version number built into the query text.
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // Any matching row is enough. Its columns aren't read.
                    if (rs.next())
                    {
                        z = "wait...";
                        isSuccess = true;

                    }
                    else
                    {

                        z = "Pleass Update Your App";
                        // System.exit ends the process right after the store page is launched, so
                        // for this case the result text is never returned and onPostExecute does
                        // not run.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zalronix.in"));
                        startActivity(intent);
                        System.exit(0);
                        isSuccess = false;
                    }
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                // Appends the exception's toString to the toast text.
                z= "Exceptions"+ex;

            }
            return z;
        }
    }
}
