/*
 * Shows a message dialog sized from the screen width with a button that closes it, and shows short
 * toasts centered on screen.
 */
package com.prisatix.prisatix_dance.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.prisatix_dance.R;

/**
 * toast和dialog
 */

public class iphonedlong {

    private static Toast toast;

    public static void showdilog(Context context, String cont) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        // The dialog is final so the click listener below can dismiss this exact instance.
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        // Width is three fifths of the display width plus 100, and height is three fifths of the
        // width times 450/760. For example, a 1080-pixel display gives 648+100=748 by
        // 291600/760=383, with integer division.
        myDialog.getWindow().setLayout((width * 3 / 5) + 100, (width * 3 / 5) * 450 / 760);
        // The content view is set after show(), once the window exists, and it replaces the
        // default alert layout.
        myDialog.getWindow().setContentView(R.layout.alert_dialog_layout);
        myDialog.getWindow().findViewById(R.id.alert_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        TextView showtx = (TextView) myDialog.getWindow().findViewById(R.id.showtx);
        showtx.setText(cont);
    }

    public static void toast(Context context, String showtext) {
        // The application context keeps the toast from holding the calling activity; the static
        // field keeps only the latest toast, and earlier ones are not cancelled.
        toast = Toast.makeText(context.getApplicationContext(), showtext, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
