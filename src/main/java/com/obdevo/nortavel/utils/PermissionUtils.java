package com.obdevo.nortavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.obdevo.nortavel.R;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /** True when every permission is granted. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the platform asks for an explanation of any of the permissions. */
    public static boolean shouldRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Explains why the permission is needed; the positive button goes on to request it. */
    public static void showRationale(Context context, String title, String message,
                                     DialogInterface.OnClickListener negativeListener,
                                     DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .show();
    }

    /**
     * After a denial: the positive button opens the app's settings page, started for requestCode;
     * the negative button runs negativeListener.
     */
    public static void showSetting(final Activity activity, String title, String message,
                                   DialogInterface.OnClickListener negativeListener, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .setPositiveButton(R.string.permission_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }
}
