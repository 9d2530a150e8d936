package com.motorola.gesture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.TestEnv;
import com.motorola.gesture.view.SmsRecipientsEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = TestEnv.setUp();
    }

    private static Intent from(Class<?> cls, String where) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("GestureId", "64");
        intent.putExtra("EditActionFrmWhere", where);
        return intent;
    }

    @Test
    public void launchAppPickerListsLauncherAppsAndReturnsTheLaunchIntent() throws Exception {
        TestEnv.installApp(mContext, "com.example.notes", "com.example.notes.Main", "Notes");
        TestEnv.installApp(mContext, "com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        LaunchAppActionActivity activity = Robolectric.buildActivity(LaunchAppActionActivity.class,
                from(LaunchAppActionActivity.class, "GestureDetailView")).setup().get();
        ListView list = activity.getListView();
        // sorted by label, this app's own launcher among them
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
        }
        assertEquals(Arrays.asList("Gestures", "Music", "Notes"), Arrays.asList(titles));

        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("10", result.getStringExtra("ActionType"));
        assertEquals("Music", result.getStringExtra("Param1"));
        Intent launch = Intent.getIntent(result.getStringExtra("Param2"));
        assertEquals(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                launch.getComponent());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }

    @Test
    public void smsRecipientsRules() {
        AddSMSActionActivity activity = Robolectric.buildActivity(AddSMSActionActivity.class,
                from(AddSMSActionActivity.class, "GestureDetailView")).setup().get();
        SmsRecipientsEditor to = (SmsRecipientsEditor) activity.findViewById(R.id.txtSMSto);

        MatrixCursor row = new MatrixCursor(new String[] {
                "_id", "contact_id", "data2", "data1", "data3", "display_name"});
        row.addRow(new Object[] {1, 7, 2, "5550001", null, "Ann"});
        row.moveToFirst();
        CharSequence picked = new SMSAddressAdapter(activity).convertToString(row);
        to.setText(picked);
        to.append(", 5551234, 555-6789");
        assertEquals(Arrays.asList("5550001", "5551234", "555-6789"), to.getNumbers());
        assertTrue(to.hasValidRecipient());
        assertFalse(to.hasInvalidRecipient());

        to.append(", bob@example.com, nobody");
        assertTrue(to.hasInvalidRecipient());
        ((Button) activity.findViewById(R.id.btnCont)).performClick();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.AddMessageAction_has_invalid_recipient),
                shadowOf(dialog).getMessage().toString());

        to.setText("nobody");
        assertFalse(to.hasValidRecipient());
        ((Button) activity.findViewById(R.id.btnCont)).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.AddMessageAction_no_valid_recipient),
                shadowOf(dialog).getMessage().toString());
        assertNotNull(dialog);
    }
}
