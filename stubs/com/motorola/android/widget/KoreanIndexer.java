/*
 * Stand-in for the phone maker's platform widget KoreanIndexer, which can't be had here.
 * It hands on to android.widget.AlphabetIndexer over Latin capitals and the Hangul initial
 * syllables.
 */
package com.motorola.android.widget;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

public class KoreanIndexer extends AlphabetIndexer {

    private static final String ALPHABET =
            " ABCDEFGHIJKLMNOPQRSTUVWXYZ\uAC00\uB098\uB2E4\uB77C\uB9C8\uBC14\uC0AC\uC544\uC790\uCC28\uCE74\uD0C0\uD30C\uD558";

    public KoreanIndexer(Cursor cursor, int sortedColumnIndex) {
        super(cursor, sortedColumnIndex, ALPHABET);
    }
}
