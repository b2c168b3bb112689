/*
 * Shows the text stored in the Messages column of EGET_tblpara. Home opens this screen when money
 * transfer is set to "0". GetMessage reads the value into messages on a background thread, and
 * onPostExecute copies it into the Mes label after a status toast.
 */
package zalronix.in;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Message extends AppCompatActivity {
SqlConnection sqlconnection;
TextView Mes;
String messages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Mes=(TextView)findViewById(R.id.mes);
        sqlconnection=new SqlConnection();
        new GetMessage().execute("");
    }
    public class GetMessage extends AsyncTask<String,String,String>
    {
        String z = "";
        protected void onPreExecute(){}
        @Override
        protected void onPostExecute( String r){
            Toast.makeText(Message.this,r,Toast.LENGTH_SHORT).show();
            // The label is set whatever the outcome, from the value messages holds at that point.
            Mes.setText(messages);

        }

        @Override
        protected String doInBackground(String... strings) {

            try(Connection con=sqlconnection.CONN()){
                if(con==null){
                    z="Error in connection with SQL server";
                }
                else{
                    String query="Select * from EGET_tblpara";
                    PreparedStatement preparestatement=con.prepareStatement(query);
                    ResultSet rs=preparestatement.executeQuery();
                    // Each row overwrites messages, so the last row returned wins. With no rows,
                    // messages stays null.
                    while(rs.next()){
                        messages =rs.getString("Messages");
                    }
                    z="Wait...";
                }
            }
            catch (Exception ex){
                z="Error retrieving data from table";

            }
            return z;
        }
    }
}
