/*
 * Lets the signed-in member store a bank account (holder name, account number, IFSC) on the SQL
 * server, where Sendmoney later lists it. onCreate reads the member ID from the phone's SQLite
 * table. A tap on Save checks that all three fields are filled, hides the button and runs AddBank
 * off the main thread. AddBank inserts one EGET_tblBank row, and its onPostExecute closes the
 * screen on success or shows Save again so the member can retry.
 */
package zalronix.in;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;

// Adds a bank account of the member's, to send money to.
public class Addbank extends AppCompatActivity {
    SqlConnection sqlconnection;
    DatabaceHelper databaceHelper;
    EditText AcName,AcNo,IFSC;
    Button Save;
    String memberid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        sqlconnection = new SqlConnection();
        databaceHelper = new DatabaceHelper(this);
        AcName = (EditText) findViewById(R.id.acname);
        AcNo = (EditText) findViewById(R.id.acno);
        IFSC = (EditText) findViewById(R.id.ifsc);
        Save = (Button) findViewById(R.id.savebank);
        readSavedLogin();

        Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AcName.length() == 0 || AcNo.length() == 0 || IFSC.length() == 0) {
                    Toast.makeText(Addbank.this, "Please Fill All The Details", Toast.LENGTH_SHORT).show();
                } else {
                    // Hiding Save until AddBank reports back keeps a second tap from inserting the
                    // same account twice.
                    Save.setVisibility(View.INVISIBLE);
                    new AddBank().execute("");
                }
            }
        });
    }

    private void readSavedLogin() {
        Cursor data = databaceHelper.getAllData();
        // Column 1 is MEMBERID (column 0 is the autoincrement ID); the loop keeps the last row's
        // value, and with no rows memberid stays null.
        while (data.moveToNext()) {
            memberid = data.getString(1);
        }
        data.close();
    }

    public class AddBank extends AsyncTask<String,String,String>
    {
        String z = "";
        /**
         * isSuccess becomes true only after executeUpdate returns, so a null connection or any
         * exception leaves it false and Save is shown again.
         */
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(Addbank.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                finish();
            } else {
                Save.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try (Connection con = sqlconnection.CONN()) {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    PreparedStatement st = con.prepareStatement("insert into EGET_tblBank (MemberID, AcName, AcNo, IFSC) VALUES (?,?,?,?)");
                    st.setString(1, memberid);
                    st.setString(2, AcName.getText().toString());
                    st.setString(3, AcNo.getText().toString());
                    st.setString(4, IFSC.getText().toString());
                    st.executeUpdate();
                    z = "Bank Added Successfully";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                // The toast then shows the exception's toString, its class name and message.
                z = "" + ex;
            }
            return z;
        }
    }
}
