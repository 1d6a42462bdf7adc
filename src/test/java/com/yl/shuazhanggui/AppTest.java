package com.yl.shuazhanggui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.WorkService;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Store;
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

    /** Also: no Bluetooth printer unless a test connects one (the print thread is static and outlives a test). */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        HttpPath.server = server.url();
        WorkService.workThread = null;
        // Robolectric's clock starts again with each test; the last tap of an earlier one is forgotten.
        ReflectionHelpers.setStaticField(ClickIntervalUtils.class, "lastClickTime", -1000L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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

    /** Taps the home entry and opens the screen it starts. */
    public static <T extends Activity> T open(MainActivity main, String entry, Class<T> screen) throws Exception {
        LoginTest.entry(main, entry).performClick();
        return next(main, screen);
    }

    /** Opens the screen the given one started next. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the number above the home entry 订单详情 and opens the details screen it starts, loaded. */
    public static ActivityController<OfflineChargeSheetDetailsActivity> openDetails(MainActivity main, String order) throws Exception {
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        View entry = LoginTest.entry(main, "订单详情");
        ((EditText) entries.getChildAt(entries.indexOfChild(entry) - 1)).setText(order);
        entry.performClick();
        Intent intent = nextStarted(main);
        assertEquals(Store.MERCHANT_NUM, intent.getStringExtra("merchantNum"));
        ActivityController<OfflineChargeSheetDetailsActivity> details =
                Robolectric.buildActivity(OfflineChargeSheetDetailsActivity.class, intent).setup();
        waitFor(shows(details.get(), R.id.order_number, order));
        return details;
    }

    /** Taps a button that ClickIntervalUtils throttles: the last allowed tap is made at least a second old. */
    public static void tap(View button) {
        ClickIntervalUtils.isFastClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Callable<Boolean> shows(Activity activity, int id, String text) {
        return shows((TextView) activity.findViewById(id), text);
    }

    public static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /** The screen's list (content_view) once it holds the given number of rows. */
    public static ListView rows(Activity screen, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.content_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /** Scrolls the list to its top and pulls it down past the header, then waits for the first page to replace the rows. */
    public static void pullDown(final PullToRefreshLayout layout) throws Exception {
        ((ListView) layout.getChildAt(0)).setSelection(0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        final TextView header = (TextView) layout.getChildAt(1);
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(shows(header, "刷新成功"));
    }

    /** Scrolls the list to its end and pulls it up past the footer, then waits for the reply to close the footer. */
    public static void pullUp(final PullToRefreshLayout layout) throws Exception {
        ListView list = (ListView) layout.getChildAt(0);
        list.setSelection(list.getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals("正在加载...", footer(layout));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !footer(layout).equals("正在加载...");
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static String footer(PullToRefreshLayout layout) {
        return ((TextView) layout.getChildAt(2)).getText().toString();
    }

    /** Waits until the toast has been shown (a later one, e.g. of a receipt without a printer, may hide it). */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static void waitFinishing(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The stand-in's own answer to a path ("routes") or a gateway service ("services"), for a test that alters or delays it. */
    @SuppressWarnings("unchecked")
    public StubServer.Route standIn(String kind, String name) {
        return ((Map<String, StubServer.Route>) ReflectionHelpers.getField(server, kind)).get(name);
    }

    /** Holds the stand-in's own answer to a gateway service until the latch it returns is counted down. */
    public CountDownLatch hold(String service) {
        final CountDownLatch release = new CountDownLatch(1);
        final StubServer.Route answer = standIn("services", service);
        server.service(service, new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                release.await(30, TimeUnit.SECONDS);
                return answer.handle(call);
            }
        });
        return release;
    }

    /** Posts a form to the backend stand-in as another party would (a till, the customer); returns the reply. */
    public Map<?, ?> post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new Gson().fromJson(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next(), Map.class);
    }

    /** Fetches the address as a browser would; returns the body of its answer, which must be 200. */
    public static String get(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        assertEquals(200, http.getResponseCode());
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The customer's payment code paid at the account's till, as the collect-money screen sends it; returns the order number. */
    public String pay(String username, String fee, String code) throws Exception {
        return (String) post("unipay/", "service", "unipay.acquire.createandpay", "merchant_num", Store.MERCHANT_NUM,
                "cashier_num", server.store.byUsername(username).cashier_num, "total_fee", fee, "dynamic_id", code,
                "terminal_unique_no", "T1", "client_type", "1").get("trace_num");
    }

    /** A customer paying the merchant's own collection code with the wallet wx, alipay or jd; returns the order number. */
    public String selfPay(String wallet, String fee) throws Exception {
        return (String) post("stub/customer/pay", "merchant_num", Store.MERCHANT_NUM, "wallet", wallet, "total_fee", fee).get("trace_num");
    }
}
