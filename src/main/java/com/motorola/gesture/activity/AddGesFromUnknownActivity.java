/*
 * Shows a gesture the recognizer could not match, together with the action chosen for it, and lets
 * the user save the pair or back out. onCreate reads the gesture id, action type and up to five
 * parameters from the launching intent, builds the matching Action, and draws the captured ink
 * read-only in the capture view. Save passes the ink to the shared GesRecognizer, which returns a
 * new gesture id. A non-negative id is bound to the action through GesActionController and the
 * activity finishes with RESULT_OK. A negative id opens a warning dialog and keeps the screen
 * open.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.view.GesCaptureView;

/**
 * If AddGestureActivity can't recognize the input gesture, then pop up this activity 
 * display reguler gesture, enable to add it.
 * This activity is used to let user confirm and add the gesture to GesLib or not
 *
 * @category Gesture
 *
 */

public class AddGesFromUnknownActivity extends Activity {
	private static final String TAG = "AddGesFromUnknownActivity";
	
    /**
     * Dialog ids for showDialog; onCreateDialog builds a dialog only for
     * DLG_ID_CREATEGESTURE_FAILED and returns null for any other id.
     */
    private static final int DLG_ID_CHECKSIMILARITY = 1;
    private static final int DLG_ID_CREATEGESTURE_FAILED = 2;
    
    protected GesRecognizer mGesEngine = null;
    protected Context mContext = null;
    protected GesCaptureView mDrawingView = null;
    
    protected LinearLayout mBtnGrpConfirm = null;
    protected Button mBtnSave = null;
    protected Button mBtnCancel = null;
    protected TextView mTxVActDesc = null;
    
    private String mInkStrings = null;
    
    /**
     * Starts as the GestureId extra, or -1 when that extra is absent; useGesture overwrites it
     * with the id the recognizer returns.
     */
    protected short mGesId = -1;
    
    /**
     * Action code and raw parameters copied from the intent by extractDataFrmIntent; createAction
     * consumes them, so they must be filled first.
     */
    private short mActionType = 0;
    private String mParam1 = null;
    private String mParam2 = null;
    private String mParam3 = null;
    private String mParam4 = null;
    private String mParam5 = null;
    
	protected Gesture mGesture = null;
	protected Action mAction = null; 
	protected ActionParams mParams = null;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to come before setContentView, because Android rejects window
    	// features once content has been set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_ges_frm_unknown);
        super.onCreate(savedInstanceState);
		
        mContext = this;
        
        // Order matters: createAction switches on mActionType and builds ActionParams from the
        // fields that extractDataFrmIntent fills.
        extractDataFrmIntent();
        createAction();
        
        // get GesEngine instance
        mGesEngine = GesRecognizer.getInstance(); 
        
        mInkStrings = getIntent().getStringExtra("InkStrings");
        
        // init UI
        mDrawingView = (GesCaptureView)findViewById(R.id.drawingView);
        // The ink is drawn as a finished gesture, and view-only mode keeps the user from drawing
        // over it.
        mDrawingView.drawRegularPoints(mInkStrings, true);
        mDrawingView.setInViewOnlyMode(true);
        
        
        mBtnGrpConfirm = (LinearLayout)findViewById(R.id.addFrmUnknown_btnGroup);
        
        mBtnSave = (Button)findViewById(R.id.addFrmUnknown_saveBtn);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without ink there is nothing to register, so Save does nothing.
				if (mInkStrings != null){   // get the gesture and create the gesture!!!
					useGesture(); 
				}
			}
		});
        
        mBtnCancel = (Button)findViewById(R.id.addFrmUnknown_cancelBtn);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// Cancel also reports RESULT_OK with an empty intent; the SMS and web action
		    	// screens finish on any RESULT_OK, so backing out here closes them too.
		    	setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
        
        mTxVActDesc = (TextView)findViewById(R.id.addFrmUnknown_txtActDesc);
        mTxVActDesc.setTextColor(getResources().getColor(R.color.text_color)); // change the color!!!
        // createAction assigns an action in every branch, so the description shows that action's
        // toString.
        if (mAction != null){
        	mTxVActDesc.setText(mAction.toString());        	
        }
    }
    
	private void extractDataFrmIntent(){
        Intent intent = getIntent();
        // get the args from the intent
        String gestureIdStr = intent.getStringExtra("GestureId");
        // A missing GestureId becomes -1; a present but non-numeric one makes Short.valueOf throw
        // NumberFormatException.
        mGesId = gestureIdStr!=null ? Short.valueOf(gestureIdStr) : -1;
        
        // ActionType has no fallback: the extra must hold a short, because Short.valueOf throws on
        // null or non-numeric text.
        mActionType = Short.valueOf(intent.getStringExtra("ActionType"));
        mParam1 = intent.getStringExtra("Param1");
        mParam2 = intent.getStringExtra("Param2");
        mParam3 = intent.getStringExtra("Param3");
        mParam4 = intent.getStringExtra("Param4");
        mParam5 = intent.getStringExtra("Param5");
	}
	
	/**
	 * Maps mActionType onto an Action subclass and hands it the five parameters. Airplane, wifi,
	 * bluetooth and GPS share ToggleAction, and any code not listed falls to UnassignedAction, so
	 * mAction is never null afterwards.
	 */
	private void createAction(){
		
		ActionParams params = new ActionParams(mParam1, mParam2, mParam3, mParam4, mParam5);
		
		switch (mActionType){
			case ActionType.ACTIONTYPE_CALL:
			    mAction = new CallAction(this);
			    mAction.setActionParams(params);
			    break;
			case ActionType.ACTIONTYPE_VOICEMAIL:
				mAction = new VoicemailAction(this);
				mAction.setActionParams(params);
				break;
			case ActionType.ACTIONTYPE_SMS:
				mAction = new SMSAction(this);
				mAction.setActionParams(params);
				break;
			case ActionType.ACTIONTYPE_EMAIL:
				mAction = new EmailAction(this);
				mAction.setActionParams(params);
			    break;
			case ActionType.ACTIONTYPE_WEB:
				mAction = new WebAction(this);
				mAction.setActionParams(params);
				break;
			case ActionType.ACTIONTYPE_SHUFFLEMUSIC:
				mAction = new ShuffleMusicAction(this);
				mAction.setActionParams(params);
				break;
			case ActionType.ACTIONTYPE_AIRPLANE:
			case ActionType.ACTIONTYPE_WIFI:
			case ActionType.ACTIONTYPE_BLUETOOTH:
			case ActionType.ACTIONTYPE_GPS:
				// The four toggles share one class, which receives the code itself.
				mAction = new ToggleAction(this, mActionType);
				mAction.setActionParams(params);
				break;
			case ActionType.ACTIONTYPE_LAUNCHAPP:
				mAction = new LaunchAppAction(this);
				mAction.setActionParams(params);
				break;
			default:
				mAction = new UnassignedAction(this);				
				mAction.setActionParams(params);
				break;
		}
	}
    
    
    /**
     * Registers the ink with the recognizer and binds the returned id to mAction. A negative id
     * means the recognizer did not add the gesture; the failure dialog is shown and the activity
     * stays open, so the user can retry or cancel.
     */
    private void useGesture(){
		mGesId = mGesEngine.addGesture(mInkStrings);
		if (mGesId < 0){     // add gesture failed
			showDialog(DLG_ID_CREATEGESTURE_FAILED);
		}else{
			Gesture gesture = new Gesture(mGesId, mAction);
			GesActionController.getInstance().updateGesAction(gesture);
			
	    	setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
        
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
         
        switch (id){
        case DLG_ID_CREATEGESTURE_FAILED:
               dialog = new AlertDialog.Builder(mContext)
               .setPositiveButton(R.string.DlgCommonBtn_Continue, new DialogInterface.OnClickListener()  
               {  
                   public void onClick(DialogInterface dialog, int whichButton)  
                   {  
                       dialog.dismiss();
                   }
               })  
               .setTitle("Warning!")
               .setMessage("Create gesture failed")
               .create();
             break;
         
        default:
             dialog = null;
           break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the capture view's bitmaps before the activity goes away, and drops the
    	// reference to the view.
    	if (mDrawingView != null){
    		mDrawingView.recycleBitmaps();
    		mDrawingView = null;
    	}

       super.onDestroy();
    }
    
}
