/*
 * Robolectric tests for the cashier-management screens (list, detail, edit, new cashier and
 * passwords), run against a stub server whose store holds the accounts. Each test signs in, opens
 * the list from the home entry, and follows each started intent into the next screen with the
 * inherited next helper. It then checks both what the screens show and what ended up in
 * server.store or server.log. The controller field keeps the list screen after openList, so a test
 * can cycle it through pause to resume and read the reloaded rows.
 */
package com.yl.shuazhanggui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService;
import com.yl.shuazhanggui.managercashier.MCCashierDetail;
import com.yl.shuazhanggui.managercashier.MCCashierEdit;
import com.yl.shuazhanggui.managercashier.MCCashierNew;
import com.yl.shuazhanggui.managercashier.MCCashierPas;
import com.yl.shuazhanggui.managercashier.Managercashier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.CashierApi;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CashierTest extends AppTest {

    /**
     * Overwritten by each openList call. Tests restart it with
     * pause().stop().restart().start().resume() to make the list reload, and read the result
     * through controller.get().
     */
    private ActivityController<Managercashier> controller;

    /** Signs in, opens 收银员管理 from the home screen and waits for the given number of rows. */
    private Managercashier openList(String user, int rows) throws Exception {
        MainActivity main = signIn(user, PASSWORD);
        LoginTest.entry(main, "收银员管理").performClick();
        // Builds the list from the intent the home screen started when its entry was clicked;
        // setup() takes it through create, start and resume.
        controller = Robolectric.buildActivity(Managercashier.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        // Returns only once the adapter holds the expected rows, so callers can read rows at once.
        rows(controller.get(), rows);
        return controller.get();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.content_view);
    }

    /** Waits for the given number of rows, the first one shown as given. */
    private static void waitFirst(final Activity screen, final int count, final String first) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: a count alone could still match the list from before
                // the search.
                return list(screen).getAdapter().getCount() == count && row(screen, 0).equals(first);
            }
        });
    }

    /** A row as shown: name, account, role, status. */
    private static String row(Activity screen, int i) {
        // Asks the adapter for a fresh view with no recycled one, so rows that are scrolled off
        // screen can be read too.
        View row = list(screen).getAdapter().getView(i, null, list(screen));
        return text(row, R.id.item_name) + " " + text(row, R.id.item_username) + " " + text(row, R.id.item_role) + " " + text(row, R.id.item_status);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The detail screen of the list's row. */
    private MCCashierDetail detail(String user, int rows, int row) throws Exception {
        Managercashier list = openList(user, rows);
        list(list).performItemClick(null, row, row);
        // The detail screen is built from the intent the list started on the item click.
        return next(list, MCCashierDetail.class);
    }

    /** Drags the list's pull-to-refresh layout by dy pixels and lets go. */
    private static void pull(Activity screen, float dy) {
        View layout = screen.findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        // A pull down (dy > 0) starts near the top at y 10, and a pull up starts at y 400. For dy
        // -300 the finger moves from 400 to 100.
        float y = dy > 0 ? 10 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** 21 more cashiers, the third of them deleted: 19 rows on the first page, 22 in all. */
    private void addCashiers() {
        for (int i = 0; i < 21; i++) {
            Store.Account cashier = new Store.Account();
            // Usernames run from 1370000000a (i 0) to 1370000000u (i 20), the last row checked
            // after loading more.
            cashier.username = "1370000000" + (char) ('a' + i);
            cashier.cashiername = "员工" + i;
            cashier.mstatus = "0";
            cashier.password = "x";
            // Only 员工2 (i 2) is flagged deleted, so 20 of the 21 added accounts can appear.
            cashier.is_delete = i == 2 ? "1" : "0";
            server.store.add(cashier);
        }
    }

    @Test
    public void listPagesByTwentyLeavesOutDeletedAndRefreshes() throws Exception {
        addCashiers();
        Managercashier list = openList(MANAGER, 19);
        assertEquals("店长 13800000000 店长 正常", row(list, 0));
        assertEquals("收银员小王 13900000000 收银员 正常", row(list, 1));
        // one login from signing in, one from the screen itself
        assertEquals(2, Collections.frequency(server.log, "platformapi/business/site/login"));

        // Scrolls to the last first-page row (index 18) and lets the scroll settle, so the upward
        // pull that follows loads the next page.
        list(list).setSelection(18);
        ShadowLooper.idleMainLooper();
        pull(list, -300);
        // The second page brings the list to 22 rows, with 员工20 last.
        rows(list, 22);
        assertEquals("员工20 1370000000u 收银员 正常", row(list, 21));

        // Advances the main looper two seconds before scrolling back to the top for the downward
        // pull.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list(list).setSelection(0);
        ShadowLooper.idleMainLooper();
        pull(list, 300);
        // Pulling down reloads the first page, so the list shrinks back to 19 rows instead of
        // keeping 22.
        rows(list, 19);
    }

    @Test
    public void loadMoreAfterAFailedOneDoesNotRepeatTheFirstPage() throws Exception {
        addCashiers();
        final Managercashier list = openList(MANAGER, 19);
        // From here every list request throws, so the load-more pull below ends with the error
        // toast.
        server.route("platformapi/business/cashier/list", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                throw new IllegalStateException("list down");
            }
        });
        list(list).setSelection(18);
        ShadowLooper.idleMainLooper();
        pull(list, -300);
        waitForToast("服务端返回异常！");
        // Puts the normal cashier handlers back on the server before the retry.
        CashierApi.register(server);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The count after the failed load, taken so the wait below ends on the next change.
        final int shown = list(list).getAdapter().getCount();
        list(list).setSelection(18);
        ShadowLooper.idleMainLooper();
        pull(list, -300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(list).getAdapter().getCount() != shown;
            }
        });
        // Exactly 19 rows, starting with the manager, show the retry did not append the first page
        // a second time.
        assertEquals(19, list(list).getAdapter().getCount());
        assertEquals("店长 13800000000 店长 正常", row(list, 0));
    }

    @Test
    public void managerSearchesAndFiltersAndReturningClearsTheFilter() throws Exception {
        Managercashier list = openList(MANAGER, 2);
        // A search by name matches only 收银员小王; the account search that follows, on the prefix 138,
        // matches only the manager.
        type(list, R.id.name, "小王");
        list.findViewById(R.id.mcser).performClick();
        waitFirst(list, 1, "收银员小王 13900000000 收银员 正常");
        type(list, R.id.name, "");
        type(list, R.id.acc, "138");
        list.findViewById(R.id.mcser).performClick();
        waitFirst(list, 1, "店长 13800000000 店长 正常");
        // Searching with both fields empty brings back both rows.
        type(list, R.id.acc, "");
        list.findViewById(R.id.mcser).performClick();
        rows(list, 2);

        // s4rr is the option chosen in the filter panel; choosing it shows the i4 marker, and
        // serok applies it, leaving one row.
        list.findViewById(R.id.mc_filter).performClick();
        list.findViewById(R.id.s4rr).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.i4).getVisibility());
        list.findViewById(R.id.serok).performClick();
        waitFirst(list, 1, "收银员小王 13900000000 收银员 正常");

        // After the restart the list shows both rows again and i4 is hidden, so the filter did not
        // survive leaving the screen.
        controller.pause().stop().restart().start().resume();
        rows(list, 2);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.i4).getVisibility());
    }

    @Test
    public void cashierSeesOnlyThemselvesAndMayNotAdd() throws Exception {
        Managercashier list = openList(CASHIER, 1);
        assertEquals("收银员小王 13900000000 收银员 正常", row(list, 0));
        // For a cashier the add button only toasts 你没有该权限 and starts nothing.
        list.findViewById(R.id.mcnew).performClick();
        assertEquals("你没有该权限", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheCashierAndOpensEditAndPasswords() throws Exception {
        // Row 1 is the cashier's account, below the manager's.
        MCCashierDetail detail = detail(MANAGER, 2, 1);
        assertEquals("收银员小王", text(detail, R.id.detail_name));
        assertEquals(CASHIER, text(detail, R.id.detail_username));
        assertEquals("收银员", text(detail, R.id.detail_role));

        // detail_amount opens the edit screen with extra f set to true, and that screen starts
        // with the focus on d10, the amount field.
        detail.findViewById(R.id.detail_amount).performClick();
        Intent edit = Shadows.shadowOf(detail).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("f", false));
        MCCashierEdit screen = Robolectric.buildActivity(MCCashierEdit.class, edit).setup().get();
        assertTrue(screen.findViewById(R.id.d10).isFocused());
        assertEquals("收银员小王", text(screen, R.id.d1));

        detail.findViewById(R.id.detail_pas).performClick();
        MCCashierPas pas = next(detail, MCCashierPas.class);
        assertEquals(CASHIER, text(pas, R.id.d2));
    }

    /**
     * Opens the new-cashier form from a manager's list and fills every field: d1 name, d2 account,
     * d4 and d5 the login password twice, d6 the refund password, plus the d72 and d82 choices.
     * The form is returned unsaved.
     */
    private MCCashierNew fillNewCashier(String username) throws Exception {
        Managercashier list = openList(MANAGER, 2);
        list.findViewById(R.id.mcnew).performClick();
        MCCashierNew form = next(list, MCCashierNew.class);
        type(form, R.id.d1, "小李");
        type(form, R.id.d2, username);
        type(form, R.id.d4, "abcd1234");
        type(form, R.id.d5, "abcd1234");
        type(form, R.id.d6, "refund88");
        form.findViewById(R.id.d72).performClick();
        form.findViewById(R.id.d82).performClick();
        return form;
    }

    @Test
    public void managerAddsACashierWhoThenSignsIn() throws Exception {
        MCCashierNew form = fillNewCashier("13700000001");
        // A second password that differs is refused before any request, and the form stays open.
        type(form, R.id.d5, "abcd12345");
        form.findViewById(R.id.save).performClick();
        assertEquals("两次登录密码不一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.d5, "abcd1234");
        form.findViewById(R.id.save).performClick();
        // The form finishes only after the server has accepted the account.
        waitFinishing(form);
        waitForToast("添加成功");
        Store.Account added = server.store.byUsername("13700000001");
        // The fields the store holds for the new account, joined by spaces.
        assertEquals("小李 0 0 1 1 refund88", added.cashiername + " " + added.mstatus + " " + added.is_refund_auth + " "
                + added.change_shifts_print_type + " " + added.status + " " + added.refund_pwd);

        controller.pause().stop().restart().start().resume();
        // The reloaded list has three rows, the new cashier last.
        rows(controller.get(), 3);
        assertEquals("小李 13700000001 收银员 正常", row(controller.get(), 2));
        signIn("13700000001", "abcd1234");
        // A user level of 2 is what CacheInstance holds after this account signs in.
        assertEquals(2, CacheInstance.getInstance().getUserLevel());
    }

    @Test
    public void refusedAddKeepsTheForm() throws Exception {
        // Reusing an existing account name makes the server refuse the add. The form stays open
        // with its input, and the store keeps its two accounts.
        MCCashierNew form = fillNewCashier(CASHIER);
        form.findViewById(R.id.save).performClick();
        waitForToast("该账号已存在");
        assertFalse(form.isFinishing());
        assertEquals("小李", text(form, R.id.d1));
        assertEquals(2, server.store.accounts.size());
    }

    @Test
    public void managerEditsACashier() throws Exception {
        MCCashierDetail detail = detail(MANAGER, 2, 1);
        detail.findViewById(R.id.detail_edit).performClick();
        MCCashierEdit edit = next(detail, MCCashierEdit.class);
        // Opening the edit screen closes the detail screen, and the account field d2 cannot be
        // changed.
        assertTrue(detail.isFinishing());
        assertFalse(edit.findViewById(R.id.d2).isEnabled());
        type(edit, R.id.d1, "王二");
        // d3 opens the role choices and choose_1 picks 店长; d9 opens the status choices and
        // choose_2 picks 禁用.
        edit.findViewById(R.id.d3).performClick();
        edit.findViewById(R.id.choose_1).performClick();
        edit.findViewById(R.id.d9).performClick();
        edit.findViewById(R.id.choose_2).performClick();
        assertEquals("店长 禁用", text(edit, R.id.d3) + " " + text(edit, R.id.d9));
        edit.findViewById(R.id.d72).performClick();
        edit.findViewById(R.id.d82).performClick();
        // The amount is cut to two decimals rather than rounded: 12.345 shows as 12.34, not 12.35.
        type(edit, R.id.d10, "12.345");
        assertEquals("12.34", text(edit, R.id.d10));
        edit.findViewById(R.id.save).performClick();
        waitFinishing(edit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Store.Account edited = server.store.byUsername(CASHIER);
        // The stored account after the edit: name, mstatus, status, refund flag, shift-print type,
        // custom amount and user level.
        assertEquals("王二 1 0 0 1 12.34 0", edited.cashiername + " " + edited.mstatus + " " + edited.status + " " + edited.is_refund_auth + " "
                + edited.change_shifts_print_type + " " + edited.custom_amount + " " + edited.user_level);
        controller.pause().stop().restart().start().resume();
        // The reload after the restart is asynchronous, so the test waits for row 1 to show the
        // new name, role and status.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(controller.get(), 1).equals("王二 13900000000 店长 禁用");
            }
        });
    }

    @Test
    public void refusedOrEmptyEditReplyIsShownAndKeepsTheScreen() throws Exception {
        MCCashierDetail detail = detail(MANAGER, 2, 1);
        detail.findViewById(R.id.detail_edit).performClick();
        MCCashierEdit edit = next(detail, MCCashierEdit.class);
        type(edit, R.id.d1, "王二");
        // An empty JSON reply makes the screen show the generic error toast.
        server.route("platformapi/business/cashier/edit", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return StubServer.json();
            }
        });
        edit.findViewById(R.id.save).performClick();
        waitForToast("服务端返回异常！");
        server.route("platformapi/business/cashier/edit", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                // A FAIL reply has its message shown as the toast.
                return StubServer.json("code", "FAIL", "message", "收银员不存在");
            }
        });
        edit.findViewById(R.id.save).performClick();
        waitForToast("收银员不存在");
        assertFalse(edit.isFinishing());
        // Neither reply reaches the store, so the name is unchanged.
        assertEquals("收银员小王", server.store.byUsername(CASHIER).cashiername);
    }

    @Test
    public void managerResetsACashiersPasswords() throws Exception {
        MCCashierDetail detail = detail(MANAGER, 2, 1);
        detail.findViewById(R.id.detail_pas).performClick();
        MCCashierPas pas = next(detail, MCCashierPas.class);
        assertTrue(detail.isFinishing());
        type(pas, R.id.d4, "newpass88");
        type(pas, R.id.d5, "newpass88");
        // A manager changing another account's login password gets a toast. No logout dialog
        // appears and the screen stays open.
        pas.findViewById(R.id.edit1).performClick();
        waitForToast("密码修改成功");
        assertFalse(pas.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // pas2 switches to the refund-password pane and hides the login-password pane llpas1.
        // Saving that pane with edit2 closes the screen.
        pas.findViewById(R.id.pas2).performClick();
        assertEquals(View.INVISIBLE, pas.findViewById(R.id.llpas1).getVisibility());
        type(pas, R.id.d6, "refund888");
        type(pas, R.id.d7, "refund888");
        pas.findViewById(R.id.edit2).performClick();
        waitFinishing(pas);
        assertEquals("refund888", server.store.byUsername(CASHIER).refund_pwd);
        // The cashier can sign in with the password the manager set.
        signIn(CASHIER, "newpass88");
    }

    @Test
    public void changingOwnPasswordForcesLogout() throws Exception {
        MCCashierDetail detail = detail(CASHIER, 1, 0);
        detail.findViewById(R.id.detail_pas).performClick();
        final MCCashierPas pas = next(detail, MCCashierPas.class);
        type(pas, R.id.d4, "mine12345");
        type(pas, R.id.d5, "mine12345");
        pas.findViewById(R.id.edit1).performClick();
        // Changing one's own password shows the 下线通知 dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下线通知", Shadows.shadowOf(dialog).getTitle().toString());
        // Confirming it starts the login screen in a fresh task, stops VoiceRemindService, stores
        // direct_entry as "1" and finishes the password screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent login = Shadows.shadowOf(pas).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals(VoiceRemindService.class.getName(), Shadows.shadowOf(pas).getNextStoppedService().getComponent().getClassName());
        assertEquals("1", CacheInstance.getInstance().getStoredData(pas, "direct_entry"));
        assertTrue(pas.isFinishing());
        signIn(CASHIER, "mine12345");
    }
}
