/*
 * A touch panel View that records finger strokes as a list of points and paints them over a fixed
 * panel bitmap, or replays a stored reference gesture a few points per frame. Touch events append
 * points to mPointList, and a (-1, -1) separator goes in whenever a new touch starts within
 * MULTIPLUE_TOUCH_TIMER_DELAY ms of the last release. A delayed task then reports the finished
 * drawing as a string through the regular listener. onDraw paints the cached background and then
 * calls either regularDraw or referenceDraw. The replay advances mDrawingReferencePointer and
 * reposts an invalidate until the last point is shown.
 */
package com.motorola.gesture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.gesture.R;
import com.motorola.gesture.util.Utility;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GesCaptureView extends View {

    private static final String TAG = "GesCaptureView";
    private static final int TOUCH_TOLERANCE = 4;

    /**
     * Milliseconds: a touch-down within this gap after the last release continues the same
     * drawing, and the completion callback fires this long after release.
     */
    public static int MULTIPLUE_TOUCH_TIMER_DELAY= 500;
    // Upper bound on the number of points captured for one drawing
    public static int MAX_INPUT_POINT_SIZE = 500;

    /**
     * onOneDrawStart fires when a new drawing list is begun, onOneDrawOngoing on every move with
     * the points so far, and onOneDrawComplete with the full point string once the drawing ends.
     */
    public interface OnCaptureViewRegularDrawListener {
        public void onOneDrawStart();
        public void onOneDrawOngoing(String pointsString);
        public void onOneDrawComplete(String pointsString);
    }

    /**
     * onOneDrawStart fires on the first replay frame (pointer 0) and onOneDrawComplete when the
     * replay pointer reaches the last point.
     */
    public interface OnCaptureViewReferenceDrawListener {
        public void onOneDrawStart();
        public void onOneDrawComplete();
    }

    // Force the gesture captured in this View only can be viewed. Will not capture touched stroke points.
    // Set by Call outside
    protected boolean mIsInViewOnlyMode = false;

    /**
     * Captured or loaded points, in order; a (-1, -1) entry marks the boundary between two
     * strokes. A new drawing replaces the list rather than clearing it.
     */
    protected List<Point> mPointList = null;

    /**
     * Event time of the last up or cancel, compared with the next down to decide whether it starts
     * a new drawing.
     */
    protected long mLastReleaseTime = 0L;

    private int mDrawRectWidth = 0;
    private int mDrawRectHeight = 0;

    /**
     * Background composed lazily on the first draw at the measured size and reused on every later
     * frame.
     */
    private Bitmap mComposedBgBmp = null;

    /**
     * Its size sets the view's size when the layout does not fix it exactly.
     */
    private Bitmap mGesPanelBmp = null;

    private Paint mLinePaint = null;

    // This is used for mathematics draw: quadTo.
    private Path mPath = null;

    /**
     * The constructor sets this to true, so multi-stroke capture is on unless
     * setAllowMultipleStrokes(false) is called.
     */
    protected boolean mAllowMultiStrokes = false;

    protected OnCaptureViewRegularDrawListener mRegularDrawListener = null;
    protected OnCaptureViewReferenceDrawListener mReferenceDrawListener = null;
    /**
     * The handler posts mMultiTouchTimerTask after a release; the next down removes it, so quick
     * strokes merge into one drawing.
     */
    protected Handler mMultiTouchTimerHandler = null;
    protected Runnable mMultiTouchTimerTask = null;

    /**
     * Selects referenceDraw in onDraw; it is cleared when the replay finishes or finds no points.
     */
    protected boolean mIsDrawingReference = false;
    // When playing a reference drawing, mDrawingReferenceHandler is used to draw the remaining points.
    protected Handler mDrawingReferenceHandler = null;
    protected Runnable mDrawingReferenceTask = null;
    /**
     * Kept apart from mPointList so a replay does not overwrite the user's captured points.
     */
    protected List<Point> mReferencePointList = null;
    // Draw the point pointed by mDrawingReferencePointer and repaint
    protected int mDrawingReferencePointer = -1;

    // Flag indicator: only need adjust size for the first view, not for other invalidate()
    protected boolean mPointAdjusted = true;

    /**
     * Drawing a stroke clears this, so end arrows appear only on loaded gestures that ask for
     * them.
     */
    protected boolean mHasEndArrow = true;

    /**
     * Set on down and cleared on up or cancel; move events add points only while it is set.
     */
    protected boolean mIsInDrawingMode = false;

    public void setRegularDrawListener(OnCaptureViewRegularDrawListener regularDrawListener) {
        this.mRegularDrawListener = regularDrawListener;
    }

    public void setReferenceDrawListener(OnCaptureViewReferenceDrawListener referenceDrawListener) {
        this.mReferenceDrawListener = referenceDrawListener;
    }

    public GesCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setDither(true);
        mLinePaint.setColor(this.getResources().getColor(R.color.gesture_color));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(20);

        // Support emboss effect
        MaskFilter emboss = new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 8f, 5f);
        mLinePaint.setMaskFilter(emboss);

        mPath = new Path();

        // The field is still null during construction, so this branch runs for every new instance.
        if (mGesPanelBmp == null) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inDither = true;
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;

            mGesPanelBmp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.control_panel_bg, op);

            // Dividing by density shrinks the decoded bitmap; for example, a 600×400 decode at
            // density 2.0 becomes 300×200.
            float scale = this.getResources().getDisplayMetrics().density;
            mGesPanelBmp = Bitmap.createScaledBitmap(mGesPanelBmp,
                    (int) (mGesPanelBmp.getWidth() / scale), (int) (mGesPanelBmp.getHeight() / scale), false);
        }

        mAllowMultiStrokes = true;

        mMultiTouchTimerHandler = new Handler();

        // Runs after the multi-stroke wait expires and reports the whole drawing, separators
        // included.
        mMultiTouchTimerTask = new Runnable() {
            public void run() {
                completeOneDrawing();
            }
        };

        mDrawingReferenceHandler = new Handler();
        // Invalidating re-enters onDraw and then referenceDraw, which draws the next points and
        // reposts this task; together they form the replay loop.
        mDrawingReferenceTask = new Runnable() {
            public void run() {
                invalidate();
            }
        };
        mIsDrawingReference = false;

        // Nothing is awaiting adjustment until drawRegularPoints or drawReferencePoints loads new
        // points.
        mPointAdjusted = true;
    }

    public GesCaptureView(Context context) {
        this(context, null);
    }

    /**
     * Call only when the view will no longer be measured or drawn, because measuring reads
     * mGesPanelBmp and composing the background draws it.
     */
    public void recycleBitmaps() {
        if (mComposedBgBmp != null) {
            mComposedBgBmp.recycle();
            mComposedBgBmp = null;
        }

        if (mGesPanelBmp != null) {
            mGesPanelBmp.recycle();
            mGesPanelBmp = null;
        }
    }

    public boolean isAllowMultipleStrokes() {
        return mAllowMultiStrokes;
    }

    public void setAllowMultipleStrokes(boolean allowMultiStrokes) {
        this.mAllowMultiStrokes = allowMultiStrokes;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These sizes also fix the size of the composed background bitmap.
        mDrawRectWidth = measureWidth(widthMeasureSpec);
        mDrawRectHeight = measureHeight(heightMeasureSpec);

        this.setMeasuredDimension(mDrawRectWidth, mDrawRectHeight);
    }

    /**
     * EXACTLY uses the spec size. Otherwise the result is the panel width plus the horizontal
     * padding, capped by the spec size under AT_MOST. For example, a 300 px panel with 10 px
     * padding on each side under AT_MOST 250 gives 250, and under UNSPECIFIED it gives 320.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // Must be this size
            result = specSize;
        } else {
            result = mGesPanelBmp.getWidth() + this.getPaddingLeft() + this.getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Same rule as measureWidth, using the panel height and the vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // Must be this size
            result = specSize;
        } else {
            result = mGesPanelBmp.getHeight() + this.getPaddingTop() + this.getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first so the strokes land on top of it.
        super.onDraw(canvas);

        // Draw background image
        makeupBackground(canvas);

        // Draw points and lines
        if (!mIsDrawingReference) {
            regularDraw(canvas);
        } else {
            referenceDraw(canvas);
        }
    }

    /**
     * Draws only the points up to index mDrawingReferencePointer, so each frame shows a longer
     * prefix of the gesture. Strokes are built the same way as in regularDraw. A finishing frame
     * adds the final arrow and fires the completion callback.
     */
    private void referenceDraw(Canvas canvas) {
        Rect clipBound = canvas.getClipBounds();

        // With no points there is nothing to replay, so replay mode ends and later frames draw
        // regularly.
        if (mReferencePointList == null || mReferencePointList.isEmpty()) {
            mIsDrawingReference = false;
            return;
        }

        // Done once per loaded gesture; the flag keeps later replay frames from adjusting the
        // already adjusted list again.
        if (!mPointAdjusted) {
            Utility.getInstance().adjustSizeForReferencePointList(mReferencePointList, clipBound, false);
            Utility.getInstance().adjustCenterForReferencePointList(mReferencePointList, clipBound);
            mPointAdjusted = true;
        }

        // A circle marks where the gesture begins.
        Point beginPt = mReferencePointList.get(0);
        canvas.drawCircle(beginPt.x, beginPt.y, 10, mLinePaint);

        Iterator<Point> iter = mReferencePointList.iterator();
        Point currentPoint;
        Point previousPoint = null;
        // The loop stops at the replay pointer or at the end of the list, whichever comes first;
        // the pointer may overshoot the last index.
        for (int count = 0; iter.hasNext() && (count <= mDrawingReferencePointer); count++) {
            currentPoint = iter.next();
            // A separator closes the stroke: a straight segment runs to the last real point, the
            // path is drawn and reset, and the arrow is drawn for the point just before the
            // separator.
            if ((currentPoint.x == -1) && (currentPoint.y == -1)) {
                // (-1, -1) separates two strokes: finish the current one
                mPath.lineTo(previousPoint.x, previousPoint.y);
                canvas.drawPath(mPath, mLinePaint);

                mPath.reset();
                drawEndArrow(canvas, mReferencePointList, count - 1);

                previousPoint = null;//initial state
                continue;
            }

            // The first point of each stroke gets a start circle and begins a fresh path.
            if (previousPoint == null) {
                canvas.drawCircle(currentPoint.x, currentPoint.y, 10, mLinePaint);
                mPath.reset();
                mPath.moveTo(currentPoint.x, currentPoint.y);
            } else {
                if ((previousPoint.x == -1) && (previousPoint.y == -1)) {
                    // invalid points, do nothing
                } else {
                    // The previous point is the control point and the midpoint is the end point,
                    // which smooths the corners. For example, prev (10,20) and cur (30,40) end the
                    // curve at (20,30), using integer division.
                    mPath.quadTo(previousPoint.x, previousPoint.y,
                            (currentPoint.x + previousPoint.x) / 2,
                            (previousPoint.y + currentPoint.y) / 2);
                }
            }
            // after do(add curve between previousPoint/currentPoint), mark currentPoint to previousPoint
            previousPoint = currentPoint;
        }

        // The stroke still open ends at the midpoint of its last two points, because only a
        // separator adds the final straight segment.
        canvas.drawPath(mPath, mLinePaint);

        // The end arrow appears only on the frame that has reached the last point.
        if (mDrawingReferencePointer >= (mReferencePointList.size() - 1)) {
            drawEndArrow(canvas, mReferencePointList, mReferencePointList.size()- 1);
        }

        if (mDrawingReferencePointer == 0 && mReferenceDrawListener != null) {
            mReferenceDrawListener.onOneDrawStart();
        }

        // Keep replaying until every reference point has been drawn
        if (mDrawingReferencePointer < (mReferencePointList.size() - 1)) {
            // Two points are revealed per frame. For example, with 6 points the pointer goes 0, 2,
            // 4, 6, and at 6 (≥ 5) the replay completes.
            mDrawingReferencePointer = mDrawingReferencePointer + 2;
            // The size is at least 1 here because of the empty check above. The delay is 1000/size
            // ms per frame, so 100 points give 10 ms over about 50 frames, and more than 1000
            // points give a 0 ms delay.
            mDrawingReferenceHandler.postDelayed(mDrawingReferenceTask,
                    1000 / mReferencePointList.size());
        } else {
            if (mReferenceDrawListener != null) {
                mReferenceDrawListener.onOneDrawComplete();
            }
            // Later redraws then go through regularDraw.
            mIsDrawingReference = false;
        }
    }

    /**
     * Draws the whole of mPointList at once with the same stroke rules as referenceDraw, and adds
     * an end arrow at the last point.
     */
    private void regularDraw(Canvas canvas) {
        Rect clipBound = canvas.getClipBounds();
        // Null or empty lists draw only the background.
        if (mPointList == null || mPointList.size() <= 0) {
            return;
        }

        if (!mPointAdjusted) {
            Utility.getInstance().adjustSizeForReferencePointList(mPointList, clipBound, false);
            Utility.getInstance().adjustCenterForReferencePointList(mPointList, clipBound);
            mPointAdjusted = true;
        }

        Point beginPt = mPointList.get(0);
        canvas.drawCircle(beginPt.x, beginPt.y, 10, mLinePaint);

        Iterator<Point> iter = mPointList.iterator();
        Point currentPoint;
        Point previousPoint = null;
        int pointIndex = -1;
        while (iter.hasNext()) {
            currentPoint = iter.next();
            pointIndex++;
            if ((currentPoint.x == -1) && (currentPoint.y == -1)) {
                // (-1, -1) separates two strokes: finish the current one
                mPath.lineTo(previousPoint.x, previousPoint.y);
                canvas.drawPath(mPath, mLinePaint);

                mPath.reset();
                drawEndArrow(canvas, mPointList, pointIndex - 1);

                previousPoint = null;//initial state
                continue;
            }

            if (previousPoint == null) {
                canvas.drawCircle(currentPoint.x, currentPoint.y, 10, mLinePaint);
                mPath.reset();
                mPath.moveTo(currentPoint.x, currentPoint.y);
            } else {
                if ((previousPoint.x == -1) && (previousPoint.y == -1)) {
                    // invalid points, do nothing
                } else {
                    mPath.quadTo(previousPoint.x, previousPoint.y,
                            (currentPoint.x + previousPoint.x) / 2,
                            (previousPoint.y + currentPoint.y) / 2);
                }
            }
            // after do(add curve between previousPoint/currentPoint), mark currentPoint to previousPoint
            previousPoint = currentPoint;
        }

        canvas.drawPath(mPath, mLinePaint);
        drawEndArrow(canvas, mPointList, mPointList.size() - 1);
    }

    /**
     * The composed bitmap is created at the measured size, so the view must have been measured to
     * a non-zero size before the first draw. The panel is painted once at the top-left, unscaled.
     */
    private void makeupBackground(Canvas sysCanvas) {
        if (mComposedBgBmp == null) {
            mComposedBgBmp = Bitmap.createBitmap(
                   mDrawRectWidth, mDrawRectHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(mComposedBgBmp);

            canvas.drawBitmap(mGesPanelBmp, 0, 0, null);
        }

        sysCanvas.drawBitmap(mComposedBgBmp, 0, 0, null);
    }

    /**
     * Returns without drawing if it meets a separator, or runs out of points, before finding one
     * more than 20 px away. The arrow is two 30 px lines meeting at the current point.
     */
    private void drawEndArrow(Canvas canvas, List<Point> pList, int curPointIndex) {
        // Walks back from the current point to the first point more than 20 away in the same
        // stroke and points the arrow along that direction.
        if (!mHasEndArrow) {
            return;
        }

        Paint arwPaint = new Paint();
        arwPaint.setStyle(Paint.Style.FILL);
        arwPaint.setARGB(255, 249, 144, 0);
        arwPaint.setAntiAlias(true);
        arwPaint.setDither(true);
        arwPaint.setStrokeJoin(Paint.Join.ROUND);
        arwPaint.setStrokeCap(Paint.Cap.ROUND);
        arwPaint.setStrokeWidth(13);

        // Support emboss effect
        MaskFilter emboss = new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6f, 3.5f);
        arwPaint.setMaskFilter(emboss);

        // Let's just draw ">"
        Point curP = pList.get(curPointIndex);

        int cx = 0;
        int cy = 0;

        float[] pts = new float[8];

        // The walk stops at a separator (either coordinate -1), so the direction is only ever
        // taken from the same stroke.
        for (int i = curPointIndex - 1; i >= 0; i--) {
            Point preP = pList.get(i);
            if ((preP.x == -1) || (preP.y == -1)) {
                return;
            }

            int dx = curP.x - preP.x;
            int dy = curP.y - preP.y;

            // For example, dx 12 and dy 16 give 20, which is not more than 20, so the walk
            // continues; dx 15 and dy 20 give 25, and that point sets the direction.
            long d = Math.round(Math.sqrt(dx * dx + dy * dy));
            if (d - 20 > 0) {
                // We got the preP 20+ distance from current point

                double degree = Math.toDegrees(Math.atan((double) dy / dx));

                // atan alone only covers -90..90 degrees; the signs of dx and dy pick the
                // quadrant.
                float angle = computeRoateAngle(dx, dy, degree);
                cx = curP.x;
                cy = curP.y;

                // Save and restore keep the rotation from affecting later drawing on the canvas.
                canvas.save();
                canvas.rotate(angle, cx, cy);

                // Unrotated, the two segments run from (cx,cy) to (cx+30, cy±15), a tip pointing
                // toward -x; the rotation turns that tip along the direction from preP to curP.
                pts[0] = cx + 30;
                pts[1] = cy + 15;
                pts[2] = cx;
                pts[3] = cy;
                pts[4] = cx;
                pts[5] = cy;
                pts[6] = cx + 30;
                pts[7] = cy - 15;

                canvas.drawLines(pts, arwPaint);
                canvas.restore();
                break;
            }
        }
    }

    /**
     * Turns the atan angle into a canvas rotation that makes the left-pointing arrow face along
     * (dx,dy). For example, dx=10 and dy=10 give atan 45 and angle -135, which turns the tip
     * toward down-right. dx=dy=0 yields 0, but drawEndArrow only calls this when the distance is
     * over 20.
     */
    private float computeRoateAngle(int dx, int dy, double degree) {
        float angle = 0;

        if (dx != 0 && dy != 0) {
            if (dx > 0 && dy > 0) {
                //Right bottom zone
                angle = (float) degree - 180;
            }
            if (dx < 0 && dy < 0) {
                //Left Top zone
                angle = (float) degree;
            }
            if (dx > 0 && dy < 0) {
                //Right top zone
                angle = (float) degree + 180;
            }
            if (dx < 0 && dy > 0) {
                //Left bottom zone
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

    public void setInViewOnlyMode(boolean isInViewOnlyMode) {
        mIsInViewOnlyMode = isInViewOnlyMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View-only mode consumes every touch without recording it.
        if (mIsInViewOnlyMode) {
            return true;
        }

        // Once the user draws, the end arrow is hidden for later redraws.
        mHasEndArrow = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsInDrawingMode = true;
            // Cancels any pending replay frame so a touch stops the reference animation.
            mDrawingReferenceHandler.removeCallbacks(mDrawingReferenceTask);
            if (mAllowMultiStrokes) {
                // Cancels the pending completion so this stroke can join the previous drawing.
                mMultiTouchTimerHandler.removeCallbacks(mMultiTouchTimerTask);
                // For example, a release at 1000 ms and a down at 1300 ms give a 300 ms gap, so a
                // separator is added; a down at 1600 ms starts a new list and fires
                // onOneDrawStart.
                if (event.getEventTime() - mLastReleaseTime > MULTIPLUE_TOUCH_TIMER_DELAY) {
                    mPointList = new LinkedList<Point>();

                    if (mRegularDrawListener != null) {
                        mRegularDrawListener.onOneDrawStart();
                    }
                } else {
                    // The separator is also subject to the point cap.
                    if (mPointList.size() < MAX_INPUT_POINT_SIZE) {
                        mPointList.add(new Point(-1, -1));
                    }
                }
            } else {
                mPointList = new LinkedList<Point>();

                if (mRegularDrawListener != null) {
                    mRegularDrawListener.onOneDrawStart();
                }
            }

            float x = event.getX();
            float y = event.getY();
            // Once MAX_INPUT_POINT_SIZE points are stored, further points are dropped, but the
            // touch is still handled.
            if (mPointList.size() < MAX_INPUT_POINT_SIZE) {
                mPointList.add(new Point((int) x, (int) y));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsInDrawingMode = false;
            // This time is compared with the next down to decide whether strokes merge.
            mLastReleaseTime = event.getEventTime();

            float x = event.getX();
            float y = event.getY();
            if (mPointList.size() < MAX_INPUT_POINT_SIZE) {
                mPointList.add(new Point((int) x, (int) y));
            }

            // In multi-stroke mode completion waits for the timer, which the next quick down
            // cancels; otherwise the drawing completes right away.
            if (mAllowMultiStrokes) {
                mMultiTouchTimerHandler.postDelayed(mMultiTouchTimerTask, MULTIPLUE_TOUCH_TIMER_DELAY);
            } else {
                completeOneDrawing();
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Fires on every move, even outside drawing mode, and before the move's point is
            // added.
            if (mRegularDrawListener != null) {
                mRegularDrawListener.onOneDrawOngoing(getRegularPoints());
            }

            if(mIsInDrawingMode) {
                float x = event.getX();
                float y = event.getY();
                if (mPointList.size() < MAX_INPUT_POINT_SIZE) {
                    mPointList.add(new Point((int) x, (int) y));
                }

                invalidate();
            }
        }

        // Always returns true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private void completeOneDrawing() {
        if (mRegularDrawListener != null) {
            mRegularDrawListener.onOneDrawComplete(getRegularPoints());
        }
    }

    /**
     * Empties both lists in place rather than replacing them, then redraws only the background.
     */
    public void clearCaptureView() {
        if (mPointList != null) {
            mPointList.clear();
        }

        if (mReferencePointList != null) {
            mReferencePointList.clear();
        }

        mPointAdjusted = true;

        invalidate();
    }

    /**
     * The same string goes to both the ongoing and the completion callbacks.
     */
    public String getRegularPoints() {
        return Utility.getInstance().getPointsString(mPointList);
    }

    /**
     * Replaces the captured points with parsed ones, marks them for a one-time adjustment on the
     * next draw, hides the arrow and leaves replay mode.
     */
    public void drawRegularPoints(String gesturePoints) {
        mPointList = Utility.getInstance().getPointListFromString(gesturePoints);
        mPointAdjusted = false;
        mHasEndArrow = false;

        mIsDrawingReference = false;
        invalidate();
    }

    /**
     * The arrow flag set after the call still applies, because invalidate only schedules the draw.
     */
    public void drawRegularPoints(String gesturePoints, boolean ifDrawEndArrow) {
        drawRegularPoints(gesturePoints);

        mHasEndArrow = ifDrawEndArrow;
    }

    /**
     * Starts an animated replay from pointer 0 with the end arrow on by default.
     */
    public void drawReferencePoints(String referencePoints) {
        mReferencePointList = Utility.getInstance().getPointListFromString(referencePoints);
        mPointAdjusted = false;
        mHasEndArrow = true;

        mIsDrawingReference = true;
        // Starting at 0 makes the first frame draw only the first point and fire onOneDrawStart.
        mDrawingReferencePointer = 0;
        invalidate();
    }

    public void drawReferencePoints(String referencePoints, boolean ifDrawEndArrow) {
        drawReferencePoints(referencePoints);

        mHasEndArrow = ifDrawEndArrow;
    }
}
