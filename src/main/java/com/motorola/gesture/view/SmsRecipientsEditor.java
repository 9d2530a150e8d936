package com.motorola.gesture.view;

import android.content.Context;
import android.provider.Telephony;
import android.text.Annotation;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients field of the SMS action: recipients separated by commas, each one typed or picked
 * from the suggestions, which carry the contact's number as a "number" annotation.
 */
public class SmsRecipientsEditor extends MultiAutoCompleteTextView {
    private static final String TAG = "SmsRecipientsEditor";

    private final MultiAutoCompleteTextView.Tokenizer mTokenizer =
            new MultiAutoCompleteTextView.CommaTokenizer();

    public SmsRecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(mTokenizer);
    }

    /**
     * Each recipient's number in order: the annotated number of a picked suggestion, else the
     * typed text.
     */
    public List<String> getNumbers() {
        List<String> numbers = new ArrayList<String>();
        Spanned text = getText();
        int len = text.length();
        int start = 0;
        while (start < len) {
            int end = mTokenizer.findTokenEnd(text, start);
            String number = getNumberAt(text, start, end);
            if (number.length() > 0) {
                numbers.add(number);
            }
            start = end + 1;
        }
        return numbers;
    }

    public boolean hasValidRecipient() {
        for (String number : getNumbers()) {
            if (isValidAddress(number)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInvalidRecipient() {
        for (String number : getNumbers()) {
            if (!isValidAddress(number)) {
                return true;
            }
        }
        return false;
    }

    private String getNumberAt(Spanned text, int start, int end) {
        Annotation[] annotations = text.getSpans(start, end, Annotation.class);
        for (int i = 0; i < annotations.length; i++) {
            if (annotations[i].getKey().equals("number")) {
                return annotations[i].getValue();
            }
        }
        return text.subSequence(start, end).toString().trim();
    }

    private boolean isValidAddress(String number) {
        return Telephony.Mms.isPhoneNumber(number) || Telephony.Mms.isEmailAddress(number);
    }
}
