/*
 * Places a phone call to a stored number. parseParams copies the name, contact URI, number and
 * number URI out of P1 to P4, and executeAction dials that number as a tel: URI. setActionParams
 * must run first, since these fields stay null until then.
 */
package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.motorola.gesture.R;

/**
 * CallAction class coordinates with Call API to execute call action
 * 
 */

public class CallAction extends Action {

	private static final String TAG = CallAction.class.getSimpleName();

	private String mContactName;
	private String mContactUri;
	private String mContactNumberUri;
	private String mContactNumber;

	public CallAction(Context context) {
		super(context, ActionType.ACTIONTYPE_CALL);
	}

	@Override
	protected void parseParams() {
		if (mParams != null) {
			mContactName = mParams.getP1();
			// A literal "null" counts as a missing name because GesActionController stores params
			// through String.valueOf, which turns a null P1 into that text.
			if (mContactName == null
					|| (mContactName != null && mContactName.equals("null"))) {
				mContactName = mContext
						.getString(R.string.AddCallAction_missingContactName);
			}
			// P2 is the contact URI that GesActionController queries to check the gesture still
			// points at an existing contact.
			mContactUri = mParams.getP2();
			mContactNumber = mParams.getP3();
			mContactNumberUri = mParams.getP4();
		}
	}

	/**
	 * Place call.
	 * 
	 */
	@Override
	public void executeAction() {
		Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
				Uri.parse("tel:" + mContactNumber));
		// startActivity needs a new task when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public String getBriefDescription() {
		String callBrief = mContext
				.getString(R.string.GesManagelistActy_ActionBrief_Call)
				+ " " + mContactName;
		return callBrief;
	}

	/**
	 * Make the class print-out friendly.
	 */
	@Override
	public String toString() {
		String output = mContext
				.getString(R.string.GesManagelistActy_ActionBrief_Call) + " ";
		if (mContactName != null) {
			output += mContactName;
			output += "\n";

		}
		output += mContactNumber;

		return output;
	}

}
