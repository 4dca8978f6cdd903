/*
 * Shows an alert as soon as it is constructed, chooses the message by flag, then narrows the
 * dialog's window to the requested width, but never wider than the screen.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.myradio.fm.R;

/**
 * Shown when the user comes back to the screen after clicking an ad. Flag 2 means the app was left
 * for the ad and the user returned.
 */
public class SessionDialog {

    public SessionDialog(Activity activity, int width, int flag) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(flag == 2 ? R.string.session_back : R.string.session_other)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The layout is set after show, once the window exists; e.g. width 900 on a 720-pixel
        // screen gives 720, and the height wraps the content.
        dialog.getWindow().setLayout(Math.min(width, screenWidth), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
