/*
 * Lets the user pick a phone number from the device contacts to become a call action for a
 * gesture, then passes the choice on. onCreate installs an adapter with no cursor. The first
 * onResume starts an asynchronous query of all phone rows sorted by display name, and QueryHandler
 * hands the resulting cursor to the adapter, which then rebuilds its fast-scroll indexer. Typing
 * into the list runs doFilter on a background thread through the adapter's filter. A tap packs the
 * contact name, contact URI, number and phone-row URI into Param1 to Param4 and routes them by the
 * EditActionFrmWhere extra. Any RESULT_OK that comes back is forwarded to this activity's caller.
 */
package com.motorola.gesture.activity;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.motorola.android.widget.KoreanIndexer;
import com.motorola.gesture.R;
import com.motorola.gesture.action.ActionType;

import java.lang.ref.WeakReference;

public final class AddCallActionActivity extends ListActivity
{
    private static final String TAG = "AddCallActionActivity";
    protected static final int REQUEST_PICKUP_CONTACT = 0;
    
    /**
     * Set to this activity in onCreate; the adapter uses it when it inflates and binds rows.
     */
    private Context mContext = null;
    private TextView mTxVEmptyContactNote = null;
    /**
     * Stays -1 when no GestureId extra arrives, and is then passed on as the string "-1".
     */
    private short mGesId = -1;
    /**
     * Names the screen that started this picker; null, "GestureDetailView", "GestureManangeView"
     * and "GesCaptureView" each lead to a different outcome in onListItemClick.
     */
    protected String mEditActionFrmWhere = null;
    /**
     * Passed on unchanged, and only on the GesCaptureView route.
     */
    private String mInkStrings = null;  
    ContactItemListAdapter mAdapter = null;
    private QueryHandler mQueryHandler = null;
    /**
     * True from onCreate until the first onResume, so the contacts query runs once per creation
     * rather than on every resume.
     */
    private boolean mJustCreated;
    private boolean mListHasFocus;
    protected ListView mList;
    private String mQuery;
    /**
     * When non-null, onQueryComplete restores it onto mList once the new cursor is in place, then
     * clears it together with mListHasFocus.
     */
    private Parcelable mListState = null;
    /**
     * Columns read from each phone row; the trailing numbers are the positions that the
     * *_COLUMN_INDEX constants below must match, so reordering one side means changing the other.
     */
    static final String[] CONTACTS_PROJECTION = new String[] {
        Phone.CONTACT_ID,                   // 0
        Phone.DISPLAY_NAME_PRIMARY,         // 1
        Phone._ID,                          // 2
        Phone.NUMBER,                       // 3
        Phone.TYPE,                         // 4
        Phone.LABEL                         // 5
    };
    
    static final int PEOPLE_ID_COLUMN_INDEX = 0;
    static final int NAME_COLUMN_INDEX = 1;
    static final int PHONE_ID_COLUMN_INDEX = 2;
    static final int NUMBER_COLUMN_INDEX = 3;
    static final int TYPE_COLUMN_INDEX = 4;
    static final int LABEL_COLUMN_INDEX = 5;    
    /**
     * Used only in doFilter's LIKE clause, while rows display the DISPLAY_NAME_PRIMARY column at
     * index 1.
     */
    static final String NAME_COLUMN = Phone.DISPLAY_NAME;
    
    /**
     * Identifies the contacts query to the AsyncQueryHandler, so startQuery and onDestroy can
     * cancel a pending one by this token.
     */
    private static final int QUERY_TOKEN = 42;
    
     /** Cached views and buffers of a list item */
    final class ContactListItemCache {
        public TextView nameView;
        public TextView labelView;
        public TextView numberView;
        /**
         * These buffers receive column text through Cursor.copyStringToBuffer, so bindView fills a
         * row without allocating a new String; each row view carries its own set on its tag.
         */
        public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        public CharArrayBuffer labelBuffer = new CharArrayBuffer(128);
        public CharArrayBuffer numberBuffer = new CharArrayBuffer(128);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mContext = this;     
        
        // Set the title
        setTitle(R.string.AddCallAction_callWho);
        setContentView(R.layout.contacts_list_content); 
        
        // The adapter starts with no cursor and reports itself non-empty while loading, so the
        // empty note is not shown before the first query returns.
        mAdapter = new ContactItemListAdapter(AddCallActionActivity.this);
        setListAdapter(mAdapter);
        
        final ListView list = getListView();
        list.setFocusable(true);
        
        // Enable fast scrolling and text filtering
        list.setFastScrollEnabled(true);   
        // Typed characters go to the adapter's filter, which ends in runQueryOnBackgroundThread
        // and doFilter.
        list.setTextFilterEnabled(true);
        
        setEmptyText();
        
        mQueryHandler = new QueryHandler(this);
        mJustCreated = true;  
        mEditActionFrmWhere = getIntent().getStringExtra("EditActionFrmWhere");  
        
        String strGesID = getIntent().getStringExtra("GestureId");
        if (strGesID != null)
        {
            // The extra is a decimal string; for example "12" parses to 12.
            mGesId = Short.valueOf(strGesID);
        }
        mInkStrings = getIntent().getStringExtra("InkStrings");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (mJustCreated)
        {
            // Only the first resume after creation queries; later resumes keep the cursor the
            // adapter already holds.
            startQuery();
        }
        
        mJustCreated = false;  
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancelling first keeps a late onQueryComplete from handing a cursor to a destroyed
        // activity; changeCursor(null) then closes the adapter's current cursor.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {   
        // getItem returns the adapter's cursor moved to this position, so every read below comes
        // from the tapped row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String name = cursor.getString(NAME_COLUMN_INDEX);
        String peopleId = cursor.getString(PEOPLE_ID_COLUMN_INDEX);
        // For example, contact id "7" appends "/7" to Contacts.CONTENT_URI; the phone URI below
        // does the same with the row's _ID under Phone.CONTENT_URI.
        String contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, peopleId).toString();        
        String number = cursor.getString(NUMBER_COLUMN_INDEX);
        String phoneId = cursor.getString(PHONE_ID_COLUMN_INDEX);
        String uri = Uri.withAppendedPath(Phone.CONTENT_URI, phoneId).toString();
       
        // Any non-null origin other than the three names checked below makes the tap do nothing.
        if (mEditActionFrmWhere != null)
        {
            // When an existing gesture is being edited, the chosen action goes straight back to
            // the caller and the picker closes.
            if (mEditActionFrmWhere.equals("GestureDetailView") || mEditActionFrmWhere.equals("GestureManangeView"))
            {
                Intent aIntent = new Intent();  
                aIntent.putExtra("GestureId", Short.toString(mGesId));
                aIntent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_CALL));                
                aIntent.putExtra("Param1", name);
                aIntent.putExtra("Param2", contactUri);
                aIntent.putExtra("Param3", number);
                aIntent.putExtra("Param4", uri);                
                setResult(RESULT_OK, aIntent);
                finish();
            }
            else if (mEditActionFrmWhere.equals("GesCaptureView"))
            {
                // From the capture screen, a further activity creates the new gesture and also
                // receives the captured ink; its result returns through onActivityResult.
                Intent intent = new Intent(this, AddGesFromUnknownActivity.class);
                intent.putExtra("GestureId", Short.toString(mGesId));
                intent.putExtra("InkStrings", mInkStrings);
                intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_CALL));
                intent.putExtra("Param1", name);
                intent.putExtra("Param2", contactUri);
                intent.putExtra("Param3", number);
                intent.putExtra("Param4", uri);  
                startActivityForResult(intent,REQUEST_PICKUP_CONTACT);
            }
        }
        else
        {
            // With no origin given, the choice goes to AssignGestureActivity to bind it to a
            // gesture.
            Intent intent = new Intent(this, AssignGestureActivity.class);
            intent.putExtra("GestureId", Short.toString(mGesId));
            intent.putExtra("ActionType", Short.toString(ActionType.ACTIONTYPE_CALL));            
            intent.putExtra("Param1", name);
            intent.putExtra("Param2", contactUri);
            intent.putExtra("Param3", number);
            intent.putExtra("Param4", uri);    
            startActivityForResult(intent,REQUEST_PICKUP_CONTACT);
        } 
    }
    
    private void setEmptyText() 
    {
        // ListActivity shows this view whenever the adapter reports itself empty.
        mTxVEmptyContactNote = (TextView)findViewById(R.id.emptyText);
        mTxVEmptyContactNote.setGravity(Gravity.CENTER);
    }
    
    public void startQuery() 
    {       
        // Marking the adapter as loading keeps isEmpty false until onQueryComplete clears the
        // flag.
        mAdapter.setLoading(true);
        
        // Cancel any pending queries
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        
        // Runs asynchronously; the cursor arrives later in QueryHandler.onQueryComplete.
        mQueryHandler.startQuery(QUERY_TOKEN, null, Phone.CONTENT_URI,
                CONTACTS_PROJECTION, "data1<> 'NULL'" , null, getSortOrder(CONTACTS_PROJECTION));
    }
    
    private static String getSortOrder(String[] projectionType) 
    {
        // Ascending by display name, using the locale-aware LOCALIZED collation.
        return Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    } 
    
    /**
     * Queries synchronously on the filter's background thread, unlike startQuery; a null filter
     * leaves out the selection and returns every phone row.
     */
    Cursor doFilter(String filter) 
    {
        String where = null;
        
        if (filter != null) 
        {
            StringBuilder s = new StringBuilder();
            // The filter becomes a prefix match: sqlEscapeString wraps the value in single quotes
            // and doubles any quote inside, so typing O'B yields (NAME_COLUMN LIKE 'O''B%').
            String filterParam = filter + '%';
            String value = DatabaseUtils.sqlEscapeString(filterParam);
            s.append("(");
            s.append(NAME_COLUMN);
            s.append(" LIKE ");
            s.append(value);
            s.append(")");
            where = s.toString();
        }
        
        ContentResolver resolver = getContentResolver();        
   
        return resolver.query(Phone.CONTENT_URI,
                CONTACTS_PROJECTION, where, null, getSortOrder(CONTACTS_PROJECTION));
    }

    /**
     * Binds phone rows to the contacts_list_item layout and supplies fast-scroll sections through
     * a KoreanIndexer over the name column.
     */
    class ContactItemListAdapter extends ResourceCursorAdapter implements SectionIndexer 
    {
        private static final String TAG = "ContactItemListAdapter";       
        private CharSequence mUnknownNameText;
        private CharSequence[] mLocalizedLabels;
        /**
         * Starts true, so the list is not treated as empty before any cursor has arrived.
         */
        private boolean mLoading = true;
        /**
         * Created by the first changeCursor or the first getPositionForSection call, whichever
         * comes first.
         */
        private SectionIndexer mIndexer;
        /**
         * Never reassigned here, so it stays INVALID_POSITION and matches no row.
         */
        private int mFrequentSeparatorPos = ListView.INVALID_POSITION;
        
        private String mAlphabet;        
        
        public ContactItemListAdapter(Context context) 
        {
            // The null cursor is replaced when QueryHandler calls changeCursor.
            super(context, R.layout.contacts_list_item, null);
             
            mAlphabet = getString(R.string.AddCallAction_fast_scroll_alphabet);
            // Shown for rows whose name is null or empty.
            mUnknownNameText = context.getText(R.string.AddCallAction_missingContactName);
            mLocalizedLabels = context.getResources().getStringArray(android.R.array.phoneTypes);
                        
        }
        
        private SectionIndexer getNewIndexer(Cursor cursor) 
        {
            SectionIndexer newIndexer = new KoreanIndexer(cursor,NAME_COLUMN_INDEX);
            return newIndexer;
        }        
       
        public void setLoading(boolean loading) 
        {
            mLoading = loading;
        }
        
        @Override
        public boolean isEmpty() 
        {
            // Reporting non-empty while loading keeps ListActivity from showing the empty note.
            if (mLoading) 
            {
                return false;
            } 
            else
            {
                return super.isEmpty();
            }
        }
        
        @Override
        public int getItemViewType(int position) 
        {
            // Since mFrequentSeparatorPos matches no position, every row takes the superclass view
            // type.
            return position == mFrequentSeparatorPos ?  IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
        }       
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            Cursor c = getCursor();
            // Throws if the position lies outside the cursor's rows instead of binding a stale
            // row.
            if (!c.moveToPosition(position))
            {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            
            View v;
            if (convertView == null) 
            {
                // A fresh row is inflated only when no recycled view is offered; either way
                // bindView refills it.
                v = newView(mContext, c, parent);
            } 
            else 
            {
                v = convertView;
            }
            bindView(v, mContext, c);
            return v;
        }  

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) 
        {
            final View view = super.newView(context, cursor, parent);
            
            // Storing the child views on the tag spares bindView a findViewById lookup on every
            // bind.
            final ContactListItemCache cache = new ContactListItemCache();
            cache.nameView = (TextView) view.findViewById(R.id.contactName);
            cache.labelView = (TextView) view.findViewById(R.id.contactLabel);
            cache.numberView = (TextView) view.findViewById(R.id.contactNumber);
            view.setTag(cache);
            
            return view;
        }       
                
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // Assumes the view came from newView, because only those views carry a
            // ContactListItemCache tag.
            final ContactListItemCache cache = (ContactListItemCache) view.getTag();
            TextView nameView = cache.nameView;
            cursor.copyStringToBuffer(NAME_COLUMN_INDEX, cache.nameBuffer);
            int size = cache.nameBuffer.sizeCopied;
            // sizeCopied is 0 for a null or empty name, which then shows the unknown-name text
            // instead.
            if (size != 0) 
            {   
                cache.nameView.setText(cache.nameBuffer.data, 0, size);
                nameView.setVisibility(View.VISIBLE);
            } 
            else 
            {   
                cache.nameView.setText(mUnknownNameText);                    
                nameView.setVisibility(View.VISIBLE);
            }
            
            TextView numberView = cache.numberView;
            TextView labelView = cache.labelView;
            cursor.copyStringToBuffer(NUMBER_COLUMN_INDEX, cache.numberBuffer);
            size = cache.numberBuffer.sizeCopied;
            // With no number, both number and label are hidden; visibility is set on every bind
            // because recycled rows keep the state of their last binding.
            if (size != 0) 
            {
                numberView.setText(cache.numberBuffer.data, 0, size);
                numberView.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
            }
            else
            {   
                numberView.setVisibility(View.GONE);
                
                labelView.setVisibility(View.GONE);
            }          
        
            // A null type hides the label. The custom type shows the row's own label column, other
            // types get a display label for their code, and an out-of-range code leaves the label
            // blank.
            if (!cursor.isNull(TYPE_COLUMN_INDEX)) 
            {   
                final int type = cursor.getInt(TYPE_COLUMN_INDEX);
                if (type != Phone.TYPE_CUSTOM) 
                {
                    try 
                    {
                        labelView.setText(
                            Phone.getDisplayLabel(mContext, type, cursor.getString(LABEL_COLUMN_INDEX)));
                    }
                    catch (ArrayIndexOutOfBoundsException e) 
                    {
                        labelView.setText(null);
                    }
                } 
                else 
                {      
                    cursor.copyStringToBuffer(LABEL_COLUMN_INDEX, cache.labelBuffer);
                    labelView.setText(cache.labelBuffer.data, 0, cache.labelBuffer.sizeCopied);                   
                }
            } 
            else 
            {
                labelView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void changeCursor(Cursor cursor) 
        {
            // The superclass closes the cursor it replaces.
            super.changeCursor(cursor);
            // Update the indexer for the fast scroll widget     
            updateIndexer(cursor);
        }
        
        private void updateIndexer(Cursor cursor) 
        {
            // The first cursor creates the indexer; later cursors are handed to the existing
            // KoreanIndexer through setCursor instead of building a new one.
            if (mIndexer == null) 
            {
                mIndexer = getNewIndexer(cursor);
            } 
            else 
            {
                if (mIndexer instanceof KoreanIndexer) 
                {
                    ((KoreanIndexer)mIndexer).setCursor(cursor);
                } 
                else 
                {
                    mIndexer = getNewIndexer(cursor);
                }
            }
            
        }
       
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // The adapter's filter calls this off the UI thread and then swaps the returned cursor
            // in through changeCursor.
            return doFilter(constraint.toString());
        }
        
        public Object[] getSections() 
        {
            // Reads mIndexer directly, so it relies on changeCursor or getPositionForSection
            // having created it.
            return mIndexer.getSections();
        }
        
        public int getPositionForSection(int sectionIndex) 
        {           
            // Fast scroll can ask before any cursor has arrived; with no cursor the answer is 0,
            // otherwise the indexer is built on demand.
            if (mIndexer == null) 
            {
                Cursor cursor = mAdapter.getCursor();
                if (cursor == null) 
                {
                    return 0;
                }
                mIndexer = getNewIndexer(cursor);
            }
            
            return mIndexer.getPositionForSection(sectionIndex);
        }
        
        public int getSectionForPosition(int position) 
        {
            // Every position reports section 0.
            return 0;
        } 
    }
    
    /**
     * Static and holding only a weak reference, so a pending query does not keep a finished
     * activity in memory.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<AddCallActionActivity> mActivity;
        private static final String TAG = "QueryHandler";
        
        public QueryHandler(Context context) 
        {
            super(context.getContentResolver());
            
            mActivity = new WeakReference<AddCallActionActivity>((AddCallActionActivity) context);
        }
        
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            final AddCallActionActivity activity = mActivity.get();
            // If the activity is gone or finishing, nothing owns the cursor, so it is closed here.
            if (activity == null || activity.isFinishing())
            {
                cursor.close();
                return;
            }
            
            activity.mAdapter.setLoading(false);
            // Clear the filters so that when user starts typing, a filter will be created
            activity.getListView().clearTextFilter();
            
            // Swapping the cursor in also rebuilds the fast-scroll indexer through the adapter's
            // changeCursor.
            activity.mAdapter.changeCursor(cursor);
            
            if (activity.mListState != null)
            {
                // Restore the list state. This method has to be called after the adapter 
                // is set on the list.

                activity.mList.onRestoreInstanceState(activity.mListState);
                if (activity.mListHasFocus)
                {
                    activity.mList.requestFocus();
                }
                activity.mListHasFocus = false;
                activity.mListState = null;
            }           
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is passed up to this activity's caller and ends the picker; any
        // other result leaves the list open for another choice.
        if (resultCode == RESULT_OK) 
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
