/*
 * Stand-in for the UMPay plug-in helper com.umpay.payplugin.handle.PrintUtils: builds one text
 * entry of the {"spos":[...]} print JSON.
 */
package com.umpay.payplugin.handle;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintUtils {

    public static JSONObject setStringContent(String content, int size, int position) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("content", content);
        item.put("size", size);
        item.put("position", position);
        return item;
    }
}
