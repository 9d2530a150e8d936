package com.motorola.gesture.action;

/**
 * A gesture of the engine, by its id, with the action bound to it.
 */
public class Gesture {

	protected short mGesId = -1;

	protected Action mAction = null;

	public Gesture(short gesId, Action action) {
		mGesId = gesId;
		mAction = action;
	}

	public short getGesId() {
		return mGesId;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		mAction = action;
	}

}
