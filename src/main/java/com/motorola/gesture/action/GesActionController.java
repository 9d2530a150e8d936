package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.motorola.gesture.R;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.util.Utility;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 1. GesActionController class controls all GestureAction objects<br>
 * 2. GesActionController class controls GestureAction database operation <br>
 * 
 */
public class GesActionController {

	private static final String TAG = "GesActionController";

	/**
	 * Lazily created singleton. setContext must run before any method that reads mContext.
	 */
	protected static GesActionController mInstance = null;

	protected Context mContext = null;

	// gesture id -> gesture object
	protected Map<String, Gesture> mGestureMap = null;

	protected GesDBConnector mDBConnector = null;

	private GesActionController() {
		mGestureMap = new HashMap<String, Gesture>();
		mDBConnector = GesDBConnector.getInstance();
	}

	public static GesActionController getInstance() {
		if (mInstance == null) {
			mInstance = new GesActionController();
		}
		return mInstance;
	}

	/**
	 * Set Context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Load predefined gestures and their actions into database
	 */
	public void loadPreloadedGesToDB() {

		// Preloaded actions are assigned by position, indices 0 to 5, so the recognizer must
		// supply at least six ids.
		short[] gesIdList = GesRecognizer.getInstance().getAllGestureId();

		if (gesIdList == null || gesIdList.length <= 0) {
			Log.e(TAG, "Null pointer or empty list...gesIdList ==" + gesIdList);
			return;
		}

		short gesId;
		Action action;
		Gesture ges;
		ActionParams params;

		// Airplane mode
		gesId = gesIdList[0];
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_AIRPLANE,
				null);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

		// Bluetooth
		gesId = gesIdList[1];
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_BLUETOOTH,
				null);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

		// GPS
		gesId = gesIdList[2];
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_GPS, null);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

		// Voicemail
		gesId = gesIdList[3];
		// The voicemail number may be null; it is then stored as the text "null".
		TelephonyManager teleManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String voicemail = teleManager.getVoiceMailNumber();
		params = new ActionParams(voicemail);
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_VOICEMAIL,
				params);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

		// WIFI
		gesId = gesIdList[4];
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_WIFI, null);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

		// Launching MusicBrowserActivity
		gesId = gesIdList[5];
		String appName = mContext
				.getString(R.string.GesManagelistActy_ActionBrief_LaunchMusic);
		Intent i = new Intent(Intent.ACTION_MAIN);
		String musicPkgName = "com.android.music";
		String musicCompName = "com.android.music.MusicBrowserActivity";
		i.setClassName(musicPkgName, musicCompName);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launch intent is kept as a URI string in P2 and rebuilt with Intent.getIntent when
		// validated or run.
		params = new ActionParams(appName, i.toURI());
		action = createActionByTypeAndParams(ActionType.ACTIONTYPE_LAUNCHAPP,
				params);
		ges = new Gesture(gesId, action);
		addNewGesAction(ges);

	}

	/**
	 * return gesture object by gesture id
	 * 
	 * @param gesId
	 * @return
	 */
	public Gesture getGestureById(short gesId) {
		return mGestureMap.get(Short.toString(gesId));
	}

	/**
	 * Update the gesture-action info. Insert a new pair if there is no such
	 * gesture-action match in database. replace an existing gesture-action pair
	 * if there is a record corresponding to the input gestureId<br>
	 */
	public void updateGesAction(Gesture gesture) {

		if (gesture == null) {
			Log.e(TAG, "Wrong Parameter...Null pointer!");
			return;
		}

		short gesId = gesture.getGesId();
		Action action = gesture.getAction();
		// -1 marks a gesture without an action. On reload it falls into the default case and
		// becomes UnassignedAction.
		short actionType = -1;
		ActionParams params;
		if (action != null) {
			actionType = action.getActionType();
		}
		if (action != null) {
			params = action.getAcionParams();
		} else {
			params = new ActionParams();
		}

		// the input gesture doesn't exist in current DB, then insert
		if (!mGestureMap.containsKey(Short.toString(gesId))) {
			addNewGesAction(gesture);
		} else {
			SQLiteDatabase database = null;
			try {
				database = mDBConnector.connect();
				String sql = "UPDATE gestures SET actionType=?,param1=?,param2=?,param3=?,param4=?,param5=? WHERE gestureId=?";
				// String.valueOf writes null parameters as "null", and CallAction treats that text
				// as a missing name.
				database.execSQL(sql, new Object[] {
						String.valueOf(actionType),
						String.valueOf(params.getP1()),
						String.valueOf(params.getP2()),
						String.valueOf(params.getP3()),
						String.valueOf(params.getP4()),
						String.valueOf(params.getP5()),
						String.valueOf(gesId) });
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				mDBConnector.disconnect();
			}
			// The cache is replaced even when the SQL failed and was only logged.
			mGestureMap.put(Short.toString(gesId), gesture);
		}
	}

	/**
	 * Add a new gestureId and actionType and params into database
	 * 
	 * @param gesture
	 */
	private void addNewGesAction(Gesture gesture) {

		if (gesture == null) {
			Log.e(TAG, "Wrong parameter...null pointer!");
			return;
		}

		short gesId = gesture.getGesId();
		Action action = gesture.getAction();
		short actionType = -1;
		ActionParams params = null;
		if (action != null) {
			actionType = action.getActionType();
			params = action.getAcionParams();
		}

		if (params == null) {
			params = new ActionParams();
		}

		SQLiteDatabase database = null;

		try {
			database = mDBConnector.connect();
			String sql = "INSERT INTO gestures(gestureId, actionType, param1, param2, param3, param4, param5) VALUES(?, ?, ?, ?, ?, ?, ?)";
			database.execSQL(sql, new Object[] {
					String.valueOf(gesId),
					String.valueOf(actionType),
					String.valueOf(params.getP1()),
					String.valueOf(params.getP2()),
					String.valueOf(params.getP3()),
					String.valueOf(params.getP4()),
					String.valueOf(params.getP5()) });
			// Unlike updateGesAction, the cache is updated only after the insert succeeds.
			mGestureMap.put(Short.toString(gesId), gesture);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			mDBConnector.disconnect();
		}
	}

	/**
	 * Delete one gesture-action match from DB<br>
	 * 
	 * @param gestureId
	 *            , gesture ID<br>
	 */
	public void delGesActionById(String gestureId) {
		SQLiteDatabase database = null;

		try {
			database = mDBConnector.connect();
			// Short.valueOf rejects non-numeric ids, which are only logged. The map removal uses
			// the raw string, so "07" deletes row 7 but looks up key "07".
			String sql = "DELETE FROM gestures WHERE gestureId='"
					+ Short.valueOf(gestureId) + "'";
			database.execSQL(sql);
			mGestureMap.remove(gestureId);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			mDBConnector.disconnect();
		}
	}

	/**
	 * Read gesture-action pairs from DB and cache them<br>
	 */
	public void loadGesInfoFromDB() {

		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			database = mDBConnector.connect();

			// Case differs from the INSERT column names; SQLite matches column names
			// case-insensitively.
			String[] columns = { "gestureID", "actiontype", "param1",
					"param2", "param3", "param4", "param5" };
			cursor = database.query("gestures", columns, null, null, null,
					null, null);

			if (cursor.moveToFirst()) {
				do {
					// Ids and types are stored as text. A non-numeric value throws and ends the
					// load in the catch, keeping the rows already cached.
					short gesId = Short.valueOf(cursor.getString(cursor
							.getColumnIndexOrThrow("gestureID")));
					short type = Short.valueOf(cursor.getString(cursor
							.getColumnIndexOrThrow("actiontype")));
					String p1 = cursor.getString(cursor
							.getColumnIndexOrThrow("param1"));
					String p2 = cursor.getString(cursor
							.getColumnIndexOrThrow("param2"));
					String p3 = cursor.getString(cursor
							.getColumnIndexOrThrow("param3"));
					String p4 = cursor.getString(cursor
							.getColumnIndexOrThrow("param4"));
					String p5 = cursor.getString(cursor
							.getColumnIndexOrThrow("param5"));

					ActionParams params = new ActionParams(p1, p2, p3, p4, p5);
					Action action = createActionByTypeAndParams(type, params);
					Gesture gesture = new Gesture(gesId, action);
					mGestureMap.put(Short.toString(gesId), gesture);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBConnector.disconnect();
		}

		// This runs after the connection is closed, because validation may call updateGesAction,
		// which connects and disconnects on its own.
		validateActions();
	}

	/**
	 * Get the order of gesture list
	 * 
	 * @return short gesture id list
	 */
	public List<Short> getExpectIdShwListFrmDB() {

		List<Short> showIdList = new ArrayList<Short>();
		List<Short> preloadIdList = new ArrayList<Short>();

		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			database = mDBConnector.connect();

			String[] columns = { "id", "gestureID" };

			// Rows are ordered by id descending.
			cursor = database.query("gestures", columns, null, null, null,
					null, "gestures.id DESC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int _id = Integer.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("id")));

						short gesId = Short.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("gestureID")));
						// the first rows hold the preloaded gestures
						if (_id > 6) {
							// Rows with id 1 to 6 are the six preloaded ones. With ids 9 down to
							// 1, the result shows the gestures of rows 9, 8, 7, then 1 through 6.
							showIdList.add(gesId);
						} else {
							preloadIdList.add(gesId);
						}
					} while (cursor.moveToNext());
				}

				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBConnector.disconnect();
		}
		// Preloaded rows were collected in descending order, so walking backwards lists them in
		// ascending id order.
		for (int i = preloadIdList.size() - 1; i >= 0; i--) {
			showIdList.add(preloadIdList.get(i));
		}
		return showIdList;
	}

	/**
	 * create an action instance based on actionType and params<br>
	 * 
	 * @param type
	 *            , action type<br>
	 * @param params
	 *            , action params<br>
	 * 
	 * 
	 * &#064;return Action, action object
	 */
	private Action createActionByTypeAndParams(short type, ActionParams params) {
		// Every type yields an action with params applied, and params may be null. Unknown types,
		// including -1, become UnassignedAction.
		Action action;
		switch (type) {
		case ActionType.ACTIONTYPE_CALL:
			action = new CallAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_VOICEMAIL:
			action = new VoicemailAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_SMS:
			action = new SMSAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_EMAIL:
			action = new EmailAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_WEB:
			action = new WebAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_SHUFFLEMUSIC:
			action = new ShuffleMusicAction(mContext);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_AIRPLANE:
		// The four toggles share one class and are distinguished by the type passed in.
		case ActionType.ACTIONTYPE_WIFI:
		case ActionType.ACTIONTYPE_BLUETOOTH:
		case ActionType.ACTIONTYPE_GPS:
			action = new ToggleAction(mContext, type);
			action.setActionParams(params);
			break;
		case ActionType.ACTIONTYPE_LAUNCHAPP:
			action = new LaunchAppAction(mContext);
			action.setActionParams(params);
			break;
		default:
			action = new UnassignedAction(mContext);
			action.setActionParams(params);
			break;
		}
		return action;
	}

	/**
	 * Validate cached array and replace some action by unassigned action in
	 * case the reference item no longer exists in local DB<br>
	 * 
	 * 1. e.g, Call action, in case contact item be deleted by user<br>
	 */
	private void validateActions() {

		// Replacing an action only puts to an existing key, which is not a structural change, so
		// this iteration stays valid.
		Set<String> gesIds = mGestureMap.keySet();
		Iterator<String> it = gesIds.iterator();
		while (it.hasNext()) {
			String id = it.next();
			Gesture gesture = mGestureMap.get(id);
			Action action = gesture.getAction();
			ActionParams params = action.getAcionParams();

			short type = action.getActionType();
			switch (type) {
			case ActionType.ACTIONTYPE_CALL:
			case ActionType.ACTIONTYPE_LAUNCHAPP:
				// Only call and launch-app actions reference external data that can disappear.
				if (type == ActionType.ACTIONTYPE_CALL) {
					if (!validateCallActionParams(params)) {
						Action action1 = new UnassignedAction(mContext);
						ActionParams params1 = new ActionParams();
						action1.setActionParams(params1);
						gesture.setAction(action1);
						updateGesAction(gesture);
					}
				} else {
					if (!validateLaunchAppActionParams(params)) {
						Action action1 = new UnassignedAction(mContext);
						ActionParams params1 = new ActionParams();
						action1.setActionParams(params1);
						gesture.setAction(action1);
						updateGesAction(gesture);
					}
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Check whether the contact Uri still exits<br>
	 * 
	 * 1. e.g, Call action, in case contact item be deleted by user<br>
	 */
	private boolean validateCallActionParams(ActionParams params) {
		boolean ret = false;
		String name = params.getP1();
		String contactUri = params.getP2();
		// A contact URI that no longer resolves gives a null or empty cursor, which counts as
		// invalid.
		Cursor cursor = mContext.getContentResolver().query(
				Uri.parse(contactUri), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = true;
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Check whether the package wich will be launched still exits<br>
	 * 
	 * 1. in case application be uninstalled<br>
	 */
	private boolean validateLaunchAppActionParams(ActionParams params) {
		boolean ret = false;

		String launchUri = params.getP2();
		Intent intent = null;
		try {
			// A malformed URI leaves intent null, which counts as invalid.
			intent = Intent.getIntent(launchUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

		if (intent != null) {
			PackageManager pm = mContext.getPackageManager();
			// The action is valid only if some activity still resolves the intent; an uninstalled
			// app resolves none.
			List<ResolveInfo> res = pm.queryIntentActivities(intent, 0);
			if (res != null && !res.isEmpty()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Execute the assigned action<br>
	 * 
	 * 1. Bluetooth cannot be toggled in airplane mode<br>
	 * 
	 * @param gestureID
	 *            , gesture ID<br>
	 * 
	 * 
	 * @return <br>
	 *         execution result: true: gesture matched with an action, false:
	 *         gesture did not match with any action<br>
	 */
	public boolean executeAction(String gestureID) {

		boolean gesResult = false;
		Gesture gesture = mGestureMap.get(gestureID);
		if (gesture != null) {
			Action action = gesture.getAction();
			if (action != null) {
				// In airplane mode a Bluetooth gesture only shows a toast and returns false; all
				// other actions run.
				if (Utility.getInstance().isInAirplaneMode(mContext)) {
					if (action.getActionType() == ActionType.ACTIONTYPE_BLUETOOTH) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.GesMainActy_CANT_TOGGLEBLUETOOTH_IN_AIRPLANEMODE),
								Toast.LENGTH_SHORT).show();
					} else {
						gesResult = true;
						action.executeAction();
					}
				} else {
					gesResult = true;
					action.executeAction();
				}

			}
		}

		return gesResult;
	}

	/**
	 * Check whether a gesture has a action setting in local DB<br>
	 * 
	 * @param gestureID
	 *            , gesture ID<br>
	 * 
	 * @return whether corresponding action exists<br>
	 */
	public boolean hasActionForGesture(String gestureID) {
		// True for any cached gesture, including one whose action is unassigned.
		return mGestureMap.containsKey(gestureID);
	}

	/**
	 * Get breif description about the action assigned to this gesture.<br>
	 * 
	 * @param gestureId
	 *            , gesture ID<br>
	 * 
	 * @return brief description of action<br>
	 */
	public String getBriefDescriptionById(String gestureId) {
		// The fallback is a fixed English string, not a resource.
		String brief = "Unassigned";
		Gesture gesture = mGestureMap.get(gestureId);
		if (gesture == null) {
			Log.e(TAG, "Found no gesture by gestureId  ==" + gestureId);
		} else {
			Action action = gesture.getAction();
			if (action == null) {
				Log.e(TAG, "Found no gesture-action by gestureId  ==" + gestureId);
			} else {
				brief = action.getBriefDescription();
			}
		}
		return brief;

	}

}
