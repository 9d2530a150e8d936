/*
 * Lists the browser's bookmarks and turns the tapped one into a web action, with the bookmark
 * title as Param1 and its URL as Param2. Bookmarks are read once in onCreate from the Browser
 * provider into mBookmarkList, whose positions match the list rows, so a click position selects
 * the matching title and URL. Where the choice goes depends on the EditActionFrmWhere extra, in
 * the same three ways as the SMS action screen: straight back to an editing caller, on to
 * AddGesFromUnknownActivity for a captured gesture, or on to AssignGestureActivity for a new
 * action.
 */
package com.motorola.gesture.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add Web action Activity, select the browser bookmarks.
 *
 * @category Gesture
 *
 */

public class AddWebActionActivity extends Activity {
	private static final String TAG = "AddWebActionActivity";
	
	/**
	 * Request code for both sub-activities; onActivityResult ignores it.
	 */
	protected static final int REQUEST_PICKUP_WEBSITE = 0;
    
    protected Context mContext = null;
    protected TextView mTxVEmptyBookmarkList = null;
    protected ListView mBookmarksLV = null;
    
    // the flag to indicate start the activity where
    private String mEditActionFrmWhere = null;
    // the strings of input gesture
    private String mInkStrings = null;
    // Gesture ID 
    private short mGesId = -1;
    
    /**
     * One map per bookmark with keys BookmarkName and BookmarkUri, in cursor order; row i of the
     * list shows entry i's name.
     */
    List<Map<String, String>> mBookmarkList = new ArrayList<Map<String, String>>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.add_web_action);
        
        setTitle(R.string.AddWebAction_whichWebsite);
        
        // get the params from the intent
        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");        
        String gestureIdStr = getIntent().getStringExtra("GestureId");
        // No GestureId gives -1; a non-numeric one makes Short.valueOf throw.
        mGesId = gestureIdStr!=null ? Short.valueOf(gestureIdStr) : -1;
        mInkStrings = getIntent().getStringExtra("InkStrings");
        
        // init the UI
        mTxVEmptyBookmarkList = (TextView)findViewById(R.id.textEmptyBookmarkList);
        mBookmarksLV = (ListView)findViewById(R.id.listViewBookmarks);
        // Must run after both views are found, because it sets the adapter and the empty view on
        // them.
        initBookmarkList();
        
        mBookmarksLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			    	// Get the item selected
				    Map<String, String> map = mBookmarkList.get(position);
				    String bookmarkName = map.get("BookmarkName");
				    String bookmarkUri = map.get("BookmarkUri");
				    
					if (mEditActionFrmWhere != null){   // edit this gesture action
						if (mEditActionFrmWhere.equals("GestureDetailView") ||
							mEditActionFrmWhere.equals("GestureManangeView")){
							Intent intent = new Intent();
			                 
			                intent.putExtra("GestureId", Short.toString(mGesId));
			                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_WEB));

			                intent.putExtra("Param1", bookmarkName);
			                intent.putExtra("Param2", bookmarkUri); 

			                setResult(RESULT_OK, intent);
			                finish();
						}else if (mEditActionFrmWhere.equals("GesCaptureView")){	// need add gesture 
			                Intent intent = new Intent(AddWebActionActivity.this, AddGesFromUnknownActivity.class);
			                // Pass the gesture id to the second level subactivity
			                intent.putExtra("GestureId", Short.toString(mGesId));
			                intent.putExtra("InkStrings", mInkStrings);
			                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_WEB));

			                intent.putExtra("Param1", bookmarkName);
			                intent.putExtra("Param2", bookmarkUri);

							startActivityForResult(intent, REQUEST_PICKUP_WEBSITE);
						}
					}else{		// first level creating process, need assign gesture
						Intent intent = new Intent(AddWebActionActivity.this, AssignGestureActivity.class);
		                
		                intent.putExtra("GestureId", Short.toString(mGesId));
		                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_WEB));

		                intent.putExtra("Param1", bookmarkName);
		                intent.putExtra("Param2", bookmarkUri); 
		                
						startActivityForResult(intent, REQUEST_PICKUP_WEBSITE);
					}
			}
		});
	}	
	
	/**
	 * Reads title and url only for rows whose bookmark column is 1. A null cursor leaves the list
	 * empty, so the empty-list text shows instead, and the cursor is closed once its rows are
	 * copied.
	 */
	private void initBookmarkList(){
		String[] sSrchNameArray = new String[]{"title", "url"};
		
		String strWhere = "bookmark = 1";
		Cursor c = mContext.getContentResolver().query(Browser.BOOKMARKS_URI, sSrchNameArray, strWhere, null, null);
			
		if(c != null)
		{
		    if(c.moveToFirst()){
		        do {
		            Map<String, String> map = new HashMap<String, String>();
		            // getColumnIndexOrThrow throws if the provider does not return the column.
		            String bookmarkName = c.getString(c.getColumnIndexOrThrow("title"));
		            map.put("BookmarkName", bookmarkName);
		            
		            String bookmarkUri = c.getString(c.getColumnIndexOrThrow("url"));
		            map.put("BookmarkUri", bookmarkUri);
		            
		            mBookmarkList.add(map);
		        } while (c.moveToNext()); 
		    }
		    c.close();
		} 
		
		// The adapter gets only the names; URLs stay in mBookmarkList for the click handler.
		List<String> listItem = new ArrayList<String>();
        for (int i=0; i<mBookmarkList.size(); i++){
        	listItem.add(mBookmarkList.get(i).get("BookmarkName"));
        }
        
        ArrayAdapter<String> bookmarkListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItem);

        mBookmarksLV.setAdapter(bookmarkListAdapter);
        // With no bookmarks the ListView hides itself and shows this text view instead.
        mBookmarksLV.setEmptyView(mTxVEmptyBookmarkList)    ;
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);       
        
        // Passes the sub-activity's data to this activity's caller and closes it; any other result
        // keeps the bookmark list open.
        if (resultCode == RESULT_OK){
        	
            setResult(RESULT_OK, data);
        	
            finish();
        }
    }
}
