/*
 * Validates recipient text for an auto-complete field: isValid tokenizes it as RFC 822 addresses
 * and accepts it when at least one token carries a non-empty address that
 * AddEmailActionActivity.isValidAddress accepts, while fixText replaces rejected text with an
 * empty string.
 */
package com.motorola.gesture.activity;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

class EmailAddressValidator implements AutoCompleteTextView.Validator
{

    public CharSequence fixText(CharSequence invalidText)
    {

        return "";
    }

    public boolean isValid(CharSequence text)
    {

        return parse(text.toString()) > 0;
    }

    /**
     * Counts valid addresses; null or empty text gives 0, and two tokens with one good address
     * give 1.
     */
    private int parse(String text)
    {
        int count = 0;

        if (text == null)
        {
            return count;
        }
        int len = text.length();
        if (len == 0)
        {
            return count;
        }

        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        for (Rfc822Token token : tokens)
        {
            String address = token.getAddress();
            boolean isValid = !TextUtils.isEmpty(address) && AddEmailActionActivity.isValidAddress(address);
            if (isValid)
            {
                count++;
            }
        }
        return count;
    }

}
