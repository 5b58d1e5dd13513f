/*
 * Static helpers that hold the app's shared state for a transit app on Android. Most methods read
 * or write keys in one private SharedPreferences file named by PREF_NAME: the selected agency as
 * JSON, the API key, the push token, the site title, feature flags, stop alerts and the rating
 * status. Topic subscriptions and message states live in separate preference files named after the
 * selected agency's token, so an agency must be stored through setSelectedAgency before those
 * methods run. Stop alerts are kept as one JSON array string, which getAlertFromPref decodes and
 * which the setters rewrite whole. Server and notification timestamps are parsed and then labelled
 * by formattedAsTimeAgo according to how long ago they were.
 */
package com.syronix.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syronix.R;
import com.syronix.service.Agency;
import com.syronix.service.StopAlert;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Because----This class for all type of constant---object,String,...
 */

public class ConstantData {
    /**
     * A 12-hour clock with an AM/PM marker in the US locale, for example "07:05 PM"; the hour is
     * zero-padded because the pattern uses hh.
     */
    public static final SimpleDateFormat SelectTimeForStopAlert = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * When true, setSelectedAgency overwrites several fields of the agency it is given before
     * saving it.
     */
    public static boolean isTesting = false;
    public static boolean isOldTaskBar = false;
    public static String TASKBARVERSION = "UI1.1";
    public static String KEY_EnableFavorites = "EnableFavorites";
    public static String KEY_EnableFindMe = "EnableFindMe";
    public static String KEY_SiteTitle = "SiteTitle";
    public static String FRAGMENT_SCHEDUALALARM = "schedualAlarmFrag";
    public static String SELECTED_AGENCY = "selected_agency";
    public static String KEY_IS_FROM_NOTIFICATION = "isFromNotification";
    public static String KEY_clientID = "ClientID";
    public static String KEY_stopName = "StopName";
    public static String KEY_routeName = "RouteName";
    public static String KEY_routeID = "RouteID";
    public static String KEY_routeStopID = "RouteStopID";
    public static String KEY_UNREAD_NOTIFICATION = "unreadNotification";
    public static String OFFLINE_AGENCY = "agency";
    public static String OFFLINE_Topic = "OFFLINE_Topic";
    public static String SET_ALERT_PREF = "setAlertPref";
    public static String KEY_alaramIntentKey = "alaramIntentKey";
    public static String KEY_alaramIntentKeyOfJSON = "alaramIntentKeyOfJSON";
    public static String Key_inotificationID = "notificationID";
    public static String Key_SchedualDays = "WeeklySchedualAlertDays";
    public static String Key_isSchedual = "isSchedualAlert";
    public static String Key_FireAtMilliSec = "fireatmilisecondofday";
    public static String Key_currentMiliSec = "currentMiliSec";
    public static String API_KEY_PREF = "apiKey";
    public static String getMapConfig = "/Services/JSONPRelay.svc/GetMapConfig";
    public static String getTwitterURL = "/Services/JSONPRelay.svc/GetTwitterJSON";
    /**
     * In this class it is only used for the verbose log in isSameDayAs; inside that method a local
     * of the same name shadows it after the log line.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static String Key_RatingDateAndStatus = "RatingDateAndStatudOf";
    public static String PUSHNOTIFICATION_TOKEN = "pushnotificationtoken";
    public static String STARTTOURFIRSTTIME = "starttourfirsttime";
    /**
     * getDateFromJsonForNotification formats its result with this pattern, so notification dates
     * come out as clock time only.
     */
    public static DateFormat timeFormatForStopAlert = new SimpleDateFormat("hh:mm a", Locale.US);
    public static CountDownTimer countDownTimer;
    public static boolean isTakeTour = true;
    public static boolean isSnooze = false;
    public static boolean isStopAlertEnable = true;
    public static final int TIMER_VAL = 5;
    /**
     * Twenty-four zero-padded hour labels, where the index equals the hour, so pickup_hour[7] is
     * "07".
     */
    public static String[] pickup_hour = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Sixty-one slots; this class assigns none of them, so every entry starts as null.
     */
    public static String[] pickup_min = new String[61];
    /**
     * Millisecond time units used by the time-ago banding and by the rating delay; each one builds
     * on the one above it.
     */
    private static long SECOND = 1000;
    private static long MINUTE = 60 * SECOND;
    private static long HOUR = 60 * MINUTE;
    private static long DAY = 24 * HOUR;
    private static long WEEK = 7 * DAY;
    /**
     * A fixed 31-day month of 2,678,400,000 ms, so the "last month" band does not follow calendar
     * months.
     */
    private static long MONTH = 31 * DAY;
    /**
     * 365.24 days cast to long, about 31,556,736,000 ms; the cast drops any fraction.
     */
    private static long YEAR = (long) (365.24 * DAY);
    public static String RIDESYSTEMMAIN = "RideSystem_GenralApp";
    /**
     * Name of the main preferences file that most getters and setters here share.
     */
    public static String PREF_NAME = "getClientPref";

    /**
     * @param mContext
     * @param arrayList
     * @return
     * @Because---------->This function use to build a spinner adapter for the given values
     */
    public static ArrayAdapter setSpinner(Context mContext, String[] arrayList) {
        // The layout given to the constructor draws the closed spinner, and the dropdown resource
        // set next draws the open list; the raw ArrayAdapter takes the String array as its items.
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.spinner_adapter_checkout, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_blacktext_dropdown_forcheckout);
        return arrayAdapter;
    }

    /**
     * @param mContext Context
     * @param agency   this store this agency value in sharedpreference
     */
    public static void setOfflineAgency(Context mContext, String agency) {
        // apply() writes to disk in the background but updates the in-memory copy at once, so
        // getOfflineAgency called straight after already sees the new value.
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(OFFLINE_AGENCY, agency);
        editor.apply();
    }

    /**
     * @param mContext Context
     * @return String agency = get agency object in string format
     */

    public static String getOfflineAgency(Context mContext) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // An empty string means nothing is stored; any exception, such as a non-string stored
            // under this key, also yields "".
            return pref.getString(OFFLINE_AGENCY, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param mContext Context
     * @param topic    this store this topic value in sharedpreference
     */
    public static void setOfflineTopic(Context mContext, int topic) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(OFFLINE_Topic, topic);
        editor.apply();
    }

    public static int getOfflineTopic(Context mContext) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Returns 0 both when nothing is stored and when reading fails, so a stored 0 cannot
            // be told apart from a missing value.
            return pref.getInt(OFFLINE_Topic, 0);
        } catch (Exception e) {
            return 0;
        }
    }


    // for push notification
    public static void setPushnotificationToken(Context mContext, String token) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUSHNOTIFICATION_TOKEN, token);
        editor.apply();
    }

    /**
     * Builds a per-agency file name from the selected agency's token, which keeps topic
     * subscriptions of different agencies apart. If no agency is stored, getSelectedAgency returns
     * null and this throws NullPointerException in every caller.
     */
    private static String GetSubscribeKey(Context mContext) {
        return "pref_subscribe_" + getSelectedAgency(mContext).getToken();
    }

    public static void setUnsubscribeTopic(Context mContext, String topic) {
        SharedPreferences prefs = mContext.getSharedPreferences(GetSubscribeKey(mContext), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is removed only when it is stored as true; a missing or false key is left alone,
        // and the apply that follows then commits no change.
        if (prefs.getBoolean(topic, false)) {
            editor.remove(topic);
        }
        editor.apply();
    }

    public static void setScribeTopic(Context mContext, String topic) {
        SharedPreferences prefs = mContext.getSharedPreferences(GetSubscribeKey(mContext), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each subscribed topic is a boolean key set to true in the current agency's file.
        editor.putBoolean(topic, true);
        editor.apply();
    }

    public static HashMap<String, String> getAllSubscribeTopic(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(GetSubscribeKey(mContext), Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        HashMap<String, String> data = new HashMap<>();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Only entries whose value prints as "true" are kept, and the value is copied as that
            // text, so a subscribed topic appears as topicName -> "true".
            if (entry.getValue().toString().equalsIgnoreCase("true")) {
                data.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return data;
    }

    public static boolean isScribeTopicOrNot(Context mContext, String topic) {
        SharedPreferences prefs = mContext.getSharedPreferences(GetSubscribeKey(mContext), Context.MODE_PRIVATE);
        boolean value = false;
        try {
            // getBoolean throws ClassCastException when the key holds another type; that case is
            // treated as not subscribed.
            value = prefs.getBoolean(topic, false);
        } catch (Exception e) {
            value = false;
            e.printStackTrace();
        }
        return value;
    }

    public static String getNotificationToken(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns "" until setPushnotificationToken has stored a token.
        return prefs.getString(PUSHNOTIFICATION_TOKEN, "");
    }

    /**
     * @param act
     * @Because---------->This function use to hide keyboard
     */
    public static void HideKeyBoard(Activity act) {
        // The keyboard is hidden through the focused view's window token; when no view has focus
        // the method does nothing.
        View view = act.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * @param mContext Contect
     * @param value    pass store agency object here
     * @Because---------->SET SELECTED AGENCY
     */
    public static void setSelectedAgency(Context mContext, Agency value) {
        // Test mode changes the caller's own Agency object before it is serialized, so the caller
        // also sees the overwritten fields.
        if (isTesting) {
            value.setHasPushNotifications(true);
            value.setToken("sampleagencydev");
            value.setIsPasswordProtected("0");
            value.setQuickRideUrl("https://demo2.transit.example/");
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The agency is stored as the text from Agency.toJson, and getSelectedAgency rebuilds it
        // with fromJson.
        editor.putString(SELECTED_AGENCY, value.toJson());
        editor.apply();
    }

    public static void setUnreadNotification(Context c, boolean isUnread) {
        SharedPreferences prefs = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // false resets the stored count to 0; true reads the count and adds one, so a stored 3
        // becomes 4. If that read throws, count stays 0 and the counter is reset instead.
        int count = 0;
        if (isUnread) {
            try {
                Log.v("background-->>", "increase");
                count = prefs.getInt(ConstantData.KEY_UNREAD_NOTIFICATION, 0) + 1;
            } catch (Exception e) {
                Log.e("background-->>", e.toString() + "not increase");
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ConstantData.KEY_UNREAD_NOTIFICATION, count);
        editor.apply();
    }

    public static String GetUrlWithWWWAndHttp(String url) {
        if (!url.startsWith("www.") && !url.startsWith("http")) {
            url = "www." + url;
        } else {
            if (url.startsWith("http") && !url.contains("www.")) {
                // https is tested first because any https URL also starts with "http".
                if (url.startsWith("https")) {
                    url = url.replace("https://", "https://www.");
                } else {
                    url = url.replace("http://", "http://www.");
                }
            }
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String GetUrlWithOutWWWAddHttp(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * @param mContext Context
     *                 get Selected agency
     */
    public static Agency getSelectedAgency(Context mContext) {
        // Stays null when no agency has been stored or when the JSON cannot be parsed, and callers
        // that dereference the result need an agency to have been stored first.
        Agency value = null;
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            String mSelectedAgency = prefs.getString(SELECTED_AGENCY, "");
            if (mSelectedAgency.length() > 0) {
                value = new Agency();
                value.fromJson(mSelectedAgency);
            }
        } catch (Exception e) {
            Log.i("Topic", "error AGENCY :");
        }
        return value;
    }

    /**
     * @param mContext
     * @param siteTitle Because set is title like city name or somthing
     */
    public static void setSiteTitle(Context mContext, String siteTitle) {
        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        try {
            // If the fallback in the catch ever ran, it would store a boolean under this key;
            // getSiteTitle would then get a type mismatch from getString and return "".
            editor.putString(KEY_SiteTitle, siteTitle);
        } catch (Exception e) {
            editor.putBoolean(KEY_SiteTitle, false);
        }
        editor.apply();
    }

    /**
     * @param mContext
     * @return String
     * @Because---->get stored site title like site name or city name
     */
    public static String getSiteTitle(Context mContext) {
        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return shared.getString(KEY_SiteTitle, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param mContext
     * @Because----->SET EnableFavorites, always stored as false
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setEnableFavorites(Context mContext) {
        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        try {
            // No value is passed in, and both paths store false, so after any call
            // getEnableFavorites returns false.
            editor.putBoolean(KEY_EnableFavorites, false);
        } catch (Exception e) {
            editor.putBoolean(KEY_EnableFavorites, false);
        }
        editor.apply();
    }

    /**
     * @param mContext
     * @return boolean
     * @Because----->get EnableFavorites it return true is enable and false if disable
     */
    public static boolean getEnableFavorites(Context mContext) {

        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // Returns false when the flag was never stored and when the read throws.
            return shared.getBoolean(KEY_EnableFavorites, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param mContext
     * @Because----->SET EnableFindme, true if enable and false if disable
     */
    public static void setEnableFindMe(Context mContext, boolean value) {
        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        try {
            // Stores the value exactly as given; false is used only if putBoolean throws.
            editor.putBoolean(KEY_EnableFindMe, value);
        } catch (Exception e) {
            editor.putBoolean(KEY_EnableFindMe, false);
        }
        editor.apply();
    }

    /**
     * @param mContext
     * @return boolean
     * @Because----->get EnableFindme it return true is enable and false if disable
     */
    public static boolean getEnableFindMe(Context mContext) {
        SharedPreferences shared = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // Returns false until setEnableFindMe has stored a value.
            return shared.getBoolean(KEY_EnableFindMe, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * this method for notification time
     */
    public static String getNotificationTimeForAnnouncement(String notificationTime) {
        // hh is a 12-hour field and ZZZ is a zone field. Text that does not parse leaves the
        // "00:00" placeholder as the result.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss ZZZ yyyy", Locale.US);
        String output = "00:00";
        try {
            long msgtime = simpleDateFormat.parse(notificationTime).getTime();
            output = formattedAsTimeAgo(msgtime);
        } catch (ParseException e) {
        }
        return output;
    }

    public static String getNotificationTimeFromServer(String notificationTime) {
        String output = "00:00";
        // Server times carry milliseconds but no zone, so the zone is set to UTC to read them.
        // Without it, the device zone would shift the instant. parse(String) ignores any text
        // after the milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        try {
            Date date = simpleDateFormat.parse(notificationTime);
            long timeInMilliseconds = date.getTime();
            output = formattedAsTimeAgo(timeInMilliseconds);
        } catch (ParseException e) {
        }

        return output;
    }

    private static String formattedAsTimeAgo(long timeMillis) {
        // Elapsed milliseconds; a negative value means the timestamp is ahead of the device clock.
        long timeAgo = System.currentTimeMillis() - timeMillis;

        // The order of checks decides the label. For example, a message 90 minutes old on the same
        // calendar day falls past the minute and hour checks and gives "1h ago"; if the date
        // changed in between, it becomes "1d ago" plus its clock time. Something 3 days old gives
        // a weekday and time, 20 days gives day, month and time, and beyond about a year it gives
        // day, month and two-digit year.
        if (timeAgo < 0) {
            return "Just now";
        } else if (timeAgo < MINUTE) {
            return "Less than a minute";
        } else if (timeAgo < HOUR) {
            return formatMinutesAgo(timeAgo);
        } else if (isSameDayAs(timeMillis)) {
            return formatAsToday(timeAgo);
        } else if (isYesterday(timeMillis)) {
            return formatAsYesterday(timeMillis);
        } else if (isLastWeek(timeAgo)) {
            return formatAsLastWeek(timeMillis);
        } else if (isLastMonth(timeAgo)) {
            return formatAsLastMonth(timeMillis);
        } else if (isLastYear(timeAgo)) {
            return formatAsLastYear(timeMillis);
        } else {
            return formatAsOther(timeMillis);
        }
    }

    private static String formatMinutesAgo(long timeAgo) {
        // Integer division floors the value, so 119,999 ms is 1 minute; this is only reached for
        // under one hour, so the result is at most 59.
        int minsAgo = (int) (timeAgo / MINUTE);
        if (minsAgo == 1) {
            return "1m ago";
        } else {
            return minsAgo + "m ago";
        }
    }

    private static boolean isYesterday(long millis) {
        // Moves the timestamp forward by 24 hours and asks whether that lands on today's calendar
        // date.
        return isSameDayAs(millis + DAY);
    }

    private static boolean isSameDayAs(long millis) {
        // Both instants are formatted as yyyy-MM-dd in the device's default zone, so "same day"
        // means the same local calendar date.
        Date newDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        Log.v("newDate->>", dateFormat.format(calendar.getTime()));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String olddate = dateFormat.format(calendar.getTime());
        String datenew = dateFormat.format(newDate);
        return olddate.equalsIgnoreCase(datenew);
    }

    private static String formatAsToday(long timeAgo) {
        // Reached only when at least one hour has passed on the same calendar day, so hoursAgo is
        // at least 1; 2 h 59 min floors to "2h ago".
        int hoursAgo = (int) (timeAgo / HOUR);
        if (hoursAgo == 1) {
            return "1h ago";
        } else {
            return hoursAgo + "h ago";
        }
    }

    private static boolean isLastWeek(long timeAgo) {
        // These bands measure elapsed milliseconds rather than calendar boundaries: under 7 days,
        // under 31 days, and under about 365.24 days.
        return timeAgo < WEEK;
    }

    private static boolean isLastMonth(long timeAgo) {
        return timeAgo < MONTH;
    }

    private static boolean isLastYear(long timeAgo) {
        return timeAgo < YEAR;
    }

    private static String formatAsYesterday(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        // Gives a fixed "1d ago" prefix followed by the message's clock time, such as "1d ago 9:15
        // PM".
        return "1d ago " + simpleDateFormat.format(date);
    }

    private static String formatAsLastWeek(long timeMillis) {
        Date date = new Date(timeMillis);
        // The weekday abbreviation and the time, such as "Mon 9:15 AM"; this is used for messages
        // from 2 to 7 days old that are not from yesterday.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE h:mm a", Locale.US);
        return simpleDateFormat.format(date);
    }

    private static String formatAsLastMonth(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d,MMM h:mm a", Locale.US);
        return simpleDateFormat.format(date);
    }

    private static String formatAsLastYear(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d,MMM", Locale.US);
        return simpleDateFormat.format(date);
    }

    private static String formatAsOther(long timeMillis) {
        Date date = new Date(timeMillis);
        // LLL is the standalone month abbreviation and yy is a two-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d,LLL yy", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * @param context
     * @param msgID
     * @param msgStat set msg status like below messageSatus enum
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setNotificationState(Context context, String msgID, String msgStat) {
        // Message states are kept in a file per agency, named "msgStat" plus the token, and the
        // key is the message id; with no stored agency this throws NullPointerException.
        SharedPreferences preferences = context.getSharedPreferences(
                "msgStat" + getSelectedAgency(context).getToken(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Status strings come from messageSatus.toString, which gives the numeric code: "0" for
        // unread, "1" for deleted and "2" for read. An id with no entry counts as unread here.
        String oldStat = preferences.getString(msgID, "" + ConstantData.messageSatus.UNREAD);

        // Any status other than unread is always written. An unread request only writes when the
        // current value is unread or missing, so a message stored as "2" or "1" is never set back
        // to "0".
        if (!msgStat.equalsIgnoreCase("" + ConstantData.messageSatus.UNREAD)) {
            editor.putString(msgID, msgStat);
        } else if (oldStat.equalsIgnoreCase("" + ConstantData.messageSatus.UNREAD)) {
            editor.putString(msgID, "" + ConstantData.messageSatus.UNREAD);
        }

        editor.apply();
    }

    /**
     * @param context
     * @param msgID
     * @return message status objeat
     * @Because----> Used for get Message Status
     */
    public static String getNotificationState(Context context, String msgID) {
        SharedPreferences preferences =
                context.getSharedPreferences("msgStat" + getSelectedAgency(context).getToken(), Context.MODE_PRIVATE);
        String stateOfNotification;
        try {
            // The default here is READ, not the UNREAD default used by the setter, so an id that
            // was never stored reads as "2".
            stateOfNotification = preferences.getString(msgID, "" + ConstantData.messageSatus.READ);
            Log.v("key-->>", msgID + "<<>>" + stateOfNotification);
        } catch (Exception e) {
            stateOfNotification = "" + ConstantData.messageSatus.READ;
        }
        return stateOfNotification;
    }

    // for validation...enter valid topic
    public static boolean validateTopicName(String strTopicName) {
        // One or more letters, digits, hyphens, underscores, periods, tildes or percent signs.
        // matches() must cover the whole string, so "route_5" passes while "route 5" and "" fail.
        String strPattern = "[a-zA-Z0-9-_.~%]+";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strTopicName);
        return m.matches();
    }

    /**
     * @param mContext
     * @param value
     * @Because----> This method for set Api key
     */
    public static void setApiKey(Context mContext, String value) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(API_KEY_PREF, value);
        editor.apply();
    }

    /**
     * @param mContext
     * @return Api key string
     * @Because----> This method for get Api key
     */
    public static String getApiKey(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns "" when no key is stored; getAlertStopArrivalTimes appends this value to its
        // request URL.
        return prefs.getString(API_KEY_PREF, "");
    }

    /**
     * @param date
     * @return date for notification, its conver json date from Date Time.
     */
    public static String getDateFromJsonForNotification(String date) {
        String filterDateString = "Date issue";
        try {
            // Takes the digits between the first "(" and the first ")" as epoch milliseconds. A
            // string without parentheses, or with extra text such as a zone offset inside them,
            // throws, and the result is "Date issue".
            filterDateString = date.substring(date.indexOf("(") + 1, date.indexOf(")"));
            Date d = new Date(Long.valueOf(filterDateString));
            // Only the 12-hour time is kept; the date part is dropped.
            filterDateString = ConstantData.timeFormatForStopAlert.format(d);
        } catch (Exception e) {
            filterDateString = "Date issue";
        }
        return filterDateString;
    }

    /**
     * @param context
     * @return boolean current running app in background or not
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, the app counts as foreground if any process at foreground importance lists
        // this package in pkgList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Older path: checks only the top activity of the most recent task against this
            // package name.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * @param mContext
     * @param mAlert
     * @param isRemoveAlert
     * @Because---->1.If you use addAlert than Alert is local set alert<br>
     * />2.If you use AddRemoveAlert than Alert is  Schedual set alert<br>
     * />3.If you use removeAlert than Alert is from pref.
     */
    public static void setAlertToPref(Context mContext, StopAlert mAlert, boolean isRemoveAlert) {
        // The whole stored list is read, and if isRemoveAlert is true the first alert with the
        // same currentMiliSec is dropped. mAlert is then appended and the list is rewritten. With
        // false, adding the same alert twice keeps both copies. An update moves the alert to the
        // end of the list, which changes the positions used by removeAlertToPrefSchedule.
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        List<StopAlert> myObjects = new ArrayList<>();

        try {
            myObjects = getAlertFromPref(mContext);
            if (isRemoveAlert) {
                for (int i = 0; i < myObjects.size(); i++) {
                    // currentMiliSec serves as the alert's identity. A stored alert with a null
                    // value throws here, the catch below logs it, and nothing is saved.
                    if (myObjects.get(i).getCurrentMiliSec().equalsIgnoreCase(mAlert.getCurrentMiliSec())) {
                        myObjects.remove(i);
                        break;
                    }
                }
            }
            myObjects.add(mAlert);

            // Gson writes StopAlert's fields under its own field names, and getAlertFromPref reads
            // them back with Gson.
            String alerts = new Gson().toJson(myObjects);
            editor.putString(SET_ALERT_PREF, alerts);
            editor.apply();
        } catch (Exception e) {
            Log.e("StopAlert", e.toString());
        }
    }

    /**
     * Removes the alert at a list index. An index out of range is swallowed, and the list is then
     * rewritten without change.
     */
    public static void removeAlertToPrefSchedule(Context mContext, int position) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        List<StopAlert> myObjects = new ArrayList<>();

        try {
            myObjects = getAlertFromPref(mContext);
            myObjects.remove(position);
        } catch (Exception e) {
        }

        JSONArray jsonArr = new JSONArray();

        for (int i = 0; i < myObjects.size(); i++) {

            JSONObject json = new JSONObject();
            try {
                // The list is rebuilt by hand with org.json. Because getAlertFromPref reads it
                // back through Gson, these key strings must match the names Gson uses for
                // StopAlert's fields, or those fields come back empty.
                json.put(KEY_clientID, myObjects.get(i).getClientID());
                json.put(KEY_stopName, myObjects.get(i).getStopName());
                json.put(KEY_routeName, myObjects.get(i).getRouteName());
                json.put(KEY_routeID, myObjects.get(i).getRouteID());
                json.put(KEY_routeStopID, myObjects.get(i).getRouteStopID());
                json.put(ConstantData.Key_currentMiliSec, myObjects.get(i).getCurrentMiliSec());
                json.put(ConstantData.Key_FireAtMilliSec, myObjects.get(i).getFireatmilisecondofday());

                JSONArray jsonArrDays = new JSONArray();
                // A null day list is stored as an empty array.
                if (myObjects.get(i).getWeeklySchedualAlertDays() != null) {
                    for (int j = 0; j < myObjects.get(i).getWeeklySchedualAlertDays().size(); j++) {
                        jsonArrDays.put(myObjects.get(i).getWeeklySchedualAlertDays().get(j));
                    }
                }
                json.put(ConstantData.Key_SchedualDays, jsonArrDays);
                json.put(ConstantData.Key_isSchedual, myObjects.get(i).isSchedualAlert());
                jsonArr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Replaces the whole stored array; an empty list is saved as "[]", which getAlertFromPref
        // turns into an empty list.
        editor.putString(ConstantData.SET_ALERT_PREF, jsonArr.toString());
        editor.apply();
    }

    public static int getScheduleNotificationID(String ID, int position) {

        int notificationID = 0;
        try {
            // Drops the first 6 characters and the last one, then appends the position digits. For
            // example, ID "abcdef123x" with position 4 gives "1234", which is 1234. An ID under 7
            // characters, one with non-digits, or one whose result exceeds int range throws, and
            // the method returns 0.
            notificationID = Integer.parseInt(ID.substring(6, ID.length() - 1) + position);
        } catch (Exception e) {
            Log.e("error-->>", e.toString());
        }

        return notificationID;
    }

    public static int getNonScheduleNotificationID(String ID) {
        int notificationID = 0;
        try {
            // Uses the same slice without the position, so "abcdef123x" gives 123; on any failure
            // it returns 0.
            notificationID = Integer.parseInt(ID.substring(6, ID.length() - 1));
        } catch (Exception e) {
            Log.e("error-->>", e.toString());
        }

        return notificationID;
    }

    public static List<StopAlert> getAlertFromPref(Context mContext) {
        List<StopAlert> mAlerts = new ArrayList<>();
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            String value = prefs.getString(SET_ALERT_PREF, "");

            // An empty string means no alerts have been stored.
            if (!value.equalsIgnoreCase("")) {

                // Parsing with org.json first means text that is not a JSON array throws and ends
                // as an empty list before Gson sees it.
                JSONArray jsonArray = new JSONArray(prefs.getString(SET_ALERT_PREF, ""));

                JsonElement element = new JsonParser().parse(jsonArray.toString());

                Type type = new TypeToken<List<StopAlert>>() {
                }.getType();
                mAlerts = new Gson().fromJson(element, type);
                // The result is never null: a decoded non-empty list is returned, and empty or
                // failed cases get a fresh ArrayList that callers may change.
                if (mAlerts.size() > 0) {
                    return mAlerts;
                }
            }
        } catch (Exception e) {
            Log.e("StopAlert", e.toString());
        }
        return new ArrayList<>();
    }

    public static StopAlert getStopAlertObj(String strAlert) {

        // Malformed text makes the Gson parser throw, and that exception reaches the caller
        // because nothing here catches it.
        JsonElement element = new JsonParser().parse(strAlert);

        Type type = new TypeToken<StopAlert>() {
        }.getType();
        return new Gson().fromJson(element, type);
    }

    public static void displayRatingDialog(final Context context) {
        // The rating state is one long value: 0 when unset, a first-call timestamp of at least
        // 1000, or 1 once the dialog has been answered. On the first call the method only stores
        // the time; later calls show the dialog once an hour has passed; when the value is 1 it
        // does nothing.
        if (!isRatingDialogDone(context)) {
            if (isRatingDateStore(context)) {
                if (isAnHoursDelayGoneAfterInstallationOfRatingDialog(context)) {
                    Log.i("Rate", "fire alert Rate");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // The dialog cannot be dismissed by back or by an outside tap, so the user
                    // must press a button, and both buttons store 1.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder
                            .setMessage(context.getString(R.string.rate_and_review) + " "
                                    + context.getString(R.string.app_name)
                                    + context.getString(R.string.wouldyouliketorateit))
                            .setPositiveButton(R.string.Rate, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The market: scheme opens the store app; if no activity
                                    // handles it, the web store page is opened instead.
                                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // These flags open the store in a separate task and keep it
                                    // out of this app's back stack.
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        context.startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id="
                                                        + context.getPackageName())));
                                    }
                                    setRatingDialogDone(context, 1);
                                }
                            }).setNegativeButton(R.string.Nothanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setRatingDialogDone(context, 1);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                // first launch save data
                Log.i("Rate", "Set init date");
                // The first call only records the time and shows nothing.
                setRatingDialogDone(context, System.currentTimeMillis());
                return;
            }
        } else {
            // event over...rating done
            Log.i("Rate", "Rating done");
        }
    }

    // stores either the first-launch timestamp or 1 once the rating dialog is finished
    private static void setRatingDialogDone(Context context, long value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Key_RatingDateAndStatus, value);
        editor.apply();
    }

    private static boolean isAnHoursDelayGoneAfterInstallationOfRatingDialog(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            long prefValue = prefs.getLong(ConstantData.Key_RatingDateAndStatus, 0);
            // HOUR is 3,600,000 ms. A time stored 45 minutes ago fails this test, and the log then
            // prints 45, which is the number of minutes elapsed so far.
            if ((System.currentTimeMillis() - prefValue) > HOUR) {
                return true;
            } else {
                Log.i("Rate", "remaining delay " + ((System.currentTimeMillis() - prefValue) / MINUTE));
                return false;
            }
        } catch (Exception e) {
            Log.e("Rate", e.toString());
        }
        return false;
    }

    private static boolean isRatingDateStore(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The 1000 threshold separates a real timestamp from the finished marker 1 and from
            // the unset value 0.
            return prefs.getLong(ConstantData.Key_RatingDateAndStatus, 0) >= 1000;
        } catch (Exception e) {
            Log.e("Rate", e.toString());
        }
        return false;
    }

    private static boolean isRatingDialogDone(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Exactly 1 marks the dialog as answered; that value is written by both dialog
            // buttons.
            return prefs.getLong(ConstantData.Key_RatingDateAndStatus, 0) == 1;
        } catch (Exception e) {
            Log.e("Rate", e.toString());
        }
        return false;
    }

    public static void setopenTutorialScreen(Context context, String isvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(ConstantData.STARTTOURFIRSTTIME, isvalue);
        edit.apply();
    }

    public static String getopenTutorialScreen(Context context) {
        String isvalue = "0";
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // "0" is returned when the key was never written and when reading fails.
            isvalue = prefs.getString(ConstantData.STARTTOURFIRSTTIME, "0");
        } catch (Exception e) {
        }
        return isvalue;
    }

    /**
     * Returns a decoded copy of the matching alert, or null when none matches. Changes to it are
     * kept only after passing it back through setAlertToPref.
     */
    public static StopAlert getStopAlertFromCurrentMilis(Context context, String value) {
        List<StopAlert> myObjects = new ArrayList<>();
        try {
            myObjects = getAlertFromPref(context);
            for (int i = 0; i < myObjects.size(); i++) {
                if (myObjects.get(i).getCurrentMiliSec().equalsIgnoreCase(value)) {
                    return myObjects.get(i);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static void getAlertStopArrivalTimes(final StopAlert stopAlert, final Context context, final String routeID,
                                                final String routeStopId) {
        try {
            // The host comes from the stored agency's web address, with www and a scheme added.
            // With no stored agency this throws, the outer catch swallows it, and no request is
            // sent.
            String strUrl = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s",
                    ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(context).getWebAddress()),
                    stopAlert.getRouteStopID());
            // The key is appended as stored and is not URL-encoded.
            strUrl += "&ApiKey=" + ConstantData.getApiKey(context);

            AQuery aquery = new AQuery(context);

            aquery.ajax(strUrl, JSONArray.class, new AjaxCallback<JSONArray>() {
                // Runs later, when the response arrives. The route and stop names are taken from
                // it and written into the stored alert.
                public void callback(String url, final JSONArray data, AjaxStatus status) {
                    super.callback(url, data, status);

                    try {
                        // A null array means the request failed or the body was not a JSON array,
                        // so nothing is updated.
                        if (data == null) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    String stopName = "";
                    String routeName = "";
                    try {

                        if (data.length() > 0) {
                            JSONObject c;

                            for (int i = 0; i < data.length(); i++) {
                                c = data.getJSONObject(i);
                                try {
                                    // The first route whose RouteId matches ends the outer loop,
                                    // even if none of its Stops matches routeStopId. An entry
                                    // missing a key throws and is skipped by the inner catch.
                                    if (c.getString("RouteId").equalsIgnoreCase(routeID)) {
                                        routeName = c.getString("Description");
                                        JSONArray array = c.getJSONArray("Stops");
                                        for (int j = 0; j < array.length(); j++) {
                                            c = array.getJSONObject(j);
                                            if (c.getString("RouteStopId").equalsIgnoreCase(routeStopId)) {
                                                stopName = c.getString("Description");
                                                break;
                                            }
                                        }
                                        break;
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // If either name was found, both are written, so a missing one is stored
                        // as "".
                        if (routeName.length() > 0 || stopName.length() > 0) {
                            // The alert is fetched again by currentMiliSec because the stored list
                            // may have changed while the request ran. If it was deleted in the
                            // meantime, nothing is written.
                            StopAlert storedAlert =
                                    getStopAlertFromCurrentMilis(context, stopAlert.getCurrentMiliSec());
                            if (storedAlert != null) {
                                storedAlert.setRouteName(routeName);
                                storedAlert.setStopName(stopName);
                                // true replaces the old entry and moves the alert to the end of
                                // the stored list.
                                setAlertToPref(context, storedAlert, true);
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * toString returns a fixed text for each constant, and each text equals the constant's name.
     */
    public enum selectedFrag {
        ChangeAgencyFrag("ChangeAgencyFrag"), NotificationFrag("NotificationFrag"),
        NotificationSettingFrag("NotificationSettingFrag"), TourTheApp("TourTheApp"), QuickRide(
                "QuickRide"), ShowAlertFrag("ShowAlertFrag"), ScheduleAlertFrag("ScheduleAlertFrag");

        private String stringValue;

        selectedFrag(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * toString returns the numeric code as text, so UNREAD prints "0", DELETED "1" and READ "2".
     * These digits are what setNotificationState and getNotificationState store and compare.
     */
    public enum messageSatus {
        UNREAD("unread", 0), DELETED("delete", 1), READ("read", 2);

        private String stringValue;
        private int intValue;

        messageSatus(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            // Uses intValue rather than stringValue, so the stored status is a digit and not a
            // word.
            return intValue + "";
        }
    }

}
