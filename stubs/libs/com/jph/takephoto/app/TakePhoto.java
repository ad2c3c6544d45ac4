// Stand-in for TakePhoto (not served): the take-photo actions and their result listener.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Starts the camera, which writes the photo to the uri. */
    void onPickFromCapture(Uri outPutUri);

    /** Starts the gallery for one image. */
    void onPickFromGallery();

    /** Starts the gallery for up to limit images. */
    void onPickMultiple(int limit);

    /** Hands on the result of an activity this object started. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
