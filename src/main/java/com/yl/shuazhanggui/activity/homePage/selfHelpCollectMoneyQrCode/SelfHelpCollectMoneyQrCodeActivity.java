/*
 * Shows the merchant's collect-money QR card in one of two modes: a fixed code with amount and
 * name when a "payment_code_id" is stored, otherwise a general code fetched by merchant number.
 * onCreate and onActivityResult choose the mode the same way. Each network callback fills the
 * shared image_url/href_url fields and restyles the card, and an unsuccessful fixed-code response
 * falls back to the general code. An upward fling on add_payment_code opens AddPaymentCodeActivity
 * with request code 55, and its return reloads the code. Saving passes through a one-time
 * permission prompt, then snapshots the whole card to a JPEG.
 */
package com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.FixedPaymentCodeResult;
import com.yl.shuazhanggui.json.UnifiedPaymentResult;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.mytools.Adapter_content_Adapter;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.ImageUtils;
import com.yl.shuazhanggui.mytools.PermissionTool;
import com.yl.shuazhanggui.mytools.SysUtils;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SelfHelpCollectMoneyQrCodeActivity extends BaseActivity implements View.OnClickListener,GestureDetector.OnGestureListener, View.OnTouchListener {
    private Button button_back, save_photo_album;

    private ImageView qrcode;

    private OkHttpHelper mHttpHelper;
    /**
     * Set only by the network callbacks, so both are null until a response arrives; href_url is
     * written only in fixed-code mode.
     */
    private String image_url, href_url;
    private TextView price, payment_code_store;
    private RelativeLayout payment_code_bg;

    /**
     * Fed by onTouch with the touches on add_payment_code; only onFling acts.
     */
    private GestureDetector mGestureDetector = null; // 用户滑动屏幕手势
    private LinearLayout add_payment_code;
    /**
     * One Intent serves both the enlarge screen and the add screen; setClass replaces the target
     * each time, but extras put on it earlier stay attached.
     */
    private Intent intent = new Intent();
    private TextView prompt_text;
    /**
     * Upward fling threshold, e.g. a fling from y=600 to y=500 moves 100 > 50 and counts.
     */
    private static final int FLING_MIN_DISTANCE = 50;// 移动最小距离
    /**
     * With a minimum of 0, any nonzero horizontal velocity passes the abs() > check; a perfectly
     * vertical fling with velocityX 0 does not.
     */
    private static final int FLING_MIN_VELOCITY = 0;// 移动最小速度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_payment);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
        // An empty stored id means no fixed code has been set, so the general code is requested
        // instead.
        if (CacheInstance.getInstance().getStoredData(SelfHelpCollectMoneyQrCodeActivity.this, "payment_code_id").isEmpty()) {
            getUnifiedPaymentData();
        } else {
            getFixedQrCodeData();
        }
    }

    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        save_photo_album = (Button) findViewById(R.id.save_photo_album);
        save_photo_album.setOnClickListener(this);
        payment_code_bg = (RelativeLayout) findViewById(R.id.payment_code_bg);
        qrcode = (ImageView) findViewById(R.id.qrcode);
        // The same single brand+model pair as on the enlarge screen gets the alternate card and
        // image sizing.
        if(CacheInstance.getBrandModel().equals("SUNMI-t1host") && CacheInstance.getmodel().equals("eagle-pos")) {
            Adapter_content_Adapter.setRelativeLayoutUnifiedPayment2(payment_code_bg);
            Adapter_content_Adapter.setImageViewUnifiedPayment2(qrcode);
        }else{
            Adapter_content_Adapter.setRelativeLayoutUnifiedPayment(payment_code_bg);
            Adapter_content_Adapter.setImageViewUnifiedPayment(qrcode);
        }
        qrcode.setOnClickListener(this);
        price = (TextView) findViewById(R.id.price);
        payment_code_store = (TextView) findViewById(R.id.payment_code_store);
        add_payment_code = (LinearLayout) findViewById(R.id.add_payment_code);
        prompt_text = (TextView) findViewById(R.id.prompt_text);

        // Uses the constructor that takes only the listener; this activity supplies every
        // OnGestureListener callback.
        mGestureDetector = new GestureDetector(this);
        add_payment_code.setOnTouchListener(this);
        // onDown returns false, so onTouch returns false on ACTION_DOWN; keeping the view
        // clickable lets its own touch handling claim the gesture, so the later move and up events
        // that onFling needs still arrive.
        add_payment_code.setFocusable(true);
        add_payment_code.setClickable(true);
        add_payment_code.setLongClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.save_photo_album:
                // Logged before the click throttle, so the event is counted even when the save is
                // skipped.
                onevent("aggregation_pay_save");
                if (ClickIntervalUtils.isFastClick()) {
                    pop();
                }
                break;

            // Reachable only in fixed-code mode, because the general-code callback sets qrcode
            // unclickable.
            case R.id.qrcode:
                intent.setClass(SelfHelpCollectMoneyQrCodeActivity.this, BiggestPaymentCodeActivity.class);
                intent.putExtra("image_url", image_url);
                intent.putExtra("href_url", href_url);
                startActivity(this.intent);
                break;

        }
    }
    /**
     * Captures the whole card (background, store name, price and code) and centre-crops it to
     * 950×1235; e.g. a 1080×1500 snapshot scales by max(950/1080, 1235/1500) ≈ 0.88 to 950×1319,
     * then loses 84 rows split top and bottom.
     */
    private void SavePicture() {
        Bitmap viewBitmap = ImageUtils.getViewBitmap(payment_code_bg);
        Bitmap thumbnail=  ThumbnailUtils.extractThumbnail(viewBitmap, 950, 1235);
        ImageUtils.saveFile(this, thumbnail, "/qrCode" + System.currentTimeMillis()
                + ".jpg");
        ImageDialog();
    }

    /**
     * When CacheInstance.isPOS() is true the picture is saved with no prompt; otherwise a direct
     * save happens only when the user accepted the prompt earlier and both storage permissions are
     * held, and every other case falls through to the prompt dialog.
     */
    private void pop() {
        if (CacheInstance.getInstance().isPOS()) {
            SavePicture();
            return;
        }else{
            // The acceptance flag is stored under the MD5 of the prompt text with the value
            // "true".
            if("true".equals(CacheInstance.getInstance().getStoredData(SelfHelpCollectMoneyQrCodeActivity.this,SysUtils.MD5("需要存储权限保存收款二维码")))){
                // Flag set but permission missing: the empty branch falls through to show the
                // prompt again.
                if (!PermissionTool.checkPermission(SelfHelpCollectMoneyQrCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }else{
                    SavePicture();
                    return;
                }
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout li = (LinearLayout) inflater.inflate(
                R.layout.dialog_reqp, null);
        TextView t = (TextView) li.findViewById(R.id.t);
        t.setText("需要存储权限保存收款二维码");
        Button bt_cancel = (Button) li.findViewById(R.id.cancel);
        Button bt_ok = (Button) li.findViewById(R.id.ok);
        // Dialog content is at least 80% of the display width, e.g. 864 px on a 1080 px display.
        li.setMinimumWidth((int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        final Dialog mAlertDialog = new Dialog(SelfHelpCollectMoneyQrCodeActivity.this);
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(li, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mAlertDialog.show();
        Display d = this.getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = mAlertDialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        mAlertDialog.getWindow().setAttributes(p);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // The flag is written before permissions are requested, so later taps go straight
                // to the permission check.
                CacheInstance.getInstance().setStoredData(SelfHelpCollectMoneyQrCodeActivity.this,SysUtils.MD5("需要存储权限保存收款二维码"),"true");
                if (!PermissionTool.checkPermission(SelfHelpCollectMoneyQrCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The answer arrives in onRequestPermissionsResult, which saves on grant.
                    PermissionTool.requestPermission(SelfHelpCollectMoneyQrCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    SavePicture();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * The message reflects whether permission is held when the dialog opens, not whether saveFile
     * succeeded.
     */
    private void ImageDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout li = (LinearLayout) inflater.inflate(
                R.layout.dialog_wechat_membership_card_successful, null);
        TextView state = (TextView) li.findViewById(R.id.state);
        if (!PermissionTool.checkPermission(SelfHelpCollectMoneyQrCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            state.setText("未取得存储权限，不能保存");
        }else{
            state.setText("图片已保存，可用于打印张贴！");
        }
        state.setTextSize(15);
        li.setMinimumWidth((int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        final Dialog dialog = new Dialog(SelfHelpCollectMoneyQrCodeActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(li, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.getWindow().setContentView(li); // 为 确认框 设置内容
        // 约一秒后自动关闭提示框
        new Thread(new Runnable()
        {
            public void run()
            {
                // Polls the clock in 100 ms sleeps until 1000 ms have passed, then dismisses; an
                // interrupt dismisses early but the loop keeps running to the deadline.
                long start=System.currentTimeMillis();
                while(System.currentTimeMillis()-start<1000){
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        dialog.dismiss();
                    }
                }
                dialog.dismiss();
            }
        }).start();
    }

    /**
     * The merchant number travels in the query string and the POST params stay empty; onFail,
     * onError and onRequestBefore do nothing, so a failed request leaves the screen as it was.
     */
    private void getUnifiedPaymentData() {
        String url = HttpPath.httpPath2() + "?g=Wap&m=CashierPayfreeApi&a=codePay&merchant_num=" + CacheInstance.getInstance().getMerchant_num();
        Map<String, Object> params = new HashMap<String, Object>();
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<UnifiedPaymentResult>(SelfHelpCollectMoneyQrCodeActivity.this) {

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, UnifiedPaymentResult unifiedPaymentResult) {
                // General mode: image not tappable, price hidden but still taking layout space
                // (INVISIBLE), store name from the cache, and href_url left as it was.
                if (unifiedPaymentResult.is_success()) {
                    prompt_text.setText("上拉设置固定收款码");
                    payment_code_bg.setBackgroundResource(R.drawable.payment_code_bg);
                    qrcode.setClickable(false);
                    price.setVisibility(View.INVISIBLE);
                    image_url = unifiedPaymentResult.getResult_data().getImg();
                    payment_code_store.setText(CacheInstance.getInstance().getMerchant_name());
                    Glide.with(getApplicationContext()).load(unifiedPaymentResult.getResult_data().getImg())
                            .fitCenter()
                            .placeholder(R.color.white).crossFade()
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.color.white).into(qrcode);
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
            }

            @Override
            public void onRequestBefore(Request request) {

            }
        });
    }

    /**
     * Sends the session token and the stored payment_code_id as POST params.
     */
    private void getFixedQrCodeData() {
        String url = HttpPath.httpPath2() + "?g=AppApi&m=FixedEwm&a=getInfoById";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CacheInstance.getInstance().getToken());
        params.put("id", CacheInstance.getInstance().getStoredData(SelfHelpCollectMoneyQrCodeActivity.this, "payment_code_id"));
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<FixedPaymentCodeResult>(this) {
            @Override
            public void onSuccess(Response response, FixedPaymentCodeResult fixedPaymentCodeResult) {
                // Fixed mode: image tappable so it can be enlarged, price shown, and both URLs
                // captured for the enlarge screen.
                if (fixedPaymentCodeResult.is_success()) {
                    prompt_text.setText("上拉设置通用收款码");
                    payment_code_bg.setBackgroundResource(R.drawable.payment_code_bg_wechat);
                    qrcode.setClickable(true);
                    price.setVisibility(View.VISIBLE);
                    image_url = fixedPaymentCodeResult.getData().getEwm();
                    href_url = fixedPaymentCodeResult.getData().getHref_url();
                    // The amount is shown as returned, prefixed with the yen sign, e.g. "10.00"
                    // becomes "￥10.00".
                    price.setText("￥" + fixedPaymentCodeResult.getData().getMoney());
                    payment_code_store.setText(fixedPaymentCodeResult.getData().getName());
                    // An empty code name falls back to the merchant name, overwriting the text set
                    // just above.
                    if(fixedPaymentCodeResult.getData().getName().isEmpty()){
                        payment_code_store.setText(CacheInstance.getInstance().getMerchant_name());
                    }
                    Glide.with(getApplicationContext()).load(fixedPaymentCodeResult.getData().getEwm())
                            .fitCenter()
                            .placeholder(R.color.white).crossFade()
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.color.white).into(qrcode);
                } else {
                    // Any unsuccessful fixed-code response switches the screen to the general
                    // code.
                    getUnifiedPaymentData();
                }
            }
            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                // Errors show the server message for 1000 ms, with no fallback request.
                CustomToast.showToast(SelfHelpCollectMoneyQrCodeActivity.this, msg, 1000);
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onRequestBefore(Request request) {

            }
        });

    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Upward swipe: the start y minus the end y must exceed FLING_MIN_DISTANCE; the downward
        // branch is matched but has no action.
        if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            intent.setClass(SelfHelpCollectMoneyQrCodeActivity.this, AddPaymentCodeActivity.class);
            startActivityForResult(intent, 55);

        } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {

        }
        Log.e("onFling", "onFling");
        // Returning false leaves the event unconsumed by the detector whether or not the add
        // screen was opened.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on add_payment_code is handed to the detector, whose result decides whether
        // this listener consumes the event.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode came back, since the add screen may have changed or cleared
        // the stored payment_code_id.
        if (requestCode == 55) {
            if (CacheInstance.getInstance().getStoredData(SelfHelpCollectMoneyQrCodeActivity.this, "payment_code_id").isEmpty()) {
                getUnifiedPaymentData();
            } else {
                getFixedQrCodeData();
            }
        }

    }

    @Override
    protected void onDestroy() {
        mHttpHelper = null;
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a grant saves immediately, and anything else only
        // shows a toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SavePicture();
        } else {
            // 没有获取到权限，做特殊处理
            Toast.makeText(SelfHelpCollectMoneyQrCodeActivity.this,"  未获得存储权限", Toast.LENGTH_SHORT).show();
        }
    }


}
