/*
 * Wraps GesNativeInterface in a singleton that turns text point lists into SPOINT ink arrays and
 * back. The constructor initializes the native engine with the system and user gesture
 * directories. Every add, refine, replace, recognize and mask call then goes straight to the
 * native engine. Input strings are parsed by Utility into points, and ink read back is written as
 * "x.y" pairs joined by ';'.
 */
package com.motorola.gesture.engine;

import android.graphics.Point;

import com.motorola.gesture.util.Utility;

import java.util.Iterator;
import java.util.List;

public class GesRecognizer {
    private static final String TAG             = "GesRecognizer";
    
    protected static GesRecognizer mInstance    = null;
    
    private static String mSysGesPath           = "/data/data/com.motorola.gesture/files";
    private static String mUsrGesPath           = "/data/data/com.motorola.gesture/files";
    
    protected GesNativeInterface mGesNativeIF   = null;
    protected boolean mIfEngineInited           = false;
    
    protected GesRecognizer() {
        mGesNativeIF    = new GesNativeInterface();
        mIfEngineInited = false;
        // If native initialization fails the flag stays false and a later initEngine call tries
        // again. The other methods do not check the flag.
        initEngine();
    }
    
    public static GesRecognizer getInstance() {
        if (mInstance == null) {
            mInstance   = new GesRecognizer();
        }
        return mInstance;
    }
    
    public boolean initEngine() {
        if (!mIfEngineInited) {
            // Paths are passed as bytes in the platform default charset, with no terminator added.
            int ret = mGesNativeIF.initEngine(mSysGesPath.getBytes(),
                                              mUsrGesPath.getBytes()); 
            if (ret < 0) {
                mIfEngineInited = false;
            } else {
                mIfEngineInited = true;
            }
        }
        return mIfEngineInited;
    }
    
    public void freeEngine() {
        if (mIfEngineInited) {
            mGesNativeIF.freeEngine();
            mIfEngineInited = false;
        }
    }
    
    public short addGesture(String gesPointStr) {
        SPOINT[] ink = getPointArray(gesPointStr);

        // The length includes the closing (-1, -1) point, so three parsed points give an ink
        // length of 4.
        return mGesNativeIF.createGes(ink, (short)ink.length);
    }
    
    public short refineGesture(short gesId, String gesPointStr) {
        SPOINT[] ink = getPointArray(gesPointStr);
        
        // The refine type is always 1.
        return (mGesNativeIF.refineGes(gesId, ink, (short)ink.length, 1));
    }
    
    public int replaceGesture(short gesId, String gesPointStr) {
        SPOINT[] ink = getPointArray(gesPointStr);
        
        return (mGesNativeIF.replaceGes(gesId, ink, (short)ink.length));
    }
    
    public int delGesture(short gesId) {
        return (mGesNativeIF.removeGes(gesId));
    }    
    
    public void clearAllGestures() {
        short[] gesIdList = getAllGestureId();
        // A null list from an engine error removes nothing, and each removeGes result is ignored.
        if (gesIdList != null && gesIdList.length > 0) {
            for (int i=0; i<gesIdList.length; i++) {
                mGesNativeIF.removeGes(gesIdList[i]);
            }
        }
    }
    
    public short[] getAllGestureId() {
        short[] gesIdBuf    = new short[GesNativeInterface.MAX_GESTURE_NUM];
        short[] gesIdList   = null;
        int gesNum          = 0;
        
        gesNum              = mGesNativeIF.getGesList(gesIdBuf, GesNativeInterface.MAX_GESTURE_NUM);
        // A negative count signals an engine error and yields null. Otherwise exactly gesNum IDs
        // are copied, so a count of 3 gives a three-element array.
        if (gesNum < 0) {
            gesIdList       = null;
        } else {
            gesIdList       = new short[gesNum];
            System.arraycopy(gesIdBuf, 0, gesIdList, 0, gesNum);
        }
        
        return gesIdList;
    }
   
    public int recognizeGestureFully(short[] candi,int[] confi, short candiListLen, String gesPointStr) {
        SPOINT[] pInk   = getPointArray(gesPointStr);
        int ret         = mGesNativeIF.recognizeFully(candi, confi, candiListLen,
                                                      pInk, (short)pInk.length);
        return  ret;
    }
    
    public int recognizeGesturePartial(short[] candi, int[] confi, short candiListLen, String gesPointStr) {
        SPOINT[] pInk   = getPointArray(gesPointStr);
        int ret         = mGesNativeIF.recognizePartial(candi, confi, candiListLen,
                                                      pInk, (short)pInk.length);
        return ret;
    }
    
    public int getGestureMask(short gesId){
        return mGesNativeIF.getGesMask(gesId);
    }
    
    public void setGestureMask(short gesId, int enable) {
        mGesNativeIF.setGesMask(gesId, enable);
    }
    
    public String getGestureInkString(short gesId) {
        SPOINT[] ink = new SPOINT[GesNativeInterface.MAX_GESTURE_INK_LEN];
        int inkLen;
        
        String szInkStr = null;
        
        inkLen = mGesNativeIF.getGesInk(gesId, ink, GesNativeInterface.MAX_GESTURE_INK_LEN);
        // An engine error yields an empty string instead of null.
        if (inkLen < 0) {
            szInkStr = "";
        } else {
            szInkStr = getPointString(ink, (short)inkLen);
        }
        
        return szInkStr;
    }  
    
    public boolean isInternalGesture(short gesId) {
        // Any ID below 64 counts as a system gesture, negative IDs included.
        if (gesId < GesNativeInterface.MAX_SYSTEM_GESTURE_NUM) {
            return true;
        } else {
            return false;
        }
    }
    
    // Converts the point string to an ink array terminated by a (-1, -1) point
    private SPOINT[] getPointArray(String gesPointStr) {
        // Coordinates are cast to short, so values outside the short range wrap around.
        List<Point> pointList = Utility.getInstance().getPointListFromString(gesPointStr);
        
        Iterator<Point> iter = pointList.iterator();
        
        SPOINT[] ink = new SPOINT[pointList.size()+1];
       
        int i = 0;
        while(iter.hasNext()) {
            Point curPoint = iter.next();
            ink[i] = new SPOINT();
            ink[i].x = (short)curPoint.x;
            ink[i].y = (short)curPoint.y;
            i++;
        }
        i = pointList.size();
        ink[i] = new SPOINT();
        ink[i].x = -1;
        ink[i].y = -1;
        return ink;
        
    }
  
    /**
     * Each point is written as x, '.', y and points are joined by ';'. A negative point in last
     * position is skipped, but its separator is already written, so points (1,2) and (-1,-1) give
     * "1.2;". Negative stroke markers elsewhere are written as "-1.-1".
     */
    private String getPointString(SPOINT[] ink, short inkLen) {
        
       StringBuffer sb = new StringBuffer();
       int i;
       
       for (i=0; i<inkLen; i++) {
           if (sb.length() != 0) {
               sb.append(";");
           }
           
           if (i == inkLen-1 
                   && ink[i].x < 0
                   && ink[i].y < 0 ) {
               continue;
           }
           
           sb.append(ink[i].x);
           sb.append(".");
           sb.append(ink[i].y);
        }
       
       return sb.toString();
    }
    
}
