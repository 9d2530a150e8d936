/*
 * Tests the gesture engine through the GesRecognizer singleton, which setUp rebuilds for each test
 * from a fresh TestEnv context with the engine installed. Ink is passed as "x.y" points joined by
 * semicolons. The recognize helpers fill fixed candidate and confidence buffers and trim the ids
 * to the count the engine returns. The tests cover the six preloaded gestures, partial versus full
 * recognition, adding, masking, replacing, refining and deleting user gestures, persistence across
 * a restart, and the error codes.
 */
package com.motorola.gesture.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.motorola.gesture.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GesRecognizerTest {
    /**
     * Thirteen points tracing a closed loop; used as a user gesture shape that the tests expect no
     * preloaded gesture to claim.
     */
    private static final String LOOP = "50.50;60.80;80.100;110.110;140.100;160.80;170.50;160.20;"
            + "140.0;110.-10;80.0;60.20;55.35";

    private GesRecognizer mEngine;

    @Before
    public void setUp() throws Exception {
        Context context = TestEnv.setUp();
        TestEnv.installEngine(context);
        mEngine = GesRecognizer.getInstance();
    }

    private short[] recognize(String ink) {
        return recognize(ink, false);
    }

    private short[] recognize(String ink, boolean partial) {
        // The buffers hold MAX_CANDIDATE_NUM entries; the engine returns how many it filled, and a
        // negative count fails the test here.
        short[] candi = new short[GesNativeInterface.MAX_CANDIDATE_NUM];
        int[] confi = new int[candi.length];
        int n = partial ? mEngine.recognizeGesturePartial(candi, confi, (short) candi.length, ink)
                : mEngine.recognizeGestureFully(candi, confi, (short) candi.length, ink);
        assertTrue(n >= 0);
        // Trimming to n leaves only real candidates, so callers can read [0] as the top match and
        // contains() never sees unused zero slots.
        short[] result = new short[n];
        System.arraycopy(candi, 0, result, 0, n);
        return result;
    }

    private boolean contains(short[] ids, int id) {
        for (short s : ids) {
            if (s == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void preloadedGesturesAreListedWithTheirInk() {
        assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5}, mEngine.getAllGestureId());
        for (short id = 0; id < 6; id++) {
            String ink = mEngine.getGestureInkString(id);
            assertTrue(ink.split(";").length > 10);
            // Each preloaded ink is moved by (30, -20) and scaled by 0.6 before recognition, so
            // the check holds apart from position and size.
            assertEquals(id, recognize(TestEnv.transform(ink, 30, -20, 0.6))[0]);
        }
    }

    @Test
    public void partlyDrawnInkListsTheGesturesItBegins() {
        // the Wi-Fi gesture's first two sides, moved and scaled
        String[] points = mEngine.getGestureInkString((short) 4).split(";");
        // Takes only the first 30 points, so partial mode should rank gesture 4 first while full
        // mode must not list it at all.
        String half = TestEnv.transform(String.join(";", Arrays.copyOf(points, 30)), 40, 10, 0.7);
        assertEquals(4, recognize(half, true)[0]);
        assertFalse(contains(recognize(half), 4));
        assertFalse(contains(recognize(LOOP, true), 4));
    }

    @Test
    public void newGestureIsStoredAndRecognizedAnywhereAtAnySize() {
        short id = mEngine.addGesture(LOOP);
        // The first added gesture takes USER_GESTURE_ID_BASE and follows the preloaded ids 0 to 5
        // in the list.
        assertEquals(GesNativeInterface.USER_GESTURE_ID_BASE, id);
        assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5, id}, mEngine.getAllGestureId());
        // The stored ink comes back with a trailing semicolon after the last point.
        assertEquals(LOOP + ";", mEngine.getGestureInkString(id));
        assertFalse(mEngine.isInternalGesture(id));

        assertEquals(id, recognize(TestEnv.transform(LOOP, 200, 150, 2.5))[0]);
        for (short pre = 0; pre < 6; pre++) {
            assertFalse(contains(recognize(mEngine.getGestureInkString(pre)), id));
        }

        // A mask of 0 keeps the gesture stored but drops it from recognition.
        mEngine.setGestureMask(id, 0);
        assertEquals(0, mEngine.getGestureMask(id));
        assertFalse(contains(recognize(LOOP), id));
    }

    @Test
    public void replaceRefineAndDeleteSurviveARestart() throws Exception {
        short loop = mEngine.addGesture(LOOP);
        short other = mEngine.addGesture("0.0;100.0;100.100");
        String wifi = mEngine.getGestureInkString((short) 4);
        assertEquals(0, mEngine.replaceGesture((short) 4, LOOP));
        assertEquals(loop, mEngine.refineGesture(loop, "0.0;0.100;100.100"));
        assertEquals(0, mEngine.delGesture(other));

        // Freeing the engine and resetting the singleton makes getInstance build a new engine, so
        // everything after this reads back what was stored.
        mEngine.freeEngine();
        TestEnv.reset(GesRecognizer.class);
        mEngine = GesRecognizer.getInstance();

        assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5, loop}, mEngine.getAllGestureId());
        assertTrue(mEngine.isInternalGesture((short) 4));
        assertEquals(LOOP + ";", mEngine.getGestureInkString((short) 4));
        assertFalse(contains(recognize(wifi), 4));
        // the refined sample counts for recognition too
        assertEquals(loop, recognize("0.0;0.100;100.100")[0]);
        // the freed id is the next one given
        assertEquals(other, mEngine.addGesture(LOOP));
    }

    @Test
    public void errorCodes() {
        assertEquals(GesNativeInterface.ERR_INVALID_GESID, mEngine.delGesture((short) 100));
        assertEquals(GesNativeInterface.ERR_INVALID_GESID, mEngine.replaceGesture((short) 70, LOOP));
        assertEquals("", mEngine.getGestureInkString((short) 100));
        // A single point is refused as ERR_INVALID_ARG, as is empty ink.
        assertEquals(GesNativeInterface.ERR_INVALID_ARG, mEngine.addGesture("10.10"));
        assertEquals(GesNativeInterface.ERR_INVALID_ARG, mEngine.addGesture(""));
        // Seven refinements of preloaded gesture 0 each return 0; the eighth gets
        // ERR_TOO_MANY_SAMP.
        for (int i = 1; i < 8; i++) {
            assertEquals(0, mEngine.refineGesture((short) 0, LOOP));
        }
        assertEquals(GesNativeInterface.ERR_TOO_MANY_SAMP, mEngine.refineGesture((short) 0, LOOP));

        mEngine.freeEngine();
        GesNativeInterface engine = new GesNativeInterface();
        // After freeEngine, a new GesNativeInterface and the singleton both answer ERR_NOT_INITED.
        assertEquals(GesNativeInterface.ERR_NOT_INITED, engine.getGesList(new short[4], (short) 4));
        assertEquals(GesNativeInterface.ERR_NOT_INITED, mEngine.delGesture((short) 0));
    }
}
