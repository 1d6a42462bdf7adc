/*
 * Shows order-record totals and a paged record list for a date range, and prints a summary plus
 * optional per-order details on whichever terminal printer the device model selects. onCreate
 * reads the cashier and merchant filters from the Intent, sets today's range and calls
 * getCollectSingleDetailsData, which refreshes the totals, builds print_head on page 1 and appends
 * 20-record pages as the user scrolls to the bottom. The filter fragment reports a new range
 * through determine, which restarts at page 1. Printing sends print_head through goToPrintData,
 * and while print_data is true every print ends with a prompt; confirming prints the next detail
 * page via getPrintDetailsData, and declining, an empty page or a failed result prints
 * blank lines and ends the loop.
 */
package com.yl.shuazhanggui.activity.bills;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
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
import com.yl.shuazhanggui.adapter.AdapterPrintAllBilling;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.fragment.PrintAllBillingScreeningFragment;
import com.yl.shuazhanggui.json.RecordsResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.DateUtils;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//全部下单流水打印页面
public class PrintAllBillingDetailsActivity extends BaseActivity implements View.OnClickListener, PrintAllBillingScreeningFragment.OnDailyListingScreening {

	/**
	 * Filters passed in by the Intent; all_cashier is sent as cashier_num for user levels 0 and 1,
	 * and initView maps some special values of it to display labels.
	 */
	private String all_cashier, all_merchant;//传过来的收银员和商户
	private Button button_back, screening;//返回、筛选
	private TextView cashiers, merchant_name, print_time,//商户名称、收银员、打印时间
			transaction_amount, refund_amount, paid_up_amount, number_transactions;//交易金额、退款金额、实收金额、交易笔数
	private ListView listView;
	private ScrollView scrollView;
	private Button print_list;
	/**
	 * Holds every page fetched for the screen; the adapter is built on this same list, so addAll
	 * plus notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<RecordsResult.Lists> records = new ArrayList<>();
	private AdapterPrintAllBilling recordsAdapter;
	private OkHttpHelper mHttpHelper;
	/**
	 * Toggle for the filter button: true means the filter fragment is hidden and the next tap
	 * shows it.
	 */
	private boolean condition = true;
	private PrintAllBillingScreeningFragment screening_F;//打印页面筛选碎片页
	private String startTime, endTime;//接口传入的开始时间和结束时间
	/**
	 * page drives the on-screen list, pages is the next detail page to print, and pay_type is sent
	 * with both requests but never changed in this class.
	 */
	private int page = 1, pages = 1, pay_type = 0;
	/**
	 * Built only from a successful page-1 response, so it stays null until then and is rebuilt
	 * after each determine.
	 */
	private String print_head;//打印头
	private String detail_list = "";
	/**
	 * Running order number across all printed detail pages; reset on each print click so numbering
	 * restarts at 1 and continues across pages.
	 */
	private int detail_list_id = 0;//详情列表序号
	private Printer printer;//n900电签打印机
	private N900Device n900Device;//n900设备
	/**
	 * While true, every goToPrintData call ends by showing the print-details prompt; set false to
	 * stop that loop.
	 */
	private boolean print_data = true;//是否打印详情
	private PrinterImpl printer2;//A8打印机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_all_billing_details);
		mHttpHelper = OkHttpHelper.getInstance();
		all_cashier = getIntent().getStringExtra("all_cashier");
		all_merchant = getIntent().getStringExtra("all_merchant");
		// The default range runs from the current date to the current time; endTime also becomes
		// the print time shown and printed.
		startTime = DateUtils.getCurrentDate();
		endTime = DateUtils.getCurrentTime();
		initView();
		getCollectSingleDetailsData();
		// Printer setup depends on the model: the first two model strings take the printer from
		// the N900Device singleton, and the listed brand models start and bind the AIDL print
		// service unless Syt.hasSYT is set.
		if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
			n900Device = N900Device.getInstance(this);
			printer = n900Device.getPrinter();
		} else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			if (!Syt.hasSYT) {
				Intent intent = new Intent();//Intent就是我们想要启动的AIDLService
				intent.setPackage("woyou.aidlservice.jiuiv5");
				intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
				startService(intent);
				bindService(intent, connService, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void initView() {
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		screening = (Button) findViewById(R.id.screening);
		screening.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Infinite scroll: the list sits inside the ScrollView, so reaching the bottom of the
		// ScrollView is what loads more.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				//触摸滑动监听，滑到底部时加载下一页
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getHeight();
				// At the bottom the content height minus the view height equals scrollY, e.g.
				// content 2000, view 800, scrollY 1200. A touch event received there raises page
				// and requests another page only when every page asked for so far has come in
				// full (20 records each), so one drag asks for one page.
				if (records.size() == page * 20 && (scrollViewMeasuredHeight - scrollView.getHeight()) == scrollView.getScrollY()) {
					page++;
					getCollectSingleDetailsData();
				}
				// Returning false leaves the event unconsumed so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		// Level 0 shows the company name, all other levels the merchant name; this text is later
		// copied into the printed header.
		if (CacheInstance.getInstance().getUserLevel() == 0) {//admin
			merchant_name.setText(CacheInstance.getInstance().getCompany_name());
		} else {
			merchant_name.setText(CacheInstance.getInstance().getMerchant_name());
		}
		cashiers = (TextView) findViewById(R.id.cashiers);
		// Level 2 shows the logged-in cashier number; other levels show all_cashier, replaced by a
		// readable label for the four special keys and left as is for any other value.
		if (CacheInstance.getInstance().getUserLevel() == 2) {//cashier
			cashiers.setText(CacheInstance.getInstance().getCashier_num());
		} else {
			cashiers.setText(all_cashier);
			if (all_cashier.equals("all")) {
				cashiers.setText("所有收银员");
			} else if (all_cashier.equals("autoali")) {
				cashiers.setText("支付宝自助支付");
			} else if (all_cashier.equals("autowx")) {
				cashiers.setText("微信自助支付");
			} else if (all_cashier.equals("autojd")) {
				cashiers.setText("银联自助支付");
			}
		}
		print_time = (TextView) findViewById(R.id.print_time);
		print_time.setText(endTime);
		transaction_amount = (TextView) findViewById(R.id.transaction_amount);
		refund_amount = (TextView) findViewById(R.id.refund_amount);
		paid_up_amount = (TextView) findViewById(R.id.paid_up_amount);
		number_transactions = (TextView) findViewById(R.id.number_transactions);
		listView = (ListView) findViewById(R.id.content_view);
		recordsAdapter = new AdapterPrintAllBilling(this, records);
		listView.setAdapter(recordsAdapter);
		print_list = (Button) findViewById(R.id.print_list);
		print_list.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				onBackPressed();
				break;
			case R.id.screening:
				onevent("print_time");
				// Alternates between showing and hiding the filter fragment on each tap.
				if (condition) {
					setChioceItem(0);
					condition = false;
				} else {
					setChioceItem(1);
					condition = true;
				}
				break;
			case R.id.print_list:
				onevent("print_list");
				// Fast repeat taps are ignored, and so are taps before a first page has built the
				// header; the resets make a new print start its details at page 1 and number 1.
				if (ClickIntervalUtils.isFastClick() && print_head != null) {
					pages = 1;
					print_data = true;
					detail_list_id = 0;
					goToPrintData(print_head);
				}
				break;
		}
	}

	/**
	 * Index 0 shows the filter fragment, creating and adding it only once with this activity as
	 * its listener; index 1 hides it. Every other index only hides it.
	 */
	private void setChioceItem(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				if (screening_F == null) {
					screening_F = new PrintAllBillingScreeningFragment(this);
					transaction.add(R.id.screening_view, screening_F);
				} else {
					transaction.show(screening_F);
				}
				break;
			case 1:
				if (screening_F != null) {
					transaction.hide(screening_F);
				}
				break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (screening_F != null) {
			transaction.hide(screening_F);
		}
	}

	/**
	 * 打印页面
	 */
	private void getCollectSingleDetailsData() {
		String url;
		// The record endpoint path differs between debug and release builds.
		if (!HttpPath.isDebug) {
			url = HttpPath.httpPath4() + "checkstand/unipayRecords";
		} else {
			url = HttpPath.httpPath4() + "unipay/unipayRecords";
		}
		Map<String, String> map = new HashMap<>();
		map.put("start_date", startTime);
		map.put("end_date", endTime);
		// Level 0 filters by both Intent values, level 1 by the chosen cashier within its own
		// merchant, level 2 by its own cashier and merchant; any other level sends neither key.
		if (CacheInstance.getInstance().getUserLevel() == 0) {//admin
			map.put("cashier_num", all_cashier);
			map.put("merchant_num", all_merchant);
		} else if (CacheInstance.getInstance().getUserLevel() == 1) {//merchant
			map.put("cashier_num", all_cashier);
			map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		} else if (CacheInstance.getInstance().getUserLevel() == 2) {//cashier
			map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
			map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		}
		map.put("pay_type", String.valueOf(pay_type));
		map.put("page", String.valueOf(page));
		// The screen loads 20 records per page.
		map.put("page_size", "20");
		map.put("record_count", "1");
		map.put("trans_status_all", "1");
		map.put("paytrace_status", "1");
		map.put("dynamic_type", "2");
		map.put("is_admin", "1");
		map.put("mstatus", "1");
		map.put("parentid", CacheInstance.getInstance().getParentid());
		map.put("get_cardfee", "1");
		map.put("paytrace_type", "all");
		map.put("select_branch", "all");
		System.out.println(url + map);
		mHttpHelper.post(url, map, new FBSimpleCallBack<RecordsResult>(this) {
			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onSuccess(Response response, RecordsResult recordsResult) {
				// Totals are overwritten on every successful page with that response's values,
				// while the print header is rebuilt only on page 1.
				if (recordsResult != null && recordsResult.isSuccess()) {
					DecimalFormat dataformat = new DecimalFormat("0.00");
					transaction_amount.setText(dataformat.format(recordsResult.getTotal_amount()) + "元");//交易金额
					refund_amount.setText(dataformat.format(recordsResult.getRefund_amount()) + "元");//退款金额
					paid_up_amount.setText(dataformat.format(recordsResult.getIncome_amount()) + "元");//实收金额
					number_transactions.setText(String.valueOf(recordsResult.getRecord_count()));//交易笔数
					if (page == 1) {
						print_head = "";
						// Reuses the on-screen merchant and cashier text so the printout matches
						// the screen; amounts here are raw values, not the 0.00 format shown on
						// screen.
						print_head = "商户名称：" + merchant_name.getText().toString() + "\n" +
								"收银员：" + cashiers.getText().toString() + "\n" +
								"打印时间：" + endTime +
								"\n\n      收银统计\n" +
								"--------------------\n" +
								"交易金额：" + recordsResult.getTotal_amount() + "元\n" +
								"退款金额：" + recordsResult.getRefund_amount() + "元\n" +
								"实收金额：" + recordsResult.getIncome_amount() + "元\n" +
								"交易笔数：" + recordsResult.getRecord_count() +
								"\n--------------------\n\n";
					}
					// An empty page adds nothing, but page has already been raised by the scroll
					// listener.
					if (recordsResult.getLists() != null && recordsResult.getLists().size() > 0) {
						records.addAll(recordsResult.getLists());
						recordsAdapter.notifyDataSetChanged();
					}
				} else if (recordsResult != null) {
					page--;
					BToast.show(recordsResult.getResult_msg());
				}
			}

			// A failed request, like a failed result above, lowers page again, so the next drag
			// at the bottom asks for the same page.
			@Override
			public void onError(Response response, int errorCode, String msg, Exception e) {
				page--;
				BToast.show(msg);
			}

			@Override
			public void onFail(Request request, IOException e) {
				page--;
				BToast.show("服务端连接异常！");
			}
		});
	}

	/**
	 * Callback from the filter fragment: hides it, resets the toggle so the next tap shows it,
	 * takes the new range and reloads from page 1 with an emptied list.
	 */
	@Override
	public void determine(String startTime, String endTime) {
		setChioceItem(1);
		condition = true;
		this.startTime = startTime;
		this.endTime = endTime;
		page = 1;
		records.removeAll(records);
		recordsAdapter.notifyDataSetChanged();
		getCollectSingleDetailsData();
	}

	private void goToPrintData(String content) {
		// The first matching model test wins: the Syt path, then the AIDL service models, then the
		// N900Device printer, then the payment plugin, else FormatTextActivity.
		if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
			Syt.goToPrintSYTData(PrintAllBillingDetailsActivity.this, new String[] {content}, null);
		} else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
			goToPrintChargeListDetailsV1Data(content);
		} else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
			goToPrintChargeListDetailsN900Date(content);
		} else if (CacheInstance.getmodel().equals("P2000L")) {
			goToPrintChargeListDetailsP2000LData(content);
		} else {
			FormatTextActivity.goToPrintDailyListingData(content);
		}
		// The prompt is shown right after dispatch, without waiting for the printer; the
		// N900Device branch prints on its own thread.
		if (print_data) {
			PromptDialog();
		}
	}

	/**
	 * A8打印
	 */
	private void goToPrintChargeListDetailsA8Data(String text) {
		printer2.startPrint(text);
	}

	/**
	 * v1打印
	 */
	private void goToPrintChargeListDetailsV1Data(String text) {
		// The printer is initialised before each text is sent, both on the same callback; a
		// RemoteException is only logged.
		try {
			woyouService.printerInit(mCallback);
			woyouService.printText(text,mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * N900打印
	 */
	private void goToPrintChargeListDetailsN900Date(final String content) {
		// Runs off the UI thread because print can block for up to 60 seconds; the status is
		// checked first so an abnormal printer reports and skips printing.
		new Thread(new Runnable() {
			public void run() {
				if (printer.getStatus() != PrinterStatus.NORMAL) {
					showMessage("打印失败！打印机状态不正常", Toast.LENGTH_LONG);
					return;
				}
				try {
					showMessage("打印中......", Toast.LENGTH_SHORT);
					printer.init();
					PrinterResult printerResult = printer.print(content, 60L, TimeUnit.SECONDS);
					showMessage("打印结果：" + printerResult.toString(), 3);
				} catch (Exception e) {
					e.printStackTrace();
					showMessage("打印异常：" + e, Toast.LENGTH_LONG);
				}
			}
		}).start();
	}

	/**
	 * P2000L打印
	 */
	private void goToPrintChargeListDetailsP2000LData(String content) {
		// The plugin takes JSON whose "spos" array holds the formatted text; if building it
		// throws, the printed JSON has no "spos" entry.
		JSONObject spotJson = new JSONObject();
		JSONArray spotArray = new JSONArray();
		try {
			spotArray.put(PrintUtils.setStringContent(content, 1, 2));
			spotJson.put("spos", spotArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrintInfo info = new PrintInfo();
		info.imagePath = null;
		info.fontType = "simsun.ttc";
		info.lineSpace = 4;
		info.printGary = 0;
		// The callback only logs to stdout, so success or failure is never shown to the user.
		UMPay.getInstance().print(spotJson.toString(), info, new BasePrintCallback() {
			public void onReBind(int count, String info) {
				System.out.println("onReBind");
			}

			public void onStart() {
				System.out.println("onStart");
			}

			public void onFinish() {
				System.out.println("onFinish");
			}

			public void onError(int code, String msg) {
				System.out.println("onError");
			}
		});
	}

	private void PromptDialog() {
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		LinearLayout mContentLayout = (LinearLayout) inflaterDl.inflate(R.layout.dialog_prompt2, null);
		final Button cancel = (Button) mContentLayout.findViewById(R.id.cancel);//取消
		final Button confirm = (Button) mContentLayout.findViewById(R.id.confirm);//确认
		//获取屏幕宽度
		WindowManager wm = getWindowManager();
		// The dialog content is at least 70% of the screen width, e.g. 1080 px gives 756.
		int width = wm.getDefaultDisplay().getWidth();
		mContentLayout.setMinimumWidth((int) (width * 0.7));
		// 自定义Dialog
		final Dialog dialog = new Dialog(this);
		// Touching outside cannot dismiss it, so the user must choose one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		dialog.show();
		dialog.getWindow().setContentView(mContentLayout);
		//取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining ends the loop and prints blank lines so the paper can be torn off.
				print_data = false;
				detail_list = "\n\n\n\n\n";//空行，有利于撕纸
				goToPrintData(detail_list);
				dialog.dismiss();
			}
		});
		//确认按钮
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming prints the next detail page; print_data is still true, so that print
				// prompts again.
				getPrintDetailsData();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 打印页面打印详情
	 */
	private void getPrintDetailsData() {
		// Unlike the screen fetch, this path does not depend on HttpPath.isDebug.
		String url = HttpPath.httpPath4() + "checkstand/unipayRecords";
		Map<String, String> map = new HashMap<>();
		map.put("start_date", startTime);
		map.put("end_date", endTime);
		if (CacheInstance.getInstance().getUserLevel() == 0) {//admin
			map.put("cashier_num", all_cashier);
			map.put("merchant_num", all_merchant);
		} else if (CacheInstance.getInstance().getUserLevel() == 1) {//merchant
			map.put("cashier_num", all_cashier);
			map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		} else if (CacheInstance.getInstance().getUserLevel() == 2) {//cashier
			map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
			map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
		}
		map.put("pay_type", String.valueOf(pay_type));
		// Uses pages rather than page so printing never disturbs the on-screen paging.
		map.put("page", String.valueOf(pages));
		// The same model test as the first branch of goToPrintData gives 5 records per printed
		// page there and 10 elsewhere.
		if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
			map.put("page_size", "5");
		} else {
			map.put("page_size", "10");
		}
		map.put("record_count", "1");
		map.put("trans_status_all", "1");
		map.put("paytrace_status", "1");
		map.put("dynamic_type", "2");
		map.put("is_admin", "1");
		map.put("mstatus", "1");
		map.put("parentid", CacheInstance.getInstance().getParentid());
		map.put("get_cardfee", "1");
		map.put("paytrace_type", "all");
		map.put("select_branch", "all");
		mHttpHelper.post(url, map, new FBSimpleCallBack<RecordsResult>(this) {
			@Override
			public void onRequestBefore(Request request) {
			}

			@Override
			public void onSuccess(Response response, RecordsResult recordsResult) {
				if (recordsResult != null && recordsResult.isSuccess()) {
					if (recordsResult.getLists() != null && recordsResult.getLists().size() > 0) {
						detail_list = "";//清空上一页数据
						// The list title is printed only above the first detail page.
						if (pages == 1 && recordsResult.getLists() != null && recordsResult.getLists().size() > 0) {
							detail_list = detail_list + "      交易明细清单\n\n";
						}
						// Raised before printing so the next confirmation fetches the following
						// page.
						pages++;
						DecimalFormat df_format = new DecimalFormat("0.00");
						for (int i = 0; i < recordsResult.getLists().size(); i++) {
							detail_list_id++;
							// Prints the amount net of refunds, e.g. total 50.00 and refund 20.00
							// print as 30.00.
							double total_fee = Double.valueOf(recordsResult.getLists().get(i).getTotal_fee()) - Double.valueOf(recordsResult.getLists().get(i).getRefund_fee());
							detail_list = detail_list + detail_list_id + ".订单编号：" + recordsResult.getLists().get(i).getTrace_num() + "\n消费金额：" + df_format.format(total_fee) + "元\n消费时间：" + recordsResult.getLists().get(i).getTrans_begin() + "\n";
						}
						goToPrintData(detail_list);
					} else {
						// An empty page means all details are printed: stop prompting and feed
						// blank lines.
						print_data = false;
						detail_list = "\n\n\n\n\n";//空行，有利于撕纸
						goToPrintData(detail_list);
					}
				} else {
					// A null or unsuccessful result also ends the loop with blank lines; onError
					// and onFail end it the same way after showing the failure.
					print_data = false;
					detail_list = "\n\n\n\n\n";//空行，有利于撕纸
					goToPrintData(detail_list);
				}
			}

			@Override
			public void onError(Response response, int errorCode, String msg, Exception e) {
				BToast.show(msg);
				print_data = false;
				detail_list = "\n\n\n\n\n";//空行，有利于撕纸
				goToPrintData(detail_list);
			}

			@Override
			public void onFail(Request request, IOException e) {
				BToast.show("服务端连接异常！");
				print_data = false;
				detail_list = "\n\n\n\n\n";//空行，有利于撕纸
				goToPrintData(detail_list);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Drops the helper reference and empties the list shared with the adapter before the
		// activity goes.
		mHttpHelper = null;
		records.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For the listed brand models without Syt, the device service is bound and a new printer2
		// is created and initialised on every resume.
		if (!Syt.hasSYT && (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))) {
			bindDeviceService();
			printer2 = new PrinterImpl(PrintAllBillingDetailsActivity.this) {
				@Override
				protected void displayInfo(String info) {
				}

				@Override
				protected void onDeviceServiceCrash() {
				}
			};
			printer2.init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!Syt.hasSYT && (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))) {
			// The device service is unbound on pause only when the stored "self_help_pay_voice"
			// value is empty; otherwise it stays bound.
			if (CacheInstance.getInstance().getStoredData(this, "self_help_pay_voice").isEmpty()) {
				unbindDeviceService();
			}
		}
	}
}
