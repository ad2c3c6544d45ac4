// Stand-in for TakePhoto (not served): starts the camera (ACTION_IMAGE_CAPTURE, output through TakePhotoProvider) or the gallery (ACTION_PICK) for a result and hands the image files to the listener.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the system camera or gallery for a result and turns the returned uris into file paths for
 * the listener. It applies no crop or compression, which TakePhoto can add, and it picks several
 * images through the system gallery instead of TakePhoto's own album screen.
 */
public class TakePhotoImpl implements TakePhoto {

    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_PICK = 1002;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Uri target = outPutUri;
        if (ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme())) {
            // the camera gets the file through TakePhotoProvider
            Context context = context();
            target = TakePhotoProvider.getUriForFile(context, context.getPackageName() + ".takephoto.fileprovider", new File(outPutUri.getPath()));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        onPickMultiple(1);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (limit > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        start(intent, REQUEST_PICK);
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        if (requestCode == REQUEST_CAPTURE) {
            images.add(new TImage(path(outPutUri), TImage.FromType.CAMERA));
        } else if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && images.size() < limit; i++) {
                    images.add(new TImage(path(clip.getItemAt(i).getUri()), TImage.FromType.OTHER));
                }
            } else if (data.getData() != null) {
                images.add(new TImage(path(data.getData()), TImage.FromType.OTHER));
            }
        }
        TResult result = new TResult(images);
        if (images.isEmpty() || hasNullPath(images)) {
            listener.takeFail(result, "没有获取到图片");
        } else {
            listener.takeSuccess(result);
        }
    }

    private static boolean hasNullPath(ArrayList<TImage> images) {
        for (TImage image : images) {
            if (image.getOriginalPath() == null) {
                return true;
            }
        }
        return false;
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /** The file path of a file: or content: uri. */
    private String path(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }
}
