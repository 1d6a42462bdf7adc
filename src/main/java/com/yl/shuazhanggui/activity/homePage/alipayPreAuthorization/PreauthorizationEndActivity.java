/*
 * Runs one pre-authorization freeze for a scanned payment code, shows the result, and prints the
 * slip on whichever terminal printer the device model selects. onCreate reads the code, amount and
 * room from the intent, prepares the model's printer, then posts the freeze request at once. A
 * "PAYING" reply starts a Timer that asks for the order status every 5 s through the main-thread
 * handler, for up to 60 s. A successful reply, first or polled, fills the views and calls
 * goToGetPic, which fetches the slip lines from the server and routes them to a device printer.
 * The shared page counter and handler message 2 then offer at most one extra copy.
 */
package com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umpay.payplugin.UMPay;
import com.umpay.payplugin.bean.PrintInfo;
import com.umpay.payplugin.callback.BasePrintCallback;
import com.umpay.payplugin.handle.PrintUtils;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.AlipayPreAuthorizationResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreauthorizationEndActivity extends BaseActivity implements View.OnClickListener {
	// 支付成功
	private Button button_back;
	// 支付成功页面
	private TextView cashier, room_number, transaction_amount, order_no, time;
	private Button continue_pre_authorization, view_order;
	/**
	 * Shared by both navigation buttons in onClick; each click sets its target class on this one
	 * instance, so an extra put for one target stays on it for any later use.
	 */
	private Intent intent = new Intent();
	private String total_fee;
	private String room_num;
	private N900Device n900Device;
	private Printer printer;
	private PrinterImpl printer2;
	private Bitmap printPicture;
	private String order_num;
	/**
	 * Set by getPrintCotentFront from the result's dynamic type, and read by the string-based N900
	 * print path to choose which logo bitmap heads the slip.
	 */
	private Boolean isWX = true;
	/**
	 * True only between onResume and onPause; jumpIsPrintAnotherOneOrNot returns early when it is
	 * false, so the second-copy prompt is never built while the activity is not in front.
	 */
	private boolean isJumpAlertDialog = true;
	/**
	 * Created on the main thread with the activity, so messages sent from the Timer and printer
	 * threads are handled here on the main thread. what 1 runs one status query per timer tick;
	 * what 2 asks whether to print a second copy. Exceptions are caught and printed so a bad
	 * message does not end the app.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					getTimeQueryOrderData();
				} else if (msg.what == 2) {
					// The cast needs obj to be a String[] of slip lines, which is what
					// goToGetPic's completion callbacks and goToPrintN900Data(String[]) put there.
					String[] finalPritinContent=(String[]) msg.obj;
					jumpIsPrintAnotherOneOrNot(finalPritinContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private OkHttpHelper mHttpHelper;
	private Timer timer;
	private TimerTask timerTask;
	private String print_contents_left;
	/**
	 * Starts at 0 and is set to 1 by the string-based N900 print path after its first slip, so
	 * that path queues the second-copy prompt at most once.
	 */
	private int print_count;
	/**
	 * Wall-clock time when the current Timer was created; startTimer compares it with timeout,
	 * which is 60,000 ms, or 60 s.
	 */
	long delay;
	int timeout = 1000 * 60;
	HintDialog hintDialog = null;
	/**
	 * StartHintDialog shows the wait dialog only while this is 0. ShutHintDialog turns a non-zero
	 * value into whole elapsed seconds in delayedTimes and resets both timestamps to 0.
	 */
	private long sendDelayedBegin = 0;
	private long sendDelayedEnd = 0;
	private long delayedTimes = 0;
	/**
	 * Holds the current second-copy prompt so that its own buttons and onDestroy can dismiss it.
	 */
	private Dialog alertDialog = null;
	private String codedContent;
	/**
	 * Counts printed copies. Every print path raises it after a copy and offers another only while
	 * it is below 2, so a transaction prints at most two slips.
	 */
	int page = 0;// 确定打印第几联

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preauthorization_end);
		mHttpHelper = OkHttpHelper.getInstance();
		// The extras are read before initView because initView writes total_fee and room_num into
		// the views.
		codedContent = getIntent().getStringExtra("codedContent");
		total_fee = getIntent().getStringExtra("total_fee");
		room_num = getIntent().getStringExtra("room_num");

		initView();

		// N900/N910 models keep the device printer for the N900 print paths. The four brand models
		// listed bind the print service instead, unless Syt.hasSYT is set.
		if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
			n900Device = N900Device.getInstance(PreauthorizationEndActivity.this);
			printer = n900Device.getPrinter();
		} else if (CacheInstance.getBrandModel().equals("SUNMI-V1")
				|| CacheInstance.getBrandModel().equals("SUNMI-t1host")
				|| CacheInstance.getBrandModel().equals("SUNMI-P1")
				|| CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			if(!Syt.hasSYT){
				Intent intent = new Intent();
				intent.setPackage("woyou.aidlservice.jiuiv5");
				intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
				startService(intent);
				bindService(intent, connService, Context.BIND_AUTO_CREATE);
			}
		}
		// The freeze request is sent as soon as the screen is created; the scanned code passed in
		// is what the server charges against.
		getAlipayPreAuthorizationData();
	}

	// 支付成功
	private void initView() {
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		transaction_amount = (TextView) findViewById(R.id.transaction_amount);
		transaction_amount.setText("￥" + total_fee);
		room_number = (TextView) findViewById(R.id.room_number);
		room_number.setText(room_num);
		order_no = (TextView) findViewById(R.id.order_no);
		cashier = (TextView) findViewById(R.id.cashier);
		time= (TextView) findViewById(R.id.time);

		continue_pre_authorization = (Button) findViewById(R.id.continue_pre_authorization);
		continue_pre_authorization.setOnClickListener(this);
		view_order = (Button) findViewById(R.id.view_order);
		view_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Both navigation buttons start the next screen and then call onBackPressed, which closes
		// this screen after the next one has started.
		switch (view.getId()) {
		case R.id.button_back:
			this.onBackPressed();
			break;
		case R.id.continue_pre_authorization:
			intent.setClass(PreauthorizationEndActivity.this, AlipayPreAuthorizationActivity.class);
			startActivity(intent);
			onBackPressed();
			break;
		case R.id.view_order:
			intent.setClass(PreauthorizationEndActivity.this, MainActivity.class);
			intent.putExtra("bill", 1);
			startActivity(intent);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void getAlipayPreAuthorizationData() {
		StartHintDialog();
		// The freeze request and the later status queries share this endpoint and differ only by
		// the "service" parameter.
		String url = HttpPath.httpPath3() + "unipay/" + "?";
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "Alipay.Fund.Auth.OrderFreeze");
		// 集团商户号
		map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		// 电子码
		map.put("dynamic_id", codedContent);
		// 手机标识码
		map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(PreauthorizationEndActivity.this));
		// 预授权金额
		map.put("total_fee", total_fee);
		// 收银员
		map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
		// 房间号
		map.put("room_num", room_num);
		if (HttpPath.isDebug) {
			System.out.println("===" + url + map);
		}
		mHttpHelper.post(url, map, new FBSimpleCallBack<AlipayPreAuthorizationResult>(
				PreauthorizationEndActivity.this) {

			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onFail(Request request, IOException e) {
				ShutHintDialog();
			}

			@Override
			public void onSuccess(Response response, AlipayPreAuthorizationResult result) {
				// Only a successful reply closes the wait dialog here; on "PAYING" it stays open
				// until polling succeeds or times out.
				if (result.isSuccess()) {
					ShutHintDialog();

					order_no.setText(result.getTrace_num());
					order_num = result.getTrace_num();
					room_num=result.getRoom_num();
					cashier.setText(result.getCashier_num());
					time.setText(result.getTrans_time());
					PromptDialog("预授权成功", 0);
					// The print fetch is keyed by the trace number just returned, so it runs only
					// after order_num is set.
					goToGetPic(order_num);
				} else {
					// A "PAYING" reply fills the views the same way and starts polling. The
					// order_no text set here is the trace_num that getTimeQueryOrderData sends.
					if (result.getResult_code().equals("PAYING")) {
						order_no.setText(result.getTrace_num());
						order_num = result.getTrace_num();
						room_num=result.getRoom_num();
						cashier.setText(result.getCashier_num());
						time.setText(result.getTrans_time());
						BToast.show(result.getResult_msg());
						startTimer();
					} else {
						ShutHintDialog();
						// The failure prompt uses code 1, so the screen closes one second after
						// the message is shown.
						PromptDialog("预授权失败\n" + result.getResult_msg(), 1);
					}
				}
			}

			@Override
			public void onError(Response response, int code, String message, Exception e) {
				// Transport errors only close the wait dialog; the screen stays open with empty
				// order fields and no prompt.
				ShutHintDialog();
			}
		});

	}

	public void startTimer() {
		if (timer == null) {
			// A daemon Timer is used so its thread does not keep the process alive. delay is
			// recorded only when a new Timer is made, so the 60 s window starts again after each
			// stopTimer.
			timer = new Timer(true);
			delay = System.currentTimeMillis();
		}
		if (timerTask == null) {

			// Runs on the Timer thread: each tick checks the elapsed time and queues a query only
			// while it is within the timeout. With ticks at 0, 5000, … 60000 ms, the tick at 60000
			// posts the timeout instead of a query, for 12 queries in all.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - delay < timeout) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						// Posted to the handler so that stopTimer, closing the dialog and the
						// timeout prompt all run on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopTimer();
								ShutHintDialog();
								PromptDialog("预授权超时", 1);
							}
						});
					}
				}
			};
		}

		if (timer != null && timerTask != null) {
			// Zero initial delay makes the first status query run immediately, and then every 5000
			// ms.
			timer.schedule(timerTask, 0, 5000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null to let
		// startTimer build new ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void getTimeQueryOrderData() {
		// The order is identified by the text of order_no, written by the "PAYING" branch.
		// Failures and non-success replies are ignored, so the next tick simply retries until the
		// timeout.
		String url = HttpPath.httpPath3() + "unipay/" + "?";
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "Alipay.Fund.Auth.OperationQuery");
		// 集团商户号
		map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		// 订单号
		map.put("trace_num", order_no.getText().toString().trim());

		if (HttpPath.isDebug) {
			System.out.println("===" + url + map);
		}
		mHttpHelper.post(url, map, new FBSimpleCallBack<AlipayPreAuthorizationResult>(
				PreauthorizationEndActivity.this) {
			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onFail(Request request, IOException e) {
			}

			@Override
			public void onSuccess(Response response, AlipayPreAuthorizationResult result) {
				if (result.isSuccess()) {
					order_num = result.getTrace_num();
					// Polling stops before the views change so that no further query follows a
					// success.
					stopTimer();
					ShutHintDialog();
					PromptDialog("预授权成功", 0);
					order_no.setText(result.getTrace_num());
					order_num = result.getTrace_num();
					room_num=result.getRoom_num();
					cashier.setText(result.getCashier_num());
					time.setText(result.getTrans_time());
					goToGetPic(order_num);
				}
			}

			@Override
			public void onError(Response response, int code, String message, Exception e) {
			}
		});

	}

	/**
	 * 预授权结果弹窗
	 * 
	 * @param prompt_dialog_content  提示信息
	 * @param success_or_fail  0 成功，否则失败并返回
	 */
	private void PromptDialog(String prompt_dialog_content, int success_or_fail) {
		// Builds a borderless, title-less dialog with the message and closes it automatically
		// after one second.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(PreauthorizationEndActivity.this).inflate(R.layout.dialog_prompt,
				null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(prompt_dialog_content);
		// The layout is at least 80% of the display width; for a 720 px wide display that is 576
		// px.
		layout.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
		final Dialog dialog = new Dialog(PreauthorizationEndActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		dialog.getWindow().setContentView(layout);
		// After 1000 ms, code 0 only dismisses the dialog; any other code also calls
		// onBackPressed, which leaves the screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (success_or_fail == 0) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					PreauthorizationEndActivity.this.onBackPressed();
				}
			}
		}, 1000);
	}

	/**
	 * Line markers {qrcode}, {barcode} and {enlarge} turn a line into a QR code, a barcode with
	 * blank lines around it, or large text. All other lines print as plain text followed by a
	 * newline.
	 */
	private void goToPrintA8Data(String pstr[]) {
		try {
			for (int x = 0; x < pstr.length; x++) {
				if (pstr[x].startsWith("{qrcode}")) {
					String qr = pstr[x];
					printer2.addQR(qr.replace("{qrcode}", "").trim());
					printer2.addText("\n");
				} else if (pstr[x].startsWith("{barcode}")) {

					String bc = pstr[x];
					printer2.addText("\n");
					printer2.addBR(bc.replace("{barcode}", "").trim());
					printer2.addText("\n");
				} else if (pstr[x].startsWith("{enlarge}")) {

					printer2.addText2(pstr[x].replace("{enlarge}", "").trim() + "\n");
				} else {
					printer2.addText(pstr[x]);
					printer2.addText("\n");
				}
			}
			// After the copy prints, page goes up. Confirming the prompt calls this method again
			// with the same lines, which raises page to 2, so no third prompt appears.
			printer2.start();
			printer2.feedLine();
			page++;
			if (page < 2) {
				alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToPrintA8Data(pstr);
								alertDialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Turns the marked lines into bitmaps and strings, merges them into runs, and sends each run
	 * to the bound print service.
	 */
	private void goToPrintV1Data(String pstr[]) {
		try {
			woyouService.printerInit(mCallback);
			List<Object> printObjectList = new ArrayList<Object>();
			for (int x = 0; x < pstr.length; x++) {
				if (pstr[x].startsWith("{qrcode}")) {
					String qr = pstr[x];
					printObjectList.add(BarCodeGenerateUtils.generateQRCode(qr.replace("{qrcode}", "").trim()));
					printObjectList.add("\n");
				} else if (pstr[x].startsWith("{barcode}")) {

					String bc = pstr[x];
					printObjectList.add("\n");
					printObjectList.add(BarCodeGenerateUtils.generateBarCode(bc.replace("{barcode}", "").trim()));
					printObjectList.add("\n");
				} else if (pstr[x].startsWith("{enlarge}")) {

					printObjectList.add("{enlarge}" + pstr[x].replace("{enlarge}", "").trim() + "\n");
				} else {
					printObjectList.add(pstr[x]);
					printObjectList.add("\n");
				}
			}
			// 合并相邻文本，图片和放大文本单独成段
			List<Object> strongPrintObjectList = new ArrayList<Object>();
			String str = "";
			// Example: ["a", "\n", bitmap, "\n", "{enlarge}T\n", "b", "\n"] becomes ["a\n",
			// bitmap, "\n", "{enlarge}T\n", "b\n"]. A bitmap or large line flushes the pending
			// text, even when it is empty.
			for (Object object : printObjectList) {
				if (object instanceof Bitmap) {
					strongPrintObjectList.add(str);
					str = "";
					strongPrintObjectList.add(object);
				} else if (((String) object).startsWith("{enlarge}")) {
					strongPrintObjectList.add(str);
					str = "";
					strongPrintObjectList.add(object);
				} else {
					str += object;
				}
			}
			// Flushes whatever plain text follows the last bitmap or large line.
			if (str.length() > 0)
				strongPrintObjectList.add(str);
			// Empty strings left by flushing before a bitmap or large line are skipped. Large runs
			// print at size 32 and plain runs at size 24.
			for (Object object : strongPrintObjectList) {
				if (object instanceof Bitmap)
					woyouService.printBitmap((Bitmap) object, mCallback);
				else if (((String) object).length() == 0)
					continue;
				else if (((String) object).startsWith("{enlarge}")) {
					// substring(9) removes the nine characters of the "{enlarge}" marker.
					String content = ((String) object).substring(9);
					woyouService.setFontSize(32, mCallback);
					woyouService.printText(content, mCallback);
				} else {
					woyouService.setFontSize(24, mCallback);
					woyouService.printText((String) object, mCallback);
				}
			}

			// Four blank lines are fed after the slip so it can be torn off.
			woyouService.lineWrap(4, mCallback);
			page++;
			if (page < 2) {
				alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")

						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToPrintV1Data(pstr);
								alertDialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Works on a new thread because each printer call may block for up to 60 s. The slip prints in
	 * this order: title script, logo, body, an optional order QR code, then the tail text.
	 */
	private void goToPrintN900Data(final String print_content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (printer.getStatus() == PrinterStatus.NORMAL) {
					try {
						showMessage("打印中......", 0);

						printer.init();
						// The title is sent as a print script encoded in GBK.
						printer.printByScript(PrintContext.defaultContext(),
								("!hz l\n" +
										" !asc l\n" +
										"!yspace 10\n" + "*text l       预授权签购单\n").getBytes("GBK"), 60, TimeUnit.SECONDS);
						// The logo bitmap depends on isWX, so getPrintCotentFront must have set it
						// first for the right one to print.
						if (isWX) {
							printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei),60, TimeUnit.SECONDS);
						} else {
							printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi),60, TimeUnit.SECONDS);
						}
						printer.setWordStock(WordStockType.PIX_24);
						PrinterResult  result =printer.print(print_content, 60, TimeUnit.SECONDS);
						// The order QR code is printed only when the stored "print_qrcode_options"
						// value is empty.
						if(CacheInstance.getInstance().getStoredData(PreauthorizationEndActivity.this, "print_qrcode_options").isEmpty()){
							printer.print(60, BarCodeGenerateUtils.generateQRCode(order_num),60, TimeUnit.SECONDS);
						}
						printer.print(print_contents_left, 60, TimeUnit.SECONDS);
						showMessage("打印结果：" + result.toString(), 3);

						printer.paperThrow(ThrowType.BY_LINE, 2);

						// The second-copy prompt is queued only after the first slip.
						if (print_count == 0) {
							print_count = 1;
							Message message = new Message();
							message.obj = print_content;
							message.what = 2;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage("打印字符串异常：" + e, 1);
					}
				} else {
					showMessage("打印失败！打印机状态不正常", 1);
				}
			}
		}).start();
	}

	/**
	 * Wraps the whole text as a single item in a JSON object under "spos" and prints it with a
	 * fixed font and line spacing of 4. The callbacks only log each stage.
	 */
	private void goToPrintP2000LData(String Print_Content) {
		JSONObject contentObject = new JSONObject();
		JSONArray spos = new JSONArray();
		try {
			spos.put(PrintUtils.setStringContent(Print_Content, 1, 2));
			// 封装成json数组
			contentObject.put("spos", spos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrintInfo pinfo = new PrintInfo();
		pinfo.imagePath = null;
		// 宋体
		pinfo.fontType = "simsun.ttc";
		// 设置行间距
		pinfo.lineSpace = 4;
		pinfo.printGary = 0;
		// 调用打印
		UMPay.getInstance().print(contentObject.toString(), pinfo,
				new BasePrintCallback() {

					@Override
					public void onReBind(int code, String msg) {
						System.out.println("onReBind");
					}

					@Override
					public void onStart() {
						System.out.println("onStart");
					}

					@Override
					public void onFinish() {
						System.out.println("onFinish");
					}

					@Override
					public void onError(int code, String msg) {
						System.out.println("onError");
					}
				});
	}

 /**
  * Creates the wait dialog lazily and reuses it, so callers always get the same non-null instance.
  */
 public HintDialog getHintDialog() {
  if (hintDialog == null) {
   hintDialog = new HintDialog(this);
  }
  return hintDialog;
 }
	// 开启等待框
	private void StartHintDialog(){
		if (sendDelayedBegin == 0) {
			getHintDialog().setTitle("正在授权...").show();
		} 
	}
	// 关闭等待框
	private void ShutHintDialog(){
		if (sendDelayedBegin != 0) {
			// Elapsed time is kept in whole seconds; begin 10000 ms and end 13500 ms give 3.
			sendDelayedEnd = System.currentTimeMillis();
			delayedTimes = (sendDelayedEnd - sendDelayedBegin)/1000;
			sendDelayedEnd = sendDelayedBegin = 0;
		}
		if(getHintDialog() != null)
			getHintDialog().dismiss();
	}

	@Override
	protected void onDestroy() {
		// Removing all pending handler messages and posts stops queued status queries and
		// second-copy prompts from running after destroy. stopTimer ends the timer thread.
		handler.removeCallbacksAndMessages(null);
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		mHttpHelper = null;
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brand models that use the print service bind it and build a new printer2 on every
		// resume; with Syt.hasSYT set, none of this happens.
		isJumpAlertDialog = true;
		if(Syt.hasSYT)
			return;
		if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			bindDeviceService();
			printer2 = new PrinterImpl(PreauthorizationEndActivity.this) {

				@Override
				protected void onDeviceServiceCrash() {
				}

				@Override
				protected void displayInfo(String text) {
				}
			};
			printer2.init();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isJumpAlertDialog = false;
		if(Syt.hasSYT)
			return;
		if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			// The service is unbound on pause only when the stored "self_help_pay_voice" value is
			// empty; otherwise it stays bound.
			if(CacheInstance.getInstance().getStoredData(PreauthorizationEndActivity.this, "self_help_pay_voice").isEmpty()){
				unbindDeviceService();
			}
		}
	}

	private String getPrintCotentFront(AlipayPreAuthorizationResult result) {
		String content;
		String pay_way;
		// "" + value turns null into "null", so any value other than "1", including null, chooses
		// the second payment-way label and clears isWX.
		if ("1".equals("" + result.getDynamic_type())) {// 1：微信
			pay_way = "微信";
			isWX = true;
		} else {
			pay_way = "支付宝";
			isWX = false;
		}

		// Header block: store name, order type, payment way, time, order number, room remark and
		// amount, closed by a separator line.
		content = "门店名称:"+CacheInstance.getInstance().getMerchant_name()+"\n"+
				"订单类型:预授权冻结\n"+
				"支付方式:"+pay_way+"\n"+
				"交易时间:"+result.getTrans_time()+"\n"+
				"=============================\n"+
				"订单号:"+result.getTrace_num()+"\n"+
				"备注:"+room_num+"\n"+
				"-----------------------------\n"+
				"预授金额(元):"+total_fee+"\n"+
				"=============================";

		return content;
	}

	/**
	 * Footer block with cashier, store number and print time, ending in two newlines to leave
	 * blank paper.
	 */
	private String getPrintCotentleft(AlipayPreAuthorizationResult result) {
		return "=============================\n" + "收银员:"
				+ result.getCashier_num() + "\n" + "门店编号:"
				+ result.getMerchant_num() + "\n" + "打印时间:"
				+ DateFormat.getFakeStringDate() + "\n\n";
	}

	private void jumpIsPrintAnotherOneOrNot(final String finalPritinContent[]) {
		if(!isJumpAlertDialog)
			return;
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")

					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dispatch order for the extra copy: i9100, then APOS brands or
							// "SUNMI-NO", then N900/N910, then the goToPrintBlueData path. Each is
							// passed a null completion, so no further prompt follows the second
							// copy.
							if (CacheInstance.getmodel().equals("i9100")) {
								I9100Printer.goToPrintN900Data(finalPritinContent, null);
							} else {
								if (CacheInstance.getBrandModel().indexOf("APOS") >= 0 || CacheInstance.getBrandModel().equals("SUNMI-NO")) {
									Syt.goToPrintSYTData(PreauthorizationEndActivity.this, finalPritinContent, null);
								} else {
									if (CacheInstance.getmodel().equals("N900") || CacheInstance.getmodel().equals("N910")) {
										N900Printer.print(PreauthorizationEndActivity.this, finalPritinContent, printer, null);
									} else {
										FormatTextActivity.goToPrintBlueData(finalPritinContent, null);
									}
								}
							}

							alertDialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					}).create();
			alertDialog.show();
	}

	/**
	 * Asks the print endpoint for the server-formatted pre-authorization slip of this order, with
	 * QR and picture printing turned on.
	 */
	private void goToGetPic(final String order_num) {
		// A reply that arrives after onDestroy released the helper fetches no slip.
		if (mHttpHelper == null) {
			return;
		}
		String url = HttpPath.httpPath5() + "checkstand/v3/print";
		Map<String, String> map = new HashMap<String, String>();
		// 集团商户号
		map.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
		// 订单号
		map.put("orderNum", order_num);
		// 打印类型 1-预授权
		map.put("type", "1");
		// 二维码打印
		map.put("quickMark", "1");
		// 图片打印
		map.put("picturePrint", "1");
		map.put("machineType", "pos");
		if (HttpPath.isDebug)
			Log.d("print:", url + map);
		mHttpHelper.post(url, map, new FBSimpleCallBack<PrintPictureResult>(PreauthorizationEndActivity.this) {
			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onFail(Request request, IOException e) {
			}

			@Override
			public void onSuccess(Response response, PrintPictureResult result) {

				if (result != null) {
					if (result.getResultCode().equals("SUCCESS")) {
						if (result.getResultData() != null) {
							// Every "{split}" is removed and the text is split on CRLF; for
							// example "A\r\n{split}B" gives ["A", "B"].
							final String finalPritinContent[] = result.getResultData().getPrintstr().replace("{split}", "")
									.split("\r\n");
							// The first model test that matches wins. P2000L matches none of the
							// branches, so nothing prints for it here, and any other model falls
							// through to the goToPrintBlueData path.
							if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
								// Each completion callback raises page and, after the first copy,
								// sends message 2 through the handler so that the prompt is built
								// on the main thread.
								Syt.goToPrintSYTData(PreauthorizationEndActivity.this, finalPritinContent, new I9100Printer.PrintComlete() {
									@Override
									public void complete() {
										page++;
										if (page < 2) {
											Message message = new Message();
											message.obj = finalPritinContent;
											message.what = 2;
											handler.sendMessage(message);
										}
									}
								});
							} else  if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {

								// goToPrintV1Data already raises page from 0 to 1 and shows its
								// own prompt. The increment here makes it 2, so no handler prompt
								// is queued as well.
								goToPrintV1Data(finalPritinContent);
								page++;
								if (page < 2) {
									Message message = new Message();
									message.obj = finalPritinContent;
									message.what = 2;
									handler.sendMessage(message);
								}
							} else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
								N900Printer.print(PreauthorizationEndActivity.this, finalPritinContent, printer, new N900Printer.PrintComlete() {

									@Override
									public void complete() {
										page++;
										if (page < 2) {
											Message message = new Message();
											message.obj = finalPritinContent;
											message.what = 2;
											handler.sendMessage(message);
										}
									}
								});


							} else if(CacheInstance.getmodel().equals("i9100")){
								I9100Printer.goToPrintN900Data(finalPritinContent, new I9100Printer.PrintComlete() {
									@Override
									public void complete() {
										page++;
										if (page < 2) {
											Message message = new Message();
											message.obj = finalPritinContent;
											message.what = 2;
											handler.sendMessage(message);
										}
									}
								});
							} else if (!CacheInstance.getmodel().equals("P2000L")) {
								FormatTextActivity.goToPrintBlueData(finalPritinContent, new I9100Printer.PrintComlete() {
									@Override
									public void complete() {
										page++;
										if (page < 2) {
											Message message = new Message();
											message.obj = finalPritinContent;
											message.what = 2;
											handler.sendMessage(message);
										}
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onError(Response response, int code, String message, Exception e) {
			}
		});

	}
	/**
	 * Prints the held picture at offset 0, then recycles it and sets it to null so its memory is
	 * released and it cannot print twice.
	 */
	private void goToPrintN900Data() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (printer.getStatus() == PrinterStatus.NORMAL) {
					try {
						printer.init();
						if (printPicture != null) {
							printer.print(0, printPicture, 60, TimeUnit.SECONDS);
							printer.paperThrow(ThrowType.BY_LINE, 1);
							if (printPicture != null && !printPicture.isRecycled()) {
								printPicture.recycle();
								printPicture = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					BToast.show("打印机不正常！");
				}
			}
		}).start();
	}
	/**
	 * Like goToPrintV1Data, but for the N900 printer on a background thread. Bitmaps print at
	 * offset 65, large lines go through a print script, and plain runs print directly.
	 */
	private void goToPrintN900Data(final String pstr[]) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (printer.getStatus() == PrinterStatus.NORMAL) {
					try {
						List<Object> printObjectList = new ArrayList<Object>();

						for (int x = 0; x < pstr.length; x++) {
							if (pstr[x].startsWith("{qrcode}")) {
								String qr = pstr[x];
								printObjectList.add(BarCodeGenerateUtils.generateQRCode(qr.replace("{qrcode}", "").trim()));
								printObjectList.add("\n");
							} else if (pstr[x].startsWith("{barcode}")) {
								String bc = pstr[x];
								printObjectList.add("\n");
								printObjectList.add(BarCodeGenerateUtils.generateBarCode(bc.replace("{barcode}", "").trim()));
								printObjectList.add("\n");
							} else if (pstr[x].startsWith("{enlarge}")) {
								// Large lines carry a script header so that printByScript prints
								// them as scripted text once the marker is removed.
								printObjectList
										.add("{enlarge}" + "!hz l\n !asc l\n!yspace 10\n*text l  " + pstr[x].replace("{enlarge}", "").trim()
												+ "\n");
							} else {
								// Plain lines get one leading space before printing.
								printObjectList.add(" " + pstr[x]);
								printObjectList.add("\n");
							}
						}

						// 合并相邻文本，图片和放大文本单独成段
						List<Object> strongPrintObjectList = new ArrayList<Object>();
						String str = "";
						for (Object object : printObjectList) {
							if (object instanceof Bitmap) {
								strongPrintObjectList.add(str);
								str = "";
								strongPrintObjectList.add(object);
							} else if (((String) object).startsWith("{enlarge}")) {
								strongPrintObjectList.add(str);
								str = "";
								strongPrintObjectList.add(object);
							} else {
								str += object;
							}
						}
						if (str.length() > 0)
							strongPrintObjectList.add(str);

						printer.init();
						for (Object object : strongPrintObjectList) {
							if (object instanceof Bitmap) {

								printer.print(65, (Bitmap) object, 60, TimeUnit.SECONDS);

							} else if (((String) object).length() == 0) {
								continue;

							} else if (((String) object).startsWith("{enlarge}")) {

								String content = ((String) object).substring(9);
								printer.printByScript(PrintContext.defaultContext(), content.getBytes("GBK"), 60,
										TimeUnit.SECONDS);
								// The printer is initialised again after each scripted line so
								// that the plain text after it prints with the default settings.
								printer.init();
							} else {
								printer.print((String) object, 60, TimeUnit.SECONDS);
							}
						}
						printer.paperThrow(ThrowType.BY_LINE, 2);
						// Two lines are fed, then page goes up; after the first copy, message 2
						// makes the handler ask about a second one.
						page++;
						if (page < 2) {
							Message message = new Message();
							message.obj = pstr;
							message.what = 2;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BToast.show("打印机不正常！");
						}
					});
				}
			}
		}).start();
	}
}
