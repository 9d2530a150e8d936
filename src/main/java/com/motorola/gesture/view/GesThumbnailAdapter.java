/*
 * Supplies thumbnail views for a list of gesture maps read by the keys "GestureId",
 * "ReferencePoints" and "BriefDescription". getView builds a new GesThumbnailAdapterView on every
 * call, without reusing convertView, and records it in mAdapterViewMap under its id. addNewView,
 * updateView and deleteView edit the list and that map together. updateView and deleteView act
 * only on ids already in the map.
 */
package com.motorola.gesture.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GesThumbnailAdapter extends BaseAdapter {
    private static final String TAG = "GesThumbnailAdapter";


    private Context mContext = null;
    /**
     * Never null after construction, since a null argument is replaced with an empty list.
     */
    private List<Map<String, String>> mGesMapsList = null;
    private GesThumbnailView.OnThumbViewReplayDrawListener mThumbRePlayListener = null;

    // Thumbnail views keyed by gesture id
    private HashMap<String, GesThumbnailAdapterView> mAdapterViewMap =
            new HashMap<String, GesThumbnailAdapterView>();

    public GesThumbnailAdapter(Context context, List<Map<String, String>> gesMapslist) {
        this.mContext = context;
        this.mGesMapsList = (gesMapslist != null) ?  gesMapslist : (new LinkedList<Map<String, String>>());
    }

    @Override
    public int getCount() {
        return mGesMapsList != null ? mGesMapsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Map<String, String> map = null;

        if (mGesMapsList != null) {
            map = mGesMapsList.get(position);
        }

        return map;
    }

    /**
     * Parses the map's "GestureId" as a long, so a non-numeric id makes Long.valueOf throw
     * NumberFormatException; -1 is returned only when the entry is null.
     */
    @Override
    public long getItemId(int position) {
        long id = -1;

        // Entries must be HashMap instances because of this cast.
        Map map = (HashMap) getItem(position);
        if (map != null) {
            String gesId = (String) map.get("GestureId");
            id = Long.valueOf(gesId);
        }

        return id;
    }

    /**
     * Each call creates a fresh view and re-registers it, replacing any older view stored under
     * the same id.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GesThumbnailAdapterView adapterV;

        Map map = (HashMap) getItem(position);

        if (map == null) {
            Log.e(TAG, "Null pointer... map == " + map);

            adapterV = null;
        } else {
            String gesId = (String) map.get("GestureId");
            String referencePoints = (String) map.get("ReferencePoints");
            String actionDesc = (String) map.get("BriefDescription");

            adapterV = new GesThumbnailAdapterView(mContext, referencePoints, actionDesc);
            adapterV.setGesId(gesId);
            adapterV.setThumbReplayDrawListener(mThumbRePlayListener);

            mAdapterViewMap.put(gesId, adapterV);
        }

        return adapterV;
    }

    // Inserts the gesture at the top of the list and creates its thumbnail view
    public void addNewView(String gestureId, Map<String, String> map) {
        // Index 0 makes the newest gesture appear first.
        if (mGesMapsList != null) {
            mGesMapsList.add(0, map);
        }

        String gesId = map.get("GestureId");
        String referencePoints = map.get("ReferencePoints");
        String actionDesc = map.get("BriefDescription");

        GesThumbnailAdapterView adapterV = new GesThumbnailAdapterView(mContext, referencePoints, actionDesc);
        adapterV.setGesId(gesId);
        adapterV.setThumbReplayDrawListener(mThumbRePlayListener);

        // This view is only registered; getView still builds another one when the row is
        // displayed.
        mAdapterViewMap.put(gesId, adapterV);
    }

    /**
     * Does nothing unless gesId already has a view. The list entry is matched by the new map's own
     * "GestureId", and only the first match is replaced; the new view is stored under gesId.
     */
    public void updateView(String gesId, Map<String, String> map) {
        if (mAdapterViewMap.get(gesId) != null) {
            for (int i = 0 ; i < mGesMapsList.size(); i++) {
                if (mGesMapsList.get(i).get("GestureId")
                        .equals(map.get("GestureId"))) {
                    mGesMapsList.set(i, map);
                    break;
                }
            }

            String referencePoints = map.get("ReferencePoints");
            String actionDesc = map.get("BriefDescription");

            GesThumbnailAdapterView adapterV = new GesThumbnailAdapterView(mContext, referencePoints, actionDesc);
            adapterV.setGesId(gesId);
            adapterV.setThumbReplayDrawListener(mThumbRePlayListener);

            mAdapterViewMap.put(gesId, adapterV);
        }
    }

    /**
     * Removes the first list entry with this id and its registered view, but only when a view for
     * the id exists.
     */
    public void deleteView(String gesId) {
        GesThumbnailAdapterView retV = mAdapterViewMap.get(gesId);
        if (retV != null) {
            for (int i = 0 ; i < mGesMapsList.size(); i++) {
                if (mGesMapsList.get(i).get("GestureId").equals(gesId)) {
                    mGesMapsList.remove(i);
                    break;
                }
            }

            mAdapterViewMap.remove(gesId);
        }
    }

    /**
     * Only views created after this call receive the listener; existing views keep the one they
     * were built with.
     */
    public void setThumbReplayDrawListener(GesThumbnailView.OnThumbViewReplayDrawListener listener) {
        mThumbRePlayListener = listener;
    }
}
