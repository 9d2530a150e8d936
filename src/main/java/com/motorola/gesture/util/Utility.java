/*
 * Singleton helper for a gesture feature. It joins and splits comma-separated string lists, and it
 * encodes and decodes point lists as "x.y" pairs joined by ';', where (-1,-1) marks a pen-up
 * separator. It moves and scales such point lists into a target rectangle, using getShapeRect to
 * find their bounding box. It also copies raw resources into the app's private storage through
 * copyFile, and it deletes directory contents.
 */
package com.motorola.gesture.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;

import com.motorola.gesture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class Utility {
    private static final String TAG = "Utility";
    /**
     * Created lazily by getInstance on first call and then shared by every later caller.
     */
    protected static Utility mInstance = null;
    
    protected Utility() {
    }
    
    public static Utility getInstance() {
        if (mInstance == null) {
            mInstance = new Utility();
        }
        return mInstance;
    }
    
    /**
     * Returns false when the airplane-mode setting is absent, logging the SettingNotFoundException
     * instead of throwing.
     */
    public boolean isInAirplaneMode(Context context) {
        boolean result = false;
        try {
            int apOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            result = apOn != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }
    
    /**
     * A null or empty separator falls back to ",". The separator is added only once the buffer is
     * non-empty, so leading empty strings leave no trace: ["", "a"] with "," gives "a".
     */
    public String getStringsFrmList(List<String> strList, String separator)
    {
        String sp = ",";
        if (separator != null && separator.length() > 0) {
            sp = separator;
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> iter = strList.iterator(); iter.hasNext();) {
            String str = iter.next();
            if (sb.length() != 0)
            {
                sb.append(sp);
            }
            sb.append(str);
        }

        return sb.toString();
    }
    
    public List<String> getStringListFrmString(String s)
    {
        List<String> result = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and an empty string yields
        // an empty list.
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            result.add(str);
        }

        return result;
    }
    
    /**
     * Each point becomes "x.y", and points are joined by ';': [(3,4),(-1,-1)] gives "3.4;-1.-1",
     * which getPointListFromString reads back.
     */
    public String getPointsString(List<Point> pointList) {
        StringBuffer sb = new StringBuffer();

        for (Iterator<Point> iter = pointList.iterator(); iter.hasNext();) {
            Point point = iter.next();
            if (sb.length() != 0)
            {
                sb.append(";");
            }
            sb.append(point.x);
            sb.append(".");
            sb.append(point.y);
        }

        return sb.toString(); 
    }
    
    public List<Point> getPointListFromString(String s)
    {
        List<Point> result = new LinkedList<Point>();
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreTokens()) {
            String pointString = st.nextToken();
            // '.' splits x from y. A piece lacking a y token is dropped, and a non-numeric token
            // makes Integer.parseInt throw NumberFormatException out of this method.
            StringTokenizer st1 = new StringTokenizer(pointString, ".");
            if (st1.hasMoreTokens()) {
                int x = Integer.parseInt(st1.nextToken());
                if (st1.hasMoreTokens()) {
                    int y = Integer.parseInt(st1.nextToken());
                    result.add(new Point(x,y));
                }
            }
        }

        return result;
    }
    
    /**
     * Shifts every drawn point by the offset between the two rectangle centres. For a box
     * (0,0)-(10,20) and a target (100,100)-(200,200), the centres are (5,10) and (150,150), so
     * each point moves by (145,140). The points are changed in place.
     */
    public void adjustCenterForReferencePointList(List<Point> pointList, 
                                    Rect targetClip)
    {
        Rect originalClip = getShapeRect(pointList);
        int oldCenterX = (originalClip.left + originalClip.right) / 2;
        int oldCenterY = (originalClip.top + originalClip.bottom) / 2;
        int newCenterX = (targetClip.left + targetClip.right) / 2;
        int newCenterY = (targetClip.top + targetClip.bottom) / 2;
        int adjustX = newCenterX - oldCenterX;
        int adjustY = newCenterY - oldCenterY;

        for (Iterator<Point> iter = pointList.iterator(); iter.hasNext();) {
            Point point = iter.next();
            // (-1, -1) marks a pen-up separator and is left untouched
            if (point.x != -1 && point.y != -1)
            {
                point.x += adjustX;
                point.y += adjustY;
            }
        }
    }
    
    public void adjustSizeForReferencePointList(List<Point> pointList,
                                                Rect targetClip,
                                                boolean fillTargetClip)
    {
        Rect originalClip = getShapeRect(pointList);
        // Lengths count pixels inclusively, so a box from 0 to 10 is 11 wide. This also keeps the
        // divisors below nonzero for a single-point shape.
        int oldXLength = originalClip.right - originalClip.left + 1;
        int oldYLength = originalClip.bottom - originalClip.top + 1;
        int newXLength = targetClip.right - targetClip.left + 1;
        int newYLength = targetClip.bottom - targetClip.top + 1;

        // Scaling only happens when filling is requested or when the shape overflows the target in
        // either direction. Otherwise the points stay as they are.
        if (fillTargetClip || oldXLength > newXLength || oldYLength > newYLength) {
            double xScale = (double) newXLength / oldXLength;
            double yScale = (double) newYLength / oldYLength;
            // Both axes take the smaller ratio, which keeps the aspect ratio and fits the shape
            // inside the target. For an 11x21 shape and a 101x51 target, the ratios are 9.18 and
            // 2.43, so 2.43 is used for both.
            if (xScale < yScale) {
                yScale = xScale;
            } else {
                xScale = yScale;
            }

            for (Iterator<Point> iter = pointList.iterator(); iter.hasNext();) {
                Point point = iter.next();
                if (point.x != -1 && point.y != -1) {
                    // Absolute coordinates are multiplied, not offsets from the box corner, and
                    // the result is truncated toward zero. With the 2.43 scale, (10,20) becomes
                    // (24,48).
                    point.x = (int) (point.x * xScale);
                    point.y = (int) (point.y * xScale);
                }
            }
        }
    }
    
    /**
     * Bounding box of all points except pen-up markers. With an empty list, or only markers, the
     * sentinels remain, giving left 10000 and right -1.
     */
    protected Rect getShapeRect(List<Point> pointList) {
        Rect result = new Rect();
        int minX = 10000;
        int maxX = -1;
        int minY = 10000;
        int maxY = -1;
        for (Iterator<Point> iter = pointList.iterator(); iter.hasNext();) {
            Point point = iter.next();
            if (point.x != -1 && point.y != -1) {
                if (point.x < minX) minX = point.x;
                if (point.y < minY) minY = point.y;
                if (point.x > maxX) maxX = point.x;
                if (point.y > maxY) maxY = point.y;
            }
        }

        result.left = minX;
        result.top = minY;
        result.right = maxX;
        result.bottom = maxY;

        return result;
    }

    /**
     * Copies the bundled gesture data and six ink samples into private storage. Files opened with
     * MODE_PRIVATE are truncated, so earlier copies are overwritten. The first exception is logged
     * and stops the remaining copies.
     */
    public void initGesDataFiles(Context context) {
        if (context == null) {
            try {
                Log.e(TAG, "Null pointer !!");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(R.raw.sys_ges_data);
            // copyFile closes both streams itself, so each copy opens a fresh pair.
            out = context.openFileOutput("sys_ges_data", Context.MODE_PRIVATE);
            copyFile(in, out);
            in.close();
            out.close();
        
            in = context.getResources().openRawResource(R.raw.usr_ges_data);
            out = context.openFileOutput("usr_ges_data", Context.MODE_PRIVATE);
            copyFile(in, out);
            in.close();
            out.close();
        
            // getFileStreamPath resolves "ink" inside the app's files directory, which is where
            // the .ges samples go.
            File inks = context.getFileStreamPath("ink");
            inks.mkdirs();

            File ink_0 = new File(inks, "ink_00000.ges");
            out = new FileOutputStream(ink_0);
            in = context.getResources().openRawResource(R.raw.ink_00000);
            copyFile(in, out);
            in.close();
            out.close();
        
            File ink_1 = new File(inks, "ink_00100.ges");
            out = new FileOutputStream(ink_1);
            in = context.getResources().openRawResource(R.raw.ink_00100);
            copyFile(in, out);
            in.close();
            out.close();

            File ink_2 = new File(inks, "ink_00200.ges");
            out = new FileOutputStream(ink_2);
            in = context.getResources().openRawResource(R.raw.ink_00200);
            copyFile(in, out);
            in.close();
            out.close();
        
            File ink_3 = new File(inks, "ink_00300.ges");
            out = new FileOutputStream(ink_3);
            in = context.getResources().openRawResource(R.raw.ink_00300);
            copyFile(in, out);
            in.close();
            out.close();
        
            File ink_4 = new File(inks, "ink_00400.ges");
            out = new FileOutputStream(ink_4);
            in = context.getResources().openRawResource(R.raw.ink_00400);
            copyFile(in, out);
            in.close();
            out.close();
        
            File ink_5 = new File(inks, "ink_00500.ges");
            out = new FileOutputStream(ink_5);
            in = context.getResources().openRawResource(R.raw.ink_00500);
            copyFile(in, out);
            in.close();
            out.close();
        } catch(Exception e2) {
            Log.e(TAG, e2.toString());
        } finally {
          try {
             if(in != null) in.close();
             if(out != null) out.close();
          } catch(Exception e3) {
            Log.e(TAG, e3.toString());
          }
       }
    }
    
    /**
     * Copies in 5 KB chunks until read returns -1. It then flushes and closes both streams, which
     * is why callers need not close them after a successful copy.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[5 * 1024];
        int len;

        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }

        out.flush();
        out.close();
        in.close();
    }

    /**
     * Removes everything below path, depth first, but leaves path itself in place. A child
     * directory is emptied before its own delete, because File.delete does not remove a non-empty
     * directory.
     */
    public void deleteTree(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null for a plain file or an unreadable directory, and in that case
            // nothing is deleted.
            if (files != null) {
                for(int i=0; i < files.length; i++) {
                    File child = files[i];
                    if (child.isDirectory()) {
                        deleteTree(child);
                    }
                    child.delete();
                 }
            }
        }
    }
    
    /**
     * Copies the bundled native library resource into private storage as libmotoges.so.
     * IOExceptions are logged rather than thrown.
     */
    public void initEngineLib(Context context) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (context == null) {
                Log.e(TAG, "Null pointer !!");
                // Returning from inside the try still runs the finally block, where both streams
                // are null and are skipped.
                return;
            }
            in = context.getResources().openRawResource(R.raw.libmotoges);
            out = context.openFileOutput("libmotoges.so", Context.MODE_PRIVATE);
            copyFile(in, out);
        } catch(IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch(IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
