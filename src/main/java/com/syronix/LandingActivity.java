/*
 * Hosts a map page in a WebView with a custom action bar and a right-hand drawer, and lays
 * fragments over it in a frame layout for agency choice, notifications, stop alerts, quick ride
 * and a tour. At creation it builds the map address from string resources and the stored agency,
 * fetches the agency list from an admin REST endpoint, then loads the map configuration. When the
 * agency has push notifications, it also keeps Firebase topic subscriptions in line with the
 * topics a SOAP service lists. The selected agency held by ConstantData is the state most steps
 * read, and the string selectedFragName records which overlay is showing so the back key can
 * unwind it. Network calls run in AsyncTask subclasses whose onPostExecute updates fields and
 * adapters on the UI thread, and several steps are chained through Handler delays rather than
 * callbacks.
 */
package com.syronix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.readystatesoftware.viewbadger.BadgeView;
import com.syronix.alaram.StopStatusActivity;
import com.syronix.common.ConstantData;
import com.syronix.common.SidemenuData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.fragments.TakeTourFrag;
import com.syronix.gps.GPSTracker;
import com.syronix.service.Agency;
import com.syronix.service.Config;
import com.syronix.service.RouteNotification;
import com.syronix.service.Topic;
import com.syronix.common.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks, AsyncTask onPostExecute bodies and Handler runnables all run on the main thread and
 * share the fields below. Some doInBackground bodies also read fields, for example topicList when
 * the recent-messages request is built, so those fields are read off the main thread while a task
 * runs.
 */
public class LandingActivity extends Activity {

    /**
     * Maps a topic name to "1" when it is saved locally as subscribed but missing on the server
     * side, and to "0" when the server lists it but it is not saved locally. It is rebuilt by
     * checkTopicSubscription on every sync pass and on every topic row bind.
     */
    public HashMap<String, String> changesTopicDic;
    public WebView webView;
    public FrameLayout framLay;
    /**
     * Recent topic messages sorted newest first, with those marked deleted removed. The
     * notification adapter and the delete-tap callbacks index into it by row position, so a row
     * number stays valid only until the next fetch replaces the list.
     */
    public List<Topic> topicMessageList = new ArrayList<>();
    public List<Agency> agencyList = new ArrayList<>();
    public List<Agency> filterAgencyList = new ArrayList<>();
    /**
     * Empty while no overlay is shown. Otherwise it holds the string form of a
     * ConstantData.selectedFrag value, which onBackPressed compares case-insensitively to pick how
     * to unwind.
     */
    public String selectedFragName = "";
    public List<RouteNotification> generalNotificationList = new ArrayList<>();
    /**
     * Holds message id to the same id for each row ticked for deletion. A row whose id is absent
     * makes the lookup in onBindViewHolder return null, and the resulting exception is caught and
     * treated as unchecked.
     */
    public HashMap<String, String> selectedDeleteItem = new HashMap<>();
    /**
     * Topic id to topic description, filled for locally subscribed topics whenever a notification
     * view holder is created. Entries are only added, so a title stays available after its topic
     * is unsubscribed.
     */
    public HashMap<String, String> topicTitleMap = new HashMap<>();
    public DrawerArrowDrawable drawerArrow;
    public ActionBar mActionBar;
    public TextView app_title;
    public ImageView imgLeftMenu, imgStopAlert, imgRightMenu;
    public RelativeLayout LayoutHeadetr;
    public FragmentManager fragmentManager;
    /**
     * Last fragment this class passed to setFrag; the back handlers reset it to null.
     * GetClientList checks whether it is a ChangeAgencyFrag so it can refresh that list in place.
     */
    Fragment fragments;
    public AdpterRouteTopic adpterRouteTopic;
    public AdpterNotification adpterNotification;
    public AdpterGeneralNotification adpterGeneralNotification;
    public DrawerLayout mDrawerLayout;
    public View.OnClickListener leftMenuOnclick;
    public BadgeView tvTotalNotification = null;
    /**
     * Topics parsed from the GetTopics SOAP reply, with spaces in each full topic name replaced by
     * underscores. Each fetch replaces the whole list rather than merging.
     */
    public List<Topic> topicList = new ArrayList<>();
    /**
     * Set only for enterprise builds in onCreate: true when no agency was stored at start.
     */
    public boolean isChangeAgency;
    public boolean isDeleteActive = false;
    boolean isDrawerOpen;
    Dialog dialogInterNet = null;
    /**
     * Drawer menu entries. Clicks are dispatched by comparing each entry's display name with
     * string resources, so a name must match its resource text exactly.
     */
    List<SidemenuData> sideMenuValue = new ArrayList<>();
    AdpterSideMenuLink adpterSideMenuLink;
    /**
     * Set by the first back press at the root and cleared 4000 ms later; a second press inside
     * that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    public Tracker mTracker;
    /**
     * The R.string.url value. onCreate compares it with ConstantData.RIDESYSTEMMAIN and with the
     * exact text "?enterpriseID=9", and strips the key name, '=' and '?' from it to get
     * clinentIdOrEnterPriseID.
     */
    String appWebViewUrlPreFix;
    String baseUrl;
    /**
     * Both provider flags start false and are refreshed from LocationManager in onCreate and on
     * each find-me click; checkGps shows its dialog only when both are false.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    ArrayList<String> stringArrayListForFineLocation = new ArrayList<>();
    /**
     * Links read from the MenuLinks array of the map configuration and shown by AdpterSideMenuLink
     * in the second drawer list.
     */
    List<SidemenuData> sidemenuLinks = new ArrayList<>();
    public ListView mDrawerList, mDrawerList2;
    private AdpOfSideMenu adpOfSideMenu;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver stopAlertReceiver;
    private Context context;
    /**
     * Read from a string resource and sent as the Authorization header of the instance-id calls in
     * createTopic, getFirebaseSubscribeTopic and getLiveTopicsStatus.
     */
    private String fcmServerKey;
    /**
     * Becomes true once a non-empty Firebase token is seen. Later calls to
     * setupForFirebaseNotification then go straight to fetching topics and messages.
     */
    private boolean completeFireBaseSetup;
    /**
     * The id part of R.string.url, or RIDESYSTEMMAIN itself. GetClientList uses it to choose
     * between the enterprise, single-client and all-clients endpoints.
     */
    private String clinentIdOrEnterPriseID;
    /**
     * These keys are passed to getSoapUrlByMethod, which matches them with equals and turns them
     * into SOAPAction URIs. getRecentTopicMessages carries a trailing space, so callers must pass
     * the constant and not retype its text.
     */
    public static final String Get_NOTIFICATION = "GetNotificationTypes";
    public static final String Save_NOTIFICATION = "Get";
    public static final String Get_Topics = "GetTopics";
    public static final String Get_Topic = "GetTopic";
    public static final String Save_Topic_Status = "SaveTopicsStatus";
    public static final String SaveNotificationUserNotificationType = "SaveNotificationUserNotificationType";
    public static final String getRecentTopicMessages = "GetRecentTopicMessages ";
    /**
     * Static, so it keeps its last value across instances in the same process. onCreate sets it to
     * true when R.string.url names an enterpriseID or equals RIDESYSTEMMAIN, and to false
     * otherwise.
     */
    public static boolean isEnterprises;
    /**
     * True while checkSubScribeTopic's 5-second retry loop is running. It is cleared when a pass
     * finds no differences, and it prevents a second loop from starting.
     */
    private boolean subscribeTimerStatus;
    /**
     * The "topics" object from the instance-id info reply; its keys are the topic names the server
     * has for this device. It is an empty object when the reply lacks them, and null until the
     * first reply, which is why the topic adapter wraps its lookup in a try.
     */
    private JSONObject topicMap;
    /**
     * Back-stack id passed to popBackStack in onCreate with POP_BACK_STACK_INCLUSIVE, so that
     * entry and every entry above it are popped.
     */
    int BACK_STACK_ROOT_TAG = 555;
    /**
     * The current password prompt. popupPasswordAlert returns early while it is showing, so
     * resume, back and login paths cannot stack two prompts.
     */
    private AlertDialog alertDialog;
    final int YOUR_REQUEST_CODE_READ_PHONE_STATE = 1;
    /**
     * File-chooser callback from onShowFileChooser. It is answered once, with a picked Uri in
     * onActivityResult or with null on cancel; until then the page's file input waits.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private static final int REQUEST_CAMERA = 2666;
    private static final int SELECT_FILE = 2777;
    /**
     * Lets only the first instance-id reply trigger a getRecentTopicMessages call; after that it
     * stays false for this instance.
     */
    private boolean isCounterGet = true;
    /**
     * Single-Uri callback used by the openFileChooser overloads; onActivityResult answers it only
     * when mFilePathCallback is null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private LinearLayout layBottom;
    private RelativeLayout relLayRouteNavigation;
    /**
     * Requested together at start and again from the find-me button when not yet granted; both
     * results arrive under REQUEST_CODE_FOR_ACCESS_FINE_LOCATION.
     */
    public static String[] locationStatePermissions = new String[]{

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    public static String[] storageStatePermissions = new String[]{

            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    final int REQUEST_CODE_FOR_ACCESS_FINE_LOCATION = 2;
    final int REQUEST_CODE_FOR_STORAGE = 3;

    /**
     * Feeds analytics descriptions. Build.MANUFACTURER "Maker" with MODEL "Maker 5" returns "Maker
     * 5", while MODEL "M5" returns "Maker-M5"; startsWith is case-sensitive, so "maker 5" would
     * also get the prefix.
     */
    private static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + "-" + model;
            }
        } catch (Exception e) {
            return "Model number not retrived";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getFragmentManager();
        // Drops any fragment back-stack state down to and including the entry with
        // BACK_STACK_ROOT_TAG before views are set up.
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // If the package cannot be found, the version label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // One tracker per application; exception reporting is switched on and one screen-view hit
        // is sent for each creation of this activity.
        mTracker = ((MyApplicationClass) getApplication()).getDefaultTracker();
        mTracker.enableExceptionReporting(true);
        mTracker.setScreenName("TransitPortalMapscreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fcmServerKey = getString(R.string.FIREBASE_AUTHKEY);
        appWebViewUrlPreFix = getApplicationContext().getResources().getString(R.string.url);
        mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);

        // The action bar view is inflated without a parent and its children are captured into
        // fields first, because setTitle and setColorOfActionbar below use app_title and the
        // header views.
        View yourCustomView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        app_title = (TextView) yourCustomView.findViewById(R.id.app_title);
        imgLeftMenu = (ImageView) yourCustomView.findViewById(R.id.imgLeftMenu);
        imgStopAlert = (ImageView) yourCustomView.findViewById(R.id.imgStopAlert);
        imgRightMenu = (ImageView) yourCustomView.findViewById(R.id.imgRightMenu);
        LayoutHeadetr = (RelativeLayout) yourCustomView.findViewById(R.id.LayoutHeadetr);

        // findID binds webView, framLay and the drawer, which the WebView setup, doLoad and
        // setFrag further down rely on, so it must run before them.
        findID();
        setTitle();
        mActionBar.setCustomView(yourCustomView);
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        //permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Collects the location permissions not yet granted and asks for them in one request.
            // The answer reaches onRequestPermissionsResult, which calls FindMe on the page for
            // each grant.
            try {
                for (String p : locationStatePermissions) {
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        stringArrayListForFineLocation.add(p);
                    }
                }

                String[] stockArr = new String[stringArrayListForFineLocation.size()];
                stockArr = stringArrayListForFineLocation.toArray(stockArr);
                Log.v("size-->>", "" + stringArrayListForFineLocation.size());
                requestPermissions(stockArr, REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);

            } catch (Exception e) {
                SetExceptionTracker("error-->>21", "", e);
            }


        }

        // Creates the cookie sync singleton that onPageFinished, onPause and onResume later reach
        // through getInstance.
        CookieSyncManager.createInstance(this);
        baseUrl = getString(R.string.base_url);
        context = this;
        // Default map address: the base URL alone for the main build, otherwise base plus the
        // configured prefix, e.g. base "B/" with "?clientID=7" gives "B/?clientID=7". A stored
        // agency then replaces it through setFinalURL.
        if (appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
            finalUrl = baseUrl;
        } else {
            finalUrl = baseUrl + appWebViewUrlPreFix;
        }

        Agency agency = ConstantData.getSelectedAgency(this);
        if (agency != null) {

            setFinalURL(agency);
        }

        setColorOfActionbar();

        Log.v("finalUrl", finalUrl);
        // JavaScript must be on because the activity drives the page through javascript: URLs such
        // as FindMe, SetUIVersion and SearchStops. Geolocation is enabled to pair with the
        // automatic grant in onGeolocationPermissionsShowPrompt.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        // If the provider query throws, the flags keep their earlier values, which are false on a
        // first creation.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Shows the location-settings dialog only when neither the GPS nor the network provider is
        // enabled.
        checkGps();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the result will arrive later. The callback is
                // kept and answered from onActivityResult, or with null when the photo menu is
                // cancelled.
                mFilePathCallback = filePathCallback;
                selectImage();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to any origin that asks, without remembering the grant, so the
                // page is asked again on later requests.
                callback.invoke(origin, true, false);
            }

            // Carries no @Override because these overloads are not part of the public
            // WebChromeClient API. They serve WebView versions that look them up by signature, and
            // they store the single-Uri callback for onActivityResult.
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Menu items are matched by their label text, so a changed label must also
                        // change these comparisons.
                        if (items[item].equals("Take Photo")) {
                            cameraIntent();
                        } else if (items[item].equals("Choose from Library")) {

                            galleryIntent();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                            // Cancel and back-dismiss both deliver null so the page's file input
                            // is released instead of waiting.
                            mUploadMessage.onReceiveValue(null);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mUploadMessage.onReceiveValue(null);
                    }
                });
                builder.show();
            }

            // The accept type and capture arguments play no part in which source is offered; every
            // overload ends in the same three-item menu.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String s, String s1) {
                openFileChooser(uploadMsg, s);
            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Forwards page console output to logcat with its line number and source id; the
                // default handling still runs through super.
                Log.i("onConsoleMessage-->>", "m=" + consoleMessage.message() + "    lno=" +
                        consoleMessage.lineNumber() + "   sid : " + consoleMessage.sourceId());


                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("wredirect", "====>" + url);
                // A mailto link becomes an ACTION_SEND intent with the recipient and subject taken
                // from the link and an empty body. If no mail app exists, a toast is shown and the
                // page stays put.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(LandingActivity.this, "No email client", Toast.LENGTH_LONG).show();
                    }
                } else if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {

                    view.loadUrl(url);

                } else if (url.startsWith(getString(R.string.base_url)) || url.equalsIgnoreCase("")) {
                    // links inside the map site stay in the web view
                    view.loadUrl(url);
                } else {
                    // Links outside the base URL are handed to whichever app handles ACTION_VIEW
                    // for them.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }

                // Returning true stops the WebView from loading the link itself; each branch that
                // stays in the app calls loadUrl explicitly.
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Persists cookies set by the page once each load finishes.
                CookieSyncManager.getInstance().sync();
                Log.i("finished", url);
                if (ConstantData.isStopAlertEnable) {
                    try {
                        // the route parameters follow the '#' fragment; they join the page's own
                        // query parameters, if it has any
                        url = url.replace("#", url.contains("?") ? "&" : "?");
                        // Example: "map#routeID=4&routeStopID=9" becomes
                        // "map?routeID=4&routeStopID=9", which yields routeID "4" and routeStopID
                        // "9". Both parameters must be present, and no other overlay may be
                        // showing, before the alert fragment opens.
                        Uri myUri = Uri.parse(url);
                        String routeID = myUri.getQueryParameter("routeID");
                        String routeStopID = myUri.getQueryParameter("routeStopID");
                        if (routeID != null && routeStopID != null) {

                            if (selectedFragName.equalsIgnoreCase("")) {
                                SetAlertFrag setAlertFrag = new SetAlertFrag();
                                setAlertFrag.notificationRouteID = routeID;
                                setAlertFrag.notificationRouteStopID = routeStopID;
                                // The name is set before setFrag so the back key knows to close
                                // this alert overlay. The page is then reloaded.
                                selectedFragName = "" + ConstantData.selectedFrag.ShowAlertFrag;
                                setFrag(setAlertFrag);
                                webView.reload();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("url error-->>", e.toString());
                    }
                }

                // Runs 100 ms after each page load. The tour opens at most once while the stored
                // flag is "0"; it is flipped to "1" first, and the finishing check keeps a
                // fragment from being added to an activity that is closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                            if (ConstantData.getopenTutorialScreen(LandingActivity.this).equalsIgnoreCase("0") &&
                                    !((Activity) context).isFinishing()) {
                                ConstantData.setopenTutorialScreen(LandingActivity.this, "1");
                                LoadTakeTour();
                            }
                        }
                    }
                }, 100);
                // The raw offset ignores daylight saving, and dividing milliseconds by 60000 gives
                // minutes. For UTC-10, -36,000,000 ms becomes -600, which is sent to the page only
                // when the zone's short name is HST (API 21 and up) or GMT-10:00.
                TimeZone tz = TimeZone.getDefault();
                int timeZone = TimeZone.getDefault().getRawOffset() / 60000;
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        tz.getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("HST")) || tz.getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("GMT-10:00")) {
                    webView.loadUrl("javascript:setTimezoneOffset('" + timeZone + "')");
                }
            }


        });

        try {
            // Parses the resource value. "?clientID=12" gives id "12" and a non-enterprise build,
            // while "?enterpriseID=3" gives "3" and an enterprise build. The replacements are
            // case-sensitive, so other spellings of the key are left in the id.
            completeFireBaseSetup = false;

            adpterRouteTopic = new AdpterRouteTopic();
            adpterNotification = new AdpterNotification();
            String clinetId = getApplicationContext().getResources().getString(R.string.url);
            if (!clinetId.contains("enterpriseID") && !clinetId.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                isEnterprises = false;
                clinentIdOrEnterPriseID = clinetId.replace("clientID", "").replace("=", "").replace("?", "");
            } else {
                if (clinetId.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                    clinentIdOrEnterPriseID = ConstantData.RIDESYSTEMMAIN;
                } else {
                    clinentIdOrEnterPriseID = clinetId.replace("enterpriseID", "").replace("=", "").replace("?", "");
                }
                isEnterprises = true;
                // An enterprise build without a stored agency must pick one first; onCreate later
                // shows ChangeAgencyFrag and returns early.
                if (agency == null) {
                    isChangeAgency = true;
                } else {
                    isChangeAgency = false;
                    setTitle();
                    setFinalURL(agency);

                }
            }
        } catch (Exception e) {
            SetExceptionTracker("Topic", "2-->>", e);
        }
        // The agency list is fetched whether or not an agency is stored; its onPostExecute
        // refreshes the stored agency, reloads the map and may start the Firebase setup.
        GetClientList(agency, false);

        // sideMenuInt reads isEnterprises, which is set above, to decide whether the change-agency
        // entry is included.
        sideMenuInt();
        initDrawer();
        adpterSideMenuLink = new AdpterSideMenuLink();
        adpOfSideMenu = new AdpOfSideMenu();
        mDrawerList.setAdapter(adpOfSideMenu);
        // The subscription timer starts idle, and changesTopicDic starts empty so the topic
        // adapter can read it before any sync pass.
        subscribeTimerStatus = false;
        changesTopicDic = new HashMap<>();
        // doLoad skips the load when the URL matches the last one loaded, so the later reload from
        // GetClientList only takes effect when the agency changes the address.
        doLoad(finalUrl);
        setNotificationList();
        // On a first creation both receivers are still null; the resulting failure is swallowed,
        // as is any failure when they were not registered.
        try {
            unregisterReceiver(mReceiver);
            unregisterReceiver(stopAlertReceiver);
        } catch (Exception e) {

        }
        // Receives the same action that setTitle broadcasts. Every broadcast refreshes the
        // notification list. An "Announcements" title refetches messages, and an "isNet" extra
        // either opens the offline dialog ("false") or closes it and reloads the map.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                setNotificationList();
                try {
                    String value = arg1.getStringExtra(Utils.KEY_NOTIFICATION_TITLE);
                    if (value != null && value.equalsIgnoreCase("Announcements")) {
                        getRecentTopicMessages(false);
                    } else {
                        if (arg1.getStringExtra("isNet") != null) {

                            Log.v("call-->>", "call");
                            if (arg1.getStringExtra("isNet").equalsIgnoreCase("false")) {
                                onNoInternet();
                            } else {
                                if (dialogInterNet != null) {
                                    dialogInterNet.dismiss();
                                }
                                doLoad(finalUrl);
                            }

                        }

                    }
                } catch (Exception e) {
                    SetExceptionTracker("error-->>22", "", e);
                }


            }
        };
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.MAIN"));
        // An enterprise build without an agency returns here after showing the picker. The find-me
        // click listener, the stop-alert receiver, adpterGeneralNotification and the keyboard
        // listeners are then left unset for this instance.
        if (isEnterprises) {
            if (agency == null) {

                fragments = new ChangeAgencyFrag();
                selectedFragName = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                setFrag(fragments);
                return;

            } else {
                getMapConfig();
            }
        }
        adpterGeneralNotification = new AdpterGeneralNotification();
        // Find-me handler. It checks the location providers, then on API 23 and up walks the two
        // permissions in order: the first one granted sends the tracker's coordinates to FindMe
        // and returns. If fine location is denied but coarse is granted, fine is queued and coarse
        // triggers FindMe, so no request is made; only when both are denied does a request go out.
        leftMenuOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                }

                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    gps_enabled = false;
                    network_enabled = false;
                }
                if (!gps_enabled && !network_enabled) {
                    checkGps();

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        try {
                            for (String p : locationStatePermissions) {
                                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                                    stringArrayListForFineLocation.add(p);
                                } else {
                                    GPSTracker gpsTracker = new GPSTracker(LandingActivity.this);

                                    webView.loadUrl("javascript:FindMe('" + gpsTracker.getLatitude() + "','" + gpsTracker.getLongitude() + "')");
                                    return;
                                }
                            }

                            String[] stockArr = new String[stringArrayListForFineLocation.size()];
                            stockArr = stringArrayListForFineLocation.toArray(stockArr);
                            Log.v("size-->>", "" + stringArrayListForFineLocation.size());
                            requestPermissions(stockArr, REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);

                        } catch (Exception e) {

                            SetExceptionTracker("error-->>23", e.toString(), e);


                        }

                    } else {
                        // Below API 23 the permissions were granted at install, and FindMe is
                        // called without coordinates.
                        webView.loadUrl("javascript:FindMe()");
                    }

                }


            }
        };
        imgLeftMenu.setOnClickListener(leftMenuOnclick);

        // Asks for storage access at start; the return value is not used here.
        checkStoragePermission();

        // Forwards "testing" broadcasts to the same alarm handling used for the launch intent.
        stopAlertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                onStopAlertNotification(arg1);
            }
        };

        registerReceiver(stopAlertReceiver, new IntentFilter("testing"));


        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Handles alarm extras when the activity is launched from an alert notification.
        onStopAlertNotification(intent);

        // The rating prompt is shown 2 s after creation; what it decides is left to ConstantData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstantData.displayRatingDialog(LandingActivity.this);
            }
        },2000);

        // Starting false means the first onResume after creation does not call
        // EnsureMobileAppIsAlive; onPause sets it to true, so only later resumes do.
        needToCallJSCall=false;
        // Keyboard-driven full-screen toggling is attached only for the newer bar layout.
        if (!ConstantData.isOldTaskBar) {
            attachKeyboardListeners();
        }

    }

    /**
     * Builds the map URL from the agency. It defaults to base plus "?clientID=id". For the special
     * enterprise prefix it uses the mobile URL plus "?clientId=id". Otherwise a non-empty mobile
     * URL is used, with a clientID added unless one is already present, compared
     * case-insensitively: "m/map" with id 5 gives "m/map?clientID=5", and "m/map?x=1" gives
     * "m/map?x=1&clientID=5". An empty mobile URL keeps the default.
     */
    private void setFinalURL(Agency agency) {
        finalUrl = getString(R.string.base_url) + "?clientID=" + agency.getClientId();
        if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
            finalUrl = agency.getMobileUrl() + "?clientId=" + agency.getClientId();
        } else {

            String TemFinalUrl = agency.getMobileUrl();
            if (TemFinalUrl.length() > 0) {
                if (!TemFinalUrl.toUpperCase().contains("clientID=".toUpperCase())) {
                    if (TemFinalUrl.contains("?")) {
                        TemFinalUrl += "&clientID=" + agency.getClientId();
                        finalUrl = TemFinalUrl;
                    } else {
                        TemFinalUrl += "?clientID=" + agency.getClientId();
                        finalUrl = TemFinalUrl;
                    }
                } else {
                    finalUrl = TemFinalUrl;
                }

            }
            Log.i("Final Url", "====>" + finalUrl);


        }

    }

    /**
     * Returns true below API 23 or when all storage permissions are held. Otherwise it requests
     * the missing ones and returns false. onRequestPermissionsResult has no case for
     * REQUEST_CODE_FOR_STORAGE, so after granting, the user taps the feedback item again to reach
     * SendFeedback.
     */
    boolean checkStoragePermission() {
        boolean isPermit;
        ArrayList<String> storages = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            isPermit = false;
            try {
                for (String p : storageStatePermissions) {
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        storages.add(p);
                    }
                }
                isPermit =  storages.isEmpty() ;

                requestPermissions(storages.toArray(new String[storages.size()]), REQUEST_CODE_FOR_STORAGE);

            } catch (Exception e) {
                Log.e("error-->>", e.toString());

            }


        } else {
            isPermit = true;
        }
        return isPermit;
    }

    /**
     * Fetches agencies from the admin API and reconciles them with selectedAgency. Single-client
     * builds select their client and may prompt for a password. Enterprise builds keep the sorted
     * list for the picker. In every case that ends with an agency stored, the map URL is rebuilt
     * and the quick-ride menu entry is updated. isCallFromChangeAgency suppresses the Firebase
     * setup when the picker is the caller.
     */
    public void GetClientList(final Agency selectedAgency, final boolean isCallFromChangeAgency) {
        class getEnterprisesAsync extends AsyncTask<String, Void, String> {
            private String urlstr;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Endpoint choice: an enterprise id lists that enterprise's clients, a plain
                // client id fetches a single client, and RIDESYSTEMMAIN lists every client.
                if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && isEnterprises) {
                    urlstr = "http://www.admin.transitportal.example/api/Enterprises/GetEnterpriseClients?enterpriseId=" + clinentIdOrEnterPriseID;
                } else if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && !isEnterprises) {
                    urlstr = "http://www.admin.transitportal.example/api/Clients/getclient?ClientId=" + clinentIdOrEnterPriseID;
                } else {
                    urlstr = "http://www.admin.transitportal.example/api/Clients/getclients";
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String text = "";

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet get = new HttpGet(urlstr);
                    get.setHeader(new BasicHeader("Content-Type", "application/json"));
                    HttpResponse response = httpClient.execute(get);
                    int StatusCode = response.getStatusLine().getStatusCode();

                    // A status other than 200 returns an empty body and records a non-fatal
                    // analytics exception carrying the status code.
                    if (StatusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            text = EntityUtils.toString(entity);
                        }

                    } else {


                        mTracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription("get client status code:" + response.getStatusLine().getStatusCode())
                                .setFatal(false)
                                .build());

                    }
                } catch (Exception e) {


                    // On a network failure the result starts with "error:", which Gson cannot
                    // parse, so onPostExecute ends in its catch and logs instead of updating
                    // agencies.
                    text = "error:" + e.toString();
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(LandingActivity.this, null)
                                            .getDescription((Thread.currentThread().getName())+ getDeviceName() +"- get client ex",e))
                            .setFatal(false)
                            .build());


                }


                return text;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    List<Agency> agencyListNew = null;


                    // A single-client build receives one JSON object; the others receive an array.
                    // An empty body parses to null, which becomes an empty list below.
                    if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && !isEnterprises) {

                        agencyListNew = new ArrayList<>();
                        final Type agencyType = new TypeToken<Agency>() {
                        }.getType();
                        Agency agency = new Gson().fromJson(result, agencyType);

                        agencyListNew.add(agency);
                    } else {
                        final Type agencyListType = new TypeToken<List<Agency>>() {
                        }.getType();
                        agencyListNew = new Gson().fromJson(result, agencyListType);
                    }

                    // The raw reply is stored for offline use even when it is empty.
                    ConstantData.setOfflineAgency(LandingActivity.this, result);

                    if (agencyListNew == null) {

                        agencyListNew = new ArrayList<>();
                    } else {

                        // The main build keeps only agencies whose client type id is 1.
                        if (clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {

                            List<Agency> filterAgencyList1 = new ArrayList<>();
                            for (int index = 0; index < agencyListNew.size(); index++) {

                                if (agencyListNew.get(index).getClientTypeId() == 1) {
                                    filterAgencyList1.add(agencyListNew.get(index));
                                }
                            }
                            agencyListNew = filterAgencyList1;

                        }
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Listofagency")
                            .setAction(getDeviceName()+" count="+agencyListNew.size())
                            .build());


                    agencyList = agencyListNew;
                    if (!isEnterprises) {

                        // Looks for the agency whose id equals the configured client id and stores
                        // it, carrying over a password already accepted for the same client. A
                        // first selection (selectedAgency null) opens the password prompt; the map
                        // configuration is then loaded, and Firebase is set up when the agency
                        // supports push.
                        for (Agency agency : agencyList) {
                            if (agency.getClientId().equalsIgnoreCase(clinentIdOrEnterPriseID)) {
                                agency.setEnterprise(false);

                                // keep the password already entered for this client
                                if (selectedAgency != null && selectedAgency.getPasswordValue() != null
                                        && agency.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {

                                    agency.setPasswordValue(selectedAgency.getPasswordValue());
                                }
                                ConstantData.setSelectedAgency(LandingActivity.this, agency);
                                if (selectedAgency == null) {

                                    popupPasswordAlert(ConstantData.getSelectedAgency(LandingActivity.this));
                                }
                                Log.d("Topic", "client Token received");
                                getMapConfig();

                                if (agency.isHasPushNotifications()) {
                                    setupForFirebaseNotification();
                                }

                                break;
                            }
                        }



                    } else {


                        // For an enterprise, the previously selected agency is matched on both
                        // token and client id and stored again with fresh server fields and the
                        // old password.
                        if (agencyList.size() > 0) {
                            if (selectedAgency != null) {
                                for (int index = 0; index < agencyList.size(); index++) {
                                    Agency agency1 = agencyList.get(index);
                                    if (agency1.getToken().equalsIgnoreCase(selectedAgency.getToken()) && agency1.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {

                                        if (selectedAgency.getPasswordValue() != null) {

                                            if (agency1.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {

                                                agency1.setPasswordValue(selectedAgency.getPasswordValue());

                                            }

                                        }
                                        ConstantData.setSelectedAgency(LandingActivity.this, agency1);

                                        if (!isCallFromChangeAgency) {
                                            setupForFirebaseNotification();
                                        }
                                        break;
                                    }
                                }
                            }
                        }


                        // Sorted by name with String.compareTo, which is case-sensitive, so "Zeta"
                        // sorts before "alpha". filterAgencyList points at the same list object.
                        Collections.sort(agencyList, new Comparator<Agency>() {
                            @Override
                            public int compare(Agency agency, Agency t1) {
                                return agency.getName().compareTo(t1.getName());
                            }
                        });
                        filterAgencyList = agencyList;
                        // With no agency chosen yet, the picker is shown and the method returns
                        // before any map reload.
                        if (selectedAgency == null) {
                            fragments = new ChangeAgencyFrag();
                            selectedFragName = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                            setFrag(fragments);
                            return;
                        } else {

                            if (fragments != null && fragments instanceof ChangeAgencyFrag) {
                                ChangeAgencyFrag changeAgencyFrag = (ChangeAgencyFrag) fragments;
                                Log.v("refresh 3", "notifyadapter");
                                changeAgencyFrag.refreshListview();

                            }
                        }

                    }

                    // Reloads the map for whatever agency is now stored and adds or removes the
                    // quick-ride menu entry to match it.
                    Agency ag = ConstantData.getSelectedAgency(LandingActivity.this);
                    if (ag != null) {
                        setFinalURL(ag);
                        doLoad(finalUrl);
                        isQuickRideInSideMenu(ag);
                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "1-->>", e);
                }
            }
        }
        getEnterprisesAsync getEnterprises = new getEnterprisesAsync();

        getEnterprises.execute("");

    }

    /**
     * Logs under msg with e1 as a prefix, then sends a non-fatal analytics exception whose
     * description includes the thread name and device name.
     */
    public void SetExceptionTracker(String msg, String e1, Exception e) {
        Log.i(msg, e1 + e.toString());

        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(
                        new StandardExceptionParser(this, null)
                                .getDescription((Thread.currentThread().getName())+ getDeviceName(),e))
                .setFatal(false)
                .build());


    }

    /**
     * Checks a password against the admin API. Any 200 reply whose body contains "true" stores the
     * password on the agency. Every other outcome, including errors that return "", reopens the
     * password prompt.
     */
    public void checkPassword(final String password, final Agency agency) {

        class CheckPassword extends AsyncTask<String, Void, String> {
            private final String urlstr;
            private ProgressDialog progressDialog;

            {
                // Built in an instance initializer so the URL uses the agency captured by
                // checkPassword.
                urlstr = "https://www.admin.transitportal.example/api/Clients/ValidateClientPassword?clientId=" + agency.getClientId() + "&callback=xyz";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the user waits for the check to finish.
                progressDialog = ProgressDialog.show(LandingActivity.this, "Validate", "Please wait while verification.", false, false);
            }

            @Override
            protected String doInBackground(String... params) {
                String text = "";

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // the password goes in the body of an HTTPS POST, never in the address
                    HttpPost post = new HttpPost(urlstr);
                    List<NameValuePair> form = new ArrayList<>();
                    form.add(new BasicNameValuePair("password", password));
                    post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                    HttpResponse response = httpClient.execute(post);
                    int StatusCode = response.getStatusLine().getStatusCode();

                    if (StatusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            text = EntityUtils.toString(entity);
                        }

                    }
                } catch (Exception e) {

                    SetExceptionTracker("TransitPortal", "Password Error: ", e);
                    text = "";
                }

                return text;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {

                }

                if (result.contains("true")) {

                    agency.setPasswordValue(password);
                    ConstantData.setSelectedAgency(LandingActivity.this, agency);


                } else {

                    popupPasswordAlert(agency);
                }

            }
        }

        CheckPassword checkPassword = new CheckPassword();
        checkPassword.execute("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookies are flushed when leaving, and the JavaScript liveness call is armed for the next
        // resume.
        CookieSyncManager.getInstance().sync();
        needToCallJSCall=true;
    }

    @Override
    protected void onDestroy() {

        try {
            // Each receiver is unregistered in its own try, so a receiver that was never
            // registered (after the early return in onCreate) does not stop the other from being
            // removed.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(stopAlertReceiver);
        } catch (Exception e) {

        }

        super.onDestroy();

        // The layout listener is removed only if attachKeyboardListeners ran, since rootLayout
        // stays null otherwise.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Current map address, built in onCreate and rebuilt by setFinalURL; doLoad receives it.
     */
    public String finalUrl;

    @Override
    protected void onResume() {
        super.onResume();

        Agency agency = ConstantData.getSelectedAgency(this);
        // On every resume of an enterprise build without an agency, the picker is added again.
        if (isEnterprises && agency == null) {

            fragments = new ChangeAgencyFrag();
            setFrag(fragments);

        }

        if (agency != null) {

            // With an agency stored, each resume refetches messages and re-prompts for a password
            // that is still missing.
            getRecentTopicMessages(false);
            popupPasswordAlert(agency);
        }


        if (framLay.getVisibility() == View.GONE) {
            setTitle();
        }
        // Stops background cookie syncing; pages loaded while resumed are synced explicitly in
        // onPageFinished.
        CookieSyncManager.getInstance().stopSync();

        if (webView != null && needToCallJSCall) {

            needToCallJSCall=false;

            // Tells the page the app is active again; it runs only once per pause.
            webView.loadUrl("javascript:EnsureMobileAppIsAlive()");

            Log.d("JSTEST", "call here");

        }


    }

    /**
     * Shows the password prompt for a protected agency that has no stored password. The protection
     * flag accepts "1" or "true" in any case. Login sends a non-empty entry to checkPassword; an
     * empty entry shows an error whose Retry reopens this prompt. Enterprise builds also get a
     * button that opens the agency picker.
     */
    public void popupPasswordAlert(final Agency agency) {
        if (agency == null) {
            return;
        }
        if (alertDialog != null) {


            if (alertDialog.isShowing()) return;

        }


        if (agency.getIsPasswordProtected().equalsIgnoreCase("1") || agency.getIsPasswordProtected().equalsIgnoreCase("true")) {
            if (agency.getPasswordValue().equalsIgnoreCase("")) {


                LayoutInflater li = LayoutInflater.from(context);
                View clienPassword = li.inflate(R.layout.searchprompt, null);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(clienPassword);

                final EditText userInput = (EditText) clienPassword.findViewById(R.id.editTextDialogUserInput);
                if (isEnterprises == true) {

                    alertDialogBuilder.setPositiveButton(getString(R.string.Changetransitagency)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    fragments = new ChangeAgencyFrag();
                                    selectedFragName = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                                    setFrag(fragments);

                                    alertDialog.dismiss();
                                }
                            });
                }

                // Not cancelable, so the user must log in or, on enterprise builds, change agency.
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Login", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String userString = userInput.getText().toString();
                                if (userString.length() > 0) {
                                    checkPassword(userString, agency);


                                } else {
                                    Log.d(userString, "string is empty");

                                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
                                    dialog1.setTitle("Error");
                                    dialog1.setCancelable(false);
                                    dialog1.setMessage("Please enter your password.");
                                    dialog1.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoge, int id) {

                                            popupPasswordAlert(agency);
                                        }
                                    });


                                    dialog1.create().show();
                                }
                            }
                        });

                alertDialog = alertDialogBuilder.create();
                // Once shown, both buttons get weight 1 and full width so they split the row
                // evenly.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);


                        final LinearLayout.LayoutParams LayoutParamsPositive = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
                        LayoutParamsPositive.weight = 1;
                        LayoutParamsPositive.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // layout the params to your button


                        final LinearLayout.LayoutParams LayoutParamsnegative = (LinearLayout.LayoutParams) buttonNegative.getLayoutParams();
                        LayoutParamsnegative.weight = 1;
                        LayoutParamsnegative.width = LinearLayout.LayoutParams.MATCH_PARENT;

                        buttonPositive.setLayoutParams(LayoutParamsPositive);
                        buttonNegative.setLayoutParams(LayoutParamsnegative);

                    }
                });
                // show it

                alertDialog.show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Every back press first re-prompts for a missing password, then unwinds the overlay named
        // by selectedFragName.
        popupPasswordAlert(ConstantData.getSelectedAgency(this));

        // At the root there is no overlay, so back uses the double-press exit.
        if (selectedFragName.equalsIgnoreCase("")) {
            backPress();
        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.NotificationFrag)) {

            imgRightMenu.setVisibility(View.GONE);
            imgLeftMenu.setVisibility(View.VISIBLE);
            imgStopAlert.setVisibility(View.GONE);

            getUnreadNotification();
            mDrawerLayout.closeDrawer(Gravity.END);
            framLay.setVisibility(View.GONE);
            initDrawer();
            setTitle();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();


            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            fragments = null;
            selectedFragName = "";
        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.ChangeAgencyFrag) || selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.QuickRide)) {

            // The agency picker cannot be dismissed until an agency exists; back only shows a
            // reminder.
            if (ConstantData.getSelectedAgency(this) == null && selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.ChangeAgencyFrag)) {

                mDrawerLayout.closeDrawer(Gravity.END);
                Toast.makeText(LandingActivity.this, "Please select agency first", Toast.LENGTH_LONG).show();
            } else {

                mDrawerLayout.closeDrawer(Gravity.END);
                initDrawer();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();
                setTitle();
                imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
                imgLeftMenu.setOnClickListener(leftMenuOnclick);
                fragments = null;
                selectedFragName = "";
            }

        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.NotificationSettingFrag)) {
            // From notification settings, back returns to a fresh notification list whose tap
            // callback marks the tapped message for deletion.
            setTitle();
            selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();

            getUnreadNotification();

            initDrawer();
            fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();


            getUnreadNotification();


            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            fragments = null;
            selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
            fragments = new NotificationFrag();
            NotificationFrag notificationFrag = (NotificationFrag) fragments;
            notificationFrag.setTabInterFace(new ClickInterFAce() {
                @Override
                public void tabClick(int tapedPosition) {

                    selectedDeleteItem.put(topicMessageList.get(tapedPosition).getMessageid(), topicMessageList.get(tapedPosition).getMessageid());

                    adpterNotification.notifyDataSetChanged();
                }
            });
            setFrag(fragments);
        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.ShowAlertFrag)) {
            // Closing a stop alert hides the frame and clears the overlay name. removeFrag pops
            // the back stack only when it holds more than one entry.
            setTitle();
            framLay.setVisibility(View.GONE);
            imgRightMenu.setVisibility(View.GONE);
            removeFrag();
        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.ScheduleAlertFrag)) {
            // Removes the schedule fragment by its tag and leaves the stop-alert overlay as the
            // current one.
            selectedFragName = "" + ConstantData.selectedFrag.ShowAlertFrag;

            Fragment alarm = getFragmentManager()
                    .findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
            if (alarm != null) {

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().remove(alarm).commit();

            }

        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.TourTheApp)) {
            // The tour hid the action bar and blocked the keyboard toggle, so both are restored
            // here.
            mActionBar.show();
            ignorekeyboardLayoutListener=false;

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();
            selectedFragName = "";
        } else if (selectedFragName.equalsIgnoreCase("" + ConstantData.selectedFrag.QuickRide)) {
            mActionBar.show();
            ignorekeyboardLayoutListener=false;
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.framLay)).commit();
            selectedFragName = "";
        } else {
            backPress();
        }
    }

    /**
     * Clears the overlay name, then pops the top back-stack entry only when more than one exists,
     * leaving a single entry in place.
     */
    private void removeFrag() {
        selectedFragName = "";
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();

        }
    }

    /**
     * The first press shows a toast and opens a 4000 ms window; a second press within it performs
     * the normal back, which finishes the activity.
     */
    private void backPress() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 4000);
    }

    /**
     * Last URL passed to loadUrl by doLoad; equal requests, compared case-insensitively, are
     * skipped.
     */
    private String currentMapURL="";

    public void doLoad(String mapUrl) {
        if (Utils.isInternetConnected(this)) {

            // When online and the URL differs from the last one, it clears history so back
            // navigation does not return to another agency's map, loads the page, then queues
            // SetUIVersion with the bar version. Offline, it shows the no-internet dialog instead.
            Log.i("finalUrl", "req url==>" + mapUrl);
            // only reload when the map url changed
            if (!currentMapURL.equalsIgnoreCase(mapUrl)) {
                currentMapURL = mapUrl;
                webView.clearHistory();
                Log.i("finalUrl", "mapUrl==>" + currentMapURL);

                webView.loadUrl(mapUrl);
                webView.loadUrl("javascript:SetUIVersion('" + ConstantData.TASKBARVERSION + "')");
            }

        } else {
            onNoInternet();
        }

    }

    /**
     * Shows one non-cancelable dialog at a time. "Try again" starts a new instance of this
     * activity and finishes this one; "Exit" only finishes.
     */
    void onNoInternet() {
        if (dialogInterNet != null && dialogInterNet.isShowing())
            return;

        dialogInterNet = new Dialog(LandingActivity.this);
        dialogInterNet.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogInterNet.setCanceledOnTouchOutside(false);
        dialogInterNet.setCancelable(false);
        dialogInterNet.setContentView(R.layout.alert_dialog);
        Button btnCancel = (Button) dialogInterNet.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) dialogInterNet.findViewById(R.id.tvTitle);
        Button btnOkay = (Button) dialogInterNet.findViewById(R.id.btnOkay);
        LinearLayout backLay = (LinearLayout) dialogInterNet.findViewById(R.id.backLay);


        // The dialog is 80 px narrower than the screen, e.g. 1000 px on a 1080 px display.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        params.width = width - 80;
        backLay.setLayoutParams(params);
        tvTitle.setText("Please check your Internet settings");
        btnOkay.setText("Try again");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(LandingActivity.this, LandingActivity.class));
                finish();
            }
        });
        btnCancel.setText("Exit");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialogInterNet.show();
    }

    /**
     * SOAP body for GetTopic, using the selected agency's token, so an agency must be stored.
     * Values are inserted as they are, so they must not contain XML markup characters.
     */
    private String checkTopicStatusRequest(String topicID) {


        String RequestBody = "\n<x:Envelope xmlns:x=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://ServiceContracts.RideSystems.net/2009/06/\" xmlns:ns2=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">" +
                "    <x:Header/>" +
                "    <x:Body>" +
                "    <ns:GetTopic>" +
                "    <ns:credentials> <ns2:CompanyID>0</ns2:CompanyID>" +
                "    <ns2:EmployeeID>0</ns2:EmployeeID>" +
                "    <ns2:Token>" + ConstantData.getSelectedAgency(this).getToken() + "</ns2:Token>" +
                "    </ns:credentials>      <ns:TopicId>" + topicID + "</ns:TopicId>" +
                "    </ns:GetTopic>" +
                "    </x:Body>" +
                "    </x:Envelope>";
        return RequestBody;
    }

    /**
     * SOAP body for GetTopics with the given token and zero company and employee ids.
     */
    private String topicsRequest(String token) {


        String RequestBody = "\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                "<soap:Body><GetTopics xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\"><credentials><CompanyID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</CompanyID>" +
                "<EmployeeID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</EmployeeID><Token xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">" + token + "</Token></credentials></GetTopics></soap:Body></soap:Envelope>";

        return RequestBody;
    }

    /**
     * Lists, as int elements, the ids of topics whose full name is saved locally as subscribed.
     * With topics 4 and 7 subscribed the body carries two int elements; with none, topicIds is
     * empty.
     */
    private String getRecentTopicMessagesRequest(String token) {
        HashMap<String, String> subTopic = ConstantData.getAllSubscribeTopic(this);
        String topicList_ = "";
        for (int index = 0; index < topicList.size(); index++) {
            if (subTopic.containsKey(topicList.get(index).getFullTopicUrl())) {
                topicList_ += "<int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">" + topicList.get(index).getTopicId() + "</int>";
            }

        }
        String RequestBody = "\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                "<soap:Body><GetRecentTopicMessages xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\"><credentials>" +
                "<Token xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">" + token + "</Token></credentials><topicIds>" + topicList_ + "</topicIds></GetRecentTopicMessages></soap:Body></soap:Envelope>";

        return RequestBody;
    }

    /**
     * Creates the topic relation for this device on the instance-id service. A reply of exactly
     * "{}" counts as success: it subscribes through Firebase, reports status "2" for the topic,
     * and re-reads the device's topics after 3000 ms. Any other reply, including a failed status
     * that leaves the body empty, does nothing further.
     */
    private void createTopic(final String desc, final String topicID) {

        class CreateTopic extends AsyncTask<String, Void, String> {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                String text = "";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = "https://iid.googleapis.com/iid/v1/" + ConstantData.getNotificationToken(LandingActivity.this) + "/rel/topics/" + desc;
                    HttpPost post = new HttpPost(url);
                    post.setHeader("Authorization", fcmServerKey);
                    post.setHeader("Content-Type", "application/json");
                    final HttpResponse resp = httpClient.execute(post);

                    String respString = "";
                    Log.d("WebInvoke", "Saving: " + resp.getStatusLine().getStatusCode());
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        final HttpEntity respEntity = resp.getEntity();
                        if (respEntity != null) {
                            respString = EntityUtils.toString(respEntity);
                        }
                    }
                    text = respString;
                } catch (Exception e) {

                    text = "error:" + e.toString();
                    SetExceptionTracker("error:", "SSL crtificate1", e);
                }
                return text;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.equalsIgnoreCase("{}")) {
                    subscribTopic(desc);
                    Log.d("Topic", "topic created==" + desc);
                    checkTopicStatus(topicID, "2");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getFirebaseSubscribeTopic(1);
                        }
                    }, 3000);
                }


            }

        }
        CreateTopic createTopic = new CreateTopic();
        createTopic.execute("");
    }


    /**
     * Posts the envelope with a SOAPAction header to the configured service URL. It returns the
     * reply text, or null on a malformed URL, an I/O error or a failed close.
     */
    public String doSOAPRequest(String soapAction, String xml) {
        InputStream is = null;
        Reader isr = null;
        Writer writer = null;
        try {
            URL url = new URL(Config.getInstance().getWebServiceUrl());
            URLConnection conn = url.openConnection();

            conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction.trim());

            // Send the data
            conn.setDoOutput(true);
            OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
            outStream.write(xml);
            outStream.close();

            // Get the response
            is = conn.getInputStream();

            writer = new StringWriter();

            char[] buffer = new char[1024];
            isr = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            int n;
            while ((n = isr.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
            isr.close();
            return writer.toString();
        } catch (MalformedURLException e) {
            SetExceptionTracker("WS response error", "MalformedURLException: ", e);

            return null;
        } catch (IOException e) {
            SetExceptionTracker("WS response error", "IOException: ", e);
        } finally {
            try {
                if (is != null) is.close();
                if (isr != null) isr.close();
                if (writer != null) writer.close();
            } catch (IOException e) {
                SetExceptionTracker("WS response error", "IOException 2: ", e);
                // a failed close discards the response
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the SOAPAction URI for a method key, or null for any other key.
     */
    private String getSoapUrlByMethod(String method) {
        if (Get_NOTIFICATION.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetNotificationTypes";
        } else if (Save_NOTIFICATION.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveNotificationUser";
        } else if (SaveNotificationUserNotificationType.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveNotificationUserNotificationType";
        } else if (Get_Topics.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetTopics";
        } else if (Get_Topic.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetTopic";
        } else if (Save_Topic_Status.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/SaveTopicsStatus";
        } else if (getRecentTopicMessages.equals(method)) {
            return "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/GetRecentTopicMessages";
        } else {
            return null;
        }
    }

    /**
     * SOAP body for SaveTopicsStatus: the selected agency token, the topic id and the new status
     * id, inserted as they are.
     */
    private String requestSaveTopicsStatus(String topicID, String status) {


        String RequestBody = "\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                "<soap:Body><SaveTopicsStatus xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" +
                "<credentials>" +
                "<CompanyID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</CompanyID><EmployeeID xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">0</EmployeeID><Token xmlns=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\">" + ConstantData.getSelectedAgency(this).getToken() + "</Token>" +
                "</credentials><topicId xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" + topicID + "</topicId><topicStatusId xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">" + status + "</topicStatusId></SaveTopicsStatus></soap:Body></soap:Envelope>";

        return RequestBody;
    }


    /**
     * Subscription through FirebaseMessaging completes asynchronously; the adapter refresh only
     * redraws from the current topicMap and changes.
     */
    void subscribTopic(final String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            Log.v("Topic", "needToSubscribe-->>3   " + topic);
            adpterRouteTopic.notifyDataSetChanged();
        } catch (Exception e) {
            SetExceptionTracker("Topic", "Er subscrib ", e);
        }

    }

    void unsubscribTopic(final String topic) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            Log.d("Topic", "unsubscrib Topic Done==" + topic);
        } catch (Exception e) {
            SetExceptionTracker("Topic", "Er unsubscrib ", e);
        }

    }

    /**
     * Runs only for an agency with push notifications; for others the offline topic count is set
     * to 0. The first successful call records the Firebase token and marks setup done, then
     * fetches topics and messages. With no token available yet, the activity restarts itself to
     * try again.
     */
    public void setupForFirebaseNotification() {


        Agency agency = ConstantData.getSelectedAgency(this);
        if (agency != null) {


            if (agency.isHasPushNotifications()) {
                try {

                    if (completeFireBaseSetup) {

                        getTopicFromRideSystem(false);
                        getRecentTopicMessages(false);
                    } else {

                        String token = FirebaseInstanceId.getInstance().getToken();
                        Log.i("token-->>", "Refreshed token received");
                        ConstantData.setPushnotificationToken(this, token);

                        if (token != null && token.length() > 0) {
                            Log.d("Topic", "===== token available");
                            completeFireBaseSetup = true;
                            getTopicFromRideSystem(false);
                            getRecentTopicMessages(false);
                        } else {
                            Log.v("FromCall", "fail===== no token");
                            startActivity(new Intent(LandingActivity.this, LandingActivity.class));
                            finish();
                        }


                    }
                } catch (Exception e) {
                    SetExceptionTracker("Topic", "Error ", e);
                }
            } else {

                ConstantData.setOfflineTopic(LandingActivity.this, 0);
            }
        }
    }

    /**
     * Reads the device's server-side topics, reconciles them with topicList and the locally saved
     * subscriptions, and schedules another read if it subscribed anything. callCount only appears
     * in the log.
     */
    public void getFirebaseSubscribeTopic(int callCount) {
        Log.i("Topic", "FromCall=====" + callCount);

        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {


            @Override
            protected void onPreExecute() {

            }


            @Override
            protected String doInBackground(String... params) {
                String text = "";
                try {

                    // Builds a client whose only registered scheme is HTTPS on port 443 with the
                    // default SSL socket factory.
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    final HttpParams httpParams = new BasicHttpParams();
                    SingleClientConnManager mgr = new SingleClientConnManager(httpParams, schemeRegistry);
                    HttpClient httpClient = new DefaultHttpClient(mgr, httpParams);

                    String url = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(LandingActivity.this) + "?details=true";
                    HttpPost post = new HttpPost(url);
                    post.setHeader("Authorization", fcmServerKey);
                    post.setHeader("Content-Type", "application/json");
                    final HttpResponse resp = httpClient.execute(post);
                    String respString = "";
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        final HttpEntity respEntity = resp.getEntity();
                        if (respEntity != null) {
                            respString = EntityUtils.toString(respEntity);
                        }
                    }
                    text = respString;

                } catch (Exception e) {

                    text = "error:" + e.toString();
                    SetExceptionTracker("error:", "SSL crtificate2", e);

                }

                Log.i("response:--", "response-->>" + text);
                return text;
            }

            @Override
            protected void onPostExecute(String result) {

                try {
                    JSONObject jsonObject, jsonObject1;
                    jsonObject = new JSONObject(result);
                    // A reply without "rel" or without "rel.topics" means no server-side
                    // subscriptions. An unparsable reply, such as "" or one starting "error:",
                    // also resets topicMap to empty in the catch.
                    if (!jsonObject.has("rel")) {


                        topicMap = new JSONObject();
                    } else {

                        jsonObject1 = jsonObject.getJSONObject("rel");
                        if (jsonObject1.has("topics")) {

                            topicMap = jsonObject1.getJSONObject("topics");
                        } else {

                            topicMap = new JSONObject();
                        }

                    }

                    adpterRouteTopic.notifyDataSetChanged();
                } catch (Exception e) {

                    topicMap = new JSONObject();
                    SetExceptionTracker("Topic", "k=========>", e);
                }


                try {
                    Iterator<String> iter = topicMap.keys();
                    Log.i("Topic", "b=========>" + topicMap.length());
                    // Only the first reply per instance triggers a message fetch, and only when an
                    // agency is stored.
                    if (isCounterGet && ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                        isCounterGet = false;
                        getRecentTopicMessages(false);

                    }
                    // For each server-side topic: a known topic whose status id is not "3" is
                    // reported as "3", and a topic not saved locally is unsubscribed, spaced 100
                    // ms apart (100, 200, 300 ms and so on).
                    int searchTime = 1;
                    while (iter.hasNext()) {
                        final String topicnametounsubscribe = iter.next();
                        try {
                            for (int index = 0; index < topicList.size(); index++) {
                                Topic topic_ = topicList.get(index);
                                if (topic_.getFullTopicUrl().equalsIgnoreCase(topicnametounsubscribe)) {
                                    if (!topic_.getTopicStatusId().equalsIgnoreCase("3")) {
                                        checkTopicStatus(topic_.getTopicId(), "3");

                                    }

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            SetExceptionTracker("Topic", "", e);
                        }

                        if (!ConstantData.isScribeTopicOrNot(LandingActivity.this, topicnametounsubscribe)) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unsubscribTopic(topicnametounsubscribe);
                                }
                            }, searchTime * 100);


                            searchTime = searchTime + 1;
                        }


                    }
                } catch (Exception e) {

                    SetExceptionTracker("Topic", "", e);
                }

                long i = 0;
                try {


                    // Topics with status id "1" are created on the instance-id service. Other
                    // topics saved locally but missing on the server are subscribed at index times
                    // 100 ms. If indexes 2 and 5 are scheduled, the delays are 200 and 500 ms, i
                    // becomes 600, and the re-read below runs after 3600 ms.
                    for (int index = 0; index < topicList.size(); index++) {

                        Topic topic = topicList.get(index);
                        if (topic.getTopicStatusId().equalsIgnoreCase("1")) {

                            createTopic(topic.getFullTopicUrl(), topic.getTopicId());
                        } else {

                            if (ConstantData.isScribeTopicOrNot(LandingActivity.this, topic.getFullTopicUrl())) {
                                if (!topicMap.has(topic.getFullTopicUrl())) {
                                    final String needToSubscribe = topic.getFullTopicUrl();
                                    Log.v("needToSubscribe-->>2", needToSubscribe);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscribTopic(needToSubscribe);

                                        }
                                    }, index * 100);
                                    Log.v("pos-->>", "" + index);
                                    i = (index + 1) * 100;
                                }

                            }
                        }
                    }
                } catch (Exception e) {

                    SetExceptionTracker("Topic", "", e);
                }
                if (i > 0) {
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFirebaseSubscribeTopic(3);

                            }
                        }, 3000 + i);
                    } catch (Exception e) {


                    }

                }
                adpterRouteTopic.notifyDataSetChanged();
            }
        }
        GetSubscribeTopicAsync getSubscribeTopic = new GetSubscribeTopicAsync();
        getSubscribeTopic.execute("");
    }


    /**
     * Reads the topic's current state; whatever comes back, even null, it then saves the requested
     * status through ChangeTopicStatus. The contains checks only log.
     */
    public void checkTopicStatus(final String topicID, final String status) {


        class checkTopicStatusAsync extends AsyncTask<String, String, String> {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod(Get_Topic), checkTopicStatusRequest(topicID));
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {

                        // Only self-closing nil elements whose names end in "n" are rewritten,
                        // e.g. <Description i:nil="true"/> becomes <Description/>. Other nil
                        // elements keep their attribute.
                        String response = Utils.cleanNamespaces(result).replace("n i:nil=\"true\"/>", "n/>").replace("n i:nil=\"false\"/>", "n/>");


                        if (response.contains("TopicStatusId>")) {
                            if (!response.contains("TopicStatusId>" + status)) {
                                Log.d("Topic", "check Topic id==" + topicID + "=== status" + status);
                            }
                        }


                        Log.i("Quetion", response);

                    } catch (Exception e) {

                        SetExceptionTracker("PortalWCF", "WS result xml error", e);
                    }
                }
                ChangeTopicStatus(topicID, status);
            }
        }
        checkTopicStatusAsync checkTopicStatusTask = new checkTopicStatusAsync();
        checkTopicStatusTask.execute("");
    }

    /**
     * Saves a topic status through SaveTopicsStatus; a reply containing Success>true is logged as
     * done, and anything else as not done.
     */
    public void ChangeTopicStatus(final String topicID, final String status) {


        class ChangeTopicStatusAsync extends AsyncTask<String, String, String> {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod(Save_Topic_Status), requestSaveTopicsStatus(topicID, status));
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {

                        String response = Utils.cleanNamespaces(result).replace("n i:nil=\"true\"/>", "n/>").replace("n i:nil=\"false\"/>", "n/>");
                        if (response.contains("Success>true")) {
                            Log.d("Topic", "Change Topics Status Done==" + topicID + "=>" + status);
                        } else {
                            Log.d("Topic", "Change Topics Status Not Done==" + topicID + "=>" + status);
                        }

                    } catch (Exception e) {

                        SetExceptionTracker("PortalWCF", "WS result xml error", e);
                    }
                }
            }
        }
        ChangeTopicStatusAsync changeTopicStatusTask = new ChangeTopicStatusAsync();
        changeTopicStatusTask.execute("");
    }

    /**
     * Does nothing without a selected agency. It fetches all topics, rebuilds topicList with
     * underscore names and name checks, stores the count for offline use, and then starts the
     * subscription reconcile. isGetRecentTopic also refetches messages first.
     */
    public void getTopicFromRideSystem(final boolean isGetRecentTopic) {


        if (ConstantData.getSelectedAgency(this) == null) {


            return;

        }
        final String token = ConstantData.getSelectedAgency(this).getToken();

        class GetALLTopicsOFRideAsync extends AsyncTask<String, String, String> {


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod(Get_Topics), topicsRequest(token));
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {


                        String response = Utils.cleanNamespaces(result).replace("n i:nil=\"true\"/>", "n/>").replace("n i:nil=\"false\"/>", "n/>");


                        SAXReader saxReader = new SAXReader();
                        Document document = saxReader.read(new StringReader(response));

                        List list = document.selectNodes("//Topic");


                        topicList = new ArrayList<>();
                        Log.d("Topic", "TransitPortal Name===========" + list.size());
                        for (Object object : list) {
                            Topic topic = Topic.fromDOM((Element) object);
                            // Firebase topic names may not contain spaces, so "Route 1" becomes
                            // "Route_1" both here and in incoming messages, keeping the names
                            // comparable.
                            topic.setFullTopicUrl(topic.getFullTopicUrl().replace(" ", "_"));


                            topic.setValideTopicName(ConstantData.validateTopicName(topic.getFullTopicUrl()));
                            // Topics with names the validator rejects stay listed, but their rows
                            // are greyed, disabled and unchecked by AdpterRouteTopic.
                            if (!topic.isValideTopicName()) {
                                topic.setTopicMessage("Invalide name");
                            }

                            topicList.add(topic);
                        }


                        if (isGetRecentTopic) {
                            getRecentTopicMessages(false);
                        }


                        ConstantData.setOfflineTopic(LandingActivity.this, topicList.size());

                        getFirebaseSubscribeTopic(5);

                    } catch (Exception e) {

                        SetExceptionTracker("Topic", "WS result xml error-->>1 ", e);
                    }
                }
            }
        }

        GetALLTopicsOFRideAsync getAllTopics = new GetALLTopicsOFRideAsync();
        getAllTopics.execute("");
    }

    /**
     * Reads the selected agency token, so it must only be called with an agency stored. On a null
     * reply the list becomes empty, so the badge drops to zero and the notification list shows its
     * placeholder row.
     */
    public void getRecentTopicMessages(boolean isShowProgress) {
        final ProgressDialog progressDialog_ = new ProgressDialog(this);
        progressDialog_.setTitle("Loading... ");
        progressDialog_.setMessage("notifications...");

        if (isShowProgress) {
            progressDialog_.show();
        }
        final String token = ConstantData.getSelectedAgency(this).getToken();

        class GetRecentTopicMessagesAsync extends AsyncTask<String, String, String> {
            private List<Topic> notificationItems = new ArrayList<>();

            @Override
            protected void onPreExecute() {

            }


            @Override
            protected String doInBackground(String... params) {
                return doSOAPRequest(getSoapUrlByMethod(getRecentTopicMessages), getRecentTopicMessagesRequest(token));
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog_.isShowing()) {
                    progressDialog_.dismiss();
                }

                if (result != null) {
                    try {


                        String response = Utils.cleanNamespaces(result).replace("n i:nil=\"true\"/>", "n/>").replace("n i:nil=\"false\"/>", "n/>");

                        SAXReader saxReader = new SAXReader();
                        Document document = saxReader.read(new StringReader(response));

                        List list = document.selectNodes("//TopicMessage");


                        Log.d("Topic", "TransitPortal Name===========" + list.size());
                        for (Object object : list) {
                            Topic notificationItem = Topic.fromDOM((Element) object);
                            notificationItem.setFullTopicUrl(notificationItem.getFullTopicUrl().replace(" ", "_"));

                            notificationItems.add(notificationItem);

                        }

                    } catch (Exception e) {

                        SetExceptionTracker("Topic", "WS result xml error-->>2 ", e);
                    }
                }

                // newest messages first
                Collections.sort(notificationItems, new Comparator<Topic>() {
                    @Override
                    public int compare(Topic topic, Topic t1) {
                        return t1.getInsertdateutc().compareTo(topic.getInsertdateutc());
                    }
                });
                // Each fetched id is passed to setNotificationState with UNREAD, then
                // removeDeletedMsg drops those that ConstantData reports as DELETED.
                for (int index = 0; index < notificationItems.size(); index++) {

                    ConstantData.setNotificationState(LandingActivity.this, notificationItems.get(index).getMessageid(), ConstantData.messageSatus.UNREAD + "");
                }

                topicMessageList = removeDeletedMsg(notificationItems);
                getUnreadNotification();
                adpterNotification.notifyDataSetChanged();


            }

        }
        GetRecentTopicMessagesAsync getRecentTopicMessagesAsync = new GetRecentTopicMessagesAsync();
        getRecentTopicMessagesAsync.execute("");
    }

    /**
     * Informational dialog with only an Ok button; the cancel button is hidden.
     */
    void internetWarningDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);


        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        params.width = width - 80;
        backLay.setLayoutParams(params);
        tvTitle.setText("Please check your Internet settings");
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Rereads the server-side topics and then runs one reconcile pass through checkSubScribeTopic.
     * Unlike getFirebaseSubscribeTopic, a reply that fails to parse keeps the previous topicMap.
     */
    private void getLiveTopicsStatus() {


        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {


            @Override
            protected void onPreExecute() {


            }


            @Override
            protected String doInBackground(String... params) {

                String text = "";
                try {
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    final HttpParams httpParams = new BasicHttpParams();
                    SingleClientConnManager mgr = new SingleClientConnManager(httpParams, schemeRegistry);
                    HttpClient httpClient = new DefaultHttpClient(mgr, httpParams);
                    String url = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(LandingActivity.this) + "?details=true";
                    HttpPost post = new HttpPost(url);
                    post.setHeader("Authorization", fcmServerKey);
                    post.setHeader("Content-Type", "application/json");
                    final HttpResponse resp = httpClient.execute(post);

                    String respString = "";
                    if (resp.getStatusLine().getStatusCode() == 200) {
                        final HttpEntity respEntity = resp.getEntity();
                        if (respEntity != null) {
                            respString = EntityUtils.toString(respEntity);
                        }
                    }
                    text = respString;

                } catch (Exception e) {
                    SetExceptionTracker("error:", "SSL cetificate3", e);
                    SetExceptionTracker("Topic", "1-->>" + e.getMessage(), e);
                }

                Log.i("response:--2", "response-->>" + text);

                return text;
            }

            @Override
            protected void onPostExecute(String result) {


                try {
                    JSONObject jsonObject, jsonObject1;
                    jsonObject = new JSONObject(result);
                    if (result != null) {
                        if (!jsonObject.has("rel")) {

                            topicMap = new JSONObject();

                        } else {

                            jsonObject1 = jsonObject.getJSONObject("rel");

                            if (jsonObject1.has("topics")) {

                                topicMap = jsonObject1.getJSONObject("topics");

                            } else {
                                topicMap = new JSONObject();

                            }
                        }
                    }


                } catch (Exception e) {

                    SetExceptionTracker("Topic", "Sw 12 ==>", e);
                }
                checkSubScribeTopic(false);

                adpterRouteTopic.notifyDataSetChanged();
            }
        }
        GetSubscribeTopicAsync getSubscribeTopic = new GetSubscribeTopicAsync();
        getSubscribeTopic.execute("");

    }

    /**
     * Compares local choices with the server. With local {A, B} and server {B, C} it returns A to
     * "1" and C to "0". Only topics in topicList can produce "1". When topicMap is null both
     * halves are skipped and the result is empty.
     */
    private HashMap<String, String> checkTopicSubscription() {
        HashMap<String, String> selectedTopicToChangeStatus = new HashMap<>();
        HashMap<String, String> allSubscribeTopic = ConstantData.getAllSubscribeTopic(this);
        for (int index = 0; index < topicList.size(); index++) {
            Topic topic = topicList.get(index);
            if (allSubscribeTopic.containsKey(topic.getFullTopicUrl())) {
                if (topicMap != null) {
                    if (!topicMap.has(topic.getFullTopicUrl())) {
                        selectedTopicToChangeStatus.put(topic.getFullTopicUrl(), "1");
                    }
                } else {
                    Log.i("Topic", "TopicMap null=");
                }

            }
        }
        if (topicMap != null) {

            Iterator<String> iter = topicMap.keys();
            while (iter.hasNext()) {
                String topicnametounsubscribe = iter.next();
                if (!allSubscribeTopic.containsKey(topicnametounsubscribe)) {
                    selectedTopicToChangeStatus.put(topicnametounsubscribe, "0");
                }

            }
        }

        return selectedTopicToChangeStatus;
    }

    /**
     * Runs the reconcile loop. A non-timer call with differences starts the loop once. Each timer
     * pass schedules the next pass 5 s later, applies each pending subscribe or unsubscribe, then
     * rereads the server state. When no differences remain, the loop stops and topics are
     * refetched, unless this is an enterprise build without an agency.
     */
    private void checkSubScribeTopic(final boolean isTimerCall) {

        //get all topic from preferance

        changesTopicDic = checkTopicSubscription();
        int timercount = 0;
        if (changesTopicDic.size() > 0) {


            if (!subscribeTimerStatus || isTimerCall) {
                Log.i("Topic", "sw start ==============" + changesTopicDic.size());


                if (isTimerCall) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkSubScribeTopic(true);
                        }
                    }, 5000);
                }

                if (!subscribeTimerStatus) {
                    subscribeTimerStatus = true;
                    checkSubScribeTopic(true);
                }


            }

            if (isTimerCall) {

                // The spacing uses integer division, then is capped at 0.5 ms. Sizes 1 to 4 give
                // 0.5, and 5 or more give 0. Cast to long, successive entries run at 0, 0, 1, 1 ms
                // and so on, so they fire almost together.
                double timerUnit = (4 / changesTopicDic.size());


                if (timerUnit > 0.5) {
                    timerUnit = 0.5;
                }
                for (Map.Entry pairs : changesTopicDic.entrySet()) {

                    final String topicName = pairs.getKey().toString();
                    final boolean isSubScribe = pairs.getValue().toString().equalsIgnoreCase("1");

                    Log.i("Topic", "sw 3 ==============" + topicName + "=>" + (isSubScribe ? "true" : "false"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (isSubScribe) {

                                Log.i("Topic", "sw 4 ==============" + topicName);
                                subscribTopic(topicName);
                            } else {
                                Log.i("Topic", "sw 5 ==============" + topicName);
                                unsubscribTopic(topicName);
                            }
                        }
                    }, (long) (timercount * timerUnit));


                    timercount++;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Topic", "sw 6 ==============");
                        getLiveTopicsStatus();

                    }
                }, (long) (timerUnit * timercount));
            }
        } else {
            Log.i("Topic", "timer stop...!");
            subscribeTimerStatus = false;
            adpterRouteTopic.notifyDataSetChanged();

            if (!isEnterprises || ConstantData.getSelectedAgency(this) != null)
                getTopicFromRideSystem(false);
        }
        adpterRouteTopic.notifyDataSetChanged();
    }

    /**
     * Set by onPause and cleared by onResume after it sends EnsureMobileAppIsAlive; onCreate
     * starts it false.
     */
    private boolean needToCallJSCall;

    /**
     * Redraws the notification list; if the adapter is not there yet, the failure is ignored.
     */
    public void setNotificationList() {
        try {
            adpterNotification.notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    void isQuickRideInSideMenu(Agency selectedAgency) {


        boolean isUrlValide =  ( selectedAgency!= null && selectedAgency.getQuickRideUrl() != null && URLUtil.isValidUrl(selectedAgency.getQuickRideUrl().replace("www.", "https://")));
        if (!isUrlValide) {
            for (int i = 0; i < sideMenuValue.size(); i++) {
                if (sideMenuValue.get(i).getName().equalsIgnoreCase(getString(R.string.QuickRide))) {

                    sideMenuValue.remove(i);
                    break;
                }
            }
        } else {
            SidemenuData quickRide = new SidemenuData();
            quickRide.setName(getString(R.string.QuickRide));
            quickRide.setIcon(R.mipmap.send_feedback);
            sideMenuValue.add(1, quickRide);

        }
        adpOfSideMenu.notifyDataSetChanged();
    }

    /**
     * Order: notifications (newer bar only), send feedback, tour (when enabled), and change agency
     * (enterprise only).
     */
    void sideMenuInt() {

        if (!ConstantData.isOldTaskBar) {
            SidemenuData notifications = new SidemenuData();
            notifications.setName(getString(R.string.Notifications));
            notifications.setIcon(R.mipmap.notification_setting_icon);
            sideMenuValue.add(notifications);
        }
        SidemenuData sendFeedback = new SidemenuData();
        sendFeedback.setName(getString(R.string.Sendfeedback));
        sendFeedback.setIcon(R.mipmap.send_feedback);
        sideMenuValue.add(sendFeedback);



        if (ConstantData.isTakeTour) {
            SidemenuData tourTheApp = new SidemenuData();
            tourTheApp.setName(getString(R.string.Tourtheapp));
            tourTheApp.setIcon(R.mipmap.tour_the_app);
            sideMenuValue.add(tourTheApp);
        }

        if (isEnterprises) {
            SidemenuData changeTA = new SidemenuData();
            changeTA.setName(getString(R.string.Changetransitagency));
            changeTA.setIcon(R.mipmap.change_agency);
            sideMenuValue.add(changeTA);
        }

    }

    void findID() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts closed, and the badge is counted as soon as it is bound; with no
        // agency stored, it is hidden.
        mDrawerLayout.closeDrawer(Gravity.END);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);
        mDrawerList2 = (ListView) findViewById(R.id.navdrawer2);

        webView = (WebView) findViewById(R.id.web_view);

        imgNavigation = (ImageView) findViewById(R.id.imgNavigation);
        imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
        framLay = (FrameLayout) findViewById(R.id.framLay);
        layBottom = (LinearLayout) findViewById(R.id.layBottom);

        relLayRouteNavigation = (RelativeLayout) findViewById(R.id.relLayRouteNavigation);
        tvTotalNotification = (BadgeView) findViewById(R.id.tvTotalNotification);
        getUnreadNotification();
    }

    private ImageView imgNavigation, imgFavourite;

    /**
     * Dispatches clicks by view id. Map actions are sent to page functions, notifications open as
     * an overlay when an agency exists, refresh restarts the activity, and the drawer button
     * toggles whichever side is open. Brand and social icons open their pages in another app.
     */
    public void bottomMenuClick(View view) {

        if (view.getId() == R.id.imgNavigation) {

            webView.loadUrl("javascript:FindMe()");
        } else if (view.getId() == R.id.imgNavigationRoute) {

            webView.loadUrl("javascript:ShowRoutesMenu()");
        } else if (view.getId() == R.id.imgNotification) {

            if (ConstantData.getSelectedAgency(this) != null) {

                fragments = new NotificationFrag();
                NotificationFrag notificationFrag = (NotificationFrag) fragments;
                notificationFrag.setTabInterFace(new ClickInterFAce() {
                    @Override
                    public void tabClick(int tapedPosition) {

                        selectedDeleteItem.put(topicMessageList.get(tapedPosition).getMessageid(), topicMessageList.get(tapedPosition).getMessageid());

                        adpterNotification.notifyDataSetChanged();
                    }
                });
                selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
                setFrag(fragments);
            }
        } else if (view.getId() == R.id.imgRefresh) {
            Log.v("refresh map", "click");
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        } else if (view.getId() == R.id.layFavourite || view.getId() == R.id.imgFavourite) {
            webView.loadUrl("javascript:showFavorites()");
        } else if (view.getId() == R.id.imgDrawer) {

            // Closes the end or start drawer if either is open; otherwise opens the end drawer,
            // which is the only way to open it since swiping is locked in initDrawer.
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.END);
            }

        } else if (view.getId() == R.id.imgRideSystem) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://transitportal.example/")));
        } else if (view.getId() == R.id.imgFacebook) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/TransitPortal")));
        } else if (view.getId() == R.id.imgTwitter) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/transitportal")));
        } else if (view.getId() == R.id.imgSearch) {
            webView.loadUrl("javascript:SearchStops()");
        }
    }

    /**
     * Lists the map configuration's menu links with HTML removed from their text; tapping a row
     * opens the link's URL through ACTION_VIEW.
     */
    public class AdpterSideMenuLink extends BaseAdapter {

        @Override
        public int getCount() {
            return sidemenuLinks.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_side_menu_link, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvContent.setText(removeHtml(sidemenuLinks.get(i).getContent()));

            final String url = sidemenuLinks.get(i).getUrl();
            viewHolder.backLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches view lookups once per inflated row; ids absent from the row layout leave their
         * fields null.
         */
        private class ViewHolder {
            private TextView tvTitle;
            private LinearLayout backLay;
            private CompoundButton checkBoxOfOnOff;
            private TextView tvDeascriptionOfGeneral;
            private TextView tvTime;
            private TextView tvContent;
            private ProgressBar progressBarAdpOfTopic;

            ViewHolder(View view) {

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = (CompoundButton) view.findViewById(R.id.checkBoxOfOnOff);
                backLay = (LinearLayout) view.findViewById(R.id.backLay);
                tvDeascriptionOfGeneral = (TextView) view.findViewById(R.id.tvDeascriptionOfGeneral);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvContent = (TextView) view.findViewById(R.id.tvContent);
                progressBarAdpOfTopic = (ProgressBar) view.findViewById(R.id.progressBarAdpOfTopic);
            }
        }
    }

    /**
     * Adds the fragment over the map with tag "fragment", without a back-stack entry and without
     * removing earlier fragments. A failed commit, such as one after state has been saved, is
     * logged instead of thrown.
     */
    public void setFrag(Fragment frag) {
        mDrawerLayout.closeDrawer(Gravity.END);
        if (framLay.getVisibility() == View.GONE) {
            framLay.setVisibility(View.VISIBLE);
        }

        try {
            fragmentManager.beginTransaction()
                    .add(R.id.framLay, frag, "fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } catch (Exception e) {
            SetExceptionTracker("Error-->>27", "3-", e);
        }
    }

    /**
     * Builds a new toggle each time it is called. Drag offsets above 0.55 count as open and below
     * 0.45 as closed, and the gap between them stops the state from flickering mid-drag. Locking
     * the drawer closed disables swiping, but openDrawer calls still work.
     */
    public void initDrawer() {
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                isDrawerOpen = false;
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                isDrawerOpen = true;
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {

                if (slideOffset > 0.55 && !isDrawerOpen) {
                    onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                } else if (slideOffset < 0.45 && isDrawerOpen) {
                    onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                }
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Loads the selected agency's map configuration, so an agency must be stored. It saves the
     * site title, menu links and API key, then updates the title. Any failure, including an empty
     * reply or a missing key, enables favorites and disables find-me instead.
     */
    public void getMapConfig() {


        class GetMapConfig extends AsyncTask<String, Void, String> {
            private String urlstr;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Client id "73" builds its address with the helper that leaves out www; all
                // others use the helper that adds it.
                if (ConstantData.getSelectedAgency(LandingActivity.this).getClientId().equalsIgnoreCase("73")) {
                    urlstr = ConstantData.GetUrlWithOutWWWAddHttp(ConstantData.getSelectedAgency(LandingActivity.this).getWebAddress() + ConstantData.getMapConfig);
                } else {
                    urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(LandingActivity.this).getWebAddress() + ConstantData.getMapConfig);
                }


            }

            @Override
            protected String doInBackground(String... params) {
                String text = "";

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet get = new HttpGet(urlstr);
                    get.setHeader(new BasicHeader("Content-Type", "application/json"));
                    HttpResponse response = httpClient.execute(get);
                    Log.d("WebInvoke", "Saving: " + response.getStatusLine().getStatusCode());
                    int StatusCode = response.getStatusLine().getStatusCode();

                    if (StatusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            text = EntityUtils.toString(entity);
                        }

                    }
                } catch (Exception e) {
                    SetExceptionTracker("error:" + e.toString(), "", e);

                }

                return text;
            }

            @Override
            protected void onPostExecute(String result) {

                try {


                    JSONObject jsonObject = new JSONObject(result);
                    ConstantData.setSiteTitle(LandingActivity.this, jsonObject.getString("SiteTitle"));
                    JSONArray jsonArray = jsonObject.getJSONArray("MenuLinks");
                    if (jsonArray != null) {

                        sidemenuLinks = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++) {

                            try {
                                SidemenuData sidemenuData = new SidemenuData();
                                sidemenuData.setContent(jsonArray.getJSONObject(index).getString("Content"));

                                sidemenuData.setUrl(jsonArray.getJSONObject(index).getString("Url"));
                                sidemenuLinks.add(sidemenuData);
                            } catch (Exception e) {

                                // One malformed link empties the list gathered so far, and the
                                // remaining entries are then added.
                                sidemenuLinks = new ArrayList<>();

                            }


                        }
                    }

                    mDrawerList2.setAdapter(adpterSideMenuLink);


                    // ApiKey is read after the links are shown, so a reply without it still
                    // updates the drawer but takes the catch path for the feature flags.
                    ConstantData.setApiKey(LandingActivity.this, jsonObject.getString("ApiKey"));
                    setTitle();

                } catch (Exception e) {

                    ConstantData.setEnableFavorites(LandingActivity.this);
                    ConstantData.setEnableFindMe(LandingActivity.this, false);
                }
            }
        }
        GetMapConfig getMapConfig = new GetMapConfig();
        getMapConfig.execute("");
    }

    /**
     * A disabled button is also greyed with #8E8E8E; an enabled one is tinted black.
     */
    void setBottomButtonEnableOrNot() {
        if (!ConstantData.getEnableFindMe(this)) {
            imgNavigation.setEnabled(false);
            imgNavigation.setColorFilter(Color.parseColor("#8E8E8E"));
        } else {
            imgNavigation.setEnabled(true);
            imgNavigation.setColorFilter(Color.parseColor("#000000"));
        }

        if (!ConstantData.getEnableFavorites(this)) {
            imgFavourite.setColorFilter(Color.parseColor("#8E8E8E"));
            imgFavourite.setEnabled(false);
        } else {
            imgFavourite.setEnabled(true);
            imgFavourite.setColorFilter(Color.parseColor("#000000"));
        }
    }

    /**
     * Shows the stored site title, or the app name when none is stored or reading it fails. It
     * then broadcasts the action mReceiver listens for, so once that receiver is registered, every
     * title refresh also refreshes notifications.
     */
    public void setTitle() {


        try {
            if (ConstantData.getSiteTitle(this).equalsIgnoreCase("")) {
                app_title.setText(getResources().getString(R.string.app_name));

            } else {

                app_title.setText(ConstantData.getSiteTitle(this));
            }
            Log.v("title-->>", "title-->>" + app_title.getText().toString());
            final Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra(Utils.KEY_TITLE, "Announcements");

            sendBroadcast(intent);

        } catch (Exception e) {
            SetExceptionTracker("title-->>", "title-->>" + getResources().getString(R.string.app_name), e);
            app_title.setText(getResources().getString(R.string.app_name));
        }
    }

    /**
     * The drawer layout, set by attachKeyboardListeners and measured by keyboardLayoutListener.
     */
    private ViewGroup rootLayout;

    public void setColorOfActionbar() {
        // Dark grey header with white icons and title.
        LayoutHeadetr.setBackgroundColor(Color.parseColor("#444444"));
        imgLeftMenu.setColorFilter(Color.parseColor("#ffffff"));
        imgLeftMenu.setColorFilter(Color.parseColor("#ffffff"));

        imgRightMenu.setColorFilter(Color.parseColor("#ffffff"));
        imgRightMenu.setColorFilter(Color.parseColor("#ffffff"));
        app_title.setTextColor(Color.parseColor("#ffffff"));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case YOUR_REQUEST_CODE_READ_PHONE_STATE:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int grantResult : grantResults) {
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                showForcefullyRequestPermissionDialog();
                            }

                        }
                    }
                } catch (Exception e) {

                    SetExceptionTracker("error-->>24", e.getMessage(), e);
                }

                // falls through to the location result handling
            case REQUEST_CODE_FOR_ACCESS_FINE_LOCATION:
                // Each result is handled separately. Two grants call FindMe twice, and one grant
                // with one denial shows the settings dialog once and calls FindMe once.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (int grantResult : grantResults) {
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                showForcefullyRequestPermissionDialog();

                            } else {
                                webView.loadUrl("javascript:FindMe()");
                            }

                        }
                    }
                } catch (Exception e) {

                    SetExceptionTracker("error-->>25", e.getMessage(), e);
                }

                break;

        }

    }

    /**
     * Explains that a permission is required and offers the app's system settings page, where it
     * can be granted by hand.
     */
    void showForcefullyRequestPermissionDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);


        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        params.width = width - 80;
        backLay.setLayoutParams(params);
        tvTitle.setText("You need to allow access to permission");
        btnOkay.setText("Setting");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * One-button message dialog; the cancel button is hidden.
     */
    public void showMessageOKCancel(String message) {
        final Dialog dialog = new Dialog(LandingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);


        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        params.width = width - 80;
        backLay.setLayoutParams(params);
        tvTitle.setText(message);
        btnOkay.setText("ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shows the dialog only when both providers were off at the last check; its main button opens
     * the system location settings.
     */
    void checkGps() {
        if (!gps_enabled && !network_enabled) {
            final Dialog dialog_gps = new Dialog(this);
            dialog_gps.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_gps.setContentView(R.layout.alert_dialog);
            Button btnCancel = (Button) dialog_gps.findViewById(R.id.btnCancel);
            TextView tvTitle = (TextView) dialog_gps.findViewById(R.id.tvTitle);
            Button btnOkay = (Button) dialog_gps.findViewById(R.id.btnOkay);
            LinearLayout backLay = (LinearLayout) dialog_gps.findViewById(R.id.backLay);


            int width = getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = backLay.getLayoutParams();
            params.width = width - 80;
            backLay.setLayoutParams(params);
            tvTitle.setText(getApplicationContext().getResources().getString(R.string.gps_network_not_enabled));
            btnOkay.setText(context.getResources().getString(R.string.open_location_settings));
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog_gps.dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            btnCancel.setText(context.getResources().getString(R.string.Cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_gps.dismiss();
                }
            });

            dialog_gps.show();

        }

    }

    /**
     * Replaces tags with spaces, then an unclosed tag up to a line break, then the text up to the
     * first remaining '>', and turns &nbsp; and &amp; into spaces before trimming.
     * "<b>Bus</b>&nbsp;info" becomes "Bus  info", with two spaces.
     */
    public String removeHtml(String original) {

        return original.replaceAll("<(.*?)\\>", " ")
                .replaceAll("<(.*?)\\\n", " ")
                .replaceFirst("(.*?)\\>", " ")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " ")
                .trim();
    }

    /**
     * Starts from the message count and subtracts each message the "msgStat" plus token
     * preferences mark READ or DELETED. Five messages with two read show 3. At zero, or with no
     * agency stored, the badge is cleared and hidden.
     */
    public void getUnreadNotification() {
        int total = 0;
        if (ConstantData.getSelectedAgency(this) != null) {

            if (topicMessageList.size() > 0) {
                total = topicMessageList.size();
            }
            SharedPreferences getShared = getSharedPreferences("msgStat" + ConstantData.getSelectedAgency(this).getToken(), MODE_PRIVATE);
            Map<String, ?> allEntries = getShared.getAll();

            HashMap<String, String> msgIDAndSatusid = new HashMap<>();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                msgIDAndSatusid.put(entry.getKey(), entry.getValue().toString());
            }
            for (int index = 0; index < topicMessageList.size(); index++) {
                if (msgIDAndSatusid.containsKey(topicMessageList.get(index).getMessageid())) {
                    if (msgIDAndSatusid.get(topicMessageList.get(index).getMessageid()).equalsIgnoreCase(ConstantData.messageSatus.READ + "") || msgIDAndSatusid.get(topicMessageList.get(index).getMessageid()).equalsIgnoreCase(ConstantData.messageSatus.DELETED + "")) {
                        total = total - 1;

                    }
                }

            }
        }
        if (total > 0) {
            tvTotalNotification.setVisibility(View.VISIBLE);
            tvTotalNotification.setText(total + "");
        } else {

            tvTotalNotification.setText("");
            tvTotalNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps messages whose stored state is not DELETED. If a lookup fails, the messages kept so
     * far are returned.
     */
    public List<Topic> removeDeletedMsg(List<Topic> notificationItems) {
        List<Topic> topics = new ArrayList<>();
        try {
            for (int index = 0; index < notificationItems.size(); index++) {

                if (!ConstantData.getNotificationState(LandingActivity.this, notificationItems.get(index).getMessageid()).equalsIgnoreCase(ConstantData.messageSatus.DELETED + "")) {

                    topics.add(notificationItems.get(index));
                }
            }
        } catch (Exception e) {

            SetExceptionTracker("error-->>26", e.toString(), e);
        }
        return topics;
    }

    /**
     * Binds topicMessageList to cards. Unread messages are bold, tapping a card marks it READ, and
     * the delete checkbox appears in delete mode.
     */
    public class AdpterNotification extends RecyclerView.Adapter<AdpterNotification.ViewHolder> {


        /**
         * Posts both a removal and a full change, so the whole list is rebound after an item is
         * removed.
         */
        public void removeItem(int position) {
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = View.inflate(parent.getContext(), R.layout.adp_of_notification, null);
            ViewHolder viewHolder = new ViewHolder(view);

            // Refreshes topicTitleMap each time a holder is created, so titles follow the current
            // topics and subscriptions.
            HashMap<String, String> subTopic = ConstantData.getAllSubscribeTopic(LandingActivity.this);

            for (int index = 0; index < topicList.size(); index++) {
                if (subTopic.containsKey(topicList.get(index).getFullTopicUrl())) {
                    topicTitleMap.put(topicList.get(index).getTopicId(), topicList.get(index).getDescription());
                }
            }


            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int i) {
            // An empty list still has one row (see getItemCount), and that row's views are hidden.
            if (topicMessageList.size() > 0) {
                holder.backLay.setVisibility(View.VISIBLE);
                holder.nTitle.setVisibility(View.VISIBLE);
                holder.nTimeStamp.setVisibility(View.VISIBLE);

                holder.nTitle.setText("TransitPortal");
                if (topicTitleMap.containsKey(topicMessageList.get(i).getTopicId())) {
                    holder.nTitle.setText(topicTitleMap.get(topicMessageList.get(i).getTopicId()));
                }
                holder.nDescription.setText(topicMessageList.get(i).getMessage());
                holder.nTimeStamp.setText(ConstantData.getNotificationTimeFromServer(topicMessageList.get(i).getInsertdateutc()));
                if (isDeleteActive) {
                    holder.checkDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.checkDelete.setVisibility(View.GONE);
                }

                try {
                    // An id that was never ticked returns null here; the exception is caught and
                    // the box shown unchecked.
                    if (!selectedDeleteItem.get(topicMessageList.get(i).getMessageid()).equalsIgnoreCase("")) {
                        holder.checkDelete.setChecked(true);
                    } else {
                        holder.checkDelete.setChecked(false);
                    }
                } catch (Exception e) {
                    holder.checkDelete.setChecked(false);
                }
                holder.checkDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.checkDelete.isChecked()) {
                            holder.checkDelete.setChecked(true);
                            selectedDeleteItem.put(topicMessageList.get(i).getMessageid(), topicMessageList.get(i).getMessageid());
                        } else {
                            holder.checkDelete.setChecked(false);
                            selectedDeleteItem.remove(topicMessageList.get(i).getMessageid());
                        }
                    }
                });
                holder.backLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConstantData.setNotificationState(LandingActivity.this, topicMessageList.get(i).getMessageid(), ConstantData.messageSatus.READ + "");
                        adpterNotification.notifyDataSetChanged();
                    }
                });
                if (ConstantData.getNotificationState(LandingActivity.this, topicMessageList.get(i).getMessageid()).equalsIgnoreCase(ConstantData.messageSatus.READ + "")) {

                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.nTitle.setTypeface(Typeface.DEFAULT);
                    holder.nDescription.setTypeface(Typeface.DEFAULT);

                } else {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.nTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.nDescription.setTypeface(Typeface.DEFAULT_BOLD);
                }
            } else {
                holder.backLay.setVisibility(View.GONE);
                holder.nTitle.setVisibility(View.GONE);
                holder.nTimeStamp.setVisibility(View.GONE);
                holder.card_view.setVisibility(View.GONE);
            }


        }


        @Override
        public int getItemCount() {
            // Reports one row for an empty list so a placeholder is drawn.
            return topicMessageList.size() > 0 ? topicMessageList.size() : 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private LinearLayout backLay;
            private CompoundButton checkBoxOfOnOff;
            private TextView nTitle;
            private TextView nDescription;
            private TextView nTimeStamp;
            private CheckBox checkDelete;
            private CardView card_view;

            ViewHolder(View view) {
                super(view);

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = (CompoundButton) view.findViewById(R.id.checkBoxOfOnOff);
                nTitle = (TextView) view.findViewById(R.id.tvnTitle);
                nDescription = (TextView) view.findViewById(R.id.tvDeascription);
                nTimeStamp = (TextView) view.findViewById(R.id.tvTimeStamp);
                backLay = (LinearLayout) view.findViewById(R.id.backLay);

                card_view = (CardView) view.findViewById(R.id.card_view);
                checkDelete = (CheckBox) view.findViewById(R.id.checkDelete);
            }
        }


    }


    /**
     * Lists generalNotificationList entries with their formatted creation time and text.
     */
    public class AdpterGeneralNotification extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports one row even when the list is empty.
            return generalNotificationList.size() > 0 ? generalNotificationList.size() : 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_general_notification, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String date = ConstantData.getNotificationTimeForAnnouncement(generalNotificationList.get(i).getCreated_at());

            viewHolder.tvTime.setText(date);
            String title = generalNotificationList.get(i).getText();
            viewHolder.tvDeascriptionOfGeneral.setText(title);

            return convertView;
        }


        private class ViewHolder {
            private TextView tvTitle;
            private LinearLayout backLay;
            private CompoundButton checkBoxOfOnOff;
            private TextView tvDeascriptionOfGeneral;
            private TextView tvTime;
            private TextView tvContent;
            private ProgressBar progressBarAdpOfTopic;

            ViewHolder(View view) {

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = (CompoundButton) view.findViewById(R.id.checkBoxOfOnOff);
                backLay = (LinearLayout) view.findViewById(R.id.backLay);
                tvDeascriptionOfGeneral = (TextView) view.findViewById(R.id.tvDeascriptionOfGeneral);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvContent = (TextView) view.findViewById(R.id.tvContent);
                progressBarAdpOfTopic = (ProgressBar) view.findViewById(R.id.progressBarAdpOfTopic);
            }
        }
    }

    /**
     * Holds the title, icon and tap area of a drawer menu row.
     */
    private class ViewHolderForSideMenu {
        private TextView tv_title;
        private ImageView imageView;
        LinearLayout layBack;

        ViewHolderForSideMenu(View view) {
            tv_title = (TextView) view.findViewById(R.id.tvTitle);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            layBack = (LinearLayout) view.findViewById(R.id.layBack);

        }
    }

    /**
     * Renders sideMenuValue and dispatches taps by entry name. The tour and feedback entries close
     * the drawer themselves; the other overlays rely on setFrag closing it.
     */
    public class AdpOfSideMenu extends BaseAdapter {

        @Override
        public int getCount() {
            return sideMenuValue.size();

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolderForSideMenu viewHolder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.adp_of_side_menu, parent, false);
                viewHolder = new ViewHolderForSideMenu(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderForSideMenu) convertView.getTag();
            }

            viewHolder.tv_title.setText(sideMenuValue.get(position).getName());
            viewHolder.imageView.setImageResource(sideMenuValue.get(position).getIcon());
            viewHolder.layBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Tourtheapp))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        selectedFragName = "" + ConstantData.selectedFrag.TourTheApp;
                        LoadTakeTour();
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(
                            getString(R.string.Changetransitagency))) {

                        fragments = new ChangeAgencyFrag();
                        selectedFragName = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                        setFrag(fragments);
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(
                            getString(R.string.QuickRide))) {

                        fragments = new QuickRideFrag();
                        selectedFragName = "" + ConstantData.selectedFrag.QuickRide;
                        setFrag(fragments);

                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Sendfeedback))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        // Feedback on the page may attach files, so SendFeedback runs only when
                        // storage access is already granted.
                        if(checkStoragePermission()) {
                            webView.loadUrl("javascript:SendFeedback()");
                        }
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Notifications))) {

                        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {

                            fragments = new NotificationFrag();
                            NotificationFrag notificationFrag = (NotificationFrag) fragments;
                            notificationFrag.setTabInterFace(new ClickInterFAce() {
                                @Override
                                public void tabClick(int tapedPosition) {

                                    selectedDeleteItem.put(topicMessageList.get(tapedPosition).getMessageid(), topicMessageList.get(tapedPosition).getMessageid());
                                    adpterNotification.notifyDataSetChanged();
                                }
                            });
                            selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
                            setFrag(fragments);
                        }
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Shows one switch per topic. A switch's state comes from the server-side topicMap unless a
     * pending change overrides it, and topics with invalid names are disabled. Toggling while
     * online saves the choice locally and starts a reconcile pass if none is pending for that
     * topic.
     */
    public class AdpterRouteTopic extends BaseAdapter {

        @Override
        public int getCount() {
            return topicList.size() > 0 ? topicList.size() : 1;
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_topic, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.progressBarAdpOfTopic.setVisibility(View.GONE);
            if (topicList.size() > 0) {
                holder.checkBoxOfOnOff.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(topicList.get(position).getDescription());


                boolean tempStatus1 = false;
                try {
                    // topicMap is null before the first server read; the catch then leaves the
                    // switch off.
                    tempStatus1 = topicMap.has(topicList.get(position).getFullTopicUrl());

                } catch (Exception e) {

                }


                holder.checkBoxOfOnOff.setEnabled(false);

                // Recomputes the whole difference for every row bind, so a pending subscribe shows
                // as on before the server confirms it.
                changesTopicDic = checkTopicSubscription();
                if (changesTopicDic != null) {

                    if (changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                        tempStatus1 = changesTopicDic.get(topicList.get(position).getFullTopicUrl()).equalsIgnoreCase("1");
                        holder.checkBoxOfOnOff.setChecked(tempStatus1);
                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    } else {

                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    }
                } else {
                    holder.checkBoxOfOnOff.setEnabled(true);
                }

                if (!topicList.get(position).isValideTopicName()) {
                    holder.tvTitle.setText(topicList.get(position).getDescription() + " :" + topicList.get(position).getTopicMessage());
                    holder.tvTitle.setTextColor(Color.parseColor("#696969"));
                    holder.checkBoxOfOnOff.setEnabled(false);
                    tempStatus1 = false;
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#000000"));
                }
                holder.checkBoxOfOnOff.setChecked(tempStatus1);
                holder.checkBoxOfOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline, nothing is saved; the warning is shown, and the rebind below
                        // returns the switch to its previous state.
                        if (Utils.isInternetConnected(LandingActivity.this)) {

                            if (holder.checkBoxOfOnOff.isChecked()) {
                                ConstantData.setScribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            } else {
                                ConstantData.setUnsubscribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            }
                            String topicName = topicList.get(position).getFullTopicUrl();

                            if (!(changesTopicDic.containsKey(topicName))) {
                                Log.v("Topic", "sw1=====" + topicName + "-----" + (holder.checkBoxOfOnOff.isChecked() + ""));
                                checkSubScribeTopic(false);
                            }
                        } else {
                            internetWarningDialog();
                        }
                        adpterRouteTopic.notifyDataSetChanged();
                    }
                });
            } else {
                holder.checkBoxOfOnOff.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.GONE);
            }

            return convertView;
        }



        private class ViewHolder {
            private TextView tvTitle;
            private LinearLayout backLay;
            private CompoundButton checkBoxOfOnOff;
            private TextView tvDeascriptionOfGeneral;
            private TextView tvTime;
            private TextView tvContent;
            private ProgressBar progressBarAdpOfTopic;

            ViewHolder(View view) {

                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = (CompoundButton) view.findViewById(R.id.checkBoxOfOnOff);
                backLay = (LinearLayout) view.findViewById(R.id.backLay);
                tvDeascriptionOfGeneral = (TextView) view.findViewById(R.id.tvDeascriptionOfGeneral);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvContent = (TextView) view.findViewById(R.id.tvContent);
                progressBarAdpOfTopic = (ProgressBar) view.findViewById(R.id.progressBarAdpOfTopic);
            }
        }
    }

    /**
     * For each extra key, an alarm key arriving while snooze is enabled opens StopStatusActivity
     * with the arrival times and alarm JSON. Every key and value is also logged.
     */
    private void onStopAlertNotification(Intent intentBody) {
        Bundle extras = intentBody.getExtras();
        if (extras != null) {

            for (String str_key : extras.keySet()) {
                if (str_key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey) && ConstantData.isSnooze) {

                    try {


                        String arrivalTimes = intentBody.getStringExtra(ConstantData.KEY_alaramIntentKey);
                        String alarmJson = intentBody.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);

                        startActivity(new Intent(LandingActivity.this, StopStatusActivity.class).putExtra(ConstantData.KEY_alaramIntentKey, arrivalTimes).putExtra(ConstantData.KEY_alaramIntentKey, arrivalTimes).putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, alarmJson));


                    } catch (Exception e) {
                        Log.e("jsonError-->>", e.toString());
                    }
                }
                Log.i("keys-->>", "[" + str_key + "=" + extras.get(str_key) + "]");

            }

            Log.i("intent", "Dumping Intent end");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick answers whichever file callback is pending and clears it. A camera
        // result is first saved to MediaStore so the page receives a content Uri. Other result
        // codes answer with null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                Uri result = data == null ? null : data.getData();
                if (mFilePathCallback != null) {
                    Uri[] results = new Uri[]{result};
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;

                } else if (mUploadMessage != null) {

                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == REQUEST_CAMERA) {

                // Without an output Uri the camera returns only a thumbnail bitmap in the "data"
                // extra, which is what gets saved.
                Uri result = data == null ? null : getImageUri(LandingActivity.this, (Bitmap) data.getExtras().get("data"));
                if (mFilePathCallback != null) {
                    Uri[] results = new Uri[]{result};
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } else {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
        }
    }

    /**
     * Inserts the bitmap into the shared image store under the title "Title" and returns the Uri
     * string it reports.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Same three-item menu as openFileChooser, but it answers mFilePathCallback; Cancel and
     * back-dismiss deliver null.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take Photo")) {
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFilePathCallback.onReceiveValue(null);
            }
        });
        builder.show();
    }

    /**
     * Starts the camera without EXTRA_OUTPUT, so the result carries a thumbnail.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);

    }

    /**
     * Opens a chooser over apps that return any image type.
     */
    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

    }


    /**
     * Does nothing unless the tour is enabled. Otherwise it hides the action bar and blocks the
     * keyboard toggle so the bar stays hidden until back closes the tour.
     */
    private void LoadTakeTour() {

        if (ConstantData.isTakeTour) {
            selectedFragName = "" + ConstantData.selectedFrag.TourTheApp;
            mActionBar.hide();
            setFrag(new TakeTourFrag());
            ignorekeyboardLayoutListener = true;
        }
    }

    /**
     * Hides the action bar and bottom controls while the keyboard is up and shows them again when
     * it closes, unless the tour has blocked toggling.
     */
    private void showFullScreenWebview(boolean isvisble) {
        if (ignorekeyboardLayoutListener) {
            return;
        }
        if (isvisble) {
            mActionBar.hide();
            layBottom.setVisibility(View.GONE);
            relLayRouteNavigation.setVisibility(View.GONE);
        } else {
            mActionBar.show();
            layBottom.setVisibility(View.VISIBLE);
            relLayRouteNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Infers the keyboard from layout height. A root view of 1920 px with a layout of 1200 px and
     * a content top of 200 px gives a difference of 720, above 200, so the keyboard height is 520.
     * The result is also sent as a local broadcast with that height.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LandingActivity.this);
            if(heightDiff <= contentViewTop){
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    /**
     * Guards against registering the layout listener twice and tells onDestroy whether there is
     * one to remove.
     */
    private boolean keyboardListenersAttached = false;
    private boolean ignorekeyboardLayoutListener = false;

    protected void onShowKeyboard(int keyboardHeight) {
        showFullScreenWebview(true);
    }

    protected void onHideKeyboard() {
        showFullScreenWebview(false);
    }

    /**
     * Registers the keyboard listener on the drawer layout once; later calls return at once.
     */
    protected void attachKeyboardListeners() {

        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.drawer_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }
}
