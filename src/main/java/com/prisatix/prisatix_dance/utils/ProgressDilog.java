/*
 * Shows a modal progress dialog with a message and lets callers close it or ask whether it is
 * showing. All three methods share the dialog through one static field.
 */
package com.prisatix.prisatix_dance.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisatix.prisatix_dance.R;

/**
 * progressdilog
 */

public class ProgressDilog {

    private static AlertDialog myDialog;

    public static void showdilog(Context context, String cont) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getWidth();
        // Each call replaces the stored dialog without closing the previous one, so only the
        // latest can be closed through dismiss.
        myDialog = new AlertDialog.Builder(context).create();
        myDialog.getWindow().setLayout(100, 40);
        myDialog.show();
        // The content view is set after show(), once the dialog's window has been created, and it
        // replaces the default alert layout.
        myDialog.getWindow().setContentView(R.layout.progressdilog);
        myDialog.setCanceledOnTouchOutside(false);// 点击外部不关闭dialog
        TextView showtx = (TextView) myDialog.getWindow().findViewById(R.id.msgs);
        showtx.setText(cont);
    }

    public static void dismiss() {
        // Expects showdilog to have run first so the field is set; isshow is the method that
        // checks for null.
        myDialog.dismiss();
    }

    public static boolean isshow() {
        if (myDialog != null && myDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
}
