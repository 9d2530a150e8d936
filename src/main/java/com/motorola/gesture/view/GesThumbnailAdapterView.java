/*
 * Builds one horizontal row from a gesture thumbnail and a one-line scrolling description beside
 * it. The constructor first makes the thumbnail from the point string, then the text view. The
 * thumbnail becomes the row's tag, so code holding only the row can reach the view to replay it.
 * The listener and id setters pass their values on to that thumbnail.
 */
package com.motorola.gesture.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.gesture.R;

public class GesThumbnailAdapterView extends LinearLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "GesThumbnailAdapterView";

    private GesThumbnailView mThumbnailV = null;

    private TextView mTxVActionDesc = null;

    private String gesId = "";

    /**
     * Used as both sides of the square thumbnail and as the text height, so both children share
     * one row height.
     */
    private int mExpHeight = 80;

    public GesThumbnailAdapterView(Context context, String pointString, String actionStringDesc) {
        super(context);
        createThumbnail(context, pointString);
        creatTextView(context, actionStringDesc);

        setTag(mThumbnailV);
    }

    public void setThumbReplayDrawListener(GesThumbnailView.OnThumbViewReplayDrawListener oneDrawListener) {
        // A null listener is ignored, so any listener set earlier stays on the thumbnail.
        if (oneDrawListener != null) {
            mThumbnailV.setThumbReplayDrawListener(oneDrawListener);
        }
    }

    public void setGesId(String id) {
        gesId = id;
        mThumbnailV.setGesId(gesId);
    }

    private void createThumbnail(Context context, String pointString) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(3, 3, 3, 3);

        mThumbnailV = new GesThumbnailView(context);
        mThumbnailV.setPointString(pointString);
        mThumbnailV.setExpectedSize(mExpHeight, mExpHeight);
        addView(mThumbnailV, params);
    }

    private void creatTextView(Context context, String actionStringDesc) {
        this.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 2 with FILL_PARENT lets the text take the width left after the wrap-content
        // thumbnail, and the 20 px left margin keeps it apart from the drawing.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.setMargins(20, 3, 3, 3);
        params.weight = 2.0f;

        mTxVActionDesc = new TextView(context);
        mTxVActionDesc.setText(actionStringDesc);
        mTxVActionDesc.setHeight(mExpHeight);
        mTxVActionDesc.setTypeface(Typeface.SANS_SERIF);
        mTxVActionDesc.setTextSize(20);
        mTxVActionDesc.setTextColor(getResources().getColor(R.color.text_color));
        mTxVActionDesc.setLines(1);
        mTxVActionDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTxVActionDesc.setSingleLine();
        mTxVActionDesc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee only scrolls while the view is selected or focused, so selecting it here
        // starts the scroll without focus.
        mTxVActionDesc.setSelected(true);
        mTxVActionDesc.setMarqueeRepeatLimit(-1); // -1 means MarqueeForever

        addView(mTxVActionDesc, params);
    }

}
