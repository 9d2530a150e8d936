/*
 * Checks the main screen from first launch on: storing the six preloaded gestures, the welcome
 * dialog and menu, recognising drawn ink and running its action, and adding an unknown drawing
 * through the picker chain. Each test starts the activity with Robolectric, draws ink on the pad
 * through TestEnv and then reads the result text, the device state or the activities it started.
 * The singletons GesRecognizer, GesActionController and GesDBConnector hold the gestures between
 * steps. So a simulated restart must free the engine, disconnect the database and reset all three
 * before starting again.
 */
package com.motorola.gesture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.TestEnv;
import com.motorola.gesture.action.ActionType;
import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GesMainActivityTest {
    /**
     * Ink for a shape none of the preloaded gestures match: semicolon-separated points beginning
     * at 150.150, which the picker test checks for in the passed ink.
     */
    static final String SPIRAL = "150.150;160.150;165.160;160.172;145.178;130.170;122.150;130.128;"
            + "152.118;178.125;192.150;185.182;158.200;125.198;100.175;95.140;110.105;145.88";

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // TestEnv.setUp gives the context whose Wi-Fi, settings and files the tests read back to
        // check what a gesture did.
        mContext = TestEnv.setUp();
    }

    static GesMainActivity start() {
        // setup() runs create, start and resume, so the first-run storing and any welcome dialog
        // have happened before the activity is returned.
        return Robolectric.buildActivity(GesMainActivity.class).setup().get();
    }

    /** Draws the preloaded gesture id, moved and scaled, on the pad. */
    static void drawPreloaded(Activity activity, int id) throws Exception {
        // Reads the stored ink from the engine and draws it shifted by 10,15 and scaled by 0.8, so
        // recognition is tested on a moved and resized copy, not the exact stored points.
        String ink = GesRecognizer.getInstance().getGestureInkString((short) id);
        TestEnv.draw(activity.findViewById(R.id.drawingView), TestEnv.transform(ink, 10, 15, 0.8));
    }

    private String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
    }

    @Test
    public void firstRunStoresThePreloadedGesturesAndWelcomes() throws Exception {
        GesMainActivity activity = start();
        short[] expected = {ActionType.ACTIONTYPE_AIRPLANE, ActionType.ACTIONTYPE_BLUETOOTH,
                ActionType.ACTIONTYPE_GPS, ActionType.ACTIONTYPE_VOICEMAIL, ActionType.ACTIONTYPE_WIFI,
                ActionType.ACTIONTYPE_LAUNCHAPP};
        // Preloaded ids 0 to 5 map in order onto the expected array; for example, id 4 must be
        // ACTIONTYPE_WIFI, the gesture the Wi-Fi tests draw.
        for (short id = 0; id < 6; id++) {
            assertEquals(expected[id], GesActionController.getInstance().getGestureById(id).getAction().getActionType());
        }
        assertEquals(activity.getString(R.string.GesMainActy_enterGesture), result(activity));
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.GesMainActy_tutorial_WelcomeTitle), shadowOf(welcome).getTitle());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work on the paused main looper so the activity started by the button
        // click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AnimationDemoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The Menu.FIRST item must open the gesture management list.
        assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST));
        assertEquals(GesManagementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the app started again: the stored gestures stay, no welcome
        GesRecognizer.getInstance().freeEngine();
        GesDBConnector.getInstance().disconnect();
        TestEnv.reset(GesRecognizer.class);
        TestEnv.reset(GesActionController.class);
        TestEnv.reset(GesDBConnector.class);
        // The dialog count before the second start, so a welcome shown again would raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Six gestures in the list after a restart shows the first-run data was kept and not
        // stored a second time.
        assertEquals(6, GesActionController.getInstance().getExpectIdShwListFrmDB().size());
        assertEquals(ActionType.ACTIONTYPE_LAUNCHAPP,
                GesActionController.getInstance().getGestureById((short) 5).getAction().getActionType());
    }

    @Test
    public void createdAgainLeavesTheLoadedEngineAloneAndStillRuns() throws Exception {
        ActivityController<GesMainActivity> controller = Robolectric.buildActivity(GesMainActivity.class).setup();
        File lib = mContext.getFileStreamPath("libmotoges.so");
        // Stamps the engine library file with a marker time; if recreate copied the library again,
        // the time would change and the next assertion would fail.
        assertTrue(lib.setLastModified(1000000000L));
        controller.recreate();
        assertEquals(1000000000L, lib.lastModified());

        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();
        drawPreloaded(controller.get(), 4);
        // Drawing the Wi-Fi gesture after recreate must still flip Wi-Fi, so the kept engine is
        // still working.
        assertEquals(!before, wifi.isWifiEnabled());
    }

    @Test
    public void drawingTheWifiGestureTogglesWifiAndListsCandidates() throws Exception {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();
        GesMainActivity activity = start();
        drawPreloaded(activity, 4);
        assertEquals(!before, wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.ActionPickerActy_toggleWifi), result(activity));

        // while drawing, the candidate list showed what the ink so far resembled
        ListView candidates = (ListView) activity.findViewById(R.id.candidatelist);
        // Item 0 of the candidate list is gesture 4, the one just drawn.
        assertEquals("4", ((Map<?, ?>) candidates.getAdapter().getItem(0)).get("GestureId"));
    }

    @Test
    public void bluetoothGestureInAirplaneModeOnlyShowsAToast() throws Exception {
        // With airplane mode on, the Bluetooth gesture must only show a toast and leave the
        // adapter's state as it was.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean before = bt.isEnabled();
        GesMainActivity activity = start();
        drawPreloaded(activity, 1);
        assertEquals(activity.getString(R.string.GesMainActy_CANT_TOGGLEBLUETOOTH_IN_AIRPLANEMODE),
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, bt.isEnabled());
    }

    @Test
    public void unknownGestureIsAddedThroughThePickerAndThenRuns() throws Exception {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        GesMainActivity activity = start();
        View pad = activity.findViewById(R.id.drawingView);
        TestEnv.draw(pad, SPIRAL);
        assertEquals(activity.getString(R.string.GesMainActy_gesCantRecognized), result(activity));
        // A drawing that is not recognised shows the group for adding it as a new gesture.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addNewGesGrp).getVisibility());

        activity.findViewById(R.id.addGesBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is told it came from the capture view and gets the drawn ink, so the chain
        // can store that ink with the chosen action.
        assertEquals("GesCaptureView", pick.getStringExtra("EditActionFrmWhere"));
        assertTrue(pick.getStringExtra("InkStrings").startsWith("150.150;"));

        // the chain: toggle Wi-Fi, then Save on the confirm screen
        ActionPickerActivity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        // Picker row 7 is the Wi-Fi toggle, which the redraw at the end checks.
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(7);
        Intent confirm = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<AddGesFromUnknownActivity> unknown =
                Robolectric.buildActivity(AddGesFromUnknownActivity.class, confirm).setup();
        unknown.get().findViewById(R.id.addFrmUnknown_saveBtn).performClick();
        assertTrue(unknown.get().isFinishing());
        // Robolectric does not pass results between activities, so each one is handed back in turn
        // by hand: confirm screen to picker, then picker to main screen.
        shadowOf(picker).receiveResult(confirm, Activity.RESULT_OK,
                shadowOf(unknown.get()).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Once the result is handled, the add-gesture group is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.addNewGesGrp).getVisibility());

        boolean before = wifi.isWifiEnabled();
        // A spiral moved by -40,30 and scaled by 1.3 must now be recognised as the new gesture and
        // toggle Wi-Fi.
        TestEnv.draw(pad, TestEnv.transform(SPIRAL, -40, 30, 1.3));
        assertEquals(!before, wifi.isWifiEnabled());
    }

    @Test
    public void launchGestureOfAnUninstalledAppIsUnassignedAndSaysSo() throws Exception {
        // Removing the music package leaves preloaded gesture 5, the launch-app one, with no app
        // to start, so at start it is stored as unassigned.
        shadowOf(mContext.getPackageManager()).removePackage("com.android.music");
        GesMainActivity activity = start();
        assertEquals(ActionType.ACTIONTYPE_UASSIGNED,
                GesActionController.getInstance().getGestureById((short) 5).getAction().getActionType());
        drawPreloaded(activity, 5);
        assertEquals(activity.getString(R.string.GesMainActy_oneGesRecognizedButNoAction), result(activity));
        // Drawing it starts nothing and keeps the main screen open; it only reports that there is
        // no action.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
