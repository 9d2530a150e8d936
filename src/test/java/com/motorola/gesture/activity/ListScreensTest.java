/*
 * Drives the gesture list, detail, assign and animation demo screens through clicks, keys, menus
 * and dialogs, then checks what they show and what the engine and controller store. setUp fills
 * the phone and starts the main screen once, so the six preloaded gestures 0 to 5 exist before
 * every test. User gestures added later get ids from 64 up. Robolectric's main looper is paused,
 * so the idle helpers must run posted work and timers before lists, dialogs or replays are read.
 * Results between the chained activities are handed back by hand, innermost first, because
 * Robolectric only records the activities that were started.
 */
package com.motorola.gesture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.TestEnv;
import com.motorola.gesture.action.ActionType;
import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.action.Gesture;
import com.motorola.gesture.action.ToggleAction;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.view.GesThumbnailAdapterView;
import com.motorola.gesture.view.GesThumbnailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The gesture list, detail, assign and animation demo screens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Shared singletons, taken after the main screen has started so they already hold the
     * preloaded gestures.
     */
    private GesActionController mController;
    private GesRecognizer mEngine;

    @Before
    public void setUp() throws Exception {
        TestEnv.fillPhone(TestEnv.setUp());
        // The first start stores the preloaded gestures and shows the welcome dialog, which the
        // animation demo test picks up as the latest dialog.
        GesMainActivityTest.start();
        mController = GesActionController.getInstance();
        mEngine = GesRecognizer.getInstance();
    }

    private static void idle(long millis) {
        // Advances the paused main looper by the given time and runs every task that falls due;
        // idle(0) runs only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Canvas render(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return canvas;
    }

    /** Draws the view frame after frame, as the screen would, until done; the last frame. */
    private static Canvas play(View view, BooleanSupplier done) {
        Canvas frame = null;
        // At most 300 frames of 40 ms each, which is 12 simulated seconds. If done is already
        // true, no frame is drawn and null is returned.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frame = render(view);
            idle(40);
        }
        // Fails the test if the animation never reached its end within the frame limit.
        assertTrue(done.getAsBoolean());
        return frame;
    }

    /** Where the last path drawn on the frame ends. */
    private static PointF lastPathEnd(Canvas frame) {
        // Path.approximate returns triples of fraction, x and y, so the last two floats are the
        // end point of the most recently drawn path.
        float[] points = shadowOf(frame).getDrawnPath(shadowOf(frame).getPathPaintHistoryCount() - 1).approximate(1);
        return new PointF(points[points.length - 2], points[points.length - 1]);
    }

    /** The colour the thumbnail draws its ink in (Robolectric's canvas keeps no pixels). */
    private static int lineColor(GesThumbnailView thumb) throws Exception {
        // Reads the private paint by reflection because Robolectric's canvas keeps no pixels to
        // check a colour from.
        Field paint = GesThumbnailView.class.getDeclaredField("mLinePaint");
        paint.setAccessible(true);
        return ((Paint) paint.get(thumb)).getColor();
    }

    private static Intent intent(Class<?> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as key and value pairs; an odd count would throw on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static ListView rows(Activity list) {
        // Runs queued posts first so adapter changes and layout are applied before the list is
        // read.
        idle(0);
        return (ListView) list.findViewById(R.id.listViewGestures);
    }

    private static String rowText(ListView rows, int position) {
        // A ListView has children only for visible rows, so the position is made relative to the
        // first visible one; the row's second child is its description text.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    private static String rowId(ListView rows, int position) {
        // Each adapter item is a map whose GestureId entry is the id as a string.
        return (String) ((Map<?, ?>) rows.getAdapter().getItem(position)).get("GestureId");
    }

    private static GesThumbnailView thumb(ListView rows, int position) {
        // The row's tag holds its thumbnail view.
        return (GesThumbnailView) rows.getChildAt(position - rows.getFirstVisiblePosition()).getTag();
    }

    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(0);
    }

    /** Opens the row's context menu and picks item: 0 edit gesture, 1 edit action, 2 delete. */
    private static void contextMenu(ListView rows, int position, int item) {
        // Robolectric shows the context menu as a dialog, so the item is chosen with clickOnItem
        // on the latest dialog.
        rows.showContextMenuForChild(rows.getChildAt(position - rows.getFirstVisiblePosition()));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle(0);
    }

    private static AssignGestureActivity drawOnAssign(Intent assign, String ink) throws Exception {
        // Opens the assign screen with the given intent and draws the ink on its pad; saving or
        // cancelling is left to the caller.
        AssignGestureActivity activity = Robolectric.buildActivity(AssignGestureActivity.class, assign).setup().get();
        TestEnv.draw(activity.findViewById(R.id.drawingView), ink);
        return activity;
    }

    private short addUserGesture(String ink, short type) {
        // The engine gives the id for the ink, and the controller then stores the action under
        // that same id; both stores must be updated for the gesture to be listed with its action.
        short id = mEngine.addGesture(ink);
        mController.updateGesAction(new Gesture(id, new ToggleAction(RuntimeEnvironment.getApplication(), type)));
        return id;
    }

    @Test
    public void listShowsUserGesturesNewestFirstThenThePreloadedOnes() {
        short first = addUserGesture(GesMainActivityTest.SPIRAL, ActionType.ACTIONTYPE_WIFI);
        short second = addUserGesture("0.0;100.0;100.100", ActionType.ACTIONTYPE_GPS);
        // The gesture added last comes first, then the earlier user gesture, then preloaded 0 to 5
        // in id order.
        assertEquals(Arrays.asList(second, first, (short) 0, (short) 1, (short) 2, (short) 3, (short) 4, (short) 5),
                mController.getExpectIdShwListFrmDB());

        ListView rows = rows(Robolectric.buildActivity(GesManagementActivity.class).setup().get());
        assertEquals(Short.toString(second), rowId(rows, 0));
        assertEquals("Toggle GPS", rowText(rows, 0));
        // ReferencePoints in the row's map carries the engine's ink for gesture first, so the
        // thumbnail draws the stored shape.
        assertEquals(mEngine.getGestureInkString(first),
                ((Map<?, ?>) rows.getAdapter().getItem(1)).get("ReferencePoints"));
        // Row 2 is preloaded gesture 0, the airplane toggle.
        assertEquals("Toggle airplane mode", rowText(rows, 2));
    }

    @Test
    public void emptyListShowsTheNote() {
        for (short id = 0; id < 6; id++) {
            // A gesture is removed from both engine and controller; the controller takes its id as
            // a string.
            mEngine.delGesture(id);
            mController.delGesActionById(Short.toString(id));
        }
        GesManagementActivity list = Robolectric.buildActivity(GesManagementActivity.class).setup().get();
        // With all six gone the list is empty and the empty-list note is shown.
        assertEquals(0, rows(list).getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.textEmptyGesturesList).getVisibility());
    }

    @Test
    public void thumbnailsReplayOneAfterAnother() {
        ListView rows = rows(Robolectric.buildActivity(GesManagementActivity.class).setup().get());
        assertFalse(thumb(rows, 0).isReplaying());
        // Replay of the first thumbnail starts only after a pause, and the second waits its turn.
        idle(2000);
        assertTrue(thumb(rows, 0).isReplaying());
        assertFalse(thumb(rows, 1).isReplaying());
        idle(500);
        // Plays row 0 until row 1 starts, and then row 0 must have stopped: only one thumbnail
        // replays at a time.
        play(thumb(rows, 0), () -> thumb(rows, 1).isReplaying());
        assertFalse(thumb(rows, 0).isReplaying());
    }

    @Test
    public void selectedRowIsHighlighted() throws Exception {
        GesManagementActivity list = Robolectric.buildActivity(GesManagementActivity.class).setup().get();
        ListView rows = rows(list);
        // Unselected thumbnails draw in thumbnail_color.
        int normal = list.getResources().getColor(R.color.thumbnail_color);
        assertEquals(normal, lineColor(thumb(rows, 1)));
        rows.requestFocus();
        // Two presses of down with the list focused end with position 1 selected, as the assertion
        // pins.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(0);
        assertEquals(1, rows.getSelectedItemPosition());
        // The selected row's thumbnail turns white while the others keep the normal colour.
        assertEquals(Color.WHITE, lineColor(thumb(rows, 1)));
        assertEquals(normal, lineColor(thumb(rows, 0)));
    }

    @Test
    public void tutorialShowsOnceAndNotAgainAfterARotation() {
        ActivityController<GesManagementActivity> list = Robolectric.buildActivity(GesManagementActivity.class,
                intent(GesManagementActivity.class, "ShowTutoralDlgOnTop", "1")).setup();
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.get().getString(R.string.GesManagelistActy_tutorial), shadowOf(tutorial).getMessage());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        list.recreate();
        // After a rotation no new dialog is shown, so the tutorial is shown only once per use of
        // the screen.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void animationDemoReplaysGestureZeroThenOffersTheList() {
        // The welcome from setUp is the latest dialog now; the demo is done once a different
        // dialog appears.
        Dialog welcome = ShadowDialog.getLatestDialog();
        AnimationDemoActivity demo = Robolectric.buildActivity(AnimationDemoActivity.class).setup().get();
        View pad = demo.findViewById(R.id.drawingView);
        // Plays the demo's drawing animation frame by frame until its tutorial dialog shows.
        play(pad, () -> ShadowDialog.getLatestDialog() != welcome);
        assertEquals(demo.getString(R.string.AnimationDemoActy_tutorial),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(demo).getNextStartedActivity();
        assertEquals(GesManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ShowTutoralDlgOnTop"));
        // Confirming the tutorial opens the list with its own tutorial flag and closes the demo.
        assertTrue(demo.isFinishing());
    }

    @Test
    public void newGestureFromTheMenuGoesOnTop() throws Exception {
        GesManagementActivity list = Robolectric.buildActivity(GesManagementActivity.class).setup().get();
        // Menu item 1 starts the chain for a new gesture: picker row 4 leads to the web bookmark
        // screen, then to the assign screen.
        assertTrue(shadowOf(list).clickMenuItem(1));
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        ActionPickerActivity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(4);
        Intent web = shadowOf(picker).getNextStartedActivityForResult().intent;
        AddWebActionActivity bookmarks = Robolectric.buildActivity(AddWebActionActivity.class, web).setup().get();
        shadowOf((ListView) bookmarks.findViewById(R.id.listViewBookmarks)).performItemClick(0);
        Intent assign = shadowOf(bookmarks).getNextStartedActivityForResult().intent;
        AssignGestureActivity activity = drawOnAssign(assign, GesMainActivityTest.SPIRAL);
        activity.findViewById(R.id.saveBtn).performClick();

        // Results go back innermost first: assign to bookmarks, bookmarks to picker, picker to
        // list.
        shadowOf(bookmarks).receiveResult(assign, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        shadowOf(picker).receiveResult(web, Activity.RESULT_OK, shadowOf(bookmarks).getResultIntent());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView rows = rows(list);
        // Six preloaded gestures plus the new one at id 64, listed first.
        assertEquals(7, rows.getCount());
        assertEquals("64", rowId(rows, 0));
        assertEquals("Go to Example", rowText(rows, 0));

        // Cancel adds nothing: the screens stay open and no result comes back
        assertTrue(shadowOf(list).clickMenuItem(1));
        pick = shadowOf(list).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        // Picker row 6 is the airplane toggle, as the context-menu test shows.
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(6);
        assign = shadowOf(picker).getNextStartedActivityForResult().intent;
        activity = drawOnAssign(assign, "0.0;100.0;100.100");
        activity.findViewById(R.id.cancelBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(picker).receiveResult(assign, Activity.RESULT_CANCELED, null);
        // A cancelled assign leaves the picker open, and the controller's list stays at seven.
        assertFalse(picker.isFinishing());
        assertEquals(7, mController.getExpectIdShwListFrmDB().size());
    }

    @Test
    public void similarDrawingWarnsWithTryAgainOrUseAnyway() throws Exception {
        // Gesture 4's ink, moved by 20,20 and scaled by 0.7, is close enough to Wi-Fi to trigger
        // the similarity warning.
        String wifi = TestEnv.transform(mEngine.getGestureInkString((short) 4), 20, 20, 0.7);
        // The action type is passed as a string; the assertion at the end shows this one is stored
        // as Bluetooth.
        AssignGestureActivity activity = drawOnAssign(intent(AssignGestureActivity.class, "ActionType", "8"), wifi);
        activity.findViewById(R.id.saveBtn).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        ViewGroup content = (ViewGroup) shadowOf(warning).getView();
        // The warning's second child is a thumbnail of the clashing gesture, whose text names its
        // action.
        GesThumbnailAdapterView similar = (GesThumbnailAdapterView) content.getChildAt(1);
        assertEquals("Toggle Wi-Fi", ((TextView) similar.getChildAt(1)).getText().toString());

        // The positive button means try again: the save button is disabled until a new drawing, a
        // note is shown and no result is set.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.findViewById(R.id.saveBtn).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNote).getVisibility());
        assertNull(shadowOf(activity).getResultIntent());

        TestEnv.draw(activity.findViewById(R.id.drawingView), wifi);
        activity.findViewById(R.id.saveBtn).performClick();
        // The negative button means use anyway: the result reports SaveGesure and the gesture is
        // stored at id 64 despite the likeness.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("SaveGesure", shadowOf(activity).getResultIntent().getStringExtra("UserChoice"));
        assertEquals(ActionType.ACTIONTYPE_BLUETOOTH, mController.getGestureById((short) 64).getAction().getActionType());
    }

    @Test
    public void drawnInkSurvivesARotation() throws Exception {
        ActivityController<AssignGestureActivity> assign = Robolectric.buildActivity(AssignGestureActivity.class,
                intent(AssignGestureActivity.class, "ActionType", "7")).setup();
        TestEnv.draw(assign.get().findViewById(R.id.drawingView), GesMainActivityTest.SPIRAL);
        assign.recreate();
        // The drawn ink survives recreate, so save stays enabled without drawing again.
        assertTrue(assign.get().findViewById(R.id.saveBtn).isEnabled());
        assign.get().findViewById(R.id.saveBtn).performClick();
        assertEquals("64", shadowOf(assign.get()).getResultIntent().getStringExtra("GestureId"));
        // The engine's ink ends with a semicolon that the result's ReferencePoints lacks, hence
        // the added one.
        assertEquals(mEngine.getGestureInkString((short) 64),
                shadowOf(assign.get()).getResultIntent().getStringExtra("ReferencePoints") + ";");
    }

    @Test
    public void editingAGestureIntoItsOwnShapeIsNoConflict() throws Exception {
        String wifi = TestEnv.transform(mEngine.getGestureInkString((short) 4), 5, 5, 0.9);
        // With GestureId 4 the screen edits gesture 4, so likeness to gesture 4 itself must not
        // raise the warning.
        AssignGestureActivity activity = drawOnAssign(intent(AssignGestureActivity.class,
                "GestureId", "4", "ActionType", "7"), wifi);
        activity.findViewById(R.id.saveBtn).performClick();
        // Save finishes straight away with no dialog, and the engine stores the new ink for id 4.
        assertTrue(activity.isFinishing());
        assertEquals(wifi, mEngine.getGestureInkString((short) 4));
    }

    @Test
    public void rowClickOpensDetailOrThePickerForAnUnassignedGesture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.music");
        // Reloading from the database after removing the music package makes gesture 5 unassigned.
        mController.loadGesInfoFromDB();
        GesManagementActivity list = Robolectric.buildActivity(GesManagementActivity.class).setup().get();
        ListView rows = rows(list);
        shadowOf(rows).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(GesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A row with an action opens the detail screen for that gesture's id.
        assertEquals("0", detail.getStringExtra("GestureId"));

        assertEquals("Unassigned gesture", rowText(rows, 5));
        shadowOf(rows).performItemClick(5);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        // An unassigned row goes straight to the picker, marked as coming from the management
        // view; picker row 7 gives Wi-Fi.
        assertEquals("GestureManangeView", pick.getStringExtra("EditActionFrmWhere"));
        ActionPickerActivity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(7);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Toggle Wi-Fi", rowText(rows(list), 5));
        assertEquals(ActionType.ACTIONTYPE_WIFI, mController.getGestureById((short) 5).getAction().getActionType());
    }

    @Test
    public void contextMenuEditsGestureAndActionAndDeletes() throws Exception {
        ActivityController<GesManagementActivity> controller =
                Robolectric.buildActivity(GesManagementActivity.class).setup();
        GesManagementActivity list = controller.get();
        ListView rows = rows(list);

        // Item 0 on row 2 edits gesture 2's shape; the redrawn spiral must show up both in the
        // row's map and in the engine.
        contextMenu(rows, 2, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("2", edit.getStringExtra("GestureId"));
        AssignGestureActivity activity = drawOnAssign(edit, GesMainActivityTest.SPIRAL);
        activity.findViewById(R.id.saveBtn).performClick();
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        rows = rows(list);
        assertEquals(mEngine.getGestureInkString((short) 2),
                ((Map<?, ?>) rows.getAdapter().getItem(2)).get("ReferencePoints") + ";");
        assertEquals(GesMainActivityTest.SPIRAL + ";", mEngine.getGestureInkString((short) 2));

        // Item 1 on row 3 edits its action; picker row 6 gives the airplane toggle.
        contextMenu(rows, 3, 1);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        ActionPickerActivity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(6);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Toggle airplane mode", rowText(rows(list), 3));

        // delete row 4 with confirmation: the selection moves up to row 3
        contextMenu(rows(list), 4, 2);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, rows(list).getCount());
        assertEquals(Arrays.asList((short) 0, (short) 1, (short) 2, (short) 3, (short) 5),
                mController.getExpectIdShwListFrmDB());
        // A deleted id gives an empty ink string from the engine.
        assertEquals("", mEngine.getGestureInkString((short) 4));
        // The selection is applied on resume: after deleting row 4 it lands on row 3.
        controller.pause().resume();
        assertEquals(3, rows(list).getSelectedItemPosition());
    }

    @Test
    public void detailReplaysAndEditsTheActionWithSaveOrCancel() {
        ActivityController<GesDetailActivity> controller = Robolectric.buildActivity(GesDetailActivity.class,
                intent(GesDetailActivity.class, "GestureId", "4")).setup();
        GesDetailActivity detail = controller.get();
        View replay = detail.findViewById(R.id.replayBtn);
        View pad = detail.findViewById(R.id.drawingView);
        // The detail screen replays its gesture on its own, with the replay button hidden until
        // the replay ends.
        idle(200);
        assertEquals(View.GONE, replay.getVisibility());
        Canvas last = play(pad, () -> replay.getVisibility() == View.VISIBLE);
        // the replay's last frame shows the whole gesture, as the still pad then does
        assertEquals(lastPathEnd(render(pad)), lastPathEnd(last));
        // Clicking replay hides the button and plays again until it returns.
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        idle(200);
        play(pad, () -> replay.getVisibility() == View.VISIBLE);

        TextView desc = (TextView) detail.findViewById(R.id.txtActDesc);
        // Cancel first and then save: cancel must bring back Wi-Fi in text and store, while save
        // keeps Bluetooth.
        for (boolean save : new boolean[] {false, true}) {
            assertTrue(shadowOf(detail).clickMenuItem(2));
            Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
            assertEquals("GestureDetailView", pick.getStringExtra("EditActionFrmWhere"));
            ActionPickerActivity picker = Robolectric.buildActivity(ActionPickerActivity.class, pick).setup().get();
            // Menu item 2 edits the action, and picker row 8 is Bluetooth; the chosen action shows
            // at once but is held behind the save and cancel buttons.
            shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(8);
            shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.btnGroup).getVisibility());
            assertEquals("Toggle Bluetooth", desc.getText().toString());
            detail.findViewById(save ? R.id.saveBtn : R.id.cancelBtn).performClick();
            assertEquals(View.GONE, detail.findViewById(R.id.btnGroup).getVisibility());
            assertEquals(save ? "Toggle Bluetooth" : "Toggle Wi-Fi", desc.getText().toString());
            assertEquals(save ? ActionType.ACTIONTYPE_BLUETOOTH : ActionType.ACTIONTYPE_WIFI,
                    mController.getGestureById((short) 4).getAction().getActionType());
        }
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        // Back returns UpdateStatus "1" with the new description so the list can update its row.
        assertEquals("1", result.getStringExtra("UpdateStatus"));
        assertEquals("Toggle Bluetooth", result.getStringExtra("BriefDescription"));
    }

    @Test
    public void detailEditsTheGestureAndDeletesItFromTheList() throws Exception {
        ActivityController<GesManagementActivity> listController =
                Robolectric.buildActivity(GesManagementActivity.class).setup();
        GesManagementActivity list = listController.get();
        shadowOf(rows(list)).performItemClick(4);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        GesDetailActivity detail = Robolectric.buildActivity(GesDetailActivity.class, open).setup().get();

        // Menu item 1 opens the assign screen to redraw the gesture, which is then stored as the
        // spiral.
        assertTrue(shadowOf(detail).clickMenuItem(1));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        AssignGestureActivity activity = drawOnAssign(edit, GesMainActivityTest.SPIRAL);
        activity.findViewById(R.id.saveBtn).performClick();
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(GesMainActivityTest.SPIRAL + ";", mEngine.getGestureInkString((short) 4));

        // Menu item 3 deletes the gesture after confirmation, closes the detail screen and returns
        // UpdateStatus "-1".
        assertTrue(shadowOf(detail).clickMenuItem(3));
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertEquals("-1", shadowOf(detail).getResultIntent().getStringExtra("UpdateStatus"));
        assertNull(mController.getGestureById((short) 4));

        // The list is paused while the result is handed back and then resumed, in the order a real
        // return follows, so its selection is applied on resume.
        listController.pause();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        listController.resume();
        ListView rows = rows(list);
        assertEquals(5, rows.getCount());
        // With gesture 4 gone, row 4 now holds gesture 5 and the selection moves up to row 3.
        assertEquals("5", rowId(rows, 4));
        assertEquals(3, rows.getSelectedItemPosition());
    }
}
