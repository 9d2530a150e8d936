/*
 * Shows the saved gestures as a list of animated thumbnails and sends the user to other screens to
 * add, inspect, redraw, reassign or delete them. The ordered id list mGesIdList matches the
 * adapter's rows. Adds and deletes change both the list and the adapter. Updates only replace the
 * adapter row keyed by the id string. Thumbnail animation is scheduled to start two seconds after
 * a selection, a scroll coming to rest, a resume, a context menu closing or a dialog button. It is
 * stopped by pause, by scrolling and by dialog preparation. Child screens report back through
 * onActivityResult, keyed by request code.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.motorola.gesture.view.GesThumbnailAdapter;
import com.motorola.gesture.view.GesThumbnailAdapterView;
import com.motorola.gesture.view.GesThumbnailPlayer;
import com.motorola.gesture.view.GesThumbnailView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * View Class of Gesture management panel, it displays all the defined gestures,
 * and give a capbility to manage them (add/edit/delete), after user select the
 * target gesture, this class call the GesDetailActiviy Class to show the detail
 * information of chosen gesture.
 * 
 */
public class GesManagementActivity extends Activity implements
		AbsListView.OnScrollListener {

	private static final String TAG = "GesManagementActivity";

	/**
	 * Bundle key under which mIfTutoralShowed is saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String TUTORAL_SHOW_STATUS = "ifTutoralShowed";

	// data members relatives to widget display
	protected Context mContext = null;
	protected TextView mTxVEmptyGesListNote = null;
	protected ListView mGesturesLV = null;
	/**
	 * Posting mThumbnailStartPlayRunnable through this handler provides the delayed restart of
	 * thumbnail playback on the main thread.
	 */
	private Handler mThumbnailPlayHandler = null; // handler to set timer to
													// start up thumbnail
													// playing
	private Runnable mThumbnailStartPlayRunnable = null; // time out handler
															// for thumbnail
															// playing
	private GesThumbnailAdapter mAdapter = null;
	/**
	 * Collects the thumbnail views queued by updateVisibleThumbListAndPlay and animates them. It
	 * is also registered as the adapter's replay draw listener.
	 */
	private GesThumbnailPlayer mThumbnailPlayer = null;

	// data members of this view
	private List<Short> mGesIdList = null; // gesture id list which controls to
											// display an manage gesture
	private int mSelPos = 0;
	/**
	 * Id that the delete dialog and the edit intents act on. It is set by a list click or a
	 * context menu choice and stays -1 until one happens.
	 */
	private short mSelGesId = -1;
	/**
	 * Becomes true only when the tutorial's OK button is pressed. While it is false, each onResume
	 * checks the launching intent again.
	 */
	private boolean mIfTutoralShowed = false;

	// data if related classes
	protected GesActionController mActionController = null;
	/**
	 * Holds each gesture's ink string and deletes gesture data. mActionController holds the
	 * gesture-to-action mapping and descriptions.
	 */
	protected GesRecognizer mGesEngine = null;

	// Menu item index
	private static final int MENU_ITEM_NEW_GESTURE = Menu.FIRST;
	// dialog id for mutiple use definition
	private static final int DLG_ID_WELCOME_3_TUTORIAL = 1;
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DLG_ID_DELETE_GESTURE = 2;

	// request code definition
	private static final int REQUEST_ADD_GESTURE = 0;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to decide how
	 * to update the list.
	 */
	private static final int REQUEST_GESTURE_DETAIL = 1;
	private static final int REQUEST_EDIT_GESTURE = 2;
	private static final int REQUEST_EDIT_ACTION = 3;
	private static final int REQUEST_DELETE_GESTURE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the singletons, the player and the delayed-play runnable, then the list
		// listeners, then loads the rows. The tutorial flag is restored last; on a first launch
		// savedInstanceState is null and the flag stays false.
		setTitle(R.string.GesManagelistActy_title);
		setContentView(R.layout.gesture_management);
		super.onCreate(savedInstanceState);
		mContext = this;

		// initial data related stuff
		mActionController = GesActionController.getInstance();
		mGesEngine = GesRecognizer.getInstance();
		mThumbnailPlayer = new GesThumbnailPlayer(this);
		mThumbnailPlayHandler = new Handler();
		// Runs updateVisibleThumbListAndPlay when the handler fires, so the visible rows are
		// measured only after the two-second delay.
		mThumbnailStartPlayRunnable = new Runnable() {
			public void run() {
				updateVisibleThumbListAndPlay();
			}
		};

		// initial widget
		mTxVEmptyGesListNote = (TextView) findViewById(R.id.textEmptyGesturesList);
		mTxVEmptyGesListNote.setGravity(Gravity.CENTER);

		// create on item selected listener to replay gesture thumbnail
		mGesturesLV = (ListView) findViewById(R.id.listViewGestures);
		mGesturesLV
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						replayVisibleThumbnails();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		mGesturesLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// A tap opens the action picker when the gesture's action is unassigned, and
					// the detail screen otherwise. Both wait for a result.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						boolean isActDef = false;

						// protection from index out of boundary error
						if (position >= mGesIdList.size()) {
							Log.e(TAG,
									"IndexOutOfBoundary error will occur!! Input position == "
											+ position
											+ " while length of gesture id list == "
											+ mGesIdList.size()
											+ "; Return directly to avoid");
							return;
						}

						// do some inner variable update
						mSelGesId = mGesIdList.get(position);
						mSelPos = position;
						Gesture selGesture = mActionController
								.getGestureById(mSelGesId);

						// qualify the selected position for further action
						if (selGesture == null) {
							Log.e(TAG,
									"NullPointer of select gesture occur !! selected position == "
											+ position
											+ "; Return directly to avoid !");
							return;
						}

						Action action = selGesture.getAction();

						if (action.getActionType() != ActionType.ACTIONTYPE_UASSIGNED) {
							isActDef = true;
						}

						if (isActDef == false) {
							// action undefined case, call action picker to
							// choose action
							Intent intent = new Intent(GesManagementActivity.this,
									ActionPickerActivity.class);
							// Ids travel as decimal text, for example id 7 becomes "7", and
							// Short.valueOf parses them back in onActivityResult.
							intent.putExtra("GestureId",
									Short.toString(mSelGesId));
							// Tells the action picker that it was opened from this list.
							intent.putExtra("EditActionFrmWhere",
									"GestureManangeView");
							startActivityForResult(intent, REQUEST_EDIT_ACTION);
						} else {
							// action defined case
							// call GesDetailActivity to show gesture detail
							// information
							Intent intent = new Intent(
									GesManagementActivity.this,
									GesDetailActivity.class);
							intent.putExtra("GestureId",
									Short.toString(mSelGesId));
							startActivityForResult(intent,
									REQUEST_GESTURE_DETAIL);
						}
					}

				});

		// Clears the highlight on every visible row, highlights the selected row and schedules a
		// replay. Each child is cast to GesThumbnailAdapterView, and its tag is expected to hold a
		// GesThumbnailView.
		mGesturesLV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int countListView = parent.getChildCount();
				for (int i = 0; i < countListView; i++) {
					GesThumbnailAdapterView thumbAdapterView = (GesThumbnailAdapterView) parent
							.getChildAt(i);
					GesThumbnailView thumb = (GesThumbnailView) thumbAdapterView
							.getTag();
					thumb.restoreLinePaintToNormal();
					thumb.invalidate();
				}
				// Remembered so onResume can restore the same selection with setSelection.
				mSelPos = position;
				GesThumbnailView thumb = (GesThumbnailView) view.getTag();
				thumb.changeLinePaintToBlackInWhite();
				thumb.invalidate();
				replayVisibleThumbnails();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, every visible row goes back to its normal line paint.
				int countListView = parent.getChildCount();
				for (int i = 0; i < countListView; i++) {
					GesThumbnailAdapterView thumbAdapterView = (GesThumbnailAdapterView) parent
							.getChildAt(i);
					GesThumbnailView thumb = (GesThumbnailView) thumbAdapterView
							.getTag();
					thumb.restoreLinePaintToNormal();
					thumb.invalidate();
				}
			}

		});

		// register for context menu for all the item within list view
		registerForContextMenu(mGesturesLV);

		// initial list view of gestures
		initListViewGestures();
		if (savedInstanceState != null) {
			mIfTutoralShowed = savedInstanceState
					.getBoolean(TUTORAL_SHOW_STATUS);
		}
	}

	@Override
	protected void onResume() {
		// Shows the tutorial if it has not been acknowledged, restores the selected row and
		// schedules playback.
		if (mIfTutoralShowed == false) {
			checkIfToShowTutoralDlg();
		}
		mGesturesLV.setSelection(mSelPos);
		replayVisibleThumbnails();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
        // Playback stops whenever the screen leaves the foreground. onResume schedules it again.
        stopReplayingAll();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops the animation and empties the player's queue, so the next
     * updateVisibleThumbListAndPlay starts from a fresh set of views.
     */
    private void stopReplayingAll() {
	    mThumbnailPlayer.stopPlaying();
        mThumbnailPlayer.clearAllPlayThumb();
	}
	
    private void replayVisibleThumbnails() {
        // Removing the pending runnable first keeps at most one start queued. Repeated triggers
        // within two seconds just push the start back.
        mThumbnailPlayHandler.removeCallbacks(mThumbnailStartPlayRunnable);
        mThumbnailPlayHandler.postDelayed(mThumbnailStartPlayRunnable, 2 * 1000); // wait
        // 2 seconds
    }

	private void updateVisibleThumbListAndPlay() {
		// Only the children that currently exist are considered. Rows scrolled out of view have no
		// child view here.
		int visibleCount = mGesturesLV.getChildCount();

		for (int i = 0; i < visibleCount; i++) {
			GesThumbnailAdapterView adapterview = (GesThumbnailAdapterView) (mGesturesLV
					.getChildAt(i));

			Rect r = new Rect();
			Point offset = new Point();
			// Fills offset with the row's position, which the next check uses to drop rows that
			// are not fully shown.
			mGesturesLV.getChildVisibleRect(adapterview, r, offset);

			// A row is skipped when its offset y is negative or when offset y plus its height
			// exceeds 800. For example, a row at y 760 with height 80 reaches 840 and is not
			// queued.
			if (offset.y < 0 || offset.y + adapterview.getHeight() > 800)
				continue; // skip those part invisible item

			if (adapterview != null) {
				GesThumbnailView thumbnailview = (GesThumbnailView) adapterview
						.getTag();
				// Only rows whose tag holds a thumbnail view are queued for playback.
				if (thumbnailview != null) {
					mThumbnailPlayer.addPlayThumb(thumbnailview);
				}
			}
		}
		// Playback starts with whatever the loop queued, which may be nothing when the list is
		// empty.
		mThumbnailPlayer.startPlaying();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(TUTORAL_SHOW_STATUS, mIfTutoralShowed);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DLG_ID_WELCOME_3_TUTORIAL:
			// The tutorial dialog cannot be cancelled, so the OK button is the only way to dismiss
			// it and the only place that sets mIfTutoralShowed.
			dialog = new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setMessage(R.string.GesManagelistActy_tutorial)
					.setPositiveButton(R.string.DlgCommonBtn_OK,
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mIfTutoralShowed = true; // marked
																// welcome
																// tutorial as
																// already
																// showed
								}
							}).create();
			break;

		case DLG_ID_DELETE_GESTURE:
			AlertDialog delConfirmDlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.GesManagelistActy_deleteGesTitle)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							getString(R.string.GesDetailActy_deleteGestureConfirmHint))
					.setPositiveButton(getString(R.string.DlgCommonBtn_OK),
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// delete desired gesture
									mGesEngine.delGesture(mSelGesId);
									GesActionController.getInstance()
											.delGesActionById(
													Short.toString(mSelGesId));
									Toast toast = Toast
											.makeText(
													mContext,
													mContext.getString(R.string.GesDetailActy_gestureDeletedHint),
													Toast.LENGTH_SHORT);
									toast.show();

									// udpate gesture id display
									int index = mGesIdList.indexOf(mSelGesId);
									if (index < 0) {
										Log
												.e(TAG,
														"Something wrong in shown ID list!");
									} else {
										mGesIdList.remove(index);
										mAdapter.deleteView(Short
												.toString(mSelGesId));
										mAdapter.notifyDataSetChanged();
										// Selection moves to the previous row, or stays at 0.
										// Deleting index 3 selects 2; deleting index 0 keeps 0.
										mSelPos = (index >= 1) ? (index - 1)
												: index;
										dialog.dismiss();
										replayVisibleThumbnails();
									}
								}
							})
					.setNegativeButton(getString(R.string.DlgCommonBtn_Cancel),
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// user cancel delete action
									dialog.dismiss();
									// Cancelling still restarts playback, because onPrepareDialog
									// stopped it before the dialog appeared.
									replayVisibleThumbnails();
								}
							}).create();
			dialog = delConfirmDlg;
			break;

		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Shows the tutorial only when the launching intent has the extra ShowTutoralDlgOnTop and it
	 * parses to 1. Text that is not a number makes Short.valueOf throw NumberFormatException.
	 */
	private void checkIfToShowTutoralDlg() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String info = bundle.getString("ShowTutoralDlgOnTop");
				if (info != null
						&& Short.valueOf(info) == 1) {
					showDialog(DLG_ID_WELCOME_3_TUTORIAL);
				}
			}
		}
	}

	/**
	 * Builds one map per gesture id with the keys GestureId, ReferencePoints and BriefDescription,
	 * which the adapter uses to draw each row. The order of ids from the controller sets the row
	 * order.
	 */
	private void initListViewGestures() {
		// set empty view when gesture is null
		mGesturesLV.setEmptyView(mTxVEmptyGesListNote);

		// get and set gesture list data to display
		mGesIdList = mActionController.getExpectIdShwListFrmDB();

		// for all the gesture id in the gesture id list, create thumbnail for
		// each gesture
		List<Map<String, String>> gesMapsList = new LinkedList<Map<String, String>>();

		// The ink string comes from the recognizer and the description from the action controller,
		// both looked up by the same id.
		for (int i = 0; i < mGesIdList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			short gesID = mGesIdList.get(i);
			map.put("GestureId", Short.toString(gesID));
			String gestureReferencePointString = mGesEngine
					.getGestureInkString(gesID);
			map.put("ReferencePoints", gestureReferencePointString);
			String briefDesc = GesActionController.getInstance()
					.getBriefDescriptionById(Short.toString(gesID));
			map.put("BriefDescription", briefDesc);
			gesMapsList.add(map);
		}
		mGesturesLV.setAlwaysDrawnWithCacheEnabled(false);	
		mGesturesLV.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
		mAdapter = new GesThumbnailAdapter(this, gesMapsList);
		// The player is registered with the adapter as its replay draw listener.
		mAdapter.setThumbReplayDrawListener(mThumbnailPlayer);
		mGesturesLV.setAdapter(mAdapter);
		// This activity receives scroll callbacks, which stop playback while scrolling and restart
		// it once scrolling is idle.
		mGesturesLV.setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Every scroll callback stops and clears the player. Playback comes back only through
		// onScrollStateChanged reaching idle.
		mThumbnailPlayer.stopPlaying();
		mThumbnailPlayer.clearAllPlayThumb();

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			replayVisibleThumbnails();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single "new gesture" entry, which opens the action picker with
		// REQUEST_ADD_GESTURE.
		MenuItem item = menu.add(0, MENU_ITEM_NEW_GESTURE, 1,
				getString(R.string.GesManagelistActy_newGesture));
		item.setIcon(android.R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean finished = true;
		switch (item.getItemId()) {
		case MENU_ITEM_NEW_GESTURE:
			// call Action picker activity to add a new action and gesture
			Intent intent = new Intent(this, ActionPickerActivity.class);
			startActivityForResult(intent, REQUEST_ADD_GESTURE);
			break;

		default:
			finished = super.onOptionsItemSelected(item);
		}
		return finished;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Before either dialog appears, any pending start is cancelled and playback stops. The
		// dialog's buttons schedule it again.
		switch (id) {
		case DLG_ID_DELETE_GESTURE:
		case DLG_ID_WELCOME_3_TUTORIAL:
		    mThumbnailPlayHandler.removeCallbacks(mThumbnailStartPlayRunnable);
			stopReplayingAll();
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Playback resumes after the context menu closes, whichever item was chosen.
		replayVisibleThumbnails();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			// If menuInfo is not list-adapter info, the cast fails and no items are added.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		// get the gesture id which is clicked
		short selId = mGesIdList.get(info.position);
		Gesture gesture = GesActionController.getInstance().getGestureById(
				selId);
		// create context menu: 0 edit gesture, 1 edit action, 2 delete
		menu.setHeaderTitle(gesture.getAction().getBriefDescription());
		// Item ids 0, 1 and 2 are the ones onContextItemSelected switches on.
		menu.add(0, 0, 0, R.string.GesDetailActy_editGesture);
		menu.add(0, 1, 0, R.string.GesDetailActy_editAction);
		menu.add(0, 2, 0,
				R.string.GesDetailActy_deleteGesture);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// get the gesture id which is clicked
		mSelGesId = mGesIdList.get(info.position);

		switch (itemId) {
		case 0: // launch assign gesture view
			// call assign gesture view
			Intent intent = new Intent(this, AssignGestureActivity.class);
			// The current action type and its five parameters are sent along with the id. Missing
			// parameters are replaced by an empty ActionParams, so each ParamN extra is still put.
			intent.putExtra("WithMenuMode", false);
			intent.putExtra("GestureId", Short.toString(mSelGesId));

			// copy action to p1,p2,p3,p4,p5
			Gesture gesture = GesActionController.getInstance().getGestureById(
					mSelGesId);
			Action action = gesture.getAction();
			ActionParams params = action.getAcionParams();
			if (params == null) {
				params = new ActionParams();
			}

			intent.putExtra("ActionType", Short.toString(action
					.getActionType()));
			intent.putExtra("Param1", params.getP1());
			intent.putExtra("Param2", params.getP2());
			intent.putExtra("Param3", params.getP3());
			intent.putExtra("Param4", params.getP4());
			intent.putExtra("Param5", params.getP5());

			startActivityForResult(intent, REQUEST_EDIT_GESTURE);
			break;

		case 1: // launch ActionPickerActivity to select
				// action
			Intent intentAction = new Intent(this,
					ActionPickerActivity.class);
			intentAction.putExtra("GestureId", Short.toString(mSelGesId));
			intentAction.putExtra("EditActionFrmWhere",
					"GestureManangeView");
			startActivityForResult(intentAction, REQUEST_EDIT_ACTION);
			break;

		case 2: // launch delete action confirm dialog
			showDialog(DLG_ID_DELETE_GESTURE);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_ADD_GESTURE: // a gesture id is returned from assign
									// gesture view, gesture id will be set in
									// intent
			String usrChoice = data.getStringExtra("UserChoice");

			// Only the exact choice SaveGesure adds a row. A missing or different choice is
			// ignored.
			if (usrChoice == null
					|| usrChoice.equals("SaveGesure") == false) { // invalid
																	// choice
																	// from
																	// user
				break;
			} else {
				short gesId = Short.valueOf(data.getStringExtra("GestureId"));
				// An id that is already listed is not added a second time.
				if (mGesIdList.contains(gesId) == true) { // repeated request,
															// for add a gesture
															// already exist,
															// return directly
														// to avoid
					Log
							.d(TAG,
									"onActivityResult REQUEST_ADD_GESTURE  gesId ==" +
											gesId + " already exist! Return directly!");
					break; // add already existed gesture id
				}
				// The new gesture is inserted at the top of both the id list and the adapter and
				// becomes the selected row. It uses the ink and description returned in the
				// intent.
				mGesIdList.add(0, Short.valueOf(gesId));
				mSelPos = 0;
				Map<String, String> map = new HashMap<String, String>();
				map.put("GestureId", Short.toString(gesId));
				String gestureReferencePointString = data
						.getStringExtra("ReferencePoints");
				map.put("ReferencePoints", gestureReferencePointString);
				String briefDesc = data.getStringExtra("BriefDescription");
				map.put("BriefDescription", briefDesc);
				mAdapter.addNewView(Short.toString(gesId), map);
				mAdapter.notifyDataSetChanged();
			}
			break;

		case REQUEST_EDIT_GESTURE:
			// A redrawn gesture keeps its position in mGesIdList. Only its adapter row is replaced
			// with the returned ink and description.
			short gesId = Short.valueOf(data.getStringExtra("GestureId"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("GestureId", Short.toString(gesId));
			String gestureReferencePointString = data
					.getStringExtra("ReferencePoints");
			map.put("ReferencePoints", gestureReferencePointString);
			String briefDesc = data.getStringExtra("BriefDescription");
			map.put("BriefDescription", briefDesc);
			mAdapter.updateView(Short.toString(gesId), map);
			mAdapter.notifyDataSetChanged();
			break;

		case REQUEST_EDIT_ACTION:
			// Rebuilds the action from the returned extras and stores it through the controller.
			// The row is then refreshed from the engine and controller rather than from the
			// intent.
			short gesActionId = Short.valueOf(data.getStringExtra("GestureId"));
			Gesture gesture = GesActionController.getInstance().getGestureById(
					gesActionId);
			Action action = createAction(data);
			gesture.setAction(action);
			GesActionController.getInstance().updateGesAction(gesture);

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("GestureId", Short.toString(gesActionId));
			String gestureReferencePointString2 = mGesEngine
					.getGestureInkString(gesActionId);
			map2.put("ReferencePoints", gestureReferencePointString2);
			String briefDesc2 = GesActionController.getInstance()
					.getBriefDescriptionById(Short.toString(gesActionId));
			map2.put("BriefDescription", briefDesc2);
			mAdapter.updateView(Short.toString(gesActionId), map2);
			mAdapter.notifyDataSetChanged();
			break;
		case REQUEST_GESTURE_DETAIL:
			short gesDetailId = Short.valueOf(data.getStringExtra("GestureId"));
			// A negative UpdateStatus means the detail screen deleted the gesture, so the row is
			// removed and the selection is moved the same way as in the delete dialog. Any other
			// value refreshes the row from the returned extras.
			int gesDetailUpdate = Integer.valueOf(data.getStringExtra("UpdateStatus"));

			if (gesDetailUpdate < 0) {
				int index = mGesIdList.indexOf(gesDetailId);
				if (index < 0) {
					Log.e(TAG, "Something wrong in shown ID list!");
				} else {
					mGesIdList.remove(index);
					mAdapter.deleteView(Short.toString(gesDetailId));
					mAdapter.notifyDataSetChanged();
					mSelPos = (index >= 1) ? (index - 1) : index;
				}
			} else {
				Map<String, String> detailmap = new HashMap<String, String>();
				detailmap.put("GestureId", Short.toString(gesDetailId));
				String gestureReferencePointStringDetail = data
						.getStringExtra("ReferencePoints");
				detailmap.put("ReferencePoints",
						gestureReferencePointStringDetail);
				String briefDescDetail = data
						.getStringExtra("BriefDescription");
				detailmap.put("BriefDescription", briefDescDetail);
				mAdapter.updateView(Short.toString(gesDetailId), detailmap);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
		}
	}

	/**
	 * Turns the ActionType and Param1 to Param5 extras into an Action, with the same ActionParams
	 * attached in every branch. For example, ACTIONTYPE_WIFI becomes a ToggleAction built with
	 * that type. Any type not listed becomes an UnassignedAction.
	 */
	private Action createAction(Intent intent) {
		Action action;

		String atype = intent.getStringExtra("ActionType");
		// A missing or non-numeric ActionType extra makes Short.valueOf throw before any action is
		// built.
		short actionType = Short.valueOf(atype);

		String p1 = intent.getStringExtra("Param1");
		String p2 = intent.getStringExtra("Param2");
		String p3 = intent.getStringExtra("Param3");
		String p4 = intent.getStringExtra("Param4");
		String p5 = intent.getStringExtra("Param5");
		ActionParams params = new ActionParams(p1, p2, p3, p4, p5);

		switch (actionType) {
		case ActionType.ACTIONTYPE_CALL:
			action = new CallAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_VOICEMAIL:
			action = new VoicemailAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_SMS:
			action = new SMSAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_EMAIL:
			action = new EmailAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_WEB:
			action = new WebAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_SHUFFLEMUSIC:
			action = new ShuffleMusicAction(this);
			action.setActionParams(params);
			break;

		case ActionType.ACTIONTYPE_AIRPLANE:
		case ActionType.ACTIONTYPE_WIFI:
		case ActionType.ACTIONTYPE_BLUETOOTH:
		case ActionType.ACTIONTYPE_GPS:
			// The four toggles share one class, which receives the type to tell them apart.
			action = new ToggleAction(this, actionType);
			action.setActionParams(params);
			break;


		case ActionType.ACTIONTYPE_LAUNCHAPP:
			action = new LaunchAppAction(this);
			action.setActionParams(params);
			break;

		default:
			action = new UnassignedAction(this);
			action.setActionParams(params);
		}
		return action;
	}
}
