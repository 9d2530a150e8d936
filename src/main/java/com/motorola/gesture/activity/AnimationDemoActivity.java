/*
 * Plays a drawing animation of the recognizer's gesture with id 0 and, when it ends, shows a
 * tutorial prompt that moves on to GesManagementActivity. The capture view reports the end of the
 * animation through OnCaptureViewReferenceDrawListener, which sets mIfAnimComplete. That flag is
 * kept in the saved instance state, so after recreation a finished animation is shown as a still
 * drawing instead of being replayed.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.view.GesCaptureView;

/**
 * This activity is designed to play the gesture support animation
 *
 * @category Gesture
 *
 */
public class AnimationDemoActivity extends Activity 
    implements GesCaptureView.OnCaptureViewReferenceDrawListener {
	private static final String TAG = "AnimationDemoActivity";
	
	// Dialog ID
	private static final int DLG_ID_WELCOME_2_TUTORIAL = 1;

	/**
	 * Bundle key under which mIfAnimComplete is saved and restored.
	 */
	private static final String ANIMATION_STATUS = "ifAnimComplete";
	
	private Context mContext = null;
    private GesCaptureView mDrawingView = null;
    private TextView mTxVResult = null;
    
    private boolean mIfAnimComplete = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.animateddemo);
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // init UI
        mDrawingView = (GesCaptureView)findViewById(R.id.drawingView);
        mDrawingView.setReferenceDrawListener(this);
        
        mTxVResult = (TextView)findViewById(R.id.textResult);
        mTxVResult.setVisibility(View.VISIBLE);
        
        // Restores the flag on recreation so onResume knows whether to replay the animation.
        if (savedInstanceState != null) {
        	mIfAnimComplete = savedInstanceState.getBoolean(ANIMATION_STATUS);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ANIMATION_STATUS, mIfAnimComplete);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
	    super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onResume() {
		// Id 0 serves as the demo gesture; if the recognizer has no ink for it, nothing is drawn
		// and the prompt never appears.
		short demoGesId = 0;
		String referencePointString = GesRecognizer.getInstance().getGestureInkString(demoGesId); // get the first gesture for animation demo
    	
	    if (referencePointString != null && mDrawingView != null) {
	    	// drawReferencePoints starts the animation whose end calls onOneDrawComplete; once it
	    	// has run, drawRegularPoints shows the finished shape at once.
	    	if (!mIfAnimComplete) {
		        mDrawingView.setInViewOnlyMode(true);
		        mDrawingView.drawReferencePoints(referencePointString, false);
		        mDrawingView.invalidate();
	    	} else {
	    		mDrawingView.setInViewOnlyMode(true);
	    		mDrawingView.drawRegularPoints(referencePointString, false);
	    	}
	    }

		super.onResume();
	}
	
	@Override
	public void onOneDrawStart() {
		
	}

	@Override
	public void onOneDrawComplete() {
		// Set before the dialog opens, so a state save made while the dialog is up records
		// completion.
		mIfAnimComplete = true;
		showDialog(DLG_ID_WELCOME_2_TUTORIAL);
		
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case DLG_ID_WELCOME_2_TUTORIAL:
            String contTxt = mContext.getString(R.string.DlgCommonBtn_Next);
            // The dialog is not cancelable, so Next is its only way out. Next opens
            // GesManagementActivity with the ShowTutoralDlgOnTop extra set to "1" and finishes
            // this activity.
            dialog = new AlertDialog.Builder(mContext)
              .setMessage(R.string.AnimationDemoActy_tutorial)
              .setCancelable(false)                
              .setPositiveButton(contTxt, new DialogInterface.OnClickListener() {

                           /* (non-Javadoc)
                            * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                            */
                           @Override
                           public void onClick(DialogInterface dialog, int whichButton) {
                               // jump to next level activity and finish itself
                               Intent intent = new Intent(mContext, GesManagementActivity.class);
                               intent.putExtra("ShowTutoralDlgOnTop", "1");
                               
                               startActivity(intent);
                               finish();
                           }
               }).create();
              dialog.getWindow().setGravity(Gravity.BOTTOM);
              break;
        default:
            dialog = null;
          break;
       }
         
       return dialog;
    }
    
    @Override
    protected void onDestroy() {
    	// Frees the capture view's bitmaps when the activity is destroyed.
    	if (mDrawingView != null){
    		mDrawingView.recycleBitmaps();
    		mDrawingView = null;
    	}

       super.onDestroy();
    }

}
