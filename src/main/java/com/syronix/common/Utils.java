package com.syronix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    // broadcast extras: a pushed message carries the notification keys, a title change KEY_TITLE
    public static final String KEY_NOTIFICATION_TITLE = "notificationTitle";
    public static final String KEY_NOTIFICATION_MSG = "notificationMessage";
    public static final String KEY_TITLE = "title";
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /**
     * @return "" for null or the text "null", else the value itself
     */
    public static String Removenullfromstring(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    public static void DisplayAlert(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Drops the namespace declarations and the prefixes of element and attribute names, so that
     * plain XPath names such as //Topic select the elements of a SOAP answer.
     */
    public static String cleanNamespaces(String xml) {
        Matcher tag = TAG.matcher(xml);
        StringBuffer out = new StringBuffer();
        while (tag.find()) {
            String cleaned = tag.group()
                    .replaceAll("\\s+xmlns(:[\\w.-]+)?\\s*=\\s*(\"[^\"]*\"|'[^']*')", "")
                    .replaceAll("(</?|\\s)[\\w.-]+:(?=[\\w.-])", "$1");
            tag.appendReplacement(out, Matcher.quoteReplacement(cleaned));
        }
        tag.appendTail(out);
        return out.toString();
    }
}
