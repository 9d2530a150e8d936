package com.motorola.gesture;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.util.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for each test: /data/data/com.motorola.gesture points at this test's
 * data dir, and the app's singletons start anew.
 */
public final class TestEnv {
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
        return context;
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
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    public static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static boolean hasFile(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }
}
