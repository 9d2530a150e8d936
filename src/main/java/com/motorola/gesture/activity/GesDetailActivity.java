/*
 * Displays one stored gesture, chosen by the "GestureId" intent extra, and lets the user replay
 * its ink, re-record it, pick a new action for it or delete it. The id leads to the Gesture
 * through GesActionController, and to its ink string through GesRecognizer; that ink feeds the
 * capture view's replay and static drawing. A newly picked action is held in
 * mNewAction/mNewParams, and the options menu stays hidden until Save commits it or Cancel
 * discards it. When anything changed, the activity returns RESULT_OK with the id, ink, brief
 * description and an update status to its caller.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Implements the capture view's draw listener so the view can report when a replay drawing
 * completes and re-enable the replay button.
 */
public class GesDetailActivity extends Activity implements GesCaptureView.OnCaptureViewReferenceDrawListener {

	private static final String TAG = "GesDetailActivity";
	protected GesRecognizer mGesEngine = null;
	protected Context mContext = null;
	protected GesCaptureView mDrawingView = null;
	protected ImageView mImgVReplay = null;
	protected TextView mTxVReplay = null;
	protected TextView mTxVActDesc = null;
	protected LinearLayout mBtnGrpReplay = null;
	protected LinearLayout mBtnGrpConfirm = null;
	protected Button mBtnSave = null;
	protected Button mBtnCancel = null;
	protected MenuItem mEditGesMenuItem = null;
	protected MenuItem mEditActionMenuItem = null;
	protected MenuItem mDelGesMenuItem = null;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static final int REQUEST_EDIT_GESTURE = 0;
	protected static final int REQUEST_EDIT_ACTION = 1;
	protected static final int REQUEST_DEL_GESTURE = 2;
	/**
	 * All menu items are added to group 0, so onPrepareOptionsMenu can show or hide them together.
	 */
	private static final int MENU_ITEM_EDIT_GESTURE = 1;
	private static final int MENU_ITEM_EDIT_ACTION = 2;
	private static final int MENU_ITEM_DELETE_GESTURE = 3;
	/**
	 * Dialog id used with showDialog and onCreateDialog for the delete confirmation.
	 */
	private static final int DLG_ID_AREUSURE_TO_DEL = 1;

	/**
	 * Set false when Edit action opens the picker; Save, Cancel or a canceled result set it true
	 * again.
	 */
	private boolean mIfWithMenu = true;  // differentiate edit action case with menu case or others.

	/**
	 * Stays -1 until onCreate parses the intent extra; createAction may reset it.
	 */
	protected short mGesId = -1;
	protected Gesture mGesture = null;
	protected Action mAction = null;
	protected ActionParams mParams = null;
	/**
	 * Ink of the current gesture, reloaded from the engine; it is drawn on the view, saved by Save
	 * and returned in the result intent.
	 */
	protected String mGesFullInkStr = null;
	protected Gesture mNewGesture = null;
	/**
	 * Pending action and params built by createAction; Save promotes them to mAction/mParams,
	 * Cancel nulls them.
	 */
	protected Action mNewAction = null;
	protected ActionParams mNewParams = null;

	private boolean mIsGesInfoChged = false; // if user edited the gesture or action in this view, we should
												// tell the upper activity to reload full gesture list
	private Handler mReplayHandler = null;
	/**
	 * Tags posted replay runnables so onDestroy can remove just those.
	 */
	private Object mReplayToken = new Object();
	/**
	 * True while a replay is in progress; onOneDrawComplete clears it, and fillData shows the
	 * replay button only while it is true.
	 */
	private boolean mIsReplaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesture_detail);
		super.onCreate(savedInstanceState);

		mContext = this;
		mGesEngine = GesRecognizer.getInstance();
		// get activity parameters from intent
		Intent intent = getIntent();
		// A missing or non-numeric extra makes Short.valueOf throw NumberFormatException.
		mGesId = Short.valueOf(intent.getStringExtra("GestureId"));
		mGesture = GesActionController.getInstance().getGestureById(mGesId);
		mAction = mGesture.getAction();
		mIsGesInfoChged = false;

		// init view
		mDrawingView = (GesCaptureView) findViewById(R.id.drawingView);
		// Registers this activity so onOneDrawComplete runs when the view finishes a drawing.
		mDrawingView.setReferenceDrawListener(this);

		mBtnGrpReplay = (LinearLayout) findViewById(R.id.replayBtn);
		mBtnGrpReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the replay button while the replay runs; onOneDrawComplete shows it again.
				v.setVisibility(View.GONE);
				v.invalidate();
				mIsReplaying = true;
				replayGesture();
			}
		});

		mImgVReplay = (ImageView) findViewById(R.id.replayIcn);
		mTxVReplay = (TextView) findViewById(R.id.txtReplay);
		mTxVReplay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		mTxVActDesc = (TextView) findViewById(R.id.txtActDesc);
		mTxVActDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		mBtnGrpConfirm = (LinearLayout) findViewById(R.id.btnGroup);
		mBtnGrpConfirm.setVisibility(View.GONE);

		mBtnSave = (Button) findViewById(R.id.saveBtn);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Commits only once an ink string is loaded: replaces the engine's ink for this
				// id, reloads the gesture, attaches the pending action and persists it, then makes
				// the pending action current.
				if (mGesFullInkStr != null) {
					mGesEngine.replaceGesture(mGesId, mGesFullInkStr);
					mGesture = GesActionController.getInstance().getGestureById(mGesId);
					mGesture.setAction(mNewAction);
					GesActionController.getInstance().updateGesAction(mGesture);
					mIsGesInfoChged = true;

					mAction = mNewAction;
					mParams = mNewParams;
					fillData(mNewAction);
					mNewAction = null;
					mNewParams = null;

					// Leaving confirm mode, so the menu is shown again and the replay button
					// replaces Save/Cancel.
					mIfWithMenu = true;
					// update menu for goback
					mBtnGrpReplay.setVisibility(View.VISIBLE);
					mBtnGrpConfirm.setVisibility(View.GONE);
				}
			}
		});

		mBtnCancel = (Button) findViewById(R.id.cancelBtn);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Puts the original action back on the gesture object and redraws it, dropping the
				// picked one.
				mGesture.setAction(mAction);
				fillData(mAction);
				mBtnGrpReplay.setVisibility(View.VISIBLE);
				mBtnGrpConfirm.setVisibility(View.GONE);
				mIfWithMenu = true;
				// comes from ActionPickerActivity with a new action. But user click Cancel
				// so it should be discard all new action, params.
				mNewAction = null;
				mNewParams = null;
			}
		});

		// A gesture with no action leaves the description text as the layout set it.
		if (mAction != null) {
			mTxVActDesc.setText(mAction.toString());
		}
		startReplayOnce();
	}

	/**
	 * Loads the ink, locks the view against input and hides the replay button until the drawing
	 * completes.
	 */
	private void startReplayOnce() {
		mGesFullInkStr = mGesEngine.getGestureInkString(mGesId);
		mDrawingView.setInViewOnlyMode(true);
		mBtnGrpReplay.setVisibility(View.GONE);
		mIsReplaying = true;
		replayGesture();
	}

	/**
	 * Reloads the ink from the engine and draws it statically; act must be non-null because its
	 * toString fills the description.
	 */
	private void fillData(Action act) {
		mGesFullInkStr = mGesEngine.getGestureInkString(mGesId);
		mDrawingView.clearCaptureView();
		mDrawingView.drawRegularPoints(mGesFullInkStr, true);
		mDrawingView.invalidate();
		mDrawingView.setInViewOnlyMode(true);
		mTxVActDesc.setText(act.toString());
		mTxVActDesc.invalidate();
		if (mIsReplaying) {
			mBtnGrpReplay.setVisibility(View.VISIBLE);
			mBtnGrpReplay.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes queued replay runnables before the view is released, so none runs against a null
		// mDrawingView.
		mReplayHandler.removeCallbacksAndMessages(mReplayToken);
		if (mDrawingView != null) {
			mDrawingView.recycleBitmaps();
			mDrawingView = null;
		}
		super.onDestroy();
	}

	/**
	 * Posts one runnable that clears the view and draws the gesture's reference points from
	 * mGesFullInkStr.
	 */
	private void replayGesture() {
		if (mReplayHandler == null) {
			mReplayHandler = new Handler();
		}
		// Runs 100 ms from now on the uptime clock, tagged with mReplayToken.
		mReplayHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				mDrawingView.clearCaptureView();
				mDrawingView.drawReferencePoints(mGesFullInkStr);
				mDrawingView.invalidate();
			}
		}, mReplayToken, SystemClock.uptimeMillis() + 100);
	}

	/**
	 * Unlike fillData, a null action is ignored and the old text stays.
	 */
	private void resetActionDescription(Action act) {
		if (act != null) {
			mTxVActDesc.setText(act.toString());
			mTxVActDesc.invalidate();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Group 0 holds all three menu items, so they are hidden while a picked action awaits Save
		// or Cancel.
		if (mIfWithMenu == false) {
			menu.setGroupVisible(0, false);
		} else {
			menu.setGroupVisible(0, true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With changes, Back returns RESULT_OK and finishes; otherwise control falls through
			// to default handling, as the break is inside the if.
			if (mIsGesInfoChged) {
				setActivityResult(Activity.RESULT_OK, false);
				finish();
				result = true;
				break;
			}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * isDeleted maps to UpdateStatus "-1" and otherwise "1"; mAction must be non-null for the
	 * brief description.
	 */
	private void setActivityResult(int result, boolean isDeleted) {
		if (result == Activity.RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("GestureId", Short.toString(mGesId));
			intent.putExtra("ReferencePoints", mGesFullInkStr);
			intent.putExtra("BriefDescription", mAction.getBriefDescription());
			intent.putExtra("UpdateStatus", (isDeleted ? "-1" : "1"));
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	public void onOneDrawStart() {
		// ignore...
	}

	@Override
	public void onOneDrawComplete() {
		// Replay finished: re-enable the replay button and leave the full gesture drawn
		// statically.
		mIsReplaying = false;
		mBtnGrpReplay.setVisibility(View.VISIBLE);
		mBtnGrpReplay.invalidate();
		mDrawingView.drawRegularPoints(mGesFullInkStr, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values 0, 1 and 2 fix the display order: edit gesture, edit action, delete.
		mEditGesMenuItem = menu.add(0, MENU_ITEM_EDIT_GESTURE, 0, getString(R.string.GesDetailActy_editGesture)).setIcon(
				R.drawable.ic_menu_edit_gesture);
		mEditActionMenuItem = menu.add(0, MENU_ITEM_EDIT_ACTION, 1, getString(R.string.GesDetailActy_editAction))
				.setIcon(R.drawable.ic_menu_edit_action);
		mDelGesMenuItem = menu.add(0, MENU_ITEM_DELETE_GESTURE, 2, getString(R.string.GesDetailActy_deleteGesture))
				.setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_ID_AREUSURE_TO_DEL:
			dlg = new AlertDialog.Builder(mContext).setTitle(R.string.GesManagelistActy_deleteGesTitle)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getString(R.string.GesDetailActy_deleteGestureConfirmHint))
					.setPositiveButton(getString(R.string.DlgCommonBtn_OK), new DialogInterface.OnClickListener() {
						// Confirmed delete removes the gesture from both engine and controller,
						// shows a toast and returns RESULT_OK with status "-1".
						public void onClick(DialogInterface dialog, int whichButton) {
							mGesEngine.delGesture(mGesId);
							GesActionController.getInstance().delGesActionById(Short.toString(mGesId));
							Toast.makeText(mContext,
									mContext.getString(R.string.GesDetailActy_gestureDeletedHint),
									Toast.LENGTH_SHORT).show();
							setActivityResult(RESULT_OK, true);
							finish();
						}
					})
					.setNegativeButton(getString(R.string.DlgCommonBtn_Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			break;
		default:
		}
		return dlg;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MENU_ITEM_EDIT_GESTURE: {
			// Passes the current action type and its five params so re-recording the gesture can
			// keep them; a null params object is replaced by a new ActionParams.
			Intent intent = new Intent(GesDetailActivity.this, AssignGestureActivity.class);
			intent.putExtra("WithMenuMode", false);
			intent.putExtra("GestureId", Short.toString(mGesId));

			Action act = mGesture.getAction();
			ActionParams ap = act.getAcionParams();
			if (ap == null) {
				ap = new ActionParams();
			}
			intent.putExtra("ActionType", Short.toString(act.getActionType()));
			intent.putExtra("Param1", ap.getP1());
			intent.putExtra("Param2", ap.getP2());
			intent.putExtra("Param3", ap.getP3());
			intent.putExtra("Param4", ap.getP4());
			intent.putExtra("Param5", ap.getP5());
			startActivityForResult(intent, REQUEST_EDIT_GESTURE);
			result = true;
			break;
		}
		case MENU_ITEM_EDIT_ACTION: {
			// Hides the menu until the picked action is saved or canceled, or the picker returns
			// canceled.
			mIfWithMenu = false;
			Intent intent = new Intent(GesDetailActivity.this, ActionPickerActivity.class);
			intent.putExtra("GestureId", Short.toString(mGesId));
			intent.putExtra("EditActionFrmWhere", "GestureDetailView");
			startActivityForResult(intent, REQUEST_EDIT_ACTION);
			result = true;
			break;
		}
		case MENU_ITEM_DELETE_GESTURE:
			showDialog(DLG_ID_AREUSURE_TO_DEL);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Re-recorded gesture: reload the ink and redraw it with the current action.
			if (requestCode == REQUEST_EDIT_GESTURE) {
				// get data from activity OnActivityResult
				mIsGesInfoChged = true;
				mGesFullInkStr = mGesEngine.getGestureInkString(mGesId);
				fillData(mAction);
			} else if (requestCode == REQUEST_EDIT_ACTION) {
				// get data from activity OnActivityResult
				createAction(data);
				// Shows the pending action's text and swaps the replay button for Save/Cancel;
				// nothing is stored until Save.
				resetActionDescription(mNewAction);
				mBtnGrpReplay.setVisibility(View.GONE);
				mBtnGrpConfirm.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Any canceled child activity restores the menu.
			mIfWithMenu = true;
		}
	}

	/**
	 * Rebuilds a pending action from the result extras; an absent GestureId sets mGesId to -1, and
	 * a missing or non-numeric ActionType throws NumberFormatException.
	 */
	private void createAction(Intent data) {
		String gid = data.getStringExtra("GestureId");
		this.mGesId = (gid != null) ? Short.valueOf(gid) : -1;
		String actType = data.getStringExtra("ActionType");
		short act = Short.valueOf(actType);
		String p1 = data.getStringExtra("Param1");
		String p2 = data.getStringExtra("Param2");
		String p3 = data.getStringExtra("Param3");
		String p4 = data.getStringExtra("Param4");
		String p5 = data.getStringExtra("Param5");
		mNewParams = new ActionParams(p1, p2, p3, p4, p5);

		switch (act) {
		case ActionType.ACTIONTYPE_CALL:
			mNewAction = new CallAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		case ActionType.ACTIONTYPE_VOICEMAIL:
			mNewAction = new VoicemailAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		case ActionType.ACTIONTYPE_SMS:
			mNewAction = new SMSAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		case ActionType.ACTIONTYPE_EMAIL:
			mNewAction = new EmailAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		case ActionType.ACTIONTYPE_WEB:
			mNewAction = new WebAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		case ActionType.ACTIONTYPE_SHUFFLEMUSIC:
			mNewAction = new ShuffleMusicAction(this);
			mNewAction.setActionParams(mNewParams);
			break;

		// toggle actions
		case ActionType.ACTIONTYPE_AIRPLANE:
		// The four toggle types share ToggleAction, which receives the type code to know which
		// setting to toggle.
		case ActionType.ACTIONTYPE_WIFI:
		case ActionType.ACTIONTYPE_BLUETOOTH:
		case ActionType.ACTIONTYPE_GPS:
			mNewAction = new ToggleAction(this, act);
			mNewAction.setActionParams(mNewParams);
			break;

		case ActionType.ACTIONTYPE_LAUNCHAPP:
			mNewAction = new LaunchAppAction(this);
			mNewAction.setActionParams(mNewParams);
			break;

		default:
			// Any type code not matched above becomes an UnassignedAction, still carrying the
			// parsed params.
			mNewAction = new UnassignedAction(this);
			mNewAction.setActionParams(mNewParams);
			break;
		}
	}
}
