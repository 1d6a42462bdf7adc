/*
 * Lets the user choose a paired Bluetooth device as the receipt printer and connect to it through
 * WorkService. initView ends by calling bt(), which opens a confirm dialog. OK loads the bonded
 * devices into the list, and tapping an item shows a non-cancelable progress dialog and calls
 * connectBt with that device's MAC. WorkService reports the outcome as a message to MHandler.
 * MHandler is registered in onCreate and removed in onDestroy, and on the connect-result message
 * it toasts success or failure and closes the progress dialog.
 */
package com.yl.shuazhanggui.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.mytools.Global;
import com.yl.shuazhanggui.mytools.WorkService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已配对蓝牙设备列表，获得热敏打印机
 */
public class ConnectBTPairedActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * An instance field, so the list and its adapter go with the screen when it is left.
     */
    private ListView listView;
    private Button button_back;
    private ImageView shut_down;
    private ImageView bluetooth_help;
    private LinearLayout bluetooth_help_content;
    private RelativeLayout bluetooth_connection;
    private static String TAG = "ConnectBTMacActivity";
    /**
     * Registered with WorkService in onCreate and removed in onDestroy, so connection results
     * reach only the live screen. Each instance keeps its own, so it removes the one it added.
     */
    private Handler mHandler;
    /**
     * Non-cancelable progress dialog for a connection attempt; only MHandler's connect-result
     * branch closes it.
     */
    private ProgressDialog dialog;
    /**
     * The list is filled in the same order as the adapter rows, so an item's position indexes
     * straight into this list in onItemClick.
     */
    private static List<Map<String, Object>> boundedPrinters;
    /**
     * These keys are shared by getBoundedPrinters and the SimpleAdapter from/to arrays, and must
     * match in both places.
     */
    public static final String ICON = "ICON";
    public static final String PRINTERNAME = "PRINTERNAME";
    public static final String PRINTERMAC = "PRINTERMAC";
    private String textContent = "请先打开蓝牙设备后，\n在到此页选择需要连接的蓝牙打印机";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectbtpaired);
        initView();
        // Built after initView, so dialog already exists when the handler later cancels it.
        mHandler = new MHandler(this);
        WorkService.addHandler(mHandler);
    }

    /**
     * 初始化view
     */
    private void initView() {
        dialog = new ProgressDialog(this);
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        bluetooth_help = (ImageView) findViewById(R.id.bluetooth_help);
        bluetooth_help.setOnClickListener(this);
        bluetooth_connection = (RelativeLayout) findViewById(R.id.bluetooth_connection);
        bluetooth_help_content = (LinearLayout) findViewById(R.id.bluetooth_help_content);
        shut_down = (ImageView) findViewById(R.id.shut_down);
        shut_down.setOnClickListener(this);
        bt();
    }

    /**
     * 提示连接的dialog
     */
    public void bt() {
        LinearLayout linearLayoutMain = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_reqp, null);
        TextView title = (TextView) linearLayoutMain.findViewById(R.id.t);
        // Reads the shared work thread's state to word the prompt: it offers a reconnect when a
        // printer is already connected.
        if (WorkService.workThread.isConnected()) {
            title.setText("蓝牙已连接，是否重新连接?");
        } else {
            title.setText("是否连接蓝牙打印机打印小票?");
        }

        final Button cannelButton = (Button) linearLayoutMain.findViewById(R.id.cancel);
        final Button okButton = (Button) linearLayoutMain.findViewById(R.id.ok);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();//屏幕宽（像素）

        // Keeps the layout at least 80% of the screen width. On a 1080 px screen that is 864 px.
        linearLayoutMain.setMinimumWidth((int) (screenWidth * 0.8));
        // This local dialog is separate from the dialog field; it is only the connect prompt.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(linearLayoutMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //这里控制 Dialog 宽和高
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        // 获取Dialog的窗口
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is set after show() and again uses 80% of the display width.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕0.8
        window.setAttributes(lp);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Re-reads the bonded devices on every OK, so devices paired since the last OK
                // appear in the list.
                boundedPrinters = getBoundedPrinters();
                listView = (ListView) findViewById(R.id.listViewSettingConnect);

                SimpleAdapter adapter = new SimpleAdapter(ConnectBTPairedActivity.this,
                        boundedPrinters,
                        R.layout.list_item_printernameandmac,
                        new String[]{ICON, PRINTERNAME, PRINTERMAC},
                        new int[]{R.id.btListItemPrinterIcon, R.id.tvListItemPrinterName, R.id.tvListItemPrinterMac}
                );
                listView.setAdapter(adapter);
                // Rows respond to taps only after OK; Cancel leaves the list empty and not
                // clickable.
                listView.setOnItemClickListener(ConnectBTPairedActivity.this);
            }
        });

        cannelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            // Closing help shows the help icon and the connection area again and hides the help
            // text.
            case R.id.shut_down://关闭蓝牙帮助
                bluetooth_help.setVisibility(View.VISIBLE);
                bluetooth_connection.setVisibility(View.VISIBLE);
                bluetooth_help_content.setVisibility(View.GONE);
                break;
            case R.id.bluetooth_help://打开蓝牙帮助
                bluetooth_help.setVisibility(View.GONE);
                bluetooth_connection.setVisibility(View.GONE);
                bluetooth_help_content.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler first, so WorkService stops delivering results before the field is
        // nulled.
        WorkService.delHandler(mHandler);
        mHandler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position matches the boundedPrinters index because the adapter was built from that same
        // list.
        String strMac = (String) boundedPrinters.get(position).get(ConnectBTPairedActivity.PRINTERMAC);

        dialog.setMessage(Global.toast_connecting + " " + strMac);
        dialog.setIndeterminate(true);
        // The user cannot dismiss the progress dialog, so it stays up until the connect result
        // arrives.
        dialog.setCancelable(false);
        dialog.show();
        System.out.println("ConnectBTPairedActivity.onItemClick():" + WorkService.workThread);
        // Connects through the shared work thread; the outcome comes back to MHandler, not as a
        // return value.
        WorkService.workThread.connectBt(strMac);

    }

    /**
     * 已经绑定蓝牙设备集合
     */
    private List<Map<String, Object>> getBoundedPrinters() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the list stays empty, so no rows appear.
        if (myBluetoothAdapter == null)
            return data;

        Set<BluetoothDevice> pairedDevices = myBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice btd : pairedDevices) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Every row uses the same Bluetooth icon; the name and MAC come from the bonded
                // device.
                map.put(ICON, R.drawable.bluetooth_blue);
                map.put(PRINTERNAME, btd.getName());
                map.put(PRINTERMAC, btd.getAddress());
                data.add(map);
            }
        }

        return data;
    }

    /**
     * 接收消息
     *
     */
    static class MHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep a destroyed screen in memory.
         */
        WeakReference<ConnectBTPairedActivity> mActivity;

        MHandler(ConnectBTPairedActivity activity) {
            mActivity = new WeakReference<ConnectBTPairedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectBTPairedActivity theActivity = mActivity.get();
            switch (msg.what) {
                case Global.MSG_CONNECT_RESULT: // 连接结果
                    int rel = msg.arg1;
                    // arg1 equal to 1 means success; any other value shows the failure toast.
                    Toast.makeText(theActivity, rel == 1 ? Global.toast_success : Global.toast_fail, Toast.LENGTH_SHORT).show();
                    Log.v(TAG, "Connect Result: " + rel);
                    // Closes the progress dialog that onItemClick opened.
                    theActivity.dialog.cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
