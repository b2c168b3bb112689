/*
 * Stand-in for the company's Microsoft SQL Server, which cannot run here. A java.sql.Driver for
 * URLs "jdbc:standin:sqlserver:NAME" that hands on to an in-memory H2 database NAME in MSSQLServer
 * mode (default schema dbo), loads sqlserver.sql (tables, the server's procedure and function, seed
 * rows) the first time NAME is opened, and rewrites only the T-SQL that H2 lacks.
 * Point the app at it with -Dzalronix.sql.url=jdbc:standin:sqlserver:NAME.
 */
package stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn implements Driver {
    public static final String PREFIX = "jdbc:standin:sqlserver:";
    private static final Pattern EXEC = Pattern.compile("(?is)\\s*exec\\s+([\\w.]+)\\s*(.*?)\\s*");
    private static final Pattern OUTPUT = Pattern.compile(
            "(?is)\\s*(insert\\s+into\\s+[\\w.]+\\s*\\([^)]*\\))\\s*output\\s+inserted\\.(\\w+)\\s+(values.*)");
    private static final Pattern US_DATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Set<String> loaded = new HashSet<>();
    private static boolean registered;

    /** Registers the driver; call it from the code that will open connections (Robolectric's sandbox). */
    public static synchronized void register() throws SQLException {
        if (!registered) {
            DriverManager.registerDriver(new SqlServerStandIn());
            registered = true;
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = url.substring(PREFIX.length());
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", new Properties());
        try (Statement st = h2.createStatement()) {
            synchronized (loaded) {
                if (loaded.add(name)) {
                    st.execute("RUNSCRIPT FROM 'classpath:/sqlserver.sql'");
                }
            }
            st.execute("SET SCHEMA dbo");
        }
        return (Connection) wrap(h2, Connection.class);
    }

    /** Each statement's T-SQL is rewritten for H2, and US dates sent as strings become ISO dates. */
    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                args[0] = rewrite((String) args[0]);
            }
            // Any string parameter shaped like M/D/YYYY is rewritten, even one bound to a text
            // column, whereas SQL Server stores a string parameter as it was sent.
            if (name.equals("setString") && args[1] != null) {
                Matcher m = US_DATE.matcher((String) args[1]);
                if (m.matches()) {
                    args[1] = m.group(3) + "-" + m.group(1) + "-" + m.group(2);
                }
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof PreparedStatement) {
                return wrap(result, PreparedStatement.class);
            }
            return result instanceof Statement ? wrap(result, Statement.class) : result;
        });
    }

    static String rewrite(String sql) {
        Matcher m = EXEC.matcher(sql);
        if (m.matches()) {
            return "CALL " + m.group(1) + "(" + m.group(2) + ")";
        }
        m = OUTPUT.matcher(sql);
        if (m.matches()) {
            return "SELECT " + m.group(2) + " FROM FINAL TABLE (" + m.group(1) + " " + m.group(3) + ")";
        }
        return sql;
    }

    /** EGET_sp_GetMemberIncome: the member's one row of wallet and team figures. */
    public static ResultSet memberIncome(Connection con, String memberId) throws SQLException {
        PreparedStatement st = con.prepareStatement("SELECT * FROM EGET_vw_MemberIncome WHERE MemberID = ?");
        st.setString(1, memberId);
        return st.executeQuery();
    }

    /** dbo.EGET_IsPayable: what the member may still pay today. */
    public static BigDecimal isPayable(Connection con, String memberId) throws SQLException {
        try (PreparedStatement st = con.prepareStatement("SELECT TodayAmt FROM EGET_vw_TodayAmt WHERE MemberID = ?")) {
            st.setString(1, memberId);
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getBigDecimal(1) : null;
        }
    }

    /** GETUTCDATE(). */
    public static Timestamp utcNow() {
        return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
