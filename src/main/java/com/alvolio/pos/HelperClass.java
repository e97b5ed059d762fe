/*
 * Shows a long toast at the top centre of the screen using an inflated custom layout, in two
 * variants that differ only in the layout and the id of its text view. Each method builds the view
 * and the Toast on the calling thread, then posts only show() to the given activity's UI thread.
 * Any exception during that setup is caught and dropped, so a failure means no toast and no error.
 */
package com.alvolio.pos;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class HelperClass {
    public static void showToastKiosk(Context applicationContext, String msg, Activity mainActivity) {
        try {
            LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed because the Toast owns this view, so layout parameters on the
            // layout's root are not applied.
            View layout = inflater.inflate(R.layout.custom_toast_warning, null);
            TextView text = layout.findViewById(R.id.textView);
            text.setText(msg);
            Toast toast = new Toast(applicationContext);
            toast.setDuration(Toast.LENGTH_LONG);
            // Zero x and y offsets keep the toast flush against the top edge and centred
            // horizontally.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

            toast.setView(layout);
            // Only show() is posted, and it runs later, so an exception thrown inside run() falls
            // outside this try and is not caught by it.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception ex) {
        }
    }

    public static void showGreenToastKiosk(Context applicationContext, String msg, Activity mainActivity) {
        try {
            LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_toast_green, null);
            TextView text = layout.findViewById(R.id.textMsg);
            text.setText(msg);
            Toast toast = new Toast(applicationContext);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

            toast.setView(layout);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception ex) {
        }
    }
}
