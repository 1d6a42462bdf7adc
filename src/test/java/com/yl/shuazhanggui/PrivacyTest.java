/*
 * Signs in, taps the privacy and security entry on the main screen, then drives AnQuanActivity.
 * Its aq4 row must open QuickLoanActivity as a web viewer for the third-party SDK list that the
 * test server serves, and its aq1 row must open AnQuanSetActivity. Robolectric only records
 * started activities, so each intent is read back with getNextStartedActivity and the next screen
 * is built from it by hand.
 */
package com.yl.shuazhanggui;

import android.content.Intent;
import android.webkit.WebView;

import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.homePage.QuickLoanActivity;
import com.yl.shuazhanggui.activity.setting.AnQuanActivity;
import com.yl.shuazhanggui.activity.setting.AnQuanSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class PrivacyTest extends AppTest {

    @Test
    public void rowsOpenTheViewerAndThePermissionScreen() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        LoginTest.entry(main, "隐私与安全").performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AnQuanActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so it gets the same extras the app passed.
        AnQuanActivity anQuan = Robolectric.buildActivity(AnQuanActivity.class, intent).setup().get();

        anQuan.findViewById(R.id.aq4).performClick();
        Intent page = Shadows.shadowOf(anQuan).getNextStartedActivity();
        assertEquals(QuickLoanActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("第三方SDK列表", page.getStringExtra("title"));
        assertEquals("url", page.getStringExtra("Source"));
        assertEquals(server.url() + "policy/收单宝接入第三方SDK目录.html", page.getStringExtra("url"));
        // Fetching the URL confirms the server really serves that page, not just that the extra
        // names it.
        assertEquals("<html><body><h1>收单宝接入第三方SDK目录</h1></body></html>", get(page.getStringExtra("url")));
        QuickLoanActivity viewer = Robolectric.buildActivity(QuickLoanActivity.class, page).setup().get();
        assertEquals("第三方SDK列表", text(viewer, R.id.title_text));
        // The shadow WebView records the loaded URL without rendering the page.
        assertEquals(page.getStringExtra("url"), Shadows.shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());

        anQuan.findViewById(R.id.aq1).performClick();
        assertEquals(AnQuanSetActivity.class.getName(), Shadows.shadowOf(anQuan).getNextStartedActivity().getComponent().getClassName());
    }
}
