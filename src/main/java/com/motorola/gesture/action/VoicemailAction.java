/*
 * Calls voicemail when the gesture fires, using the number the telephony service reports at that
 * moment. parseParams stores P1 in the same field, but executeAction overwrites it from
 * TelephonyManager before use, so the stored parameter does not decide what is dialed.
 */
package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.motorola.gesture.R;

public class VoicemailAction extends Action {
    private String mVoicemail = null;
    
    private static final String TAG = "ViceMailAction";
    
    public VoicemailAction(Context context) {
        super(context, ActionType.ACTIONTYPE_VOICEMAIL);
    }

    @Override
    public void executeAction() {
        TelephonyManager tmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mVoicemail = tmgr.getVoiceMailNumber();
        // A null or empty voicemail number falls back to calling *89 as an ordinary tel: number.
        if ((mVoicemail != null) && (mVoicemail.length() > 0)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("voicemail:" + mVoicemail));
            // The new-task flag is needed because mContext need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "*89"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }
    
    @Override
    protected void parseParams() {
        if(mParams != null) {
            mVoicemail = mParams.getP1();
        }    
    }

    @Override
    public String getBriefDescription() {
        String ret = mContext.getString(R.string.GesManagelistActy_ActionBrief_Voicemail);
        return ret;
    }
    
    @Override
    public String toString() {    	
        String result = mContext.getString(R.string.GesDetailActy_callVoicemail);
        return result;	
    }
    
}
