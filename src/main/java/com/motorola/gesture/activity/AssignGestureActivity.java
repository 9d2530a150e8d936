/*
 * Lets the user draw a gesture and bind it to an action passed in through the launching intent.
 * onCreate reads the gesture id, action type and up to five parameters from the intent, builds the
 * matching Action, and registers itself with the capture view so each stroke callback stores the
 * latest ink string in mGesFullInkStr. Pressing save runs that ink through the recognizer; if a
 * different stored gesture matches best, a dialog lets the user redraw or keep it, otherwise
 * useGesture replaces or adds the gesture, records its action with the controller and finishes
 * with a result intent. Ink, ids and action data survive recreation through the instance state
 * bundle.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.action.Action;
import com.motorola.gesture.action.ActionParams;
import com.motorola.gesture.action.ActionType;
import com.motorola.gesture.action.CallAction;
import com.motorola.gesture.action.EmailAction;
import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.action.Gesture;
import com.motorola.gesture.action.LaunchAppAction;
import com.motorola.gesture.action.SMSAction;
import com.motorola.gesture.action.ShuffleMusicAction;
import com.motorola.gesture.action.ToggleAction;
import com.motorola.gesture.action.UnassignedAction;
import com.motorola.gesture.action.VoicemailAction;
import com.motorola.gesture.action.WebAction;
import com.motorola.gesture.engine.GesNativeInterface;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.view.GesCaptureView;
import com.motorola.gesture.view.GesThumbnailAdapterView;

public class AssignGestureActivity extends Activity implements GesCaptureView.OnCaptureViewRegularDrawListener
{

    private static final String TAG = "AssignGestureActivity";

    /**
     * Values put in the UserChoice result extra, which tell the caller whether the screen closed
     * by cancel, save or a request to edit the action.
     */
    public static final String USR_INPUT_CANCELGES = "CancelGesture";

    public static final String USR_INPUT_SAVEGES = "SaveGesure";

    public static final String USR_INPUT_EDITACTION = "EditAction";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must match on
     * both sides or the restored field stays at its default.
     */
    private static final String SIMILIARGESTURE_ID = "similarGesId";

    private static final String USERINPUT_INKSTRING = "userInputInkString";

    private static final String ORIGINGESTURE_ID = "originGesId";

    private static final String IFWITHMENU = "ifWithMenu";

    private static final String ORIGINACTIONTYPE = "originActionType";

    private static final String ORIGINPARAM1 = "originParam1";

    private static final String ORIGINPARAM2 = "originParam2";

    private static final String ORIGINPARAM3 = "originParam3";

    private static final String ORIGINPARAM4 = "originParam4";

    private static final String ORIGINPARAM5 = "originParam5";

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DLG_ID_CHECKSIMILARITY = 0x1;

    private static final int DLG_ID_CREATEGESTURE_FAILED = 0x2;

    /**
     * Menu item ids, added only when mIfWithMenu is true.
     */
    protected static final int MENU_ITEM_EDITGESTURE = Menu.FIRST;

    protected static final int MENU_ITEM_EDITACTION = Menu.FIRST + 1;

    protected Context mContext = null;

    protected GesCaptureView mDrawingView = null;

    protected TextView mTxVNote = null;

    protected TextView mTxVActDesc = null;

    protected Button mBtnSave = null;

    protected Button mBtnCancel = null;

    protected GesRecognizer mGesEngine = null;

    /**
     * Latest ink string from the capture view; null means nothing is drawn, which keeps the save
     * button and the edit-gesture menu item disabled.
     */
    protected String mGesFullInkStr = null;

    /**
     * Best recognizer match found by checkSimilarity, read by the similarity dialog to draw that
     * gesture's thumbnail and description.
     */
    private short mSimiGesId = -1;

    /**
     * Id of the gesture being edited; -1 means a new gesture, so useGesture adds instead of
     * replacing.
     */
    protected short mGesId = -1;

    /**
     * Action type from the intent; createAction uses it to pick the Action subclass.
     */
    private short mActionType = 0;

    private String mParam1 = null;

    private String mParam2 = null;

    private String mParam3 = null;

    private String mParam4 = null;

    private String mParam5 = null;

    protected Action mAction = null;

    /**
     * Set from the WithMenuMode extra, true when that extra is absent.
     */
    protected boolean mIfWithMenu = false;

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature has to be requested before content is set, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.assign_gesture);
        super.onCreate(savedInstanceState);

        this.mContext = this;

        // extract data from activity intent
        extractDataFrmIntent();
        // create action from intent data
        createAction();

        // Recognizer shared through getInstance, used both for matching and for storing gestures.
        this.mGesEngine = GesRecognizer.getInstance();

        this.mDrawingView = (GesCaptureView) findViewById(R.id.drawingView);
        // Stroke callbacks from the view land in onOneDrawStart, onOneDrawOngoing and
        // onOneDrawComplete below.
        this.mDrawingView.setRegularDrawListener(this);

        this.mGesFullInkStr = null;

        this.mTxVNote = (TextView) findViewById(R.id.txtNote);
        this.mTxVNote.setTypeface(Typeface.SANS_SERIF);
        this.mTxVNote.setTextColor(this.getResources().getColor(R.color.text_color));
        this.mTxVNote.setVisibility(View.VISIBLE);

        this.mTxVActDesc = (TextView) findViewById(R.id.txtActDesc);
        this.mTxVActDesc.setGravity(Gravity.CENTER);

        this.mBtnSave = (Button) findViewById(R.id.saveBtn);
        // Enabled later by the first stroke in onOneDrawStart or by restored ink in onResume.
        this.mBtnSave.setEnabled(false); // default disabled
        this.mBtnSave.setClickable(true);
        this.mBtnSave.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // With no ink there is nothing to compare, so the click does nothing.
                if (AssignGestureActivity.this.mGesFullInkStr != null)
                {
                    checkSimilarity(AssignGestureActivity.this.mGesFullInkStr);
                }
            }
        });

        this.mBtnCancel = (Button) findViewById(R.id.cancelBtn);
        this.mBtnCancel.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Records the cancel choice with RESULT_CANCELED before closing.
                setActivityResult(USR_INPUT_CANCELGES);
                finish();
            }
        });

        if(this.mAction!=null)
        {
        this.mTxVActDesc.setText(this.mAction.toString());
        }

        // Restored values replace the ones read from the intent, and createAction runs again so
        // mAction matches the restored type and parameters.
        if (savedInstanceState != null)
        {
            this.mSimiGesId = savedInstanceState.getShort(SIMILIARGESTURE_ID);
            this.mGesFullInkStr = savedInstanceState.getString(USERINPUT_INKSTRING);
            this.mGesId = savedInstanceState.getShort(ORIGINGESTURE_ID);
            this.mIfWithMenu = savedInstanceState.getBoolean(IFWITHMENU);
            this.mActionType = savedInstanceState.getShort(ORIGINACTIONTYPE);
            this.mParam1 = savedInstanceState.getString(ORIGINPARAM1);
            this.mParam2 = savedInstanceState.getString(ORIGINPARAM2);
            this.mParam3 = savedInstanceState.getString(ORIGINPARAM3);
            this.mParam4 = savedInstanceState.getString(ORIGINPARAM4);
            this.mParam5 = savedInstanceState.getString(ORIGINPARAM5);
            createAction();
        }

    }

    @Override

    protected void onResume()
    {
        // After recreation the restored ink is redrawn and saving is allowed again; with no ink
        // the hint returns and saving stays off.
        if (this.mGesFullInkStr != null)
        {
            this.mTxVNote.setVisibility(View.GONE);
            this.mBtnSave.setEnabled(true);
            this.mDrawingView.drawRegularPoints(this.mGesFullInkStr);
        }
        else
        {
            this.mTxVNote.setVisibility(View.VISIBLE);
            this.mBtnSave.setEnabled(false);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        if (this.mDrawingView != null)
        {
            // Frees the capture view's bitmaps and drops the reference so it is not used after
            // destruction.
            this.mDrawingView.recycleBitmaps();
            this.mDrawingView = null;
        }
        super.onDestroy();
    }

    @Override

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Every field read in onCreate is written here, including the action data, so a rotated
        // screen rebuilds the same action.
        outState.putShort(SIMILIARGESTURE_ID, this.mSimiGesId);
        outState.putString(USERINPUT_INKSTRING, this.mGesFullInkStr);
        outState.putShort(ORIGINGESTURE_ID, this.mGesId);
        outState.putBoolean(IFWITHMENU, this.mIfWithMenu);
        outState.putShort(ORIGINACTIONTYPE, this.mActionType);
        outState.putString(ORIGINPARAM1, this.mParam1);
        outState.putString(ORIGINPARAM2, this.mParam2);
        outState.putString(ORIGINPARAM3, this.mParam3);
        outState.putString(ORIGINPARAM4, this.mParam4);
        outState.putString(ORIGINPARAM5, this.mParam5);
    }

    @Override

    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dlg = null;
        LayoutParams param = null;
        switch (id)
        {
            // Builds a vertical layout with a hint and a thumbnail of the closest stored gesture
            // plus that gesture's brief description, looked up by mSimiGesId.
            case DLG_ID_CHECKSIMILARITY:

                LinearLayout ll = new LinearLayout(this.mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tVHint = new TextView(this.mContext);
                tVHint.setBackgroundColor(Color.WHITE);
                tVHint.setTextColor(Color.BLACK);
                tVHint.setTextSize(15);
                tVHint.setTypeface(Typeface.SANS_SERIF);
                tVHint.setText(R.string.AssignGesActy_similarGestureHint);
                param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                ll.addView(tVHint, param);

                String gestureReferencePointString = this.mGesEngine.getGestureInkString(this.mSimiGesId);
                GesActionController actionController = GesActionController.getInstance();
                String briefDesc = actionController.getBriefDescriptionById(Short.toString(this.mSimiGesId));
                GesThumbnailAdapterView adapterV = new GesThumbnailAdapterView(this.mContext, gestureReferencePointString,
                        briefDesc);
                param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                ll.addView(adapterV, param);

                // Not cancelable, so the user has to pick try again or use the gesture.
                dlg = new AlertDialog.Builder(this.mContext).setCancelable(false).setView(ll).setPositiveButton(
                        this.getString(R.string.AssignGesActy_tryAgain), new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();

                                // Try again resets the drawing the same way the edit-gesture menu
                                // item does: ink cleared, canvas cleared, hint shown, save
                                // disabled.
                                AssignGestureActivity.this.mGesFullInkStr = null;

                                AssignGestureActivity.this.mDrawingView.clearCaptureView();
                                if (AssignGestureActivity.this.mTxVNote.getVisibility() != View.VISIBLE)
                                {
                                    AssignGestureActivity.this.mTxVNote.setVisibility(View.VISIBLE);
                                }
                                AssignGestureActivity.this.mBtnSave.setEnabled(false);
                            }
                        }).setNegativeButton(this.getString(R.string.AssignGesActy_useGesture),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                                // Keeps the drawn gesture even though it resembles another one.
                                useGesture();

                            }
                        }).create();
                // adjust to bottom of the screen
                dlg.getWindow().setGravity(Gravity.BOTTOM);
                break;
            // Shown when addGesture returns a negative id; dismissing it leaves the activity open
            // so the user can retry or cancel.
            case DLG_ID_CREATEGESTURE_FAILED:
                dlg = new AlertDialog.Builder(this.mContext).setPositiveButton(R.string.DlgCommonBtn_Continue,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        }).setTitle("Warning!").setMessage("Create gesture failed").create();
                break;
            default:
                // Unknown ids return null.
                dlg = null;
                break;
        }
        return dlg;
    }

    private void checkSimilarity(String inkStrings)
    {
        // Buffers sized to the recognizer's candidate limit; recognizeGestureFully fills them and
        // returns how many candidates it found, with index 0 taken as the best match.
        short candiListLen = GesNativeInterface.MAX_CANDIDATE_NUM;
        short[] candiList = new short[candiListLen];
        int[] confiList = new int[candiListLen];
        int candiLen = this.mGesEngine.recognizeGestureFully(candiList, confiList, candiListLen, inkStrings);

        if (candiLen > 0)
        {
            this.mSimiGesId = candiList[0];

            // Example: editing gesture 5 and drawing ink whose best match is 5 saves straight
            // away; if the best match is 3 the dialog asks first. No candidates at all also saves
            // straight away.
            if (this.mGesId == this.mSimiGesId)
            {
                useGesture();
            }
            else
            {
                // Removing the dialog first forces onCreateDialog to rebuild it, so the thumbnail
                // reflects the current mSimiGesId rather than a cached one.
                removeDialog(DLG_ID_CHECKSIMILARITY);
                showDialog(DLG_ID_CHECKSIMILARITY);
            }
        }
        else
        {
            useGesture();
        }
    }

    private void useGesture()
    {
        // An existing id means the ink is replaced in the recognizer and the controller's gesture
        // record is updated with the current action.
        if (this.mGesId > -1)
        {
            this.mGesEngine.replaceGesture(this.mGesId, this.mGesFullInkStr);

            Gesture gesture = GesActionController.getInstance().getGestureById(this.mGesId);
            gesture.setAction(this.mAction);
            GesActionController.getInstance().updateGesAction(gesture);
            setActivityResult(USR_INPUT_SAVEGES);
            finish();
        }
        else
        {
            // The recognizer assigns the new id; a negative id leaves mGesId negative, so a later
            // save takes this add branch again.
            this.mGesId = this.mGesEngine.addGesture(this.mGesFullInkStr);
            if (this.mGesId < 0)
            {
                showDialog(DLG_ID_CREATEGESTURE_FAILED);
            }
            else
            {
                Gesture gesture = new Gesture(this.mGesId, this.mAction);
                GesActionController.getInstance().updateGesAction(gesture);
                setActivityResult(USR_INPUT_SAVEGES);
                finish();
            }

        }
    }

    private void extractDataFrmIntent()
    {
        Intent intent = this.getIntent();
        this.mIfWithMenu = intent.getBooleanExtra("WithMenuMode", true);
        String gestureIdStr = intent.getStringExtra("GestureId");
        // A missing GestureId extra means a new gesture, marked by -1.
        this.mGesId = (gestureIdStr != null) ? Short.valueOf(gestureIdStr) : (short) -1;
        // ActionType is passed as a string and parsed into a short here.
        this.mActionType = Short.valueOf(intent.getStringExtra("ActionType"));
        this.mParam1 = intent.getStringExtra("Param1");
        this.mParam2 = intent.getStringExtra("Param2");
        this.mParam3 = intent.getStringExtra("Param3");
        this.mParam4 = intent.getStringExtra("Param4");
        this.mParam5 = intent.getStringExtra("Param5");

    }

    private void createAction()
    {
        // All five parameters go into one ActionParams that every branch hands to its action.
        ActionParams actionParams = new ActionParams(this.mParam1, this.mParam2, this.mParam3, this.mParam4, this.mParam5);
        switch (this.mActionType)
        {
            case ActionType.ACTIONTYPE_CALL:
                this.mAction = new CallAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_SMS:
                this.mAction = new SMSAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_EMAIL:
                this.mAction = new EmailAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_WEB:
                this.mAction = new WebAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_SHUFFLEMUSIC:
                this.mAction = new ShuffleMusicAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            // The four toggle types share ToggleAction, which receives the type to know which
            // setting it switches.
            case ActionType.ACTIONTYPE_AIRPLANE:
            case ActionType.ACTIONTYPE_WIFI:
            case ActionType.ACTIONTYPE_BLUETOOTH:
            case ActionType.ACTIONTYPE_GPS:
                this.mAction = new ToggleAction(this, this.mActionType);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_LAUNCHAPP:
                this.mAction = new LaunchAppAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            case ActionType.ACTIONTYPE_VOICEMAIL:
                this.mAction = new VoicemailAction(this);
                this.mAction.setActionParams(actionParams);
                break;
            // Any other type becomes an UnassignedAction, so every branch leaves mAction non-null.
            default:
                this.mAction = new UnassignedAction(this);
                this.mAction.setActionParams(actionParams);
                break;
        }
    }

    /**
     * Both the complete and ongoing callbacks overwrite the ink, so save always sees the most
     * recent stroke data.
     */
    public void onOneDrawComplete(String regularPoints)
    {
        this.mGesFullInkStr = regularPoints;
    }

    public void onOneDrawOngoing(String regularPoints)
    {
        this.mGesFullInkStr = regularPoints;
    }

    public void onOneDrawStart()
    {
        // Only the first stroke after a reset changes the UI; once the hint is gone later strokes
        // skip this.
        if (this.mTxVNote.getVisibility() == View.VISIBLE)
        {
            this.mTxVNote.setVisibility(View.GONE);
            this.mBtnSave.setEnabled(true);
        }
    }

    /**
     * Only a save returns RESULT_OK with the gesture id, ink and action description. Any other
     * choice returns RESULT_CANCELED with this intent, so the caller can tell the choice.
     */
    private void setActivityResult(String userChoice)
    {
        // UserChoice is set for every outcome; the extra save data is added only on the save path.
        Intent intent = new Intent();
        intent.putExtra("UserChoice", userChoice);
        if (userChoice.equals(USR_INPUT_SAVEGES))
        {
            // The id is sent as text, for example 7 becomes "7", matching how the intent supplies
            // GestureId.
            intent.putExtra("GestureId", Short.toString(this.mGesId));
            intent.putExtra("ReferencePoints", this.mGesFullInkStr);
            intent.putExtra("BriefDescription", this.mAction.getBriefDescription());
            setResult(RESULT_OK, intent);
        }
        else
        {
            setResult(RESULT_CANCELED, intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Outside menu mode no items are added, so the menu shows nothing from this screen.
        if (this.mIfWithMenu)
        {
            menu.add(0, MENU_ITEM_EDITGESTURE, 0, getString(R.string.GesDetailActy_editGesture)).setIcon(
                    R.drawable.ic_menu_edit_gesture);
            menu.add(0, MENU_ITEM_EDITACTION, 1, getString(R.string.GesDetailActy_editAction)).setIcon(
                    R.drawable.ic_menu_edit_action);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (this.mIfWithMenu)
        {
            MenuItem item1 = menu.findItem(MENU_ITEM_EDITGESTURE);
            // Editing the gesture only makes sense once something has been drawn.
            if (this.mGesFullInkStr == null)
            {
                item1.setEnabled(false);
            }
            else
            {
                item1.setEnabled(true);
            }

            MenuItem item2 = menu.findItem(MENU_ITEM_EDITACTION);
            item2.setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == MENU_ITEM_EDITGESTURE)
        {

            // Clears the drawing without closing, so the user can draw again at once.
            this.mGesFullInkStr = null;
            this.mDrawingView.clearCaptureView();
            if (this.mTxVNote.getVisibility() != View.VISIBLE)
            {
                this.mTxVNote.setVisibility(View.VISIBLE);
            }
            this.mBtnSave.setEnabled(false);
        }
        else if (item.getItemId() == MENU_ITEM_EDITACTION)
        {
            // Closes with the edit-action choice so the caller can let the user choose another
            // action.
            setActivityResult(USR_INPUT_EDITACTION);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
