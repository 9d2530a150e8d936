/*
 * Replays thumbnails one after another in an endless loop. When the current view reports a
 * finished replay through onOneDrawComplete, the player stops it and starts the next, wrapping
 * from the last back to the first. This chaining only works if the player is set as each
 * thumbnail's replay listener. The list is static, so every player instance shares it, and each
 * new player empties it.
 */
package com.motorola.gesture.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GesThumbnailPlayer implements GesThumbnailView.OnThumbViewReplayDrawListener {
    @SuppressWarnings("unused")
    private static final String TAG = "GesThumbnailPlayer";

    private static List<GesThumbnailView> mThumbList = new ArrayList<GesThumbnailView>();

    private int mIdInPlaying = -1;

    private boolean mIfAllStopped = true;

    public GesThumbnailPlayer(Context context) {
        // Because the list is static, this also drops thumbnails that an earlier player added.
        mThumbList.clear();
    }

    public void addPlayThumb(GesThumbnailView thumb) {
        mThumbList.add(thumb);
    }

    public void clearAllPlayThumb() {
        mThumbList.clear();
    }

    /**
     * Each call restarts from index 0. With an empty list nothing starts and mIfAllStopped keeps
     * its value.
     */
    public void startPlaying() {
        if (mThumbList != null && mThumbList.size() > 0) {
            mIdInPlaying = 0;
            GesThumbnailView thumb = mThumbList.get(mIdInPlaying);
            if (thumb != null) {
                thumb.startReplay();
                mIfAllStopped = false;
            }
        }
    }

    public void stopPlaying() {
        if (!mIfAllStopped) {
            // The bounds check covers a list that was cleared or shrunk while a thumbnail was
            // playing.
            if (mThumbList != null && mIdInPlaying < mThumbList.size()) {
                GesThumbnailView thumb = mThumbList.get(mIdInPlaying);
                if (thumb != null) {
                    thumb.stopReplay();
                }
            }
            mIfAllStopped = true;
        }
    }

    private void playNext() {
        stopPlaying();

        // Wraps to the first view after the last one. With 3 thumbnails the index goes 0, 1, 2, 0.
        mIdInPlaying = mIdInPlaying < mThumbList.size() - 1 ? mIdInPlaying + 1 : 0;

        if (mThumbList != null) {
            if (mIdInPlaying < mThumbList.size()) {
                GesThumbnailView thumb = mThumbList.get(mIdInPlaying);
                if (thumb != null) {
                    thumb.startReplay();
                    mIfAllStopped = false;
                }
            }
        }
    }

    @Override
    public void onOneDrawStart() {
        // DoNothing
    }

    @Override
    public void onOneDrawComplete() {
        // Raised by the view that just finished its replay, and it moves playback on to the next
        // view.
        playNext();
    }
}
