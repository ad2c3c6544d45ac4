/*
 * Takes a photo with the device camera or lets the user pick a gallery image, usually passes it
 * through the system crop activity, and uploads the result as a JPEG to the OCR endpoint
 * `IdentifyOCR`. The camera is opened in `onResume` and released in `onPause`. A screen tap starts
 * autofocus with a 3-second timeout. The shutter path runs `takePicture`, then stores the image in
 * MediaStore and starts a crop (request 1002), or uploads directly through
 * `savePhotoAndProcess(true)`. Gallery picks (request 1001) also lead into a crop. The 1002 result
 * is turned into a request body from `cropOutputUri`, `capturedBitmap` or the returned intent. On
 * success `uploadInvoiceImage` opens `AccountCalculatorActivityReplace` with the parsed account
 * and invoice, then finishes this activity.
 */
package com.obdevo.nortavel.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.activity.AccountCalculatorActivityReplace;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.camera.entity.AccountInvoice;
import com.obdevo.nortavel.camera.entity.OverCameraView;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.ImageUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Given to `CommonSubscriber` and used to post `REQUEST_END` when an upload ends; it is built
     * with this activity as its constructor argument.
     */
    protected Handler callbackHandler = new Handler(this);
    private Button selectFileButton;
    private Button billLibraryButton;
    private ImageView flashButton;
    private ImageView takePhotoButton;
    private ImageView backButton;
    /**
     * Set from the MediaStore `_data` lookup for media-provider document picks, and cleared for
     * other gallery URIs; in the 1002 handler a non-null value makes the upload use
     * `capturedBitmap`.
     */
    String selectedImagePath;
    private byte[] pictureData;
    private Camera camera;
    /**
     * Starts as the file URI of `tempFile` from `onCreate`; after a capture it is replaced by the
     * MediaStore URI, which is the input for `startCropCurrentPhoto`.
     */
    private Uri photoUri;
    /**
     * Full-size decode of the last capture; read by `savePhotoAndProcess` and by the 1002 fallback
     * that uploads it.
     */
    Bitmap capturedBitmap;
    private File tempFile;
    private boolean flashOn;
    /**
     * True from a tap until focus completes or the timeout fires; while set, further taps start no
     * new focus.
     */
    private boolean focusInProgress;
    /**
     * Set when the shutter fires and reset only in `onPause`, so one capture blocks the shutter
     * and tap focus until the activity is paused and resumed.
     */
    private boolean capturing;
    private OverCameraView overCameraView;
    private SimpleDateFormat dateFormat;
    private FrameLayout previewLayout;
    private CameraPreview cameraPreview;
    private String cropFileName;
    /**
     * When non-null, the 1002 handler reads the cropped image from this file URI;
     * `uploadInvoiceImage` clears it.
     */
    private Uri cropOutputUri;
    private Handler delayHandler = new Handler();
    /**
     * Replaced on each accepted tap; the focus callback removes the latest one so the timeout
     * message does not appear after focus succeeds.
     */
    private Runnable focusTimeoutTask;

    /**
     * Runs whether focus succeeded or failed, so the overlay rectangle is cleared and taps are
     * accepted again in both cases.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusInProgress = false;
            overCameraView.setFoucuing(false);
            overCameraView.clearFocusRect();
            delayHandler.removeCallbacks(focusTimeoutTask);
        }
    };

    /**
     * Launches the system crop activity with request code 1002 and returns silently on a null
     * input. On Android N and later it ignores the passed output and writes to a new crop file,
     * whose URI it stores in `cropOutputUri`; on older versions the caller's `outputUri` is used.
     */
    private void startCrop(Uri inputUri, Uri outputUri) {
        if (inputUri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 临时Uri授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The 1001 path already passes `createCropOutputUri()` as an argument, so on N and
            // later a second timestamped file is created and `cropOutputUri` ends up naming that
            // one.
            cropOutputUri = createCropOutputUri();
            outputUri = cropOutputUri;
        }
        intent.putExtra("output", outputUri);
        // No bitmap comes back in the result intent; the 1002 handler reads the file named by
        // `cropOutputUri` instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 1002);
    }

    /**
     * Clears `cropOutputUri` first, so a later 1002 result does not reread this crop. Then it runs
     * the OCR call on the IO scheduler and handles results on the main thread; the subscription is
     * added to `subscriptions`.
     */
    private void uploadInvoiceImage(RequestBody imageBody) {
        cropOutputUri = null;
        InvoiceService service = NetUtils.getInstance(this).getRetrofit().create(InvoiceService.class);

        subscriptions.add(service.IdentifyOCR(imageBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber(this, callbackHandler) {

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Message 1001 is sent on success and also on every error.
                        callbackHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);

                        // The JSON is mapped to `AccountInvoice`. Its account and invoice go to
                        // the calculator screen as extras with `start_type` 0, and `finish` keeps
                        // Back from returning to the camera.
                        AccountInvoice accountInvoiceBean = CameraActivity.this.gson.fromJson(json, new TypeToken<AccountInvoice>() {
                        }.getType());
                        Intent intent = new Intent(CameraActivity.this, AccountCalculatorActivityReplace.class);
                        intent.putExtra("delivery_entity", accountInvoiceBean.getAccount());
                        intent.putExtra("delivery_entity_data", accountInvoiceBean.getInvoice());
                        intent.putExtra("start_type", 0);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP failures have a response body to inspect; other errors skip
                        // straight to the generic retry text below.
                        if(e instanceof HttpException){
                            HttpException exception = (HttpException) e;
                            try {
                                ResponseBody errorBody = exception.response().errorBody();
                                // `string()` reads the body stream, so the text is read once into
                                // `errorText` and reused.
                                String errorText = errorBody != null ? new String(errorBody.string()) : "";
                                // HTML error pages are skipped. A JSON body with an "error" field
                                // produces its own message. Other failures, including non-HTTP
                                // errors, get the generic retry text. All paths send 1001.
                                if (errorBody != null && errorText.indexOf("<html") == -1) {
                                    // Known codes map to their own messages, and any other code
                                    // maps to the generic retry text. For example,
                                    // `{"error":"QUANTITY_EXCEEDS_LIMIT"}` yields the text saying
                                    // only one invoice can be recognised at a time. Non-JSON text
                                    // makes Gson throw, and the catch falls through to the generic
                                    // message.
                                    JsonObject parse = new Gson().fromJson(errorText, JsonObject.class);
                                    if (parse != null && parse.has("error")) {
                                        String string = parse.get("error").getAsString();
                                        com.coder.zzq.smartshow.a.c.a(string.equals("NOT_SUPPORT_INVOICE") ? "不支持此消费类型的发票" :
                                                string.equals("ACCOUNT_ALREADY_EXISTED") ? "关联账目已经存在" :
                                                       string.equals("UNABLE_TO_CHANGE_OWNER") ? "不能更改发票归属人" :
                                                               string.equals("QUANTITY_EXCEEDS_LIMIT") ? "单次只能识别一张发票" :"发票识别失败，请重试");
                                        callbackHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);
                                        return;
                                    }
                                }
                            } catch (Exception e1) {
                                // The exception is swallowed so control reaches the generic
                                // message and `REQUEST_END` below.
                                e1.getMessage();
                            }
                        }
                        com.coder.zzq.smartshow.a.c.a("发票识别失败，请重试");
                        callbackHandler.sendEmptyMessage(Constant.MessageCode.REQUEST_END);

                    }
                }));
    }

    /**
     * Writes `capturedBitmap` as JPEG quality 80 to a temp file. When `request` is true it stores
     * a Base64 copy through `setSavePhotoIconStatus`, deletes the temp file and uploads a
     * quality-100 encoding. When false it starts a crop of `photoUri` instead. `takePicture` and
     * the 1002 fallbacks call it with true.
     */
    private void savePhotoAndProcess(boolean request) {
        FileOutputStream fileOutputStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;

        try {
            String imagePath = getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator
                    + "IMG_"
                    + dateFormat.format(new Date())
                    + ".jpg";

            // `createTempFile` uses the default temp directory and a prefix built from
            // `dateFormat`, so names look like `yyyyMMdd_HHmmss<random>.jpg`.
            File file = File.createTempFile(dateFormat.format(new Date()), ".jpg");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (capturedBitmap != null) {
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] jpgByteArray = byteArrayOutputStream.toByteArray();

                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(jpgByteArray);
            }

            if(request){
                if (capturedBitmap != null) {
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] bs = byteArrayOutputStream.toByteArray();
                    String  encodeToString = new String( Base64.encodeToString(bs, Base64.DEFAULT));
                    PreferenceUtils.getInstance(this).setSavePhotoIconStatus(encodeToString);
                    // The upload uses `bitmapToJpegBytes`, which encodes at quality 100, not the
                    // quality-80 bytes saved in preferences.
                    byte[] jpegBytes = bitmapToJpegBytes(capturedBitmap);
                    RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), jpegBytes);
                    // The upload works from in-memory bytes, so the temp file is not needed and is
                    // deleted before the request starts.
                    file.delete();
                    uploadInvoiceImage(imageBody);
                }
                // Returns even when `capturedBitmap` is null; in that case nothing is uploaded and
                // no crop is started.
                return;
            }

            // Without an upload request, it crops `photoUri` with `return-data` set and output to
            // `small.jpg` in the external storage root, using request code 1002.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // 临时Uri授权
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            cropIntent.setDataAndType(photoUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", "true");
            cropIntent.putExtra("output", Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg"));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);

            startActivityForResult(cropIntent, 1002);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is opened only when a bitmap was present; a failed close marks the
            // activity result as `RESULT_FIRST_USER`.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    setResult(RESULT_FIRST_USER);
                    e.printStackTrace();
                }
            }
        }
    }

    private void bindClickListeners() {
        selectFileButton.setOnClickListener(this);
        billLibraryButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    /**
     * `capturing` is set before the asynchronous capture so a second shutter tap or focus tap is
     * ignored while the picture is taken. Only the JPEG callback is supplied.
     */
    private void takePicture() {
        capturing = true;
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                pictureData = data;
                capturedBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                try {
                    // 方法穿入的值分别为：ContentResolver,Bitmap,图片名,图片详细描述
                    String url = (MediaStore.Images.Media.insertImage(CameraActivity.this.getContentResolver(), capturedBitmap, "IMG" + System.currentTimeMillis(), null));

                    if (url != null) {
                        photoUri = Uri.parse(url);
                        // A successful insert sends the stored image through the crop activity,
                        // with its output in a new crop file.
                        startCropCurrentPhoto();
                    } else {
                        // If MediaStore refused the image, the crop step is skipped and the
                        // decoded bitmap is uploaded directly.
                        savePhotoAndProcess(true);
                    }
                } catch (Exception e) {
                    Log.i("CameraActivity", "onPictureTaken: " + e.getMessage());
                }
                // The preview stays stopped after a capture; only `onPause` followed by `onResume`
                // creates a new camera and preview.
                CameraActivity.this.camera.stopPreview();
            }
        });
    }

    /**
     * The flag and icon are flipped before the camera is touched. An exception from reading or
     * writing the parameters passes the "device does not support flash" text to
     * `com.coder.zzq.smartshow.a.c.a`.
     */
    private void toggleFlash() {
        flashOn = !flashOn;
        flashButton.setImageResource(flashOn ? R.drawable.flash_open : R.drawable.flash_close);
        Camera.Parameters params;
        try {
            params = camera.getParameters();
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (Exception e) {
            com.coder.zzq.smartshow.a.c.a("该设备不支持闪光灯");
        }
    }

    private void findViews() {
        selectFileButton = (Button) findViewById(R.id.bt_select_im_file);
        billLibraryButton = (Button) findViewById(R.id.bt_bill_library);
        previewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        takePhotoButton = (ImageView) findViewById(R.id.take_photo_button);
        flashButton = (ImageView) findViewById(R.id.flash_button);
        backButton = (ImageView) findViewById(R.id.back_button);
    }

    /**
     * Opens the image picker; the result arrives in `onActivityResult` with request code 1001.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.ALLOW_REPLACE", true);
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 1001);
    }


    /**
     * Creates a file name from the 12-hour pattern `yyyy_MMdd_hhmmss` plus `_crop.jpg` in the
     * app's external files directory. Both the name and its file URI are kept in fields for the
     * 1002 handler.
     */
    private Uri createCropOutputUri() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_hhmmss");
        cropFileName = dateFormat.format(new Date()) + "_crop.jpg";
        File cropFile = createExternalFile(cropFileName);
        cropOutputUri = Uri.fromFile(cropFile);
        return cropOutputUri;
    }

    /**
     * Uses the first directory from `getExternalFilesDirs`, which is app-specific external
     * storage. It returns null when storage is not mounted or no directory is reported.
     */
    public File createExternalFile(String fileName) {

        File targetFile = null;
        if (isExternalStorageMounted()) {
            File[] files = ContextCompat.getExternalFilesDirs(this, null);
            if (files != null && files.length > 0) {
                File filePath = files[0];
                targetFile = new File(filePath, fileName);
            }
        }
        return targetFile;
    }

    /**
     * Queries only the `_data` column and returns the first row's value, or null when there are no
     * rows. `getColumnIndexOrThrow` throws if the column is absent, and the cursor is closed in
     * every case.
     */
    public String queryDataColumn(Context context, Uri uri,
                                  String selection, String[] selectionArgs) {

        String path = null;
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                path = cursor.getString(columnIndex);
            }
            return path;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Crops the current `photoUri` into a new timestamped file under app external storage and sets
     * `cropOutputUri`, so the 1002 handler reads that file.
     */
    public void startCropCurrentPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_hhmmss");
        cropFileName = dateFormat.format(new Date()) + "_crop.jpg";
        File cropFile = createExternalFile(cropFileName);

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 临时Uri授权
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cropOutputUri = Uri.fromFile(cropFile);
        cropIntent.setDataAndType(photoUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        cropIntent.putExtra("output", cropOutputUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);

        startActivityForResult(cropIntent, 1002);
    }


    public boolean isMediaProviderDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Encodes at full JPEG quality. Closing a `ByteArrayOutputStream` has no effect, so
     * `toByteArray` still returns the written bytes.
     */
    public byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
        try {
            arrayOutputStream.flush();
            arrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayOutputStream.toByteArray();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only `RESULT_OK` is handled; cancelled picks and crops do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data != null ? data.getData() : null;
            switch (requestCode) {
                case 1001:
                    if (uri != null) {
                        String filePath = null;
                        // A media-provider document ID such as `image:42` is split into type
                        // `image` and ID `42`. That ID is then looked up as `_id=?` in external
                        // images to get the file path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
                            if (isMediaProviderDocument(uri)) {
                                String docId = DocumentsContract.getDocumentId(uri);
                                String[] split = docId.split(":");
                                String type = split[0];
                                Uri contentUri = null;
                                if ("image".equals(type)) {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }
                                selectedImagePath = queryDataColumn(this, contentUri, "_id=?", new String[]{split[1]});
                                // Accepts paths ending in `.jpg`, `.png`, `.JPG` or `.PNG`. A path
                                // ending in `.jpeg` or `.Jpg` takes the else branch, and the text
                                // saying only png and jpeg are supported is passed to
                                // `com.coder.zzq.smartshow.a.c.a`.
                                if ((selectedImagePath.lastIndexOf(".jpg") != -1 && selectedImagePath.endsWith(".jpg")) ||
                                        (selectedImagePath.lastIndexOf(".png") != -1 && selectedImagePath.endsWith(".png")) ||
                                        (selectedImagePath.lastIndexOf(".JPG") != -1 && selectedImagePath.endsWith(".JPG")) ||
                                        (selectedImagePath.lastIndexOf(".PNG") != -1 && selectedImagePath.endsWith(".PNG"))) {
                                    // The picked URI is turned into a file path and back into a
                                    // URI by `ImageUtils` before it is given to the crop activity.
                                    filePath = ImageUtils.getPath(this, uri);
                                    File file = new File(uri.getPath());
                                    startCrop(ImageUtils.getUri(this, filePath), createCropOutputUri());
                                } else {
                                    com.coder.zzq.smartshow.a.c.a("发票仅支持png ,jpeg 格式");
                                    return;
                                }
                                return;
                            }
                            // Document URIs from other providers leave the switch here, so no crop
                            // or upload follows.
                            break;
                        }
                        // Plain content URIs are cropped directly into `head_portrait.jpg` in the
                        // external storage root. `cropOutputUri` is not set here, so after
                        // `uploadInvoiceImage` has cleared it, the 1002 handler reads that file
                        // when the result has no action.
                        Intent intent1 = new Intent("com.android.camera.action.CROP");
                        selectedImagePath = null;

                        intent1.putExtra("scale", true);
                        intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent1.putExtra("return-data", false);
                        Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_portrait.jpg"));
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setDataAndType(uri, "image/*");
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(intent1, 1002);
                    }
                    break;
                // The image source is chosen in this order: the `cropOutputUri` file, then
                // `capturedBitmap` when `selectedImagePath` is set, then a source based on the
                // returned intent's action.
                case 1002:
                    RequestBody body;
                    try {
                        if (cropOutputUri != null) {
                            String path = cropOutputUri.toString();
                            if (path != null && !TextUtils.isEmpty(path) && path.indexOf("file") != -1) {
                                String replace = path.replace("file://", "");
                                File file = new File(replace);
                                // If the crop file is missing or cannot be decoded, the original
                                // capture is uploaded instead through `savePhotoAndProcess(true)`.
                                if (file == null || !file.exists()) {
                                    savePhotoAndProcess(true);
                                    return;
                                }
                                Bitmap bm = BitmapFactory.decodeFile(replace);
                                if (bm == null) {
                                    savePhotoAndProcess(true);
                                    return;
                                }
                                // Each decoded image goes through `ImageUtils.scaleToMaxSide`
                                // before JPEG encoding.
                                bm = ImageUtils.scaleToMaxSide(CameraActivity.this, bm);
                                byte[] bytes = bitmapToJpegBytes(bm);
                                body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                            } else {
                                return;
                            }
                        } else {
                            if (selectedImagePath != null) {
                                byte[] bytes = bitmapToJpegBytes(capturedBitmap);
                                body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                            } else {
                                // With no action in the result, the crop output is expected at
                                // `head_portrait.jpg`, the target set in the 1001 path.
                                String action = data != null ? data.getAction() : null;
                                if (action == null) {
                                    File file = new File(Environment.getExternalStorageDirectory(), "head_portrait.jpg");
                                    if (!file.exists()) {
                                        savePhotoAndProcess(true);
                                        return;
                                    }
                                    capturedBitmap = BitmapFactory.decodeFile(file.getPath());
                                    capturedBitmap = ImageUtils.scaleToMaxSide(CameraActivity.this, capturedBitmap);
                                    byte[] bytes = bitmapToJpegBytes(capturedBitmap);
                                    body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                                } else if (TextUtils.isEmpty(action) || action.indexOf("file") == -1) {
                                    if (data != null) {
                                        Uri intentData = data.getData();
                                        if (intentData != null && !TextUtils.isEmpty(intentData.getPath()) && intentData.toString().indexOf("file") != -1) {
                                            action = intentData.getPath();
                                        } else {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }

                                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                    Bitmap bm = BitmapFactory.decodeFile(action);
                                    bm = ImageUtils.scaleToMaxSide(CameraActivity.this, bm);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
                                    byte[] bytes = bitmapToJpegBytes(bm);
                                    body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                                } else {
                                    // An action containing `file` is treated as a file URI, and
                                    // its scheme is stripped to get a decodable path.
                                    String replace = action.replace("file://", "");
                                    Bitmap bm = BitmapFactory.decodeFile(replace);
                                    bm = ImageUtils.scaleToMaxSide(CameraActivity.this, bm);
                                    byte[] bytes = bitmapToJpegBytes(bm);
                                    body = RequestBody.create(MediaType.parse("image/jpeg"), bytes);
                                }
                            }
                        }

                        // Each path that reaches this line has assigned `body`; the early returns
                        // above leave without uploading.
                        uploadInvoiceImage(body);
                    } catch (Exception e) {
                        e.getMessage();
                        // Any exception while building the body passes the generic retry text to
                        // `com.coder.zzq.smartshow.a.c.a`, and no upload starts.
                        com.coder.zzq.smartshow.a.c.a("发票识别失败，请重试");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click IDs are matched against the views wired in `bindClickListeners`.
        switch (v.getId()) {
            case R.id.take_photo_button:
                // Repeat taps while a capture is in progress are ignored.
                if (!capturing) {
                    takePicture();
                }
                break;

            case R.id.bt_select_im_file:
                openGalleryPicker();
                break;

            case R.id.bt_bill_library:
                startActivity(new Intent(CameraActivity.this, InvoiceLibraryActivity.class));
                break;

            case R.id.flash_button:
                toggleFlash();
                break;

            case R.id.back_button:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Sets up a default `photoUri` pointing at `/temp/<millis>.jpg` on external storage and
     * creates the parent folder when needed. It also builds the 24-hour `dateFormat` that
     * `savePhotoAndProcess` relies on.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_layout);

        tempFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        photoUri = Uri.fromFile(tempFile);
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // Views must be looked up before listeners are bound; `previewLayout` also has to exist
        // before `onResume` adds the preview to it.
        findViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // onPause normally releases the camera already; any camera still held is released here.
            camera.release(); // release the camera for other applications
        }
    }

    /**
     * Removes both views, stops the preview and releases the camera. Setting `camera` to null
     * keeps `onDestroy` and tap focus from using the released camera, and clearing `capturing`
     * re-enables the shutter after resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            capturing = false;
            previewLayout.removeView(cameraPreview);
            previewLayout.removeView(overCameraView);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens camera 0 and builds a new preview and overlay on every resume. The overlay is added
     * after the preview so it draws on top in the `FrameLayout`.
     */
    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open(0);
        cameraPreview = new CameraPreview(this, camera);
        overCameraView = new OverCameraView(this);
        previewLayout.addView(cameraPreview);
        previewLayout.addView(overCameraView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down event with no focus in progress starts focusing; other events go
        // straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusInProgress) {
            float x = event.getX();
            float y = event.getY();
            focusInProgress = true;
            // The focus request is skipped with no camera or during capture, but the timeout below
            // is still scheduled, so taps stay blocked for up to 3 seconds.
            if (camera != null && !capturing) {
                overCameraView.focusAt(camera, autoFocusCallback, x, y);
            }

            focusTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    com.coder.zzq.smartshow.a.c.a("自动聚焦超时,请调整合适的位置拍摄！");
                    focusInProgress = false;
                    overCameraView.setFoucuing(false);
                    overCameraView.clearFocusRect();
                }
            };
            // After 3000 ms without a focus callback, the timeout shows the focus-timeout text,
            // resets the flag and clears the overlay.
            delayHandler.postDelayed(focusTimeoutTask, 3000);
        }
        return super.onTouchEvent(event);
    }
}
