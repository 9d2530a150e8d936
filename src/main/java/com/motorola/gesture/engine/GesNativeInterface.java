/*
 * Binds Java to the native gesture engine library, loaded from the app's files directory when the
 * class initializes. It holds the engine's status codes and size limits, and declares the native
 * calls for creating, refining, replacing, removing, recognizing and listing gestures. Ink is
 * passed as SPOINT arrays in which (-1, -1) points separate strokes. getTestInk fills a fixed
 * two-stroke sample in that format.
 */
package com.motorola.gesture.engine;

public class GesNativeInterface
{
    static 
    { 
        try 
        { 
            // A failed load is only printed, so the class still initializes; calling any native
            // method afterwards throws UnsatisfiedLinkError.
            System.load("/data/data/com.motorola.gesture/files/libmotoges.so");
        }
        catch (UnsatisfiedLinkError e) 
        { 
            System.err.printf("Cannot load library:data/libmotoges.so\n" + e.toString());
        } 
    }
    
    /**
     * Status codes returned by the native calls: 0 is success and every error is negative.
     */
    public static int GES_SUCCESS           = 0;
    public static int ERR_GENERIC           = -1;
    public static int ERR_INVALID_ARG       = -2;
    public static int ERR_OUT_OF_MEM        = -3;
    public static int ERR_WRONG_FILE        = -4;
    public static int ERR_NOT_INITED        = -5;
    public static int ERR_TOO_MANY_GES      = -6;
    public static int ERR_TOO_MANY_SAMP     = -7;
    public static int ERR_INVALID_GESID     = -8;
    public static int ERR_NO_DISK_SPACE     = -9;
    public static int ERR_INK_BUF_NULL      = -10;
    public static int ERR_TOO_MANY_INK      = -11;
    public static int ERR_WRONG_JNI_ARG     = -12; 
    
    public static int ERR_GES_TOO_CLOSE    = -13;
    public static int ERR_GES_TOO_FAR      = -14;
    
    /**
     * Gesture IDs below MAX_SYSTEM_GESTURE_NUM (0 to 63) are system gestures and user IDs start at
     * 64. Buffers are sized to at most 256 gestures, 5 candidates and 1000 ink points.
     */
    public static short MAX_GESTURE_NUM             = 256;
    public static short MAX_SYSTEM_GESTURE_NUM      = 64;
    public static short SYSTEM_GESTURE_ID_BASE      = 0;
    public static short USER_GESTURE_ID_BASE        = MAX_SYSTEM_GESTURE_NUM;
    public static short MAX_CANDIDATE_NUM           = 5;
    public static short MAX_GESTURE_INK_LEN         = 1000;
  
    public native short createGes(SPOINT[] ink, short inkLen);
    public native short refineGes(short gesId, SPOINT[] ink, short inkLen, int refineType);
    public native int replaceGes(short gesId, SPOINT[] pInk, short inkLen);
    public native int removeGes(short gesId);
    public native int recognizeFully(short[] candi, int[] confi, 
                                 short candiListLen, SPOINT[] ink, short inkLen);
    public native int recognizePartial(short[] candi, int[] confi, 
            short candiListLen, SPOINT[] ink, short inkLen);
    public native int getGesList(short[] pGesList, short gesListLen);
    public native int getGesInk(short gesId, SPOINT[] ink, short inkLen);
    public native void setGesMask(short gesId, int mask);
    public native int getGesMask(short gesId);
   
    public native int initEngine(byte[] tSysGesPath, byte[] tUsrGesPath);
    public native void freeEngine();
  
    /**
     * Returns 0 and leaves ink untouched when inkLen is below the sample size. Otherwise it writes
     * every sample point into new SPOINT objects, stroke markers included, and returns the count.
     * The sample has 88 points, so any inkLen of 88 or more returns 88.
     */
    public int getTestInk(SPOINT[] ink, short inkLen) {
        int ret;
        short point[][] = 
        { { 540,359 }, { 538,348 }, { 536,335 }, { 536,320 }, {536,306}, { 536,302 },
          { 536,300 }, { 533,311 }, { 529,337 }, {522,379}, { 514,430 }, {505,491},
          { 498,551 }, { 496,608 }, { 498,652 }, { 500,692 }, { 503,716},{505,736},
          { 507,747 }, { 505,751 }, { 507,751 }, { 505,749 }, { 503,740 }, {503,722},
          { 507,700 }, { 507,659 }, { 503,604 }, {-1,-1}, { 472, 412 }, {461, 408},
          { 452, 405 }, { 443, 403 }, { 439, 399 }, { 437, 394 }, { 435, 388 }, {439, 379},
          { 448, 368 }, { 461, 359 }, { 478, 348 }, { 505, 337 }, { 538,326}, {569,322},
          { 599,320 }, { 626,324 }, { 648,337 }, { 667,355 }, { 685, 370 }, { 700,388},
          { 709,412 }, { 713,430 }, { 713,443 }, { 705,454 }, { 685, 467 }, { 661,482},
          { 630,498 }, { 595,516 }, { 558,531 }, { 527,546 }, { 500, 555 }, { 483,560},
          { 476,557 }, { 474,555 }, { 476,542 }, { 485,531 }, { 498,522 }, { 518,513},
          { 540,502 }, { 566,502 }, { 593, 502 }, { 621,502 }, { 645,505 }, {672,520},
          { 698,535 }, { 720,549 }, { 740,566 }, { 757,584 }, { 768,595 }, {777,604}, 
          { 782,612 }, { 782,619 }, { 779,626 }, { 773,632 }, { 760,643 }, {742,656},
          { 718,670 }, { 687,683 }, { 656,698 }, { 626,709 }, { 599,716 }, {575,718}, 
          { 555,720 }, { 538,714 }, { 525,705 }, { 511,696 }, { 505,683 }, {498,667},
          { 498,654 }, { 498,641 }, { 507,628 }, {-1,-1} };
       
        if (inkLen < point.length) {
            ret = 0; 
        } else {
            for (int i=0; i<point.length; i++) {
                ink[i] = new SPOINT();
                ink[i].x = point[i][0];
                ink[i].y = point[i][1];
            }
            ret = point.length;
        }
        
        return ret;
    }
}
