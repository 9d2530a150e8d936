/*
 * Shows the list of actions a gesture can be bound to and routes the user's pick to the next step.
 * onCreate reads the gesture id, ink strings and calling-screen tag from the launching intent,
 * builds the list from the actions array, and dispatches taps by position. Call, SMS, e-mail, web
 * and app launch open their own setup screens, while voicemail, shuffle music and the toggles are
 * settled here by a handle method. Depending on the tag, that method returns the choice to the
 * caller, forwards it to the screen that adds a new gesture, or opens the assign screen.
 * onActivityResult passes an accepted outcome from a child screen back up and closes this one.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActionPickerActivity extends Activity {
    /**
     * Set to this activity in onCreate; used for the telephony service and toasts.
     */
    protected Context mContext = null;

    protected ListView mActionsLV = null;

    protected static final int REQUEST_PICKUP_ACTION = 0;

    /**
     * Each item constant is a string resource id and is used directly as the row label.
     */
    protected static final int ACT_ITEM_CALL = R.string.ActionPickerActy_makeCall;
    protected static final int ACT_ITEM_VOICEMAIL = R.string.ActionPickerActy_callVoicemail;
    protected static final int ACT_ITEM_SMS = R.string.ActionPickerActy_composeTxtMessage;
    protected static final int ACT_ITEM_EMAIL = R.string.ActionPickerActy_composeEmail;
    protected static final int ACT_ITEM_WEB = R.string.ActionPickerActy_openWebPage;
    protected static final int ACT_ITEM_LAUCHAPP = R.string.ActionPickerActy_launchApplication;
    protected static final int ACT_ITEM_AIRPLANE = R.string.ActionPickerActy_toggleAirplaneMode;
    protected static final int ACT_ITEM_WIFI = R.string.ActionPickerActy_toggleWifi;
    protected static final int ACT_ITEM_BLUETOOTH = R.string.ActionPickerActy_toggleBluetooth;
    protected static final int ACT_ITEM_GPS = R.string.ActionPickerActy_toggleGPS;
    protected static final int ACT_ITEM_STARTSYNC = R.string.ActionPickerActy_startSync;
    protected static final int ACT_ITEM_SHUFFLEMUSIC = R.string.ActionPickerActy_shuffleMusic;
    
    /**
     * The order of this array fixes the list positions that onItemClick switches on: index 0 is
     * call, 1 voicemail, and so on up to 9 for GPS.
     */
    protected int[] actions = { ACT_ITEM_CALL, ACT_ITEM_VOICEMAIL,
            ACT_ITEM_SMS, ACT_ITEM_EMAIL, ACT_ITEM_WEB, ACT_ITEM_LAUCHAPP,
            ACT_ITEM_AIRPLANE, ACT_ITEM_WIFI, ACT_ITEM_BLUETOOTH,
            ACT_ITEM_GPS };
    
    @SuppressWarnings("unused")
    private static final String TAG = "ActionPickerActivity";
    /**
     * Stays -1 when the launching intent carries no GestureId extra.
     */
    private short mGesId = -1;
    /**
     * Names the screen that opened the picker; each handle method uses it to decide whether the
     * choice is returned, forwarded or sent to the assign screen.
     */
    private String mEditActionFrmWhere = null;
    private String mInkStrings = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        setContentView(R.layout.pickup_actions);

        super.onCreate(savedInstanceState);
        setTitle(R.string.ActionPickerActy_whatThisGestureDo);

        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");
        String gestureId = getIntent().getStringExtra("GestureId");
        // A present extra must be a decimal short: for example "12" becomes 12, and Short.valueOf
        // throws NumberFormatException on anything else.
        mGesId = gestureId != null ? Short.valueOf(gestureId) : (short) -1;
        
        mInkStrings = getIntent().getStringExtra("InkStrings");
        // Defaults to an empty string so the value forwarded to later screens is never null.
        mInkStrings = mInkStrings != null ? mInkStrings : "";
        
        mActionsLV = (ListView) ActionPickerActivity.this
                .findViewById(R.id.listActions);
        // Each row is a one-entry map whose Action key is bound to text1 of the row layout through
        // the from and to arrays.
        List<Map<String, String>> dataList = new LinkedList<Map<String, String>>();
        for (int i = 0; i < actions.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Action", ActionPickerActivity.this.getString(actions[i]));
            dataList.add(map);
        }
        String[] from = { "Action" };
        int[] to = { android.R.id.text1 };
        ListAdapter adapter = new SimpleAdapter(ActionPickerActivity.this,
                dataList, R.layout.simple_listitem, from, to);
        mActionsLV.setAdapter(adapter);
        mActionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // Positions follow the actions array order; the four setup screens get the same
                // three extras and report back through onActivityResult under
                // REQUEST_PICKUP_ACTION.
                switch (position) {
                case 0:
                    Intent intent = new Intent(ActionPickerActivity.this,
                            AddCallActionActivity.class);

                    intent.putExtra("GestureId", Short.toString(mGesId));
                    intent.putExtra("InkStrings", mInkStrings);
                    intent.putExtra("EditActionFrmWhere", mEditActionFrmWhere);
                    startActivityForResult(intent, REQUEST_PICKUP_ACTION);
                    break;
                case 1:
                    handleVoicemailAction();
                    break;
                case 2:
                    Intent sms = new Intent(ActionPickerActivity.this,
                            AddSMSActionActivity.class);
                    sms.putExtra("GestureId", Short.toString(mGesId));
                    sms.putExtra("InkStrings", mInkStrings);
                    sms.putExtra("EditActionFrmWhere", mEditActionFrmWhere);
                    startActivityForResult(sms, REQUEST_PICKUP_ACTION);
                    break;
                case 3:
                    Intent email = new Intent(ActionPickerActivity.this,
                            AddEmailActionActivity.class);
                    email.putExtra("GestureId", Short.toString(mGesId));
                    email.putExtra("InkStrings", mInkStrings);
                    email.putExtra("EditActionFrmWhere", mEditActionFrmWhere);
                    startActivityForResult(email, REQUEST_PICKUP_ACTION);
                    break;
                case 4:
                    Intent web = new Intent(ActionPickerActivity.this,
                            AddWebActionActivity.class);
                    web.putExtra("GestureId", Short.toString(mGesId));
                    web.putExtra("InkStrings", mInkStrings);
                    web.putExtra("EditActionFrmWhere", mEditActionFrmWhere);
                    startActivityForResult(web, REQUEST_PICKUP_ACTION);
                    break;
                case 5:
                    Intent la = new Intent(ActionPickerActivity.this,
                            LaunchAppActionActivity.class);
                    la.putExtra("GestureId", Short.toString(mGesId));
                    la.putExtra("InkStrings", mInkStrings);
                    la.putExtra("EditActionFrmWhere", mEditActionFrmWhere);
                    startActivityForResult(la, REQUEST_PICKUP_ACTION);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    // The list position itself is passed as the action type, so the toggle rows at
                    // positions 6 to 9 have to line up with the ActionType values that
                    // ToggleAction switches on.
                    handleToggleAction((short) position);
                    break;
                case 10:
                    handleShuffleMusicAction();
                    break;
                case 11:
                    Toast.makeText(mContext, "This Action is Not Supported For Now.", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any position without its own case closes the picker without setting a
                    // result.
                    ActionPickerActivity.this.finish();
                    break;
                }
            }
        });
    }

    /**
     * Voicemail needs no setup screen, so the number is resolved here, falling back to *89 when
     * the telephony service reports none, and sent on as Param1.
     */
    private void handleVoicemailAction() {
        TelephonyManager tmgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String voicemail = tmgr.getVoiceMailNumber();
        if (voicemail == null || voicemail.length() <= 0) {
            voicemail = "*89";
        }
        
        // A tag from the detail or manage screen returns the choice as this activity's result and
        // closes it; the capture-screen tag forwards the choice, with the ink strings, to the
        // screen that adds a new gesture.
        if(mEditActionFrmWhere != null) {
            if(mEditActionFrmWhere.equals("GestureDetailView") ||
                    mEditActionFrmWhere.equals("GestureManangeView")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_VOICEMAIL));
                resultIntent.putExtra("Param1", voicemail);
                ActionPickerActivity.this.setResult(RESULT_OK, resultIntent);
                ActionPickerActivity.this.finish();
            } else if(mEditActionFrmWhere.equals("GesCaptureView")){
                Intent resultIntent = new Intent(this,
                        AddGesFromUnknownActivity.class);
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("InkStrings", mInkStrings);
                resultIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_VOICEMAIL));
                resultIntent.putExtra("Param1", voicemail);
                startActivityForResult(resultIntent, REQUEST_PICKUP_ACTION);
            }
            // Any non-null tag ends here, so a tag matching none of the three names neither
            // returns nor forwards anything.
            return;
        }
        
        // With no tag, the choice goes to the assign screen, whose result comes back through
        // onActivityResult.
        Intent assignIntent = new Intent(this, AssignGestureActivity.class);
        assignIntent.putExtra("GestureId", Short.toString(mGesId));
        assignIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_VOICEMAIL));
        assignIntent.putExtra("Param1", voicemail);
        startActivityForResult(assignIntent, REQUEST_PICKUP_ACTION);

    }

    /**
     * Same routing as handleVoicemailAction, but no Param1 is sent because shuffling music takes
     * no parameter.
     */
    private void handleShuffleMusicAction() {
        if(mEditActionFrmWhere != null) {
            if(mEditActionFrmWhere.equals("GestureDetailView") ||
                    mEditActionFrmWhere.equals("GestureManangeView")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SHUFFLEMUSIC));
                ActionPickerActivity.this.setResult(RESULT_OK, resultIntent);
                ActionPickerActivity.this.finish();
            } else if(mEditActionFrmWhere.equals("GesCaptureView")){
                Intent resultIntent = new Intent(this,
                        AddGesFromUnknownActivity.class);
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("InkStrings", mInkStrings);
                resultIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SHUFFLEMUSIC));
                startActivityForResult(resultIntent, REQUEST_PICKUP_ACTION);
            }
            return;
        }
        
        Intent assignIntent = new Intent(this, AssignGestureActivity.class);
        assignIntent.putExtra("GestureId", Short.toString(mGesId));
        assignIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_SHUFFLEMUSIC));
        startActivityForResult(assignIntent, REQUEST_PICKUP_ACTION);       
    }
    
    /**
     * Same routing again for the four toggle actions, with actionType carrying the chosen setting
     * and no parameter sent.
     */
    private void handleToggleAction(short actionType) {
        if(mEditActionFrmWhere != null) {
            if(mEditActionFrmWhere.equals("GestureDetailView") ||
                    mEditActionFrmWhere.equals("GestureManangeView")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("ActionType", Short.toString(actionType));
                ActionPickerActivity.this.setResult(RESULT_OK, resultIntent);
                ActionPickerActivity.this.finish();
            } else if(mEditActionFrmWhere.equals("GesCaptureView")){
                Intent resultIntent = new Intent(this,
                        AddGesFromUnknownActivity.class);
                resultIntent.putExtra("GestureId", Short.toString(mGesId));
                resultIntent.putExtra("InkStrings", mInkStrings);
                resultIntent.putExtra("ActionType", Short.toString(actionType));
                startActivityForResult(resultIntent, REQUEST_PICKUP_ACTION);
            }
            return;
        }
        
        Intent assignIntent = new Intent(this, AssignGestureActivity.class);
        assignIntent.putExtra("GestureId", Short.toString(mGesId));
        assignIntent.putExtra("ActionType", Short.toString(actionType));
        startActivityForResult(assignIntent, REQUEST_PICKUP_ACTION);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child is started with the same request code, so requestCode is not checked;
        // results other than RESULT_OK, such as backing out of a child screen, leave the picker
        // open for another choice.
        if (resultCode == RESULT_OK) {
            // A result without UserChoice is passed up unchanged and the picker closes; with
            // UserChoice, only CancelGesture and SaveGesure do so, and any other value keeps the
            // picker showing.
            String userChoice = data.getStringExtra("UserChoice");
            if(userChoice != null) {
                if(userChoice.equals("CancelGesture") ||
                        userChoice.equals("SaveGesure")) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
