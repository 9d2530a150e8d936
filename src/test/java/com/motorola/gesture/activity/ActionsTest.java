package com.motorola.gesture.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStubProvider;
import com.motorola.gesture.R;
import com.motorola.gesture.TestEnv;
import com.motorola.gesture.action.ActionType;
import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.view.SmsRecipientsEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each action picked on its screen, bound to a new gesture drawn on AssignGestureActivity, then run
 * through GesActionController.executeAction.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private Context mContext;
    private ShadowApplication mApp;

    @Before
    public void setUp() throws Exception {
        mContext = TestEnv.setUp();
        TestEnv.fillPhone(mContext);
        GesMainActivityTest.start();
        mApp = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Carries the screen's pick on to AssignGestureActivity, draws and saves; the new id. */
    private String save(Activity screen) throws Exception {
        return save(screen, GesMainActivityTest.SPIRAL);
    }

    private String save(Activity screen, String ink) throws Exception {
        Intent assign = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AssignGestureActivity.class.getName(), assign.getComponent().getClassName());
        AssignGestureActivity activity = Robolectric.buildActivity(AssignGestureActivity.class, assign).setup().get();
        TestEnv.draw(activity.findViewById(R.id.drawingView), ink);
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        mApp.clearNextStartedActivities();
        return shadowOf(activity).getResultIntent().getStringExtra("GestureId");
    }

    private Intent run(String gesId) {
        assertTrue(GesActionController.getInstance().executeAction(gesId));
        return mApp.getNextStartedActivity();
    }

    private String brief(String gesId) {
        return GesActionController.getInstance().getBriefDescriptionById(gesId);
    }

    private String detail(String gesId) {
        return GesActionController.getInstance().getGestureById(Short.valueOf(gesId)).getAction().toString();
    }

    @Test
    public void callAContactPickedFromTheList() throws Exception {
        AddCallActionActivity screen = open(AddCallActionActivity.class);
        ListView list = screen.getListView();
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        assertEquals(screen.getString(R.string.AddCallAction_missingContactName),
                ((TextView) list.getChildAt(0).findViewById(R.id.contactName)).getText().toString());
        assertEquals("Ann Lee", ((TextView) list.getChildAt(1).findViewById(R.id.contactName)).getText().toString());
        assertEquals("Mobile", ((TextView) list.getChildAt(1).findViewById(R.id.contactLabel)).getText().toString());
        // fast scroll: the section of "B" starts at Bob's first number
        Object[] sections = screen.mAdapter.getSections();
        assertEquals(2, screen.mAdapter.getPositionForSection(java.util.Arrays.asList(sections).indexOf("B")));

        list.setFilterText("Bo");
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent assign = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("Bob Stone", assign.getStringExtra("Param1"));
        assertEquals("content://com.android.contacts/contacts/2", assign.getStringExtra("Param2"));
        assertEquals("5550003", assign.getStringExtra("Param3"));
        assertTrue(assign.getStringExtra("Param4").startsWith("content://com.android.contacts/data/phones/"));

        String id = save(screen);
        Intent call = run(id);
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals(Uri.parse("tel:5550003"), call.getData());
        assertEquals("Call Bob Stone", brief(id));
        assertEquals("Call Bob Stone\n5550003", detail(id));
    }

    @Test
    public void callListWithoutContactsShowsTheEmptyNote() throws Exception {
        mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        AddCallActionActivity screen = open(AddCallActionActivity.class);
        TestEnv.waitFor(() -> screen.mAdapter.getCursor() != null);
        assertEquals(0, screen.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
        assertEquals(screen.getString(R.string.AddCallAction__nocontact),
                ((TextView) screen.findViewById(R.id.emptyText)).getText().toString());
    }

    @Test
    public void voicemailCallsTheTelephonyNumberOrStar89() throws Exception {
        ActionPickerActivity picker = open(ActionPickerActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(1);
        String id = save(picker);
        Intent call = run(id);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("voicemail:" + TestEnv.VOICEMAIL), call.getData());
        assertEquals("Call voicemail", brief(id));

        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceMailNumber(null);
        assertEquals(Uri.parse("tel:*89"), run(id).getData());
        picker = open(ActionPickerActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listActions)).performItemClick(1);
        assertEquals("*89", shadowOf(picker).peekNextStartedActivityForResult().intent.getStringExtra("Param1"));
    }

    @Test
    public void smsToPickedAndTypedRecipientsWithBody() throws Exception {
        AddSMSActionActivity screen = open(AddSMSActionActivity.class);
        SMSAddressAdapter adapter = new SMSAddressAdapter(screen);
        // mobile numbers only; letters typed also offer their keypad digits, first
        Cursor suggestions = adapter.runQueryOnBackgroundThread("Bob");
        assertEquals(2, suggestions.getCount());
        suggestions.moveToPosition(1);
        assertEquals("5550003", suggestions.getString(SMSAddressAdapter.NUMBER_INDEX));
        SmsRecipientsEditor to = (SmsRecipientsEditor) screen.findViewById(R.id.txtSMSto);
        to.setText(adapter.convertToString(suggestions));
        suggestions.close();
        to.append(", 5559999");
        ((EditText) screen.findViewById(R.id.editSMSBody)).setText("On my way");
        screen.findViewById(R.id.btnCont).performClick();
        assertEquals("5550003,5559999",
                shadowOf(screen).peekNextStartedActivityForResult().intent.getStringExtra("Param1"));

        String id = save(screen);
        Intent sms = run(id);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:5550003;5559999"), sms.getData());
        assertEquals("On my way", sms.getStringExtra("sms_body"));
        assertEquals("Text Bob Stone,5559999", brief(id));

        screen = open(AddSMSActionActivity.class);
        screen.findViewById(R.id.btnCont).performClick();
        Intent compose = run(save(screen, "150.40;200.140;260.240;150.240;40.240;95.140;150.40"));
        assertEquals(Intent.ACTION_SEND, compose.getAction());
        assertEquals("com.android.mms.ui.ComposeMessageActivity", compose.getComponent().getClassName());
    }

    @Test
    public void emailWithSubjectAndBody() throws Exception {
        AddEmailActionActivity screen = open(AddEmailActionActivity.class);
        Cursor suggestions = new EmailAddressAdapter(screen).runQueryOnBackgroundThread("ann");
        assertTrue(suggestions.moveToFirst());
        assertEquals("ann@example.com", suggestions.getString(EmailAddressAdapter.DATA_INDEX));
        suggestions.close();

        TextView to = (TextView) screen.findViewById(R.id.txtEmailto);
        to.setText("ann@");
        screen.findViewById(R.id.btnCont).performClick();
        assertEquals(screen.getString(R.string.AddEmailAction_compose_error_invalid_email),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(null, shadowOf(screen).peekNextStartedActivityForResult());

        to.setText("Ann Lee <ann@example.com>, carl@example.org");
        ((EditText) screen.findViewById(R.id.editEmailSub)).setText("Lunch");
        ((EditText) screen.findViewById(R.id.editEmailBody)).setText("At noon?");
        screen.findViewById(R.id.btnCont).performClick();
        String id = save(screen);
        assertEquals("E-mail Ann Lee,carl@example.org", brief(id));

        // the e-mail app's compose screen in its default state: its Welcome screen opens
        assertEquals("com.android.email.activity.Welcome", run(id).getComponent().getClassName());
        ComponentName compose = new ComponentName("com.android.email", "com.android.email.activity.MessageCompose");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(compose);
        mContext.getPackageManager().setComponentEnabledSetting(compose,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        Intent send = run(id);
        assertEquals(compose, send.getComponent());
        assertArrayEquals(new String[] {"Ann Lee <ann@example.com>", "carl@example.org"},
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lunch", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("At noon?", send.getStringExtra(Intent.EXTRA_TEXT));

        // with no contacts app answering, each address stands for itself
        ShadowContentResolver.registerProviderInternal(ContactsStubProvider.AUTHORITY, null);
        GesActionController.getInstance().loadGesInfoFromDB();
        assertArrayEquals(new String[] {"ann@example.com", "carl@example.org"},
                run(id).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void webPageFromTheBookmarks() throws Exception {
        AddWebActionActivity screen = open(AddWebActionActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listViewBookmarks);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        String id = save(screen);
        assertEquals("Go to News", brief(id));
        TestEnv.addBookmark(mContext, null, "untitled.example.org");

        assertEquals(Uri.parse("news.example.org"), run(id).getData());
        // once the bookmark is gone, the stored URL opens, with http:// added
        mContext.getContentResolver().delete(Browser.BOOKMARKS_URI, "title=?", new String[] {"News"});
        assertEquals(Uri.parse("http://news.example.org"), run(id).getData());

        mContext.getContentResolver().delete(Browser.BOOKMARKS_URI, null, null);
        screen = open(AddWebActionActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textEmptyBookmarkList).getVisibility());
    }

    @Test
    public void launchAnInstalledApp() throws Exception {
        TestEnv.installApp(mContext, "com.example.notes", "com.example.notes.Main", "Notes");
        LaunchAppActionActivity screen = open(LaunchAppActionActivity.class);
        shadowOf(screen.getListView()).performItemClick(2);
        String id = save(screen);
        assertEquals("Launch Notes", brief(id));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), run(id).getComponent());
    }

    @Test
    public void togglesAirplaneModeAndBluetooth() throws Exception {
        GesActionController controller = GesActionController.getInstance();
        controller.executeAction("0");
        assertEquals(1, Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
        Intent broadcast = mApp.getBroadcastIntents().get(mApp.getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("state", false));
        controller.executeAction("0");
        assertEquals(0, Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean before = bt.isEnabled();
        assertTrue(controller.executeAction("1"));
        assertEquals(!before, bt.isEnabled());
        assertEquals("Toggle Bluetooth", brief("1"));
    }

    @Test
    public void callToADeletedContactBecomesUnassignedForGood() throws Exception {
        AddCallActionActivity screen = open(AddCallActionActivity.class);
        TestEnv.waitFor(() -> screen.getListView().getAdapter().getCount() == 4);
        shadowOf(screen.getListView()).performItemClick(1);
        String id = save(screen);
        assertEquals(ActionType.ACTIONTYPE_CALL, type(id));

        mContext.getContentResolver().delete(Uri.parse("content://com.android.contacts/contacts/1"), null, null);
        restart();
        assertEquals(ActionType.ACTIONTYPE_UASSIGNED, type(id));
        TestEnv.addData(mContext, 1, "Ann Lee", "vnd.android.cursor.item/phone_v2", "5550001", 2);
        restart();
        assertEquals(ActionType.ACTIONTYPE_UASSIGNED, type(id));
        assertFalse(GesActionController.getInstance().executeAction("-5"));
    }

    private short type(String id) {
        return GesActionController.getInstance().getGestureById(Short.valueOf(id)).getAction().getActionType();
    }

    private void restart() throws Exception {
        GesRecognizer.getInstance().freeEngine();
        GesDBConnector.getInstance().disconnect();
        TestEnv.reset(GesRecognizer.class);
        TestEnv.reset(GesActionController.class);
        TestEnv.reset(GesDBConnector.class);
        GesMainActivityTest.start();
    }
}
