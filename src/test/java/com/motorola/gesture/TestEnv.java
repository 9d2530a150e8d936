package com.motorola.gesture;

import android.content.Context;

import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.database.GesDBConnector;
import com.motorola.gesture.engine.GesRecognizer;
import com.motorola.gesture.util.Utility;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    public static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static boolean hasFile(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }
}
