/*
 * Shows a payment QR code image enlarged to a square and lets the user save or print it. The image
 * link and print link come from the "image_url" and "href_url" Intent extras, which onCreate reads
 * before initView starts the Glide load. Tapping the image closes the screen. Save and print run
 * only when ClickIntervalUtils.isFastClick() returns true. One fixed list of device brand/model
 * strings hides the print button in initView, and the same list is checked again in onClick, so
 * the print call is reached only on devices outside that list.
 */
package com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.ImageUtils;

//全屏二维码


public class BiggestPaymentCodeActivity extends BaseActivity implements View.OnClickListener {

    private Button save,print;
    private ImageView qrcode;
    /**
     * image_url is what Glide loads and href_url is what gets sent to printing; either is null
     * when the launching Intent lacks that extra.
     */
    private String image_url,href_url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biggest_payment_code);
        image_url=getIntent().getStringExtra("image_url");
        href_url=getIntent().getStringExtra("href_url");
        initView();
    }

    private void initView() {
        qrcode = (ImageView) findViewById(R.id.qrcode);
        ViewGroup.LayoutParams mParams = qrcode.getLayoutParams();
        // Only one exact brand+model pair sizes the square from half the screen height; every
        // other device uses the full screen width, e.g. a 1080-wide screen gives a 1080×1080
        // image.
        if(CacheInstance.getBrandModel().equals("SUNMI-t1host") && CacheInstance.getmodel().equals("eagle-pos")){
            mParams.width = MainActivity.getScreenHeight/2;
            mParams.height = MainActivity.getScreenHeight/2;
        }else{
            mParams.width = MainActivity.getScreenWidth;
            mParams.height = MainActivity.getScreenWidth;
        }
        qrcode.setLayoutParams(mParams);
        qrcode.setOnClickListener(this);

            // Memory cache is skipped and only the transformed result is kept on disk; plain white
            // shows both while loading and if the load fails.
            Glide.with(getApplicationContext()).load(image_url)
                    .fitCenter()
                    .placeholder(R.color.white).crossFade()
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.color.white).into(qrcode);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        print = (Button) findViewById(R.id.print);
        print.setOnClickListener(this);

        // A match on any of these exact brand or model strings, or a brand containing the listed
        // substring, hides the print button entirely.
        if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900") ||CacheInstance.getBrandModel().equals("SUNMI-V1") ||  CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N") || CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().indexOf("APOS") >= 0  || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getmodel().equals("P2000L")) {
            print.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode:
                onBackPressed();
                break;
            case R.id.save:
                if (ClickIntervalUtils.isFastClick()) {
                    SavePicture();
                }
                break;
            case R.id.print:
                if (ClickIntervalUtils.isFastClick()) {
                    // With no print link there is nothing to send, so a null href_url ends click
                    // handling here.
                    if(href_url==null){
                        return;
                    }
                    // Same device list that hid the button in initView; only devices outside it
                    // reach the print call.
                    if(CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900") ||CacheInstance.getBrandModel().equals("SUNMI-V1") ||  CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N") || CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().indexOf("APOS") >= 0  || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getmodel().equals("P2000L")){

                    }else{
                        FormatTextActivity.goToPrintFixedReceivingQrCodeData(href_url);
                    }
                }
                break;
        }
    }

    /**
     * Snapshots what the ImageView currently draws, not the downloaded file, so a save before
     * loading finishes captures the white placeholder; the millisecond timestamp in the name keeps
     * repeated saves from sharing a file name.
     */
    private void SavePicture() {
        Bitmap viewBitmap = ImageUtils.getViewBitmap(qrcode);
        ImageUtils.saveFile(this, viewBitmap, "/bigQrCode" + System.currentTimeMillis()
                + ".jpg");
        Toast.makeText(this, "图片已保存，可用于打印张贴！", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
