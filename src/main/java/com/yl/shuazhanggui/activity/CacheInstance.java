/*
 * Holds the signed-in account and the app settings in two SharedPreferences files, "account" and
 * "stored_data", behind one lazily created shared instance. init must run before any account
 * getter or setAccount, because those read through the kept application context;
 * BaseActivity.onCreate calls it on every screen. Stored settings take a Context on each call
 * instead, so they work without init. Device facts come straight from Build and the secure
 * settings.
 */
package com.yl.shuazhanggui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

/**
 * The signed-in account and the stored settings, kept in SharedPreferences.
 */
public class CacheInstance {

    private static final String ACCOUNT = "account";
    private static final String STORED = "stored_data";

    private static CacheInstance instance;

    private Context context;

    /**
     * Synchronized so two threads can't each create an instance; the first call creates it and
     * every later call returns the same object.
     */
    public static synchronized CacheInstance getInstance() {
        if (instance == null) {
            instance = new CacheInstance();
        }
        return instance;
    }

    /** Keeps the application context through which the account is read. */
    public void init(Context context) {
        // The application context outlives any one activity, so keeping it here does not hold on
        // to a finished screen.
        this.context = context.getApplicationContext();
    }

    public static String getmodel() {
        return Build.MODEL;
    }

    public static String getBrandModel() {
        return Build.BRAND + "-" + Build.MODEL;
    }

    public static String getImieNumber() {
        return Build.SERIAL;
    }

    /** A POS terminal: a Newland device or one with the Syt terminal (APOS group). */
    public boolean isPOS() {
        return getmodel().equals("N910") || getmodel().equals("N900") || getBrandModel().indexOf("APOS") >= 0 || getBrandModel().equals("SUNMI-NO");
    }

    public String getStoredData(Context context, String key) {
        // A missing key reads as an empty string, which callers treat as unset or off.
        return context.getSharedPreferences(STORED, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setStoredData(Context context, String key, String value) {
        context.getSharedPreferences(STORED, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private SharedPreferences account() {
        return context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    /** Keeps one field of the signed-in account. */
    public void setAccount(String key, String value) {
        account().edit().putString(key, value).apply();
    }

    private String get(String key) {
        // A missing account field reads as null, unlike stored settings.
        return account().getString(key, null);
    }

    private int getInt(String key) {
        String value = get(key);
        // Values are kept as strings; null or empty reads as 0, "2" gives 2, and a non-numeric
        // value throws NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public String getMerchant_num() {
        return get("merchant_num");
    }

    public String getMerchant_name() {
        return get("merchant_name");
    }

    public String getCompany_name() {
        return get("company_name");
    }

    public String getCashier_num() {
        return get("cashier_num");
    }

    public String getClient_type() {
        return get("client_type");
    }

    public String getDynamic_type() {
        return get("dynamic_type");
    }

    public String getUsername() {
        return get("username");
    }

    public String getPassword() {
        return get("password");
    }

    public String getToken() {
        return get("token");
    }

    public String getParentid() {
        return get("parentid");
    }

    /** 0 administrator, 1 merchant, 2 cashier. */
    public int getUserLevel() {
        return getInt("user_level");
    }

    public int getWeixin() {
        return getInt("weixin");
    }

    public int getAlipay() {
        return getInt("alipay");
    }

    public String getTerminal_unique_no(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the hardware serial only when ANDROID_ID is null.
        return id == null ? Build.SERIAL : id;
    }
}
