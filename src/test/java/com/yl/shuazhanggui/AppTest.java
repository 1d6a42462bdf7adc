package com.yl.shuazhanggui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.debug.HttpPath;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Starts the backend stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String MANAGER = "13800000000";
    public static final String CASHIER = "13900000000";
    public static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        HttpPath.server = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Signs in from the launcher and opens the home screen it starts. */
    public MainActivity signIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Intent home = nextStarted(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertNotNull(main);
        return main;
    }
}
