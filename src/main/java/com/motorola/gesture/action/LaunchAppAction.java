/*
 * Launches an app from a stored intent URI. parseParams takes the display name from P1 and the URI
 * string from P2. executeAction rebuilds the Intent with Intent.getIntent and starts it in a new
 * task.
 */
package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.gesture.R;

public class LaunchAppAction extends Action {

	private static final String TAG = "LaunchAppAction";

	protected String mAppName = null;
	protected String mLaunchUri = null;

	public LaunchAppAction(Context context) {
		super(context, ActionType.ACTIONTYPE_LAUNCHAPP);
	}

	@Override
	protected void parseParams() {
		if (mParams != null) {
			mAppName = mParams.getP1();
			mLaunchUri = mParams.getP2();
		}
	}

	/**
	 * 1. Launch the application by User-defined action<br>
	 */
	@Override
	public void executeAction() {
		// A malformed URI or a missing activity is only logged here, and GesActionController has
		// already counted the gesture as executed.
		try {
			Intent intent = Intent.getIntent(mLaunchUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "Exception occur when excute launch app action");
			e.printStackTrace();
		}
	}

	@Override
	public String getBriefDescription() {
		String brief = mContext.getString(R.string.GesManagelistActy_ActionBrief_LaunchApp)
				+ " " + getAcionParams().getP1();
		return brief;
	}

	@Override
	public String toString() {
		return mContext.getString(R.string.GesDetailActy_LaunchSomeApp) + " "
				+ mAppName;
	}

}
