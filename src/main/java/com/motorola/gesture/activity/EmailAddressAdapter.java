package com.motorola.gesture.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Filterable;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.motorola.gesture.R;

/**
 * Adapter that suggests contact e-mail addresses matching the typed filter.
 */
class EmailAddressAdapter extends ResourceCursorAdapter implements Filterable
{
    private static final String TAG = "EmailAddressAdapter";
    private ContentResolver mContentResolver;

    /**
     * Column order must match NAME_INDEX (1) and DATA_INDEX (2). For e-mail rows, "data1" holds
     * the address.
     */
    private static final String[] PROJECTION = new String[]
    {
            "_id", "display_name",
            "data1",
    };
    /**
     * Most-contacted first; ties are ordered by display name.
     */
    private static final String SORT_ORDER = "times_contacted DESC, display_name";

    public static final int NAME_INDEX = 1;

    public static final int DATA_INDEX = 2;

    public EmailAddressAdapter(Context context)
    {
        super(context, R.layout.email_recipient_filter_item, null);
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * {@inheritDoc}. In this case, the "destination" is a String of RFC822 address.
     */
    @Override
    public final String convertToString(Cursor cursor)
    {
        final String name = cursor.getString(NAME_INDEX);
        final String destination = cursor.getString(DATA_INDEX);
        // Quote names containing special characters so the address can be tokenized correctly
        if (name != null)
        {
            // Names containing RFC 822 special characters are quoted so the tokenizer does not
            // split them. Example: Doe, J. becomes "Doe, J." <address>. A null name yields the
            // bare address.
            return (name.matches(".*[\\(\\)\\<\\>\\@\\,\\;\\:\\\\\\\"\\.\\[\\]].*")?
                    quoteString(name) + " <" + destination + ">" : (name + " <" + destination + ">"));
        }
        else
        {
            return destination;
        }
    }

    /**
     * Wraps a string in double quotes unless it is already quoted.
     */
    private String quoteString(String s)
    {
    	String ret = null;
        if (s == null)
        {
            ret = null;
        }
        else if (!s.matches("^\".*\"$"))// already quoted
        {
            ret = "\"" + s + "\"";
        }
        else
        {
        	ret = s;
        }

        return ret;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        final TextView nameView = (TextView) view.findViewById(R.id.email_name);
        final TextView destinationView = (TextView) view.findViewById(R.id.email_data);
        nameView.setText(cursor.getString(NAME_INDEX));
        destinationView.setText(cursor.getString(DATA_INDEX));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        // A null constraint queries with an empty filter. Uri.encode keeps typed characters such
        // as '/' from altering the URI path.
        String filter = ((constraint == null) ? "" : constraint.toString());
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(filter));
        // If need to filter in a different kind of account, add
        // selection and selection args here.
        Cursor c = this.mContentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
        return c;
    }
}
