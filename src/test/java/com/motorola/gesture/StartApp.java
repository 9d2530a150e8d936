package com.motorola.gesture;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.gesture.action.GesActionController;
import com.motorola.gesture.activity.GesMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the phone's part (TestEnv), then the launcher through its lifecycle, and
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestEnv.fillPhone(TestEnv.setUp());
        GesMainActivity activity = Robolectric.buildActivity(GesMainActivity.class).setup().get();

        System.out.println("== " + activity.getTitle());
        System.out.println("pad: " + ((TextView) activity.findViewById(R.id.textResult)).getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + ((Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getText() + "]");
        }
        System.out.println("stored gestures:");
        GesActionController controller = GesActionController.getInstance();
        for (Short id : controller.getExpectIdShwListFrmDB()) {
            System.out.println("  " + id + ": " + controller.getBriefDescriptionById(Short.toString(id)));
        }
    }
}
