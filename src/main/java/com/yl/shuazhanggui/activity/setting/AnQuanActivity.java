/*
 * Privacy and security settings screen. Each aq handler first calls onevent with its own key and
 * then opens a page. aq1 opens AnQuanSetActivity. The others open QuickLoanActivity with "Source"
 * set to "url", plus a url and a title, so one viewer shows every policy document.
 */
package com.yl.shuazhanggui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.homePage.QuickLoanActivity;
import com.yl.shuazhanggui.debug.HttpPath;

public class AnQuanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anquan);

    }

    /**
     * Sets the inherited finishcalled flag before finish().
     */
    public void back(View v) {
        finishcalled = true;
        finish();
    }

    public void aq1(View v) {
        // Every handler here calls onevent with a distinct key before it navigates.
        onevent("privacy_sys_mgt");
        Intent aqIntent = new Intent();
        aqIntent.setClass(this, AnQuanSetActivity.class);
        startActivity(aqIntent);
    }

    public void aq2(View v) {
        onevent("privacy_policy");
        // The privacy-policy page is chosen by the running application's package name.
        String packageName = getApplication().getPackageName();
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        // Only the privacy-policy intent sets "btn" to true; the other document intents leave it
        // out.
        intent.putExtra("btn", true);
        // One package gets a page bundled in the app's assets and five others get a page each. Any
        // other package falls through to the default policy page.
        if (packageName.equals("com.yl.hongfutong"))
            intent.putExtra("url", "file:///android_asset/hft.html");
        else if (packageName.equals("com.yl.huafu"))
            intent.putExtra("url", HttpPath.server + "policy/hfyszc.html");
        else if (packageName.equals("com.yl.xiyinhui"))
            intent.putExtra("url", HttpPath.server + "policy/xyhyszc.html");
        else if (packageName.equals("com.yl.shouqianle"))
            intent.putExtra("url", HttpPath.server + "policy/sqlyszc.html");
        else if (packageName.equals("com.yl.qiyinyunshang"))
            intent.putExtra("url", HttpPath.server + "policy/qyysyszc.html");
        else if (packageName.equals("com.yl.huishoudan"))
            intent.putExtra("url", HttpPath.server + "policy/hsyyszz.html");
        else
            intent.putExtra("url", HttpPath.server + "policy/privacy.html");
        // All branches share this title, whichever url was chosen.
        intent.putExtra("title", "隐私政策");
        startActivity(intent);

    }

    public void aq3(View v) {
        onevent("privacy_policy_abstract");
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        // The summary, SDK list, user agreement, permissions and data-list pages use one fixed url
        // each, whatever the package.
        intent.putExtra("url", HttpPath.server + "policy/收单宝隐私政策摘要.html");
        intent.putExtra("title", "隐私政策摘要");
        startActivity(intent);
    }

    public void aq4(View v) {
        onevent("privacy_sdk_list");
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        intent.putExtra("url", HttpPath.server + "policy/收单宝接入第三方SDK目录.html");
        intent.putExtra("title", "第三方SDK列表");
        startActivity(intent);
    }

    public void aq5(View v) {
        onevent("privacy_sdb_agreement");
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        intent.putExtra("url", HttpPath.server + "policy/用户协议.html");
        intent.putExtra("title", "收单宝用户协议");
        startActivity(intent);
    }

    public void aq6(View v) {
        onevent("privacy_application_permissions");
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        intent.putExtra("url", HttpPath.server + "policy/应用权限说明.html");
        intent.putExtra("title", "应用权限说明");
        startActivity(intent);
    }

    public void aq7(View v) {
        onevent("privacy_infomation_list");
        Intent intent = new Intent();
        intent.setClass(this, QuickLoanActivity.class);
        intent.putExtra("Source", "url");
        intent.putExtra("url", HttpPath.server + "policy/个人信息清单明细.html");
        intent.putExtra("title", "个人信息收集清单");
        startActivity(intent);
    }

}
