/*
 * Shows a collection QR code for a fixed amount, polls the server until that order is paid, then
 * prints a receipt and opens the result screen. onCreate picks a payment channel from the
 * CacheInstance flags and stores it in dynamic_type. getCreateAndEarnData then requests a
 * precreate order, and encodeQR renders the returned qr_code into not_open. startTimer posts
 * what=1 to myhandler every 5 s, so getQueryStatusData runs on the main thread with the trace_num
 * saved from the precreate response. A paid result stops the timer, asks goToGetPic for the
 * receipt text (which is sent to a printer routine chosen by device model) and starts
 * CollectMoneyQrCodeEndActivity. waiting_time limits the wait to 30 seconds.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.collectMoneyQrCode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.squareup.okhttp.Request;
import com.umpay.payplugin.UMPay;
import com.umpay.payplugin.bean.PrintInfo;
import com.umpay.payplugin.callback.BasePrintCallback;
import com.umpay.payplugin.handle.PrintUtils;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.EarnResult;
import com.yl.shuazhanggui.json.PayResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.mytools.Adapter_content_Adapter;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款(扫码模式)
 */
public class CollectMoneyQrCodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by all three server calls (precreate, query, receipt text); set to null in onDestroy.
	 */
	private OkHttpHelper mHttpHelper;

	private Button button_back;
	private ImageView not_open, scan, show;
	private TextView capture_price2;
	/**
	 * Timer and task are both discarded by stopTimer, so a later startTimer builds fresh ones.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Start of the wait in milliseconds, set in onCreate; every unpaid query response compares against it
	 * for the 30 s timeout.
	 */
	private long waiting_time = 0;
	/**
	 * trace_num is filled from the precreate response and sent with each status query; total_fee
	 * comes unchanged from the launching Intent.
	 */
	private String total_fee, trace_num, transType, trans_amount;
	/**
	 * "1" and "2" are the codes sent to the server as dynamic_type; "PayTreasure" and "WeChat" are
	 * display-only states in which no order is created and no QR is shown.
	 */
	private String dynamic_type = "";

	/**
	 * Only set in onCreate for the N910/N900 models; the N900 print paths use printer without a
	 * null check, so they depend on that model check.
	 */
	private N900Device n900Device;
	private Printer printer;
	/**
	 * Created and initialised in onResume, and only for the SUNMI models.
	 */
	private PrinterImpl printer2;
	/**
	 * Consumed and recycled by goToPrintN900Data(); once it is null, that method prints nothing.
	 */
	private Bitmap printPicture;

	/**
	 * Pointer positions recorded by not_open's touch listener on down and up.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	private String dynamicType;
	private WindowManager manager = null;
	/**
	 * One Intent object is reused: first to start and bind the SUNMI print service, later to open
	 * the result screen. Extras and settings from earlier uses stay on it.
	 */
	private Intent intent = new Intent();

	/**
	 * Built while the activity is constructed on the main thread, so the TimerTask's background
	 * messages end up running getQueryStatusData on the UI thread.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getQueryStatusData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_code);

		mHttpHelper = OkHttpHelper.getInstance();
		manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Null if the launcher passed no "total_fee" extra; the value is both displayed and posted
		// as-is.
		total_fee = getIntent().getStringExtra("total_fee");
		// Starts the 30 s window now, before the first query is sent five seconds later.
		waiting_time = System.currentTimeMillis();

		// Must run before the channel branch below, because the else branch writes to the
		// ImageViews that initView looks up.
		initView();

		// Chooses the print hardware: Newland N900-family devices get a Printer from N900Device;
		// SUNMI devices bind an AIDL print service unless Syt.hasSYT is set.
		if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {

			n900Device = N900Device.getInstance(this);
			printer = n900Device.getPrinter();
		} else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host")
				|| CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			if (!Syt.hasSYT) {
				intent.setPackage("woyou.aidlservice.jiuiv5");
				intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
				startService(intent);
				bindService(intent, connService, Context.BIND_AUTO_CREATE);
			}
		}

		// Example: weixin=0 and alipay=1 gives dynamic_type "2", so an order is created for that
		// channel and polling starts. If neither flag is 1, only the not-open images are shown,
		// with no order and no timer.
		if (CacheInstance.getInstance().getWeixin() == 1) {
			dynamic_type = "1";
			getCreateAndEarnData();
			// Polling starts as soon as the order request is sent, not when it answers; a query
			// that runs before the response arrives sends an empty trace_num.
			startTimer();
		} else if (CacheInstance.getInstance().getWeixin() == 0 && CacheInstance.getInstance().getAlipay() == 1) {
			dynamic_type = "2";
			getCreateAndEarnData();
			startTimer();
		} else {
			dynamic_type = "PayTreasure";
			not_open.setImageResource(R.drawable.not_open);
			scan.setImageResource(R.drawable.scan_paytreasure);
			show.setImageResource(R.drawable.show_paytreasure);
		}
	}

	private void initView() {
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);

		capture_price2 = (TextView) findViewById(R.id.capture_price2);
		capture_price2.setText("￥" + total_fee);

		not_open = (ImageView) findViewById(R.id.not_open);
		Adapter_content_Adapter.setViewPagerLayout(not_open);
		not_open.setOnClickListener(this);
		// Every ACTION_DOWN switches the channel through getImageViewOnTouch, so a press toggles
		// between the two payment types. Returning false leaves the event to the normal click
		// handling.
		not_open.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
					getImageViewOnTouch();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();
					if (x1 - x2 > 50) {

					} else if (x2 - x1 > 50) {

					}
				}
				return false;
			}
		});

		scan = (ImageView) findViewById(R.id.scan);
		show = (ImageView) findViewById(R.id.show);
	}

	/**
	 * 根据不同的交易类型显示不同的情况
	 */
	private void getImageViewOnTouch() {
		// Switches "1"↔"2", creating a new order when the target channel is enabled. Otherwise it
		// shows that channel's not-open images while trace_num still holds the earlier order, so
		// polling keeps querying it. "PayTreasure"↔"WeChat" only swaps the images.
		switch (dynamic_type) {
		case "1":
			dynamic_type = "2";
			if (CacheInstance.getInstance().getAlipay() == 1) {
				getCreateAndEarnData();
			} else {
				not_open.setImageResource(R.drawable.not_open);
				scan.setImageResource(R.drawable.scan_paytreasure);
				show.setImageResource(R.drawable.show_paytreasure);
			}
			break;
		case "PayTreasure":
			if (dynamic_type.equals("PayTreasure")) {
				dynamic_type = "WeChat";
				not_open.setImageResource(R.drawable.not_open);
				scan.setImageResource(R.drawable.scan_wechat);
				show.setImageResource(R.drawable.show_wechat);
			}
			break;
		case "2":
			dynamic_type = "1";
			if (CacheInstance.getInstance().getWeixin() == 1) {
				getCreateAndEarnData();
			} else {
				not_open.setImageResource(R.drawable.not_open);
				scan.setImageResource(R.drawable.scan_wechat);
				show.setImageResource(R.drawable.show_wechat);
			}
			break;
		case "WeChat":
			if (dynamic_type.equals("WeChat")) {
				dynamic_type = "PayTreasure";
				not_open.setImageResource(R.drawable.not_open);
				scan.setImageResource(R.drawable.scan_paytreasure);
				show.setImageResource(R.drawable.show_paytreasure);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * 获取下单接口
	 */
	private void getCreateAndEarnData() {
		// All service calls share one gateway URL and are told apart by the "service" parameter
		// posted in the map.
		String url = HttpPath.httpPath() + "?";
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "unipay.acquire.precreate");
		map.put("total_fee", total_fee);
		map.put("check_code", "");
		map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
		map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
		map.put("client_type", CacheInstance.getInstance().getClient_type());
		map.put("dynamic_type", dynamic_type);

		mHttpHelper.post(url, map, new FBSimpleCallBack<EarnResult>(this) {
			@Override
			public void onSuccess(com.squareup.okhttp.Response response, EarnResult earnResult) {
				// Only a successful result replaces trace_num, so later polls follow the newest
				// order.
				if (earnResult.isSuccess()) {
					trace_num = earnResult.getTrace_num();

					Display display = manager.getDefaultDisplay();
					// 获取屏幕的宽和高
					Point point = new Point();
					display.getSize(point);

					// Uses the shorter screen side so the code fits in either orientation.
					// Example: 720×1280 gives 720, and 720*3/4 = 540 px square.
					int top_width = point.x >= point.y ? point.y : point.x;
					int width = top_width * 3 / 4;
					// 生成二维码图片
					try {
						// encodeQR returns null for a missing or rejected qr_code, which clears
						// the image; a WriterException is only logged and the previous image
						// stays.
						not_open.setImageBitmap(encodeQR(earnResult.getQr_code(), width));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (dynamic_type.equals("2")) {
						scan.setImageResource(R.drawable.scan_paytreasure);
						show.setImageResource(R.drawable.show_paytreasure);

					} else if (dynamic_type.equals("1")) {
						scan.setImageResource(R.drawable.scan_wechat);
						show.setImageResource(R.drawable.show_wechat);
					}
				} else {
					// The server's rejection is shown, but the timer started in onCreate keeps
					// polling.
					BToast.show(earnResult.getResult_msg());
				}
			}

			@Override
			public void onFail(Request request, IOException e) {
				BToast.show("服务端连接异常！");
			}

			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onError(com.squareup.okhttp.Response response, int errorCode, final String responseString, Exception e) {
				// Shows the raw response body for one second.
				CustomToast.showToast(CollectMoneyQrCodeActivity.this, responseString, 1000);
			}
		});
	}

	/**
	 * 轮询请求
	 */
	private void getQueryStatusData() {
		String url = HttpPath.httpPath() + "?";
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "unipay.acquire.query");
		map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		// A null trace_num (order response not yet arrived or failed) is posted as an empty value.
		if (trace_num != null) {
			map.put("trace_num", trace_num);
		} else {
			map.put("trace_num", "");
		}
		map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));

		mHttpHelper.post(url, map, new FBSimpleCallBack<PayResult>(this) {
			@Override
			public void onSuccess(com.squareup.okhttp.Response response, PayResult payResult) {
				// The screen was left before the answer came: nothing is shown or printed.
				if (isDestroyed())
					return;
				if (payResult != null) {
					if (payResult.isSuccess()) {
						// Stops the timer first so no further tick starts another query while
						// printing and navigation go on.
						stopTimer();

						// Runs asynchronously; its callback may print after this screen has
						// already finished.
						goToGetPic(payResult.getTrace_num());

						if (!CacheInstance.getmodel().equals("APOS A7") || !CacheInstance.getmodel().equals("APOS A8") || !CacheInstance.getBrandModel().equals("SUNMI-NO")
								|| CacheInstance.getBrandModel().indexOf("APOS") < 0) {
							// Passes the server's paid amount, trace number and time to the result
							// screen; onBackPressed then closes this screen behind it.
							intent.setClass(CollectMoneyQrCodeActivity.this, CollectMoneyQrCodeEndActivity.class);
							intent.putExtra("total_fee", payResult.getTotal_fee());
							intent.putExtra("trace_num", payResult.getTrace_num());
							intent.putExtra("trans_time", payResult.getTrans_time());
							startActivity(intent);
							onBackPressed();
						}
					}
				}

				// Checked on every query response that is not paid yet. Example: a response 31
				// 000 ms after start gives 31 > 30 and leaves with a timeout toast. Integer
				// division makes 30 999 ms count as 30, which is not yet a timeout.
				if (waiting_time != 0 && !payResult.isSuccess()) {
					long now_time = System.currentTimeMillis();
					long time = (now_time - waiting_time) / 1000;
					long total_time = 30;
					if (time > total_time) {
						BToast.show("已超时！");
						onBackPressed();
					}
				}
			}

			@Override
			public void onFail(Request request, IOException e) {
			}

			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onError(com.squareup.okhttp.Response response, int errorCode, final String responseString, Exception e) {
				CustomToast.showToast(CollectMoneyQrCodeActivity.this, responseString, 1000);
			}
		});
	}

	/**
	 * A8打印签购单，两联之间弹框确认
	 * 
	 * @param payResult
	 */
	private void goToPrintQueryA8Data(final PayResult payResult) {
		// Merchant copy goes to printer2 at once; the cardholder copy waits for the operator to
		// confirm in the dialog below.
		String data = dynamicType + "支付签购单(商户存根)\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance()
				.getMerchant_num() + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance()
				.getCashier_num() + "\n订单编号:" + payResult.getTrace_num() + "\n交易类型:" + transType + "\n支付卡号:" + payResult
				.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount + "\n实收金额(元):" + payResult
				.getTotal_fee() + "\n付款人签名：" + "\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n-------------------------\n\n\n\n\n";
		printer2.startPrint(data);

		// Not cancelable, so the second copy and the move to the result screen happen only through
		// the confirm button.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String data1 = dynamicType + "支付签购单(持卡人存根) 请妥善保管\n请使用" + dynamicType + "扫码:\n商户名称:" + payResult
								.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n终端编号:" + CacheInstance
								.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult
								.getTrace_num() + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult
								.getTrans_time() + "\n应收金额(元):" + trans_amount + "\n实收金额(元):" + payResult.getTotal_fee() + "\n\n\n\n\n";
						printer2.startPrint(data1);

						intent.setClass(CollectMoneyQrCodeActivity.this, CollectMoneyQrCodeEndActivity.class);
						intent.putExtra("total_fee", payResult.getTotal_fee());
						intent.putExtra("trace_num", payResult.getTrace_num());
						intent.putExtra("trans_time", payResult.getTrans_time());
						startActivity(intent);
						onBackPressed();
					}
				}).create().show();
	}

	/**
	 * 商米V1,P1打印签购单
	 * 
	 * @param payResult
	 */
	private void goToPrintQueryV1Data(PayResult payResult) {
		// Each field is sent to the print service in order with the same callback. A
		// RemoteException abandons the rest of the receipt and only logs it.
		try {
			woyouService.printerInit(mCallback);
			woyouService.printText(dynamicType + "支付签购单(商户存根)\n", mCallback);
			woyouService.printText("商户名称:" + payResult.getMerchant_name(), mCallback);
			woyouService.printText("\n商户编号:" + CacheInstance.getInstance().getMerchant_num(), mCallback);
			woyouService.printText("\n终端编号:" + CacheInstance.getImieNumber(), mCallback);
			woyouService.printText("\n操作员号:" + CacheInstance.getInstance().getCashier_num(), mCallback);
			woyouService.printText("\n订单编号:" + payResult.getTrace_num(), mCallback);
			woyouService.printText("\n交易类型:" + transType, mCallback);
			woyouService.printText("\n支付卡号:" + payResult.getTrans_card_num(), mCallback);
			woyouService.printText("\n日期时间:" + payResult.getTrans_time(), mCallback);
			woyouService.printText("\n应收金额(元):" + trans_amount, mCallback);
			woyouService.printText("\n实收金额(元):" + payResult.getTotal_fee(), mCallback);
			woyouService.printText("\n付款人签名：\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n-------------------------\n\n\n", mCallback);

			woyouService.printText(dynamicType + "支付签购单(持卡人存根) 请妥善保管\n", mCallback);
			woyouService.printText("请使用" + dynamicType + "扫码:", mCallback);
			woyouService.printText("\n商户名称:" + payResult.getMerchant_name(), mCallback);
			woyouService.printText("\n商户编号:" + CacheInstance.getInstance().getMerchant_num(), mCallback);
			woyouService.printText("\n终端编号:" + CacheInstance.getImieNumber(), mCallback);
			woyouService.printText("\n操作员号:" + CacheInstance.getInstance().getCashier_num(), mCallback);
			woyouService.printText("\n订单编号:" + payResult.getTrace_num(), mCallback);
			woyouService.printText("\n交易类型:" + transType, mCallback);
			woyouService.printText("\n支付卡号:" + payResult.getTrans_card_num(), mCallback);
			woyouService.printText("\n日期时间:" + payResult.getTrans_time(), mCallback);
			woyouService.printText("\n应收金额(元):" + trans_amount, mCallback);
			woyouService.printText("\n实收金额(元):" + payResult.getTotal_fee(), mCallback);
			// Feeds four blank lines after the cardholder copy.
			woyouService.lineWrap(4, mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * N900打印签购单
	 * 
	 * @param payResult
	 */
	private void goToPrintQueryN900Data(final PayResult payResult) {
		// Runs on a worker thread because each printer call can block for up to its 60-second
		// timeout. The status is checked once before printing starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (printer.getStatus() != PrinterStatus.NORMAL) {
					showMessage("打印失败！打印机状态不正常", 1);
				} else {
					try {
						showMessage("打印中......", 0);
						String data = "门店名称:" + CacheInstance.getInstance().getMerchant_name() + "\n订单类型:" + transType + "\n支付方式:"
								+ dynamicType + "\n交易时间:" + payResult.getTrans_time() + "\n=============================\n订单号:"
								+ payResult.getTrace_num() + "\n-----------------------------\n应收金额(元):" + trans_amount + "\n实收金额(元):"
								+ payResult.getTotal_fee() + "\n=============================";
						String data1 = "=============================\n收银员:" + CacheInstance.getInstance().getCashier_num() + "\n门店编号:"
								+ CacheInstance.getInstance().getMerchant_num() + "\n打印时间:" + DateFormat.getFakeStringDate() + "\n";

						printer.init();
						printer.printByScript(PrintContext.defaultContext(), "!hz l\n !asc l\n!yspace 10\n*text l      支付签购单\n".getBytes("GBK"),
								60, TimeUnit.SECONDS);
						// Adds the channel logo only when dynamicType is exactly one of these two
						// labels; for any other value no image is printed.
						if ("微信".equals(dynamicType)) {
							printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei), 60, TimeUnit.SECONDS);
						} else if ("支付宝".equals(dynamicType)) {
							printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi), 60, TimeUnit.SECONDS);
						}
						printer.setWordStock(WordStockType.PIX_24);
						printer.print(data, 60, TimeUnit.SECONDS);
						// An empty stored "print_qrcode_options" value means a QR of the trace
						// number is printed between the body and the footer.
						if (CacheInstance.getInstance().getStoredData(CollectMoneyQrCodeActivity.this, "print_qrcode_options").isEmpty()) {
							printer.print(60, BarCodeGenerateUtils.generateQRCode(payResult.getTrace_num()), 60, TimeUnit.SECONDS);
						}
						printer.print(data1, 60, TimeUnit.SECONDS);
						printer.paperThrow(ThrowType.BY_LINE, 1);
					} catch (Exception e) {
						e.printStackTrace();
						showMessage("打印字符串异常：" + e, 1);
					}
				}
			}
		}).start();
	}

	/**
	 * A8打印
	 */
	private void goToPrintA8Data(String[] lines) {
		// Reads receipt markup one line at a time: a line starting with {qrcode}, {barcode} or
		// {enlarge} has the tag removed and is trimmed, and any other line is printed as text.
		// Example: "{qrcode} ABC " queues addQR("ABC") followed by a newline.
		try {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("{qrcode}")) {
					printer2.addQR(lines[i].replace("{qrcode}", "").trim());
					printer2.addText("\n");
				} else if (lines[i].startsWith("{barcode}")) {
					printer2.addText("\n");
					printer2.addBR(lines[i].replace("{barcode}", "").trim());
					printer2.addText("\n");
				} else if (lines[i].startsWith("{enlarge}")) {
					printer2.addText2(lines[i].replace("{enlarge}", "").trim() + "\n");
				} else {
					printer2.addText(lines[i]);
					printer2.addText("\n");
				}
			}

			// Nothing prints until start() runs the content queued above; any exception is logged
			// and the receipt is dropped.
			printer2.start();
			printer2.feedLine();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商米V1,P1打印
	 * 
	 * @param lines
	 */
	private void goToPrintV1Data(String[] lines) {
		// Same markup as the A8 path, but QR codes and barcodes are made into Bitmaps locally so
		// the service receives images and strings.
		try {
			woyouService.printerInit(mCallback);

			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("{qrcode}")) {
					list.add(BarCodeGenerateUtils.generateQRCode(lines[i].replace("{qrcode}", "").trim()));
					list.add("\n");
				} else if (lines[i].startsWith("{barcode}")) {
					list.add("\n");
					list.add(BarCodeGenerateUtils.generateBarCode(lines[i].replace("{barcode}", "").trim()));
					list.add("\n");
				} else if (lines[i].startsWith("{enlarge}")) {
					list.add("{enlarge}" + lines[i].replace("{enlarge}", "").trim() + "\n");
				} else {
					list.add(lines[i]);
					list.add("\n");
				}
			}

			// 重新组合数据：相邻的字符串连起来，图片和放大文字单独成项
			ArrayList<Object> groupList = new ArrayList<Object>();
			String text = "";
			for (Object item : list) {
				if (item instanceof Bitmap) {
					groupList.add(text);
					groupList.add(item);
					text = "";
					continue;
				}
				if (((String) item).startsWith("{enlarge}")) {
					groupList.add(text);
					groupList.add(item);
					text = "";
					continue;
				} else {
					text = text + (String) item;
				}

			}
			// Adds the text left after the last Bitmap or enlarge item, unless it is empty.
			if (text.length() > 0) {
				groupList.add(text);
			}
			for (Object item : groupList) {
				if (item instanceof Bitmap) {
					woyouService.printBitmap((Bitmap) item, mCallback);
					continue;
				}
				String msg = (String) item;
				// Skips the empty strings that the grouping step adds before consecutive Bitmap or
				// enlarge items.
				if (msg.length() == 0) {
					continue;
				}
				if (msg.startsWith("{enlarge}")) {
					// Removes the 9-character "{enlarge}" tag.
					msg = msg.substring(9);
					// The font size is set before every text item, because an enlarged item would
					// otherwise leave size 32 in effect for the normal text after it.
					woyouService.setFontSize(32, mCallback);
					woyouService.printText(msg, mCallback);
				} else {
					woyouService.setFontSize(24, mCallback);
					woyouService.printText(msg, mCallback);
				}
			}

			woyouService.lineWrap(4, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * N900打印
	 */
	private void goToPrintN900Data() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Like the other N900 paths, it needs printer, which is set only for N910/N900 in
				// onCreate.
				if (printer.getStatus() != PrinterStatus.NORMAL) {
					BToast.show("打印机不正常！");
				} else {
					try {
						printer.init();
						if (printPicture != null) {
							printer.print(0, printPicture, 60, TimeUnit.SECONDS);
							printer.paperThrow(ThrowType.BY_LINE, 1);

							// Recycles the bitmap after printing and sets the field to null, so a
							// repeat call prints nothing.
							if ((printPicture != null) && (!printPicture.isRecycled())) {
								printPicture.recycle();
								printPicture = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * N900打印
	 * 
	 * @param lines
	 */
	private void goToPrintN900Data(final String[] lines) {
		// N900 form of the markup. Plain lines get a leading space, and enlarged lines carry a
		// script header so printByScript renders them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (printer.getStatus() != PrinterStatus.NORMAL) {
					// Shown on the UI thread because this check runs on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BToast.show("打印机不正常！");
						}
					});
				} else {
					try {
						ArrayList<Object> list = new ArrayList<Object>();
						for (int i = 0; i < lines.length; i++) {
							if (lines[i].startsWith("{qrcode}")) {
								// QR codes and barcodes become Bitmaps before printing starts, so
								// an encoding failure aborts the whole receipt in the catch below.
								list.add(BarCodeGenerateUtils.generateQRCode(lines[i].replace("{qrcode}", "").trim()));
								list.add("\n");
							} else if (lines[i].startsWith("{barcode}")) {
								list.add("\n");
								list.add(BarCodeGenerateUtils.generateBarCode(lines[i].replace("{barcode}", "").trim()));
								list.add("\n");
							} else if (lines[i].startsWith("{enlarge}")) {
								list.add("{enlarge}!hz l\n !asc l\n!yspace 10\n*text l  " + lines[i].replace("{enlarge}", "").trim() + "\n");
							} else {
								list.add(" " + lines[i]);
								list.add("\n");
							}
						}
						// 重新组合数据：相邻的字符串连起来，图片和放大文字单独成项
						ArrayList<Object> groupList = new ArrayList<Object>();
						String text = "";
						for (Object item : list) {
							if (item instanceof Bitmap) {
								groupList.add(text);
								groupList.add(item);
								text = "";
								continue;
							}
							if (((String) item).startsWith("{enlarge}")) {
								groupList.add(text);
								groupList.add(item);
								text = "";
								continue;
							} else {
								text = text + (String) item;
							}

						}
						if (text.length() > 0) {
							groupList.add(text);
						}

						printer.init();
						for (Object item : groupList) {
							if (item instanceof Bitmap) {
								printer.print(65, (Bitmap) item, 60, TimeUnit.SECONDS);
								continue;
							}

							String msg = (String) item;
							if (msg.length() == 0) {
								continue;
							}

							if (msg.startsWith("{enlarge}")) {
								msg = msg.substring(9);
								printer.printByScript(PrintContext.defaultContext(), msg.getBytes("GBK"), 60, TimeUnit.SECONDS);
								// Re-initialises the printer after each script item so the plain
								// text that follows starts from a fresh state.
								printer.init();
								continue;
							}

							printer.print(msg, 60, TimeUnit.SECONDS);
						}

						// After the loop, feeds two lines to finish the receipt.
						printer.paperThrow(ThrowType.BY_LINE, 2);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * P2000L打印
	 * 
	 * @param payResult
	 */

	private void goToPrintQueryP2000LData(PayResult payResult) {
		// Both copies are joined into one string entry in "spos" and passed to UMPay with a font
		// file, line spacing and gray level. The callbacks only log.
		PrintInfo printInfo;
		JSONObject json;
		JSONArray array;

		printInfo = new PrintInfo();// 打印配置信息
		json = new JSONObject(); // 打印内容的json对象，用于生成打印内容array
		array = new JSONArray();// 打印内容的Array，用于保存打印数据内容

		String data = dynamicType + "支付签购单(商户存根)\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance()
				.getMerchant_num() + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance()
				.getCashier_num() + "\n订单编号:" + payResult.getTrace_num() + "\n交易类型:" + transType + "\n支付卡号:" + payResult
				.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount + "\n实收金额(元):" + payResult
				.getTotal_fee() + "\n付款人签名：" + "\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n-------------------------\n\n\n\n\n";
		String data1 = dynamicType + "支付签购单(持卡人存根) 请妥善保管\n请使用" + dynamicType + "扫码:\n商户名称:" + payResult
				.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n终端编号:" + CacheInstance
				.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult
				.getTrace_num() + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult
				.getTrans_time() + "\n应收金额(元):" + trans_amount + "\n实收金额(元):" + payResult.getTotal_fee() + "\n\n\n\n\n";

		try {
			// A JSONException is only logged; print is still called with whatever json holds.
			array.put(PrintUtils.setStringContent(data + data1, 1, 2));
			// 把打印内容设置在array里面

			json.put("spos", array);
			// 把setStringContent的内容设置在json里面

		} catch (JSONException e) {
			e.printStackTrace();
		}

		printInfo.imagePath = null;
		// 设置图片路径

		printInfo.fontType = "simsun.ttc";
		// 使用字库文件

		printInfo.lineSpace = 4;
		// 设置行间距

		printInfo.printGary = 0;
		// 设置打印灰度

		UMPay.getInstance().print(json.toString(), printInfo, new BasePrintCallback() {

			@Override
			public void onStart() {
				System.out.println("onStart");
			}

			@Override
			public void onReBind(int code, String msg) {
				System.out.println("onReBind");

			}

			@Override
			public void onFinish() {
				System.out.println("onFinish");

			}

			@Override
			public void onError(int errorType, String errorMsg) {
				System.out.println("onError");
			}
		});
	}

	/**
	 * 生成二维码图片
	 * 
	 * @param url
	 *            生成二维码的内容
	 * @param widthAndHeight
	 *            二维码的宽高
	 * @return 二维码图片，内容为空或无法编码时返回null
	 * @throws WriterException
	 */
	public Bitmap encodeQR(String url, int widthAndHeight) throws WriterException {

		// UTF-8 lets non-ASCII payloads be encoded, and MARGIN 0 stops ZXing from adding a
		// quiet-zone border.
		Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 0);

		// A null payload returns null before any encoding is tried.
		if (url == null) {
			return null;
		} else {
			BitMatrix matrix = null;
			try {
				matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
			} catch (IllegalArgumentException e) {
				// Contents or sizes the writer rejects return null instead of throwing, so callers
				// must handle a null Bitmap.
				return null;
			}
			// Uses the matrix's own dimensions, which can differ from widthAndHeight.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					// Row-major fill: pixel (x, y) is at y*width + x. Example: width 540 puts (3,
					// 2) at index 1083.
					pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}

	}

	/**
	 * 开启计时器
	 */
	public void startTimer() {
		// Timer(true) runs on a daemon thread. A TimerTask can be scheduled only once, so
		// startTimer must not be called again before stopTimer clears the task.
		if (timer == null) {
			timer = new Timer(true);
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					myhandler.sendMessage(message);
				}
			};
		}

		if (timer != null && timerTask != null) {
			// First tick after 5 s, then every 5 s measured from the end of the previous run.
			timer.schedule(timerTask, 5000, 5000);
		}
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// Both are cancelled and set to null so that a later startTimer creates a new Timer and a
		// new task.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Stops polling before leaving, so no query is sent for a screen that is closing.
		stopTimer();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Polling ends with the screen, however it is closed, so no tick reaches the cleared helper.
		stopTimer();
		myhandler.removeMessages(1);
		mHttpHelper = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume for SUNMI models without SYT: it binds the device service and
		// builds a new printer2 with empty crash and info hooks.
		if (!Syt.hasSYT)
			if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel()
					.equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
				bindDeviceService();
				printer2 = new PrinterImpl(this) {

					@Override
					protected void onDeviceServiceCrash() {

					}

					@Override
					protected void displayInfo(String msg) {

					}
				};
				printer2.init();
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!Syt.hasSYT)
			if ((CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel()
					.equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N"))) {

				// Keeps the device service bound when the "self_help_pay_voice" setting holds a
				// value; unbinds only when it is empty.
				if (CacheInstance.getInstance().getStoredData(this, "self_help_pay_voice").isEmpty()) {
					unbindDeviceService();
				}
			}
	}



	/**
	 * 请求获取图片的内容
	 * 
	 * @param orderNum
	 */
	private void goToGetPic(String orderNum) {
		// Asks the checkstand endpoint to format the receipt for this order and gets back
		// printable markup text.
		String url = HttpPath.httpPath5() + "checkstand/v3/print";
		Map<String, String> map = new HashMap<String, String>();
		map.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
		map.put("orderNum", orderNum);
		map.put("type", "5");
		map.put("quickMark", "1");
		map.put("picturePrint", "1");
		map.put("machineType", "pos");
		if (HttpPath.isDebug) {
			Log.d("print:", url + map);
		}
		mHttpHelper.post(url, map, new FBSimpleCallBack<PrintPictureResult>(this) {

			@Override
			public void onSuccess(com.squareup.okhttp.Response response, final PrintPictureResult printPictureResult) {
				if (printPictureResult != null) {
					// Nothing is printed unless resultCode equals "SUCCESS" and resultData is
					// present; network or parse errors are ignored below.
					if (printPictureResult.getResultCode().equals("SUCCESS") && printPictureResult.getResultData() != null) {
						String result = printPictureResult.getResultData().getPrintstr();
						result = result.replace("{split}", "");
						// Example: "A{split}\r\nB" becomes "A\r\nB", which splits into ["A", "B"].
						// Markup tags stay on the lines for the printer routines to handle.
						String[] lines = result.split("\r\n");
						// The order of checks matters: APOS and SUNMI-NO devices go to Syt before
						// the other SUNMI models are checked. After that come N900-family, then
						// i9100, and every remaining model except P2000L gets the Bluetooth path.
						if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel()
								.equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
							Syt.goToPrintSYTData(CollectMoneyQrCodeActivity.this, lines, null);
						} else {
							if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance
									.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
								goToPrintV1Data(lines);
							} else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
								N900Printer.print(CollectMoneyQrCodeActivity.this, lines, printer, null);
							} else if (CacheInstance.getmodel().equals("i9100")) {
								I9100Printer.goToPrintN900Data(lines, null);
							} else if (!CacheInstance.getmodel().equals("P2000L")) {
								FormatTextActivity.goToPrintBlueData(lines, null);
							}
						}
					}
				}

			}

			@Override
			public void onFail(Request request, IOException e) {
			}

			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onError(com.squareup.okhttp.Response response, int errorCode, final String responseString, Exception e) {
			}
		});
	}
}
