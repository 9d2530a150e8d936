/*
 * Draws a recorded gesture, parsed from a point string, as smoothed strokes on a dark bitmap. Each
 * stroke gets a dot at its start and an arrow head at its end, and points equal to (-1, -1)
 * separate strokes. In regular mode the whole gesture is drawn once into mWorkBitmap, copied into
 * mGesOnBgBitmap and reused after that. In replay mode each frame draws a longer prefix of the
 * points and schedules the next one, until the listener is told the replay is complete.
 * setExpectedSize must run before the first draw, because it creates the bitmaps and work canvas
 * that onDraw uses.
 */
package com.motorola.gesture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.gesture.R;
import com.motorola.gesture.util.Utility;

import java.util.Iterator;
import java.util.List;

public class GesThumbnailView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "GesThumbnailView";

    /**
     * Static, so every instance shares this background. It is created at the first expected size
     * and repainted dark on each setExpectedSize call.
     */
    private static Bitmap mRawBgBitmap = null;

    protected Paint mLinePaint = null;

    private Path mPath = null;

    protected List<Point> mPointList = null;

    /**
     * False means the point list still has to be fitted into the view rectangle, which happens on
     * the next draw.
     */
    protected boolean mPointAdjusted = true;

    /**
     * True forces regularDraw to rebuild the cached full-gesture bitmap instead of copying it.
     */
    private boolean mIsFirstDraw = true;

    protected Handler mStartReplayHandler = null;

    protected Runnable mStartReplayTask = null;

    protected Handler mReplayDrawHandler = null;

    protected Runnable mReplayDrawTask = null;

    private boolean mInReplayMode = false;

    /**
     * Index of the last point drawn in the current replay frame. It starts at 0 and grows by 2 per
     * frame.
     */
    private int mReplayingPointer = -1;

    private Bitmap mGesOnBgBitmap = null;

    private Bitmap mWorkBitmap = null;

    private Canvas mWorkCanvas = null;

    private OnThumbViewReplayDrawListener mThumbReplayListener = null;

    private String gesId = "";

    protected int mExpHeight = 0;

    protected int mExpWidth = 0;

    protected int mViewHeight = 0;

    protected int mViewWidth = 0;

    public GesThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        mStartReplayHandler = new Handler();
        // Runs 500 ms after startReplay. It resets the replay to the first point, reports the
        // start, and requests the first frame.
        mStartReplayTask = new Runnable() {
            @Override
            public void run() {
                mReplayingPointer = 0;
                if (mThumbReplayListener != null) {
                    mThumbReplayListener.onOneDrawStart();
                }

                invalidate();
            }
        };

        mReplayDrawHandler = new Handler();
        // Only invalidates, so onDraw calls replayDraw again and draws the next, longer prefix.
        mReplayDrawTask = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
    }

    public GesThumbnailView(Context context) {
        this(context, null);
    }

    public void setThumbReplayDrawListener(OnThumbViewReplayDrawListener oneDrawListener) {
        mThumbReplayListener = oneDrawListener;
    }

    public void setGesId(String id) {
        gesId = id;
    }

    private void init() {
        // set color & style
        initPaint();
        mPath = new Path();
        mPointList = null;
        mPointAdjusted = true;
    }

    private void initPaint() {
        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.thumbnail_color));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setDither(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(5.0f);
    }

    public void changeLinePaintToBlackInWhite() {
        mLinePaint.setColor(getResources().getColor(android.R.color.white));
        // Marks the cache as stale, so the next regular draw repaints the strokes in the new
        // colour.
        mIsFirstDraw = true;
    }

    public void restoreLinePaintToNormal() {
        mLinePaint.setColor(getResources().getColor(R.color.thumbnail_color));
        mIsFirstDraw = true;
    }

    public void setExpectedSize(int width, int height) {
        // A non-positive width or height falls back to 80.
        mExpWidth = width > 0 ? width : 80;
        mExpHeight = height > 0 ? height : 80;
        // Existing bitmaps are kept, so a later call with a different size changes mExpWidth and
        // mExpHeight but not the bitmap sizes.
        mWorkBitmap = mWorkBitmap != null ? mWorkBitmap
                : Bitmap.createBitmap(mExpWidth, mExpHeight, Bitmap.Config.ARGB_8888);
        mWorkCanvas = mWorkCanvas != null ? mWorkCanvas : new Canvas(mWorkBitmap);

        createRawBgBitmap(mExpWidth, mExpHeight);
        createFulGesOnBgBitmap(mExpWidth, mExpHeight);
    }

    private void createRawBgBitmap(int expW, int expH) {
        mRawBgBitmap = mRawBgBitmap != null ? mRawBgBitmap : Bitmap.createBitmap(expW, expH, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(mRawBgBitmap);
        int bgColor = getContext().getResources().getColor(android.R.color.background_dark);
        canvas.drawColor(bgColor);
    }

    private void createFulGesOnBgBitmap(int expW, int expH) {
        mGesOnBgBitmap = mGesOnBgBitmap != null ? mGesOnBgBitmap
                : Bitmap.createBitmap(expW, expH, Bitmap.Config.ARGB_8888);
    }

    // Called while this view measures its own size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These measured sizes also set the rectangle that adjustPointsBaseOnRect fits the points
        // into.
        mViewHeight = measureHeight(heightMeasureSpec);
        mViewWidth = measureWidth(widthMeasureSpec);

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Outside EXACTLY, the expected width plus padding is used. With width 80, no padding
            // and AT_MOST 60, the result is 60; when UNSPECIFIED it is 80.
            result = mExpWidth + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = mExpHeight + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    // Called while this view need to be drawn.
    @Override
    protected void onDraw(Canvas canvas) {
        if (!mInReplayMode) {
            regularDraw(canvas);
        } else {
            replayDraw(canvas);
        }
    }

    private void replayDraw(Canvas canvas) {
        // Each frame starts over from the plain background and rebuilds the path up to
        // mReplayingPointer. Nothing from the previous frame is kept.
        mWorkCanvas.drawBitmap(mRawBgBitmap, 0, 0, null);
        if (mPointList != null && mPointList.size() > 0) {
            adjustPointsBaseOnRect();

            Point beginPt = mPointList.get(0);

            mWorkCanvas.drawCircle(beginPt.x, beginPt.y, 3, mLinePaint);

            Point previousPoint = null;

            int index = 0;
            Iterator<Point> iter = mPointList.iterator();
            // Only points with an index up to mReplayingPointer, inclusive, are drawn in this
            // frame.
            while (iter.hasNext() && index <= mReplayingPointer) {
                Point currentPoint = iter.next();
                if (currentPoint.x == -1 && currentPoint.y == -1) {
                    // A separator closes the stroke at its last real point, draws it, and puts an
                    // arrow on that point. currentPoint is then nulled, so the next point starts a
                    // new stroke.
                    mPath.lineTo(previousPoint.x, previousPoint.y);
                    mWorkCanvas.drawPath(mPath, mLinePaint);
                    mPath.reset();

                    drawEndArrow(mWorkCanvas, mPointList, index - 1);

                    currentPoint = null;
                } else if (previousPoint != null) {
                    if (previousPoint.x != -1 || previousPoint.y != -1) {
                        // The previous point is the control point and the midpoint is the end
                        // point, which smooths the line. With previous (10,20) and current
                        // (30,40), the curve ends at (20,30).
                        mPath.quadTo(previousPoint.x, previousPoint.y, (currentPoint.x + previousPoint.x) / 2,
                                (previousPoint.y + currentPoint.y) / 2);
                    }
                } else {
                    // First point of a stroke: draw a dot and move the path there without drawing
                    // a line.
                    mWorkCanvas.drawCircle(currentPoint.x, currentPoint.y, 3, mLinePaint);
                    mPath.reset();
                    mPath.moveTo(currentPoint.x, currentPoint.y);
                }

                previousPoint = currentPoint;

                ++index;
            }

            mWorkCanvas.drawPath(mPath, mLinePaint);
            // The final arrow appears only once the replay has reached the last point, so partial
            // frames show none.
            if (mReplayingPointer >= mPointList.size() - 1) {
                drawEndArrow(mWorkCanvas, mPointList, mPointList.size() - 1);
            }

            canvas.drawBitmap(mWorkBitmap, 0, 0, null);
            if (mReplayingPointer < mPointList.size() - 1) {
                // The delay is 1000 divided by the point count, in integer milliseconds. With 50
                // points a frame comes every 20 ms, and at 2 points per frame the replay takes
                // about half a second.
                mReplayDrawHandler.postDelayed(mReplayDrawTask, 1000 / mPointList.size());
            } else if (mReplayingPointer >= mPointList.size() - 1
                    && mReplayingPointer < (mPointList.size() - 1 + 2)) {
                // The end range covers both parities of the count. With 5 points the pointer goes
                // 0, 2, 4 and ends on 4. With 6 points it goes 0, 2, 4, 6 and ends on 6. No
                // further frame is posted, so the last frame stays on screen until the next
                // redraw.
                mInReplayMode = false;
                mReplayingPointer = 0;
                if (mThumbReplayListener != null) {
                    mThumbReplayListener.onOneDrawComplete();
                }
                return;
            }

            // Advances two points per frame, which halves the number of frames needed.
            mReplayingPointer += 2;
        }
    }

    private void regularDraw(Canvas canvas) {
        // After the first complete draw, the finished gesture is cached in mGesOnBgBitmap and only
        // copied. New points or a paint change set mIsFirstDraw again, so the cache is rebuilt.
        if (!mIsFirstDraw) {
            canvas.drawBitmap(mGesOnBgBitmap, 0, 0, null);
        } else {
            mWorkCanvas.drawBitmap(mRawBgBitmap, 0, 0, null);
            // With no points nothing reaches the canvas and mIsFirstDraw stays true, so the next
            // draw tries again.
            if (mPointList != null && mPointList.size() > 0) {
                adjustPointsBaseOnRect();

                Point beginPt = mPointList.get(0);

                mWorkCanvas.drawCircle(beginPt.x, beginPt.y, 3, mLinePaint);

                Point previousPoint = null;

                // Starts at -1 because it is increased before use, which makes it match the
                // current point's index.
                int index = -1;
                Iterator<Point> iter = mPointList.iterator();
                while (iter.hasNext()) {
                    Point currentPoint = iter.next();
                    ++index;
                    if (currentPoint.x == -1 && currentPoint.y == -1) {
                        mPath.lineTo(previousPoint.x, previousPoint.y);
                        mWorkCanvas.drawPath(mPath, mLinePaint);
                        mPath.reset();

                        drawEndArrow(mWorkCanvas, mPointList, index - 1);

                        currentPoint = null;
                    } else if (previousPoint != null) {
                        if (previousPoint.x != -1 || previousPoint.y != -1) {
                            mPath.quadTo(previousPoint.x, previousPoint.y,
                                    (currentPoint.x + previousPoint.x) / 2,
                                    (previousPoint.y + currentPoint.y) / 2);
                        }
                    } else {
                        mWorkCanvas.drawCircle(currentPoint.x, currentPoint.y, 3, mLinePaint);
                        mPath.reset();
                        mPath.moveTo(currentPoint.x, currentPoint.y);
                    }

                    previousPoint = currentPoint;
                }

                mWorkCanvas.drawPath(mPath, mLinePaint);
                // Puts the arrow on the final point, because the last stroke has no separator
                // after it.
                drawEndArrow(mWorkCanvas, mPointList, mPointList.size() - 1);

                // Copies the finished drawing into the cache that later regular draws reuse.
                Canvas fulGesCanvas = new Canvas(mGesOnBgBitmap);
                fulGesCanvas.drawBitmap(mWorkBitmap, 0, 0, null);
                mIsFirstDraw = false;

                canvas.drawBitmap(mGesOnBgBitmap, 0, 0, null);
            }

        }
    }

    /*
     * make sure the points to be inside the current drawing rect
     */
    private void adjustPointsBaseOnRect() {
        // The fitting runs once per point string. The rectangle is the measured view inset 5 px at
        // each side and 10 px at top and bottom, so an 80 by 80 view gives (5,10) to (75,70). The
        // list is resized first, then centred.
        if (!mPointAdjusted) {
            Rect drawingRect = new Rect();
            drawingRect.left = 5;
            drawingRect.right = mViewWidth - 5;
            drawingRect.top = 10;
            drawingRect.bottom = mViewHeight - 10;

            Utility.getInstance().adjustSizeForReferencePointList(mPointList, drawingRect, false);
            Utility.getInstance().adjustCenterForReferencePointList(mPointList, drawingRect);

            mPointAdjusted = true;
        }
    }

    public void setPointString(String pointStr) {
        // A new string marks the points for fitting and the cache for rebuilding. A null string
        // clears the list but leaves the cache flag as it was.
        if (pointStr != null) {
            mPointList = Utility.getInstance().getPointListFromString(pointStr);
            mPointAdjusted = false;
            mIsFirstDraw = true;
        } else {
            mPointList = null;
            mPointAdjusted = true;
        }
    }

    public void startReplay() {
        // Removing pending tasks first means repeated calls restart the replay instead of running
        // two schedules at once.
        mStartReplayHandler.removeCallbacks(mStartReplayTask);
        mReplayDrawHandler.removeCallbacks(mReplayDrawTask);
        mInReplayMode = true;
        mReplayingPointer = 0;
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setDrawingCacheEnabled(true);
        destroyDrawingCache();
        // Replay mode is set at once, but the start task asks for the first frame only 500 ms
        // later.
        mStartReplayHandler.postDelayed(mStartReplayTask, 500);
    }

    public boolean isReplaying() {
        return mInReplayMode;
    }

    public void stopReplay() {
        mStartReplayHandler.removeCallbacks(mStartReplayTask);
        mReplayDrawHandler.removeCallbacks(mReplayDrawTask);
        mInReplayMode = false;
        mReplayingPointer = 0;
        destroyDrawingCache();
        // Invalidating after leaving replay mode makes onDraw go back to the regular full drawing.
        invalidate();
    }

    private void drawEndArrow(Canvas canvas, List<Point> pList, int curPointIndex) {
        Point curP = pList.get(curPointIndex);
        // Walks back from the given point, within its stroke, to the nearest point more than 10 px
        // away. That segment sets the arrow direction. Reaching a separator, or running out of
        // points, means no arrow is drawn.
        for (int i = curPointIndex - 1; i >= 0; i--) {
            Point preP = pList.get(i);
            if (preP.x == -1 || preP.y == -1) {
                break;
            } else {// find the pre-point
                int dx = curP.x - preP.x;
                int dy = curP.y - preP.y;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Points within a rounded distance of 10 are skipped. For example, dx 6 and dy 8
                // give exactly 10, so that point is passed over.
                if (Math.round(distance) - 10 <= 0) {
                    continue;
                }

                // atan only returns -90 to 90 degrees, so computeRoateAngle uses the signs of dx
                // and dy to pick the quadrant. When dx is 0 the double division gives an infinity
                // rather than an exception, and the angle then ignores degree.
                double degree = Math.toDegrees(Math.atan((double) dy / dx));
                float angle = computeRoateAngle(dx, dy, degree);
                int cx = curP.x;
                int cy = curP.y;
                canvas.save();
                canvas.rotate(angle, cx, cy);

                // Before rotation the two arms run from the tip at (cx,cy) to 10 px right and 5 px
                // above or below it. At angle 0 the arrow therefore points left.
                float[] points = new float[8];
                points[0] = cx + 10;
                points[1] = cy + 5;
                points[2] = cx;
                points[3] = cy;
                points[4] = cx;
                points[5] = cy;
                points[6] = cx + 10;
                points[7] = cy - 5;

                canvas.drawLines(points, mLinePaint);
                canvas.restore();

                break;
            }
        } // end for loop
    }

    /*
     * Rotation angle of the arrow head for the direction of the last segment
     */
    private float computeRoateAngle(int dx, int dy, double degree) {
        float angle = 0;
        if (dx != 0 && dy != 0) {
            // With dx 10 and dy 10, degree is 45 and the angle is -135. That turns the arms up and
            // left, so the arrow points down and right along the motion.
            if (dx > 0 && dy > 0) {
                angle = (float) degree - 180;
            }
            if (dx < 0 && dy < 0) {
                angle = (float) degree;
            }
            if (dx > 0 && dy < 0) {
                angle = (float) degree + 180;
            }
            if (dx < 0 && dy > 0) {
                angle = (float) degree;
            }
        } else if (dx == 0 && dy != 0) {
            if (dy > 0) {
                angle = -90;
            } else {
                angle = 90;
            }
        } else if (dx != 0 && dy == 0) {
            if (dx > 0) {
                angle = 180;
            } else {
                angle = 0;
            }
        }
        return angle;
    }

    public interface OnThumbViewReplayDrawListener {
        /**
         * Called when one replay starts drawing
         */
        public void onOneDrawStart();

        /**
         * Called when one replay complete
         */
        public void onOneDrawComplete();
    }
}
