/*
 * Stands for a gesture with no action: executing it does nothing, and the two text methods return
 * different strings, a short unassigned label from getBriefDescription and a not-assigned message
 * from toString.
 */
package com.motorola.gesture.action;

import android.content.Context;

import com.motorola.gesture.R;

public class UnassignedAction extends Action{
    
    public UnassignedAction(Context context) {
        super(context, ActionType.ACTIONTYPE_UASSIGNED);
    }

    @Override
    public void executeAction() {
    }

    @Override
    public String getBriefDescription() {
        String ret = mContext.getString(R.string.ActionPickerActy_unassignedGesture);
        return ret;
    }

    
    @Override
    public String toString() {    	
        String ret = mContext.getString(R.string.GesDetailActy_UnassigneToAnyAction);
        return ret;	
    }
}
