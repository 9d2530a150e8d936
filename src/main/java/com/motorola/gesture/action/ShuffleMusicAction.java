/*
 * Supplies the shuffle-music gesture action: getBriefDescription and toString both return the same
 * shuffle-music label, and executing it starts nothing when the gesture fires.
 */
package com.motorola.gesture.action;

import android.content.Context;
import android.content.ServiceConnection;

import com.motorola.gesture.R;

public class ShuffleMusicAction extends Action {
    private ServiceConnection mpConn;
    
    private static final String TAG = "ShuffleMusicAction";

    public ShuffleMusicAction(Context context) {
        super(context, ActionType.ACTIONTYPE_SHUFFLEMUSIC);
    }
    
    private void initMusic() {
    }

    @Override
    public void executeAction() {
    }

    @Override
    public String getBriefDescription() {
        String ret = mContext.getString(R.string.GesDetailActy_shuffleMusic);
        return ret;
    }
    
    @Override
    public String toString() {    	
        String result = mContext.getString(R.string.GesDetailActy_shuffleMusic);
        return result;	
    }
}
