package com.motorola.gesture.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.motorola.gesture.R;

public class WebAction extends Action {

    protected String mBookmarkName;
    protected String mBookmarkUrl;
    
    private static final String TAG = "WebAction";
    
    public WebAction(Context context) {
        super(context, ActionType.ACTIONTYPE_WEB);
    }

    @Override
    protected void parseParams() {
        if (mParams != null) {
            mBookmarkName = mParams.getP1();
            mBookmarkUrl = mParams.getP2();
        }
    }
    
    @Override
    public void executeAction() {        
        Intent intent = null;
        if(mBookmarkName != null ) {
            String[] projection = new String[] {
                    Browser.BookmarkColumns.TITLE,
                    Browser.BookmarkColumns.URL,
            };
            // Only the title and URL columns are read, with no filter, so every bookmark is
            // scanned in the provider's order.
            Cursor cursor = mContext.getContentResolver().query(Browser.BOOKMARKS_URI,
                    projection, null, null, null);
            if(cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int index = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.TITLE);
                            String title = cursor.getString(index);
                            // The comparison ignores case and the first matching title wins; break
                            // leaves the loop with the intent already built.
                            if(mBookmarkName.equalsIgnoreCase(title)) {
                                index = cursor.getColumnIndexOrThrow(Browser.BookmarkColumns.URL);
                                String uriFromDB = cursor.getString(index);                
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriFromDB));
                                
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        
        if(intent == null) {
            if(mBookmarkUrl.toLowerCase().startsWith("http")) {                
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBookmarkUrl));
            } else intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://"+ mBookmarkUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public String getBriefDescription() {
        // Reads P1 straight from the action parameters rather than from the parsed mBookmarkName
        // field.
        String ret = mContext.getString(R.string.GesDetailActy_gotoSomeWebsite) + " " + this.getAcionParams().getP1();
        return ret;
    }
    
    @Override
    public String toString() {    	
        String result = mContext.getString(R.string.GesDetailActy_gotoSomeWebsite);
	    result += " ";
	    // The bookmark name is shown when one was set, otherwise the raw URL.
	    if(mBookmarkName == null) {
	        result += mBookmarkUrl;
	    } else {
	        result += mBookmarkName;
	    }        
        return result;	
    }
}
