// Stand-in for customdialoglib (not served): EnsureDialog; a support AlertDialog with a coloured title and two buttons.
package com.siberiadante.customdialoglib;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a two-button confirm dialog from plain views inside a support AlertDialog. a() must run
 * first, since it creates the title, the buttons and the dialog; any other setter or c() before it
 * fails with a NullPointerException. Each button stays hidden until its setter runs. A click runs
 * the listener, then dismisses the dialog. The gravity is applied only when c() shows the dialog.
 */
public class EnsureDialog {

    private final Context context;
    private AlertDialog dialog;
    private TextView titleView;
    private Button negativeButton;
    private Button positiveButton;
    private int gravity = Gravity.CENTER;

    public EnsureDialog(Context context) {
        this.context = context;
    }

    /** Builds the dialog's views. */
    public EnsureDialog a() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        root.addView(titleView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog = new AlertDialog.Builder(context).setView(root).create();
        return this;
    }

    /** Where the dialog sits on the screen. */
    public EnsureDialog a(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Title text and colour. */
    public EnsureDialog a(String title, int color) {
        titleView.setText(title);
        titleView.setTextColor(color);
        return this;
    }

    public EnsureDialog a(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Negative button: runs the listener, then closes the dialog. */
    public EnsureDialog b(String text, int color, final View.OnClickListener listener) {
        setButton(negativeButton, text, color, listener);
        return this;
    }

    /** Positive button: runs the listener, then closes the dialog. */
    public EnsureDialog a(String text, int color, final View.OnClickListener listener) {
        setButton(positiveButton, text, color, listener);
        return this;
    }

    private void setButton(Button button, String text, int color, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                b();
            }
        });
    }

    /** Shows the dialog. */
    public void c() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    /** Dismisses the dialog. */
    public void b() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
