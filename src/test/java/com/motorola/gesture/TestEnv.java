package com.motorola.gesture;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.browser.BookmarksStubProvider;
import com.android.providers.contacts.ContactsStubProvider;
import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesQueryThread;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the device's part for each test: /data/data/com.motorola.gesture points at this test's
 * data dir, the app's singletons start anew, and the phone has its settings and music app.
 */
public final class TestEnv {
    public static final String VOICEMAIL = "+15550100";

    private static long sLastEventTime = 0;
    private static ContentProvider[] sProviders = new ContentProvider[0];

    private TestEnv() {
    }

    public static Context setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path link = Paths.get("/data/data/com.motorola.gesture");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, context.getDataDir().toPath());
        context.getFilesDir().mkdirs();
        reset(GesRecognizer.class);
        reset(GesActionController.class);
        reset(GesDBConnector.class);

        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setVoiceMailNumber(VOICEMAIL);
        installApp(context, "com.android.music", "com.android.music.MusicBrowserActivity", "Music");
        for (ContentProvider provider : sProviders) {
            provider.shutdown();
        }
        sProviders = new ContentProvider[] {
            Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsStubProvider.AUTHORITY),
            Robolectric.setupContentProvider(BookmarksStubProvider.class, BookmarksStubProvider.AUTHORITY)};
        return context;
    }

    /** A few contacts and bookmarks, as a phone has them. */
    public static void fillPhone(Context context) {
        addData(context, 1, "Ann Lee", ContactsStubProvider.PHONE_TYPE, "5550001", 2);
        addData(context, 1, "Ann Lee", ContactsStubProvider.EMAIL_TYPE, "ann@example.com", 1);
        addData(context, 2, "Bob Stone", ContactsStubProvider.PHONE_TYPE, "5550002", 1);
        addData(context, 2, "Bob Stone", ContactsStubProvider.PHONE_TYPE, "5550003", 2);
        addData(context, 3, "", ContactsStubProvider.PHONE_TYPE, "5550004", 2);
        addBookmark(context, "Example", "http://www.example.com/");
        addBookmark(context, "News", "news.example.org");
    }

    public static void addData(Context context, long contactId, String name, String mimeType,
            String data, int type) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", name);
        values.put("mimetype", mimeType);
        values.put("data1", data);
        values.put("data2", type);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static void addBookmark(Context context, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        context.getContentResolver().insert(Browser.BOOKMARKS_URI, values);
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's first-run copies: the engine library and the gesture data. */
    public static void installEngine(Context context) {
        Utility.getInstance().initEngineLib(context);
        Utility.getInstance().initGesDataFiles(context);
    }

    /** Installs an app with a launcher activity, as the phone's package manager lists it. */
    public static void installApp(Context context, String pkg, String cls, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The ink moved by (dx, dy), scaled by scale and jittered by a pixel. */
    public static String transform(String ink, int dx, int dy, double scale) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String p : ink.split(";")) {
            if (p.isEmpty()) {
                continue;
            }
            String[] xy = p.split("\\.");
            int x = Integer.parseInt(xy[0]);
            int y = Integer.parseInt(xy[1]);
            if (x != -1 || y != -1) {
                x = (int) (x * scale) + dx + (i++ % 3 - 1);
                y = (int) (y * scale) + dy + (i % 2);
            }
            sb.append(x).append('.').append(y).append(';');
        }
        return sb.toString();
    }

    /**
     * Draws the ink on the pad as touch events, a stroke between (-1, -1) points, then lets the
     * pad's completion timer and any candidate query finish.
     */
    public static void draw(View pad, String ink) throws Exception {
        long t = Math.max(SystemClock.uptimeMillis(), sLastEventTime) + 1000;
        String[] points = ink.split(";");
        int start = 0;
        for (int i = 0; i <= points.length; i++) {
            if (i < points.length && !points[i].isEmpty() && !points[i].equals("-1.-1")) {
                continue;
            }
            for (int j = start; j < i; j++) {
                String[] xy = points[j].split("\\.");
                int action = j == start ? MotionEvent.ACTION_DOWN
                        : j == i - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent event = MotionEvent.obtain(t, t, action,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
                pad.dispatchTouchEvent(event);
                event.recycle();
                joinQueries();
                t += 5;
            }
            start = i + 1;
        }
        sLastEventTime = t;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Waits for the pad's candidate queries, so each runs on the ink drawn up to its move. */
    private static void joinQueries() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GesQueryThread) {
                thread.join();
            }
        }
    }
}
