package zalronix.in;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

// Opens the company's SQL Server through jTDS. The setting "zalronix.sql.url" (a system property)
// gives the JDBC URL of the server; without it, SQL Server on this machine.
public class SqlConnection {
    public static final String URL_SETTING = "zalronix.sql.url";
    static final String DEFAULT_URL = "jdbc:jtds:sqlserver://localhost:1433/zalronix";

    public Connection CONN() {
        try {
            // Loading the jTDS class registers its driver with DriverManager, which the jdbc:jtds:
            // URL needs.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(System.getProperty(URL_SETTING, DEFAULT_URL));
        } catch (Exception ex) {
            Log.e("SqlConnection", "" + ex);
            return null;
        }
    }
}
