/*
 * Robolectric tests of agency choice. The first start lists the agencies, and a pick stores the
 * chosen one and reopens the activity on its map. A single-client build selects its own agency,
 * and protected agencies ask for a password. The map address built from an agency's mobile URL is
 * checked case by case. Helpers from AppRun start activities, wait on background loads and read
 * the latest dialog.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.common.ConstantData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.service.Agency;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AgencyTest extends AppRun {

    /**
     * Binds each row through the adapter without a recycled view and reads its text, so the names
     * are seen in list order without laying the list out.
     */
    private static List<String> agencies(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    /**
     * A dialog counts as the password prompt only while it is showing and holds the password
     * field.
     */
    private static boolean asksForPassword(AlertDialog dialog) {
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.editTextDialogUserInput) != null;
    }

    // J2
    @Test
    public void agenciesAreListedByNameAndPickingOneOpensItsMap() throws Exception {
        // With no agency stored, the first start shows the agency list; the names come sorted, and
        // the fetched list is also kept as JSON for offline use.
        LandingActivity first = start();
        idle();
        ListView list = (ListView) first.fragments.getView();
        assertEquals(List.of("Canyon Connector", "Harbor Shuttle", "Riverside Transit"), agencies(list));
        assertTrue(ConstantData.getOfflineAgency(app).contains("\"Name\":\"Harbor Shuttle\""));

        // Back is refused with a toast until an agency is chosen.
        first.onBackPressed();
        assertEquals("Please select agency first", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        // Row 1 is Harbor Shuttle, client 102; choosing it finishes this activity and starts a new
        // LandingActivity.
        shadowOf(list).performItemClick(1);
        assertEquals("102", ConstantData.getSelectedAgency(app).getClientId());
        assertTrue(first.isFinishing());
        Intent reopen = nextStarted();
        assertEquals(LandingActivity.class.getName(), reopen.getComponent().getClassName());

        // The reopened activity loads the harbor mobile URL with clientID=102 appended. Once the
        // list has loaded, the side menu entry shows the same three agencies.
        LandingActivity harbor = Robolectric.buildActivity(LandingActivity.class, reopen).setup().get();
        assertTrue(loaded(harbor.webView).contains("http://m.harbor.transit.example/map?clientID=102"));
        waitFor("the agency list", () -> !harbor.agencyList.isEmpty());
        clickSideMenu(harbor, "Change transit agency");
        assertTrue(harbor.fragments instanceof ChangeAgencyFrag);
        assertEquals(3, agencies((ListView) harbor.fragments.getView()).size());
    }

    // J3
    @Test
    @Config(qualifiers = "mcc999")
    public void singleClientBuildSelectsItsOwnAgency() throws Exception {
        // Under the mcc999 qualifier the build is single-client: it selects client 101 by itself,
        // shows that map, opens no agency list and hides the menu entry for changing agency.
        final LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitFor("the site title", () -> activity.app_title.getText().toString().equals("Riverside Transit"));

        assertFalse(LandingActivity.isEnterprises);
        assertEquals("101", ConstantData.getSelectedAgency(app).getClientId());
        assertTrue(loaded(activity.webView).contains(MAP + "?clientID=101"));
        assertNull(activity.fragments);
        assertFalse(sideMenu(activity).contains("Change transit agency"));
    }

    @Test
    public void mapUrlComesFromTheMobileUrlElseTheMapSite() throws Exception {
        // Worked cases for client 555: no mobile URL falls back to MAP; a URL without a query gets
        // ?clientID=555; one with a query gets &clientID=555; and one already naming ClientID is
        // used unchanged.
        assertEquals(MAP + "?clientID=555", mapUrlOf(""));
        assertEquals("http://m.x.example/map?clientID=555", mapUrlOf("http://m.x.example/map"));
        assertEquals("http://m.x.example/map?lang=en&clientID=555", mapUrlOf("http://m.x.example/map?lang=en"));
        assertEquals("http://m.x.example/map?ClientID=7", mapUrlOf("http://m.x.example/map?ClientID=7"));
    }

    /**
     * Stores an agency with client 555 and the given mobile URL, starts a fresh activity, checks
     * the web view loaded the address it built, and returns that address.
     */
    private String mapUrlOf(String mobileUrl) {
        Agency agency = new Agency();
        agency.setClientId("555");
        agency.setToken("other-token");
        agency.setMobileUrl(mobileUrl);
        ConstantData.setSelectedAgency(app, agency);
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(loaded(activity.webView).contains(activity.finalUrl));
        return activity.finalUrl;
    }

    // J4
    @Test
    public void protectedAgencyAsksForItsPasswordUntilTheRightOne() throws Exception {
        // The prompt's negative button is Login and its positive one leaves for the agency list.
        LandingActivity activity = open("Canyon Connector");
        final AlertDialog prompt = latestAlert();
        assertTrue(asksForPassword(prompt));
        assertEquals("Login", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Change transit agency", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Login with nothing typed shows an error, and dismissing the error brings the prompt
        // back.
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        AlertDialog empty = latestAlert();
        assertEquals("Please enter your password.", message(empty));
        click(empty.getButton(DialogInterface.BUTTON_NEGATIVE));
        final AlertDialog retry = latestAlert();
        assertTrue(asksForPassword(retry));

        ((EditText) retry.findViewById(R.id.editTextDialogUserInput)).setText("canyon");
        // A wrong password is not kept, and a new prompt replaces the old one; the right password
        // is stored on the selected agency.
        click(retry.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor("the prompt again", () -> asksForPassword(latestAlert()) && latestAlert() != retry);
        assertEquals("", ConstantData.getSelectedAgency(app).getPasswordValue());

        AlertDialog again = latestAlert();
        ((EditText) again.findViewById(R.id.editTextDialogUserInput)).setText("canyon123");
        click(again.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor("the password kept", () -> ConstantData.getSelectedAgency(app).getPasswordValue().equals("canyon123"));

        // With the password stored, asking again closes the prompt instead of showing it.
        activity.popupPasswordAlert(ConstantData.getSelectedAgency(app));
        assertFalse(latestAlert().isShowing());
    }

    @Test
    public void passwordIsAskedOnlyOfAProtectedAgencyWithoutOne() throws Exception {
        // An unprotected agency raises no prompt.
        LandingActivity activity = open("Riverside Transit");
        assertNull(latestAlert());

        Agency protectedAgency = agency("Canyon Connector");
        protectedAgency.setIsPasswordProtected("true");
        activity.popupPasswordAlert(protectedAgency);
        AlertDialog prompt = latestAlert();
        assertTrue(asksForPassword(prompt));
        // Asking twice reuses the dialog already shown instead of stacking a second one.
        activity.popupPasswordAlert(protectedAgency);
        assertSame(prompt, latestAlert());
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.fragments instanceof ChangeAgencyFrag);

        // Once the agency has a password, and also for null, the call only hides the existing
        // prompt.
        protectedAgency.setPasswordValue("canyon123");
        activity.popupPasswordAlert(protectedAgency);
        activity.popupPasswordAlert(null);
        assertSame(prompt, latestAlert());
        assertFalse(prompt.isShowing());
    }
}
