/*
 * Backs a recipient autocomplete list with contact phone rows. runQueryOnBackgroundThread filters
 * contacts by the typed text, keeps only mobile and work-mobile numbers, and can put one synthetic
 * row for the typed keypad digits at the top. bindView fills each list item with name, type label
 * and number. convertToString turns the chosen row into "Name <number>" text, with annotation
 * spans carrying the name, contact id, label and number. The index constants must match the column
 * order of PROJECTION_PHONE, which every query and the synthetic row use.
 */
package com.motorola.gesture.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filterable;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.motorola.gesture.R;

class SMSAddressAdapter extends ResourceCursorAdapter implements Filterable {
    private static final String TAG = "SMSAddressAdapter";
    private ContentResolver mContentResolver;

    /**
     * Column positions in PROJECTION_PHONE. Reordering the projection without changing these makes
     * every cursor read take the wrong column.
     */
    public static final int TYPE_INDEX = 2;
    public static final int NUMBER_INDEX = 3;
    public static final int LABEL_INDEX = 4;
    public static final int NAME_INDEX = 5;
    public static final int CONTACT_ID_INDEX = 1;

    private static final String[] PROJECTION_PHONE = new String[] {
        Phone._ID,
        Phone.CONTACT_ID,
        Phone.TYPE,
        Phone.NUMBER,
        Phone.LABEL,
        Phone.DISPLAY_NAME,
    };
    
    /**
     * Orders the most-contacted entries first, then by display name, then by phone type.
     */
    private static final String SORT_ORDER = Contacts.TIMES_CONTACTED + " DESC," + Contacts.DISPLAY_NAME + "," + Phone.TYPE;

    public SMSAddressAdapter(Context context) {
        // Starts with no cursor; the filter supplies cursors through runQueryOnBackgroundThread.
        super(context, R.layout.sms_recipient_filter_item, null);
        mContentResolver = context.getContentResolver();        
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        String name = cursor.getString(NAME_INDEX);
        int type = cursor.getInt(TYPE_INDEX);
        String number = cursor.getString(NUMBER_INDEX).trim();
        String label = cursor.getString(LABEL_INDEX);

        CharSequence displayLabel = Phone.getDisplayLabel(
                mContext, type, label);

        // An empty number is returned as plain text with no annotation spans.
        if (number.length() == 0) {
            return number;
        }
        
        // A null name becomes empty, so the text is just the formatted number and the "name"
        // annotation falls back to the number.
        if (name == null) {
            name = "";
        }
        
        String nameAndNumber = formatNameAndNumber(name, number);
        
        SpannableString out = new SpannableString(nameAndNumber);
        int len = out.length();

        if (!TextUtils.isEmpty(name)) {
            // Every annotation spans the whole text, so a reader can pull name, person_id, label
            // and number from any position in it.
            out.setSpan(new Annotation("name", name), 0, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            out.setSpan(new Annotation("name", number), 0, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String person_id = cursor.getString(CONTACT_ID_INDEX);
        out.setSpan(new Annotation("person_id", person_id), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new Annotation("label", displayLabel.toString()), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new Annotation("number", number), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
    
    public static String formatNameAndNumber(String name, String number) {
        // Formats as "Name <number>", or just the number when there is no distinct name
        String formatedNumber = number;
        // Email addresses are kept as typed; only phone numbers go through number formatting.
        if (!Telephony.Mms.isEmailAddress(number)) {
            formatedNumber = PhoneNumberUtils.formatNumber(number);
        }

        String formatedName = name;
        // With name "Ann" and number "5551234" the result is "Ann <" plus the formatted number
        // plus ">". An empty name, or a name equal to the number, gives only the formatted number.
        if (!TextUtils.isEmpty(name) && !name.equals(number)) {
            formatedName = name + " <" + formatedNumber + ">";
        } else {
            formatedName = formatedNumber;
        }
        return formatedName;
    }

        
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(R.id.sms_name);
        String name = cursor.getString(NAME_INDEX);
        tv.setText(name);
        
        tv = (TextView) view.findViewById(R.id.sms_label);
        int type = cursor.getInt(TYPE_INDEX);
        String label = cursor.getString(LABEL_INDEX);
        tv.setText(Phone.getDisplayLabel(mContext, type, label));
                
        tv = (TextView) view.findViewById(R.id.sms_number);
        // Shows the raw, unformatted number in parentheses.
        tv.setText("(" + cursor.getString(NUMBER_INDEX) + ")");
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The digits row is added only when the constraint has nothing but letters, digits,
        // spaces, hyphens, parentheses and periods, and when keypad conversion changes it. "abc"
        // becomes "222" and gets a row; "555" converts to itself and is cleared.
        String digits = "";
        String cons = null;
        
        if (constraint != null) {
            cons = constraint.toString();
            if (usefulAsDigits(cons)) {
                digits = PhoneNumberUtils.convertKeypadLettersToDigits(cons);
                if (digits.equals(cons)) {
                    digits = "";
                } else {
                    digits = digits.trim();
                }
            }
        }
        
        Uri baseUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(cons));

        // Only mobile numbers are offered.
        Cursor phoneOrEmailCursor = mContentResolver.query(baseUri,
              PROJECTION_PHONE,
              Phone.TYPE + "=" + Phone.TYPE_MOBILE + " OR " + Phone.TYPE + "=" + Phone.TYPE_WORK_MOBILE,
              null,
              SORT_ORDER);
        
        Cursor digitsCursor = phoneOrEmailCursor;
        if (digits.length() > 0) {
            // Extra row offering the typed digits themselves as a recipient
            MatrixCursor digitsRow = new MatrixCursor(PROJECTION_PHONE, 1);
            Object[] digitsResult = new Object[PROJECTION_PHONE.length];
            // Synthetic row: id and contact id -1, type 0, number set to the converted digits,
            // label a non-breaking space, and name the typed text.
            digitsResult[0] = -1;
            digitsResult[1] = -1L;
            digitsResult[2] = 0;
            digitsResult[3] = digits;
            digitsResult[4] = "\u00a0";
            digitsResult[5] = cons;
            digitsRow.addRow(digitsResult);
            // The digits row goes first in the MergeCursor, so it appears above the contact
            // matches.
            digitsCursor = new MergeCursor(new Cursor[] { digitsRow, phoneOrEmailCursor });
        }
        return digitsCursor;
    }

    /**
     * Returns true if all the characters are meaningful as digits
     * in a phone number -- letters, digits, and a few punctuation marks.
     */
    private boolean usefulAsDigits(CharSequence cons) {
        // An empty string has no characters to reject, so it returns true. Only ASCII letters and
        // digits count, with space, '-', '(', ')' and '.'.
        int len = cons.length();
        for (int i = 0; i < len; i++) {
            char c = cons.charAt(i);
            if ((c != ' ') && (c != '-') && (c != '(') && (c != ')') && (c != '.') &&
                !(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) &&
                !((c >= '0') && (c <= '9'))) {
                return false;
            }
        }
        return true;
    }

}
