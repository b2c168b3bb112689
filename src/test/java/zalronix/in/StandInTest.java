package zalronix.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Pay2AllStandIn;
import stubs.SqlServerStandIn;

/** Runs the app's screens against the stand-ins: a fresh SQL Server database for each test, and pay2all. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();
    /** AsyncTask's executor: one background thread, as on a phone, that counts the tasks not yet done. */
    private static final Executor BACKGROUND = task -> {
        // Counted before the task is handed over, so settle never sees zero while a task is queued
        // but not yet started.
        running.incrementAndGet();
        THREAD.execute(() -> {
            try {
                task.run();
            } finally {
                // In finally, so a task that throws still counts as done and settle does not wait
                // out its whole limit.
                running.decrementAndGet();
            }
        });
    };
    private static int databases;

    @Before
    public void pointAtStandIn() throws Exception {
        SqlServerStandIn.register();
        Pay2AllStandIn.start();
        // This is set before every test, so a test that points the URL at a dead server affects
        // only itself. Each test also gets a new name (test1, test2, ...), so rows changed by one
        // test never reach the next.
        System.setProperty(SqlConnection.URL_SETTING, SqlServerStandIn.PREFIX + "test" + ++databases);
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
    }

    /** The member Z1001 as Loging stores it. */
    static void storeMember() {
        new DatabaceHelper(RuntimeEnvironment.getApplication()).insertData("Z1001", "pass123", "9876543210");
    }

    /** Home, for the stored member. */
    static Home home() throws InterruptedException {
        storeMember();
        return start(Home.class, null);
    }

    /** The newest payment: purpose, operator, number, amount and status. */
    static String lastPayment() throws Exception {
        return query("select concat(Purpose, ' ', Provider_ID, ' ', AcMobNo, ' ', Amount, ' ', TransStatus)"
                + " from EGET_tblwithdrawal where ID = (select max(ID) from EGET_tblwithdrawal)");
    }

    /** Lets the AsyncTasks run in the background and their results on the main looper, until both are quiet. */
    static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 1000 rounds with a 10 ms pause each, about 10 seconds, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // The main looper goes first: a result posted there may start another background task,
            // so settle returns only when both are quiet in the same round.
            main.idle();
            if (running.get() == 0 && main.isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the background tasks did not finish");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the screen that the activity asked for, after checking that it is the one expected. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the SQL on the stand-in; a query gives the first column of its first row. */
    static String query(String sql) throws Exception {
        try (Connection con = new SqlConnection().CONN(); Statement st = con.createStatement()) {
            // execute gives false for updates and deletes, and those return null here.
            if (!st.execute(sql)) {
                return null;
            }
            ResultSet rs = st.getResultSet();
            // An empty result also gives null.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
