/*
 * Runs partial gesture recognition on a separate thread and posts the ink of each matching gesture
 * to a Handler. setQueryHandler and setReferencePoints must be called before start, because run
 * reads both fields. The constructor gets the GesRecognizer singleton, and the first use of that
 * singleton initializes the native engine.
 */
package com.motorola.gesture.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GesQueryThread extends Thread {
    private static final String TAG         = "GesQueryThread";
    
    protected Handler   mHandler            = null;
    protected GesRecognizer mGesEngine      = null;

    protected String    mReferPoints        = null;
    public GesQueryThread(){
        if (mGesEngine == null) {
            mGesEngine  = GesRecognizer.getInstance();
        }
    }
    
    public void setQueryHandler(Handler handler) {
        mHandler    = handler;
    }
    
    public void setReferencePoints(String rfPoints) {
        mReferPoints = rfPoints;
    }
    
    public void run() {
        short[] candiList   = null;
        int[]   confiList   = null;
        int     candiLen    = 0;
        
        short candiListLen  = GesNativeInterface.MAX_CANDIDATE_NUM;
        
        candiList           = new short[candiListLen];
        confiList           = new int[candiListLen];
        
        // Copies the field once, so the whole query uses a single value.
        String referencePoints  = mReferPoints;
        
        // The result is the number of candidates filled in. A negative error code makes the loop
        // below run zero times, so an empty bundle is sent.
        candiLen = mGesEngine.recognizeGesturePartial(candiList, confiList, 
                                                candiListLen, referencePoints);
        
        Message msg     = new Message();
        // Every result uses message code 1. Bundle keys are gesture IDs as decimal strings and
        // values are their ink strings, for example key "70" for gesture 70.
        msg.what        = 1;
        msg.setTarget(mHandler);
        
        Bundle bl = new Bundle();
        for(int i=0; i<candiLen; i++) { 
            short gesID     = candiList[i];

            String inks     = mGesEngine.getGestureInkString(gesID);
            bl.putString(Short.toString(gesID), inks);
        }
        msg.setData(bl);
        
        // The message is sent even when no candidate matched.
        mHandler.sendMessage(msg);
    }

}
