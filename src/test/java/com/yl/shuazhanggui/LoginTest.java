/*
 * Signs in through the shared signIn helper and checks what it leaves in the CacheInstance
 * singleton, in OkHttpHelper's token and on the home screen. Also drives LoginActivity directly
 * with a wrong password and with no password. entry finds a home-screen button by its text.
 */
package com.yl.shuazhanggui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Sign-in fills the cache with the merchant, this account's cashier number and user level 2,
     * stores a token, and builds more than one home entry.
     */
    @Test
    public void signInKeepsTheAccountAndOpensHome() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        CacheInstance cache = CacheInstance.getInstance();
        assertEquals(Store.MERCHANT_NUM, cache.getMerchant_num());
        assertEquals("888000000000001002", cache.getCashier_num());
        assertEquals(2, cache.getUserLevel());
        assertEquals(CASHIER, cache.getUsername());
        assertNotNull(OkHttpHelper.getInstance().jwtToken);
        assertTrue(((LinearLayout) main.findViewById(R.id.entries)).getChildCount() > 1);
        assertTrue(MainActivity.getScreenWidth > 0);
        // Theme.Material needs API 21
        assertEquals(21, main.getApplicationInfo().minSdkVersion);
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(CASHIER);
        ((EditText) login.findViewById(R.id.password)).setText("000000");
        login.findViewById(R.id.login).performClick();
        waitForToast("账号或密码错误");
        // A refused sign-in starts no activity and keeps the screen open.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(CASHIER);
        login.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        // Gives a background request time to reach the log, so the empty-log check means nothing
        // was sent.
        Thread.sleep(200);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log.isEmpty());
    }

    /** The home screen's entry with the given label. */
    public static Button entry(MainActivity main, String label) {
        // Checks the children in order and returns the first Button whose text equals the label;
        // other views are skipped, and a missing label fails the test with its name.
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i) instanceof Button && label.equals(((Button) entries.getChildAt(i)).getText().toString())) {
                return (Button) entries.getChildAt(i);
            }
        }
        throw new AssertionError("no entry " + label);
    }
}
