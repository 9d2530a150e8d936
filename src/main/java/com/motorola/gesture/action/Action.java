package com.motorola.gesture.action;

import android.content.Context;

/**
 * 
 *         1. Action class represent an action which is performed by a gesture<br>
 *         2. Action class is an abstract base class and its descendants represent
 *         gesture specific actions<br>
 * 
 */
public abstract class Action {

	/**
	 * The context is used to start activities and read resources when the action runs or is
	 * described.
	 */
	protected Context mContext = null;

	protected short mActionType = -1;

	protected ActionParams mParams = null;

	/**
	 * Subclasses pass one of the ActionType constants as the type.
	 */
	protected Action(Context context, short type) {
		mContext = context;
		mActionType = type;
	}

	/**
	 * retrieve the action type: call, voicemail, email, sm etc.<br>
	 */
	public short getActionType() {
		return mActionType;
	}

	/**
	 * Retrieve action specific parameters<br>
	 */
	public ActionParams getAcionParams() {
		return mParams;
	}

	/**
	 * set parameters for action which will be used by executeAction()<br>
	 */
	public void setActionParams(ActionParams params) {
		mParams = params;
		// Subclasses turn the raw strings into their own fields here, so every set refreshes them.
		// Params may be null, and overrides check for that.
		parseParams();
	}

	/**
	 * Parse the generic string type parameters in ActionParams param1~param5
	 * into a customized action internal format
	 */
	protected void parseParams() {
	}

	/**
	 * Execute the corresponding action<br>
	 */
	public abstract void executeAction();

	/**
	 * Get a brief description about this action.<br>
	 */
	public abstract String getBriefDescription();

}
