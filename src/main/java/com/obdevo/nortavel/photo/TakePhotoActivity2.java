package com.obdevo.nortavel.photo;

import android.content.Intent;
import android.os.Handler;

import com.obdevo.nortavel.base.BaseActivity;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;

/**
 * BaseActivity that owns a TakePhoto: getTakePhoto() starts the camera or the gallery, and the
 * picked or taken images come back through takeSuccess, takeFail or takeCancel.
 */
public class TakePhotoActivity2 extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    protected Handler handler = new Handler(this);
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
