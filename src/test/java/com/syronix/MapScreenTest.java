/*
 * Robolectric tests of LandingActivity's map screen, each building the activity through AppRun and
 * then acting as a user would: clicking bar icons and menu rows, pressing back, changing
 * connectivity, location and permissions, and feeding web view callbacks directly. Outcomes are
 * read from what the map web view loaded, the intents the application started, the dialogs and
 * toasts shown, and values saved through ConstantData. Most tests start with open(agency name),
 * which waits for the portal's agency list; the offline and first-start tests build the activity
 * directly so they can see what happens before any agency is chosen.
 */
package com.syronix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.syronix.common.ConstantData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.TakeTourFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MapScreenTest extends AppRun {

    // J1
    @Test
    public void firstStartLoadsTheEnterpriseMapAsksForLocationAndSaysLocationIsOff() throws Exception {
        // Turning off both providers makes location appear disabled, which is what brings up the
        // settings dialog checked below.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // Built without open, so no agency is selected and the map gets the enterprise address
        // with enterpriseID=4.
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

        // Uses the full load list, since later loads may replace the last URL.
        assertTrue(loaded(activity.webView).contains(MAP + "?enterpriseID=4"));
        assertEquals("Version 1.6", text(activity.findViewById(R.id.tvVersion)));
        assertEquals("Example Shuttle", activity.app_title.getText().toString());
        assertSame(activity.LayoutHeadetr, activity.getActionBar().getCustomView());
        // The permissions requested at start must match the activity's static array element by
        // element.
        assertArrayEquals(LandingActivity.locationStatePermissions,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Location services are not enabled", text(dialog.findViewById(R.id.tvTitle)));
        assertEquals("Cancel", text(dialog.findViewById(R.id.btnCancel)));
        // Okay has to open the system location settings and dismiss the dialog.
        click(dialog.findViewById(R.id.btnOkay));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    // J5
    @Test
    public void mapConfigGivesTheTitleTheMenuLinksAndTheApiKey() throws Exception {
        final LandingActivity activity = open("Riverside Transit");
        // The site title is set only after the map configuration arrives in the background, so the
        // test waits for it before reading other config values.
        waitFor("the site title", () -> activity.app_title.getText().toString().equals("Riverside Transit"));

        // The API key from the configuration is stored and read back through ConstantData.
        assertEquals("riverside-api-key", ConstantData.getApiKey(app));
        ListView links = activity.mDrawerList2;
        // The configuration's links fill the second drawer list; this agency has two.
        assertEquals(2, links.getAdapter().getCount());
        View first = links.getAdapter().getView(0, null, links);
        assertEquals("Rider guide", text(first.findViewById(R.id.tvContent)));
        // Clicking backLay on a link row starts an ACTION_VIEW intent carrying the link's address.
        click(first.findViewById(R.id.backLay));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://riverside.transit.example/guide", browser.getDataString());
    }

    @Test
    public void failingMapConfigTurnsFavouritesAndFindMeOff() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(ConstantData.PREF_NAME, 0);
        // Both flags start as true, so the checks below show the failing config actively clearing
        // them rather than defaults.
        prefs.edit().putBoolean(ConstantData.KEY_EnableFavorites, true).putBoolean(ConstantData.KEY_EnableFindMe, true).apply();

        open("Canyon Connector");
        // Find me switching off marks that the failed config has been handled; favourites and the
        // title are then expected to be cleared as well.
        waitFor("find me off", () -> !ConstantData.getEnableFindMe(app));

        assertFalse(ConstantData.getEnableFavorites(app));
        // The title becomes the empty string, not null.
        assertEquals("", ConstantData.getSiteTitle(app));
    }

    // J6
    @Test
    public void bottomBarControlsCallThePageOpenLinksAndRefresh() throws Exception {
        LandingActivity activity = open("Riverside Transit");

        // Each bottom-bar icon calls a page function by loading a javascript: URL into the map web
        // view.
        click(activity.findViewById(R.id.imgNavigation));
        assertEquals("javascript:FindMe()", lastLoaded(activity.webView));
        click(activity.findViewById(R.id.imgNavigationRoute));
        assertEquals("javascript:ShowRoutesMenu()", lastLoaded(activity.webView));
        click(activity.findViewById(R.id.imgSearch));
        assertEquals("javascript:SearchStops()", lastLoaded(activity.webView));
        click(activity.findViewById(R.id.layFavourite));
        assertEquals("javascript:showFavorites()", lastLoaded(activity.webView));

        // The drawer animation advances only when frames are drawn, so without drawFrames
        // isDrawerOpen would not reach the expected state.
        click(activity.findViewById(R.id.imgDrawer));
        drawFrames(activity);
        assertTrue(activity.mDrawerLayout.isDrawerOpen(Gravity.END));
        click(activity.findViewById(R.id.imgDrawer));
        drawFrames(activity);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(Gravity.END));

        // Social and site icons each start an intent whose data is the icon's fixed web address.
        click(activity.findViewById(R.id.imgFacebook));
        assertEquals("https://www.facebook.com/TransitPortal", shadowOf(app).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.imgTwitter));
        assertEquals("https://twitter.com/transitportal", shadowOf(app).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.imgRideSystem));
        assertEquals("http://transitportal.example/", shadowOf(app).getNextStartedActivity().getDataString());

        // Refresh restarts LandingActivity as a new activity and finishes the current one.
        click(activity.findViewById(R.id.imgRefresh));
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findMeSendsTheLastKnownPositionOnceLocationIsGranted() throws Exception {
        LandingActivity activity = open("Riverside Transit");

        // Without the location permission, the find-me click first asks for fine location.
        click(activity.imgLeftMenu);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // 0 is PERMISSION_GRANTED for both entries; with no known position the page function is
        // called without arguments.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals("javascript:FindMe()", lastLoaded(activity.webView));
        // -1 is PERMISSION_DENIED, which brings up the dialog asking the user to allow access.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("You need to allow access to permission",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)));

        // Once permissions are really granted and a GPS fix is simulated, the click passes the
        // coordinates as quoted strings: 45.5 and -122.25 give FindMe('45.5','-122.25').
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-122.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(activity.imgLeftMenu);
        assertEquals("javascript:FindMe('45.5','-122.25')", lastLoaded(activity.webView));
    }

    @Test
    public void pageLinksGoToEmailTheBrowserOrStayOnTheMap() throws Exception {
        LandingActivity activity = open("Riverside Transit");
        // The client the activity installed on its web view, called here as the web view would
        // call it.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // A mailto link is handled by the app (returns true) and becomes ACTION_SEND; the subject
        // is URL-decoded, so "Stop%204" arrives as "Stop 4".
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mailto:help@riverside.transit.example?subject=Stop%204"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@riverside.transit.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Stop 4", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException, which the app reports with a toast; checking is switched back
        // off so later starts succeed.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.webView, "mailto:help@riverside.transit.example");
        assertEquals("No email client", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // A link to another site opens outside the app in a new activity.
        client.shouldOverrideUrlLoading(activity.webView, "http://news.example/story");
        assertEquals("http://news.example/story", shadowOf(app).getNextStartedActivity().getDataString());
        // A link on the map host starts nothing; the address ends up in the same web view,
        // fragment included.
        client.shouldOverrideUrlLoading(activity.webView, MAP + "?clientID=101#stops");
        assertNull(nextStarted());
        assertEquals(MAP + "?clientID=101#stops", lastLoaded(activity.webView));
    }

    // J7
    @Test
    public void sideMenuItemsOpenTheirScreens() throws Exception {
        LandingActivity activity = open("Harbor Shuttle");
        // This agency's menu includes Quick ride, unlike the one used in the next test.
        assertEquals(List.of("Notifications", "Quick ride", "Send feedback", "Tour the app", "Change transit agency"), sideMenu(activity));

        clickSideMenu(activity, "Notifications");
        assertTrue(activity.fragments instanceof NotificationFrag);
        // Back followed by idle lets the fragment transaction finish before the next menu click.
        activity.onBackPressed();
        idle();

        clickSideMenu(activity, "Quick ride");
        assertTrue(activity.fragments instanceof QuickRideFrag);
        // The quick-ride fragment's root view is itself a WebView, loaded with the booking address
        // from this agency's data.
        assertEquals("https://quickride.harbor.transit.example/book", lastLoaded((android.webkit.WebView) activity.fragments.getView()));
        activity.onBackPressed();
        idle();
        // Closing the fragment with back resets the activity's fragments field to null.
        assertNull(activity.fragments);

        // Storage permission is granted so that Send feedback reaches the page function; the next
        // test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickSideMenu(activity, "Send feedback");
        assertEquals("javascript:SendFeedback()", lastLoaded(activity.webView));

        clickSideMenu(activity, "Tour the app");
        // Concatenating with "" turns the enum constant into its name, which is what
        // selectedFragName stores.
        assertEquals("" + ConstantData.selectedFrag.TourTheApp, activity.selectedFragName);
        activity.onBackPressed();
        idle();

        clickSideMenu(activity, "Change transit agency");
        assertTrue(activity.fragments instanceof ChangeAgencyFrag);
    }

    @Test
    public void quickRideIsOnlyInTheMenuOfAnAgencyWithAValidPage() throws Exception {
        LandingActivity activity = open("Riverside Transit");
        // This agency has no valid quick-ride page, so the entry is left out of the menu.
        assertFalse(sideMenu(activity).contains("Quick ride"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage denied, Send feedback loads nothing, so the last URL stays the same.
        String before = lastLoaded(activity.webView);
        clickSideMenu(activity, "Send feedback");
        assertEquals(before, lastLoaded(activity.webView));
    }

    // J8
    @Test
    public void tourOpensOnceAfterTheFirstMapPageAndSkipReturnsToTheMap() throws Exception {
        LandingActivity activity = open("Riverside Transit");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The map page finishing with the activity's final URL triggers the tour, which opens
        // after a delay; 200 ms of looper time lets it run.
        client.onPageFinished(activity.webView, activity.finalUrl);
        idleFor(200);
        assertEquals("" + ConstantData.selectedFrag.TourTheApp, activity.selectedFragName);
        // The action bar stays hidden while the tour is showing.
        assertFalse(activity.getActionBar().isShowing());
        TakeTourFrag tour = (TakeTourFrag) activity.getFragmentManager().findFragmentById(R.id.framLay);
        android.webkit.WebView page = (android.webkit.WebView) tour.getView().findViewById(R.id.webViewTakeTour);
        assertEquals("http://mobile.tourguide.example/TakeATour/", lastLoaded(page));
        // A middle page keeps Skip visible; the page marked isLastPage=1 swaps it for Let's ride.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://mobile.tourguide.example/TakeATour/?page=2");
        View skip = tour.getView().findViewById(R.id.btnSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://mobile.tourguide.example/TakeATour/?isLastPage=1");
        assertEquals(View.VISIBLE, tour.getView().findViewById(R.id.btnLetsRide).getVisibility());
        assertEquals(View.GONE, skip.getVisibility());

        // Let's ride shows the action bar again, clears the fragment name and removes the tour
        // from the frame.
        click(tour.getView().findViewById(R.id.btnLetsRide));
        assertTrue(activity.getActionBar().isShowing());
        assertEquals("", activity.selectedFragName);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.framLay));

        // Finishing the map page a second time must not reopen the tour, since it opens only once.
        client.onPageFinished(activity.webView, activity.finalUrl);
        idleFor(200);
        assertEquals("", activity.selectedFragName);
    }

    // J19
    @Test
    public void offlineStartOffersTryAgainAndExit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please check your Internet settings", text(dialog.findViewById(R.id.tvTitle)));
        // While offline the map web view loads nothing at all.
        assertTrue(loaded(activity.webView).isEmpty());
        // The first offline dialog's Okay button reads Try again; it restarts LandingActivity and
        // finishes this one.
        click(dialog.findViewById(R.id.btnOkay));
        assertEquals("Try again", text(dialog.findViewById(R.id.btnOkay)));
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The restarted activity is still offline and shows a dialog again; its Cancel button,
        // labeled Exit, finishes the activity.
        LandingActivity second = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(again.findViewById(R.id.btnCancel)));
        click(again.findViewById(R.id.btnCancel));
        assertTrue(second.isFinishing());
    }

    @Test
    public void connectionChangesShowAndCloseTheNoInternetDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // An agency is chosen first, so reconnecting loads the client map with clientID=101 and
        // not the enterprise one.
        ConstantData.setSelectedAgency(app, agency("Riverside Transit"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(loaded(activity.webView).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast reaches the activity's receiver only once the looper runs,
        // hence the idle.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(dialog.isShowing());
        // Index 0 shows that the client map is the first page loaded, since nothing loaded while
        // offline.
        assertEquals(MAP + "?clientID=101", loaded(activity.webView).get(0));

        // Losing the network again brings up a fresh no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Please check your Internet settings", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // J20
    @Test
    public void pagePhotoComesFromTheCameraOrTheLibraryOrNothing() throws Exception {
        LandingActivity activity = open("Riverside Transit");
        final List<Uri[]> handedBack = new ArrayList<>();
        // Collects each value the chrome client hands back, null included, in call order.
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                handedBack.add(value);
            }
        };

        // The chooser is opened with null params, the way the page opens it here.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        AlertDialog choices = latestAlert();
        assertEquals("Add Photo!", shadowOf(choices).getTitle().toString());
        // Item 0 takes a photo: the camera intent is started for a result, and a returned bitmap
        // in the "data" extra is stored and handed back as a media content URI.
        shadowOf(choices).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(handedBack.get(0)[0].toString().startsWith("content://media/external/images/media/"));

        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        // Item 1 picks from the library through a chooser; the returned data URI is handed back
        // unchanged in a one-element array.
        shadowOf(latestAlert()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, handedBack.get(1));

        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null);
        // Item 2 hands back null, so the page is told that no file was chosen.
        shadowOf(latestAlert()).clickOnItem(2);
        assertNull(handedBack.get(2));
    }

    // J21
    @Test
    public void backTwiceOnTheMapExits() throws Exception {
        LandingActivity activity = open("Riverside Transit");

        // The first back press only shows a toast; a second press soon after finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterFourSecondsAsksAgain() throws Exception {
        LandingActivity activity = open("Riverside Transit");

        activity.onBackPressed();
        // After 4100 ms of looper time the first press no longer counts, so the next press only
        // asks again.
        idleFor(4100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    // J22
    @Test
    public void barsHideWhileTheKeyboardShows() throws Exception {
        LandingActivity activity = open("Riverside Transit");
        View root = activity.findViewById(R.id.drawer_layout);
        ViewGroup.LayoutParams params = root.getLayoutParams();

        // Making the root 200 px shorter than its current height imitates the keyboard opening;
        // the layout listener then hides the action bar, the bottom bar and the route navigation.
        params.height = root.getHeight() - 200;
        root.setLayoutParams(params);
        idle();
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layBottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relLayRouteNavigation).getVisibility());

        // Setting MATCH_PARENT again imitates the keyboard closing, and every bar shows again.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(params);
        idle();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layBottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relLayRouteNavigation).getVisibility());
    }
}
