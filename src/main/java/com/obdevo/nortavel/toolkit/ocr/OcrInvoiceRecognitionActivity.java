/*
 * Shows a captured or picked invoice photo, lets the user retake or rotate it, and sends it for
 * OCR recognition. onCreate builds the views, binds clicks and loads the path passed in
 * IMAGE_PATH. takeSuccess replaces that path with a fresh capture and reloads it. The rotation
 * field is shared with the Glide transformation. The upload encodes whatever bitmap PhotoView
 * currently displays, so a rotated view is what gets sent. A successful response opens
 * InvoiceResultActivity and closes this screen.
 */
package com.obdevo.nortavel.toolkit.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.CommonSubscriber;
import com.obdevo.nortavel.photo.TakePhotoActivity2;
import com.obdevo.nortavel.toolkit.invoice.InvoiceResultActivity;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OcrInvoiceRecognitionActivity extends TakePhotoActivity2 implements
		View.OnClickListener {

	private TextView cancelText;
	private ImageView takePhotoButton;
	private ImageView rotationButton;
	private TextView uploadText;
	private PhotoView photoView;
	private String imagePath;
	/**
	 * Current angle in degrees, stepping through -90, -180, -270 and -360 before wrapping; read by
	 * the transformation in rotateImage.
	 */
	private int rotation;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_invoice_recognition);
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the path written in onSaveInstanceState; the view itself is not reloaded
			// here.
			imagePath = savedInstanceState
					.getString("currentPhotoName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(imagePath)) {
			outState.putSerializable("currentPhotoName", imagePath);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
		if (!CommonUtils.INSTANCE.isTextEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		if (result != null) {
			TImage image = result.getImage();
			// Only paths starting with "/root" are rewritten, and replace removes every
			// occurrence, so "/root/storage/a.jpg" becomes "/storage/a.jpg".
			imagePath = image.getOriginalPath().startsWith("/root") ? image
					.getOriginalPath().replace("/root", "") : image
					.getOriginalPath();
			loadImage();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are handled only when RepeatedlyClickUtils.isNotFastClick() allows them.
		if (RepeatedlyClickUtils.isNotFastClick()) {
			int id = v.getId();
			if (R.id.tv_cancel_recognition == id) {
				this.finish();
			} else if (R.id.iv_takephoto_recognition == id) {
				captureImage();
			} else if (R.id.iv_rotation_recognition == id) {
				rotateImage();
			} else {
				// Any other registered view, here the upload text, starts the OCR request.
				initToolbar();
			}
		}
	}

	private void initViews() {
		photoView = (PhotoView) findViewById(R.id.iv_invoice_recognition);
		cancelText = (TextView) findViewById(R.id.tv_cancel_recognition);
		takePhotoButton = (ImageView) findViewById(R.id.iv_takephoto_recognition);
		rotationButton = (ImageView) findViewById(R.id.iv_rotation_recognition);
		uploadText = (TextView) findViewById(R.id.tv_upload_recognition);
		bindListeners();
	}

	private void bindListeners() {
		cancelText.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		rotationButton.setOnClickListener(this);
		uploadText.setOnClickListener(this);
		// Intent extras are read last, after every listener is attached, so the first load happens
		// once all views exist.
		readIntentExtras();
	}


	private void readIntentExtras() {
		imagePath = this.getIntent().getStringExtra("IMAGE_PATH");
		loadImage();
	}

	private void loadImage() {
		// Memory and disk caches are bypassed, so each call decodes the file at imagePath afresh.
		Glide.with(this)
				.load(this.imagePath)
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(photoView);
	}

	private void captureImage() {
		// The capture target sits under /sscl on external storage, named by the current
		// milliseconds. The parent folder is created first so the file can be written there.
		// imagePath is set later from the TakePhoto result, not here.
		File file = new File(Environment.getExternalStorageDirectory(), "/sscl/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
		Uri imageUri = Uri.fromFile(file);
		getTakePhoto().onPickFromCapture(imageUri);
	}

	private void initToolbar() {
		Map<String, Object> map = new HashMap<>(2);
		// The request map carries the Base64 JPEG of the displayed drawable, or null when nothing
		// is displayed.
		map.put("image", encodeImage(photoView.getDrawable()));

		subscriptions.add(NetUtils.getInstance(this).checkInvoiceByOCR(
				map,
				new CommonSubscriber(this, handler) {
					@Override
					protected void onSuccess(JsonObject jsonObject) {
						if (null != jsonObject){
							// Success needs RtnCode "00", resultCode "1000" and an invoiceResult
							// entry. Any other combination falls through to a toast showing
							// resultMsg.
							if (jsonObject.has("RtnCode") &&
									"00".equals(jsonObject.get("RtnCode").getAsString())){
								boolean success = false;
								if (!CommonUtils.INSTANCE.isTextEmpty(jsonObject.get("resultCode").getAsString()) &&
										"1000".equals(jsonObject.get("resultCode").getAsString())){
									if (jsonObject.has("invoiceResult")){
										success = true;
										// invoiceResult arrives as a JSON string, so it is parsed
										// a second time. Its invoiceDataCode and invoiceNumber
										// travel as separate extras alongside the full object.
										JsonObject result = OcrInvoiceRecognitionActivity.this.gson.fromJson(jsonObject.get("invoiceResult").getAsString(), JsonObject.class);
										String invoiceDataCode = result.get("invoiceDataCode").getAsString();
										String invoiceNumber = result.get("invoiceNumber").getAsString();
										Intent intent = new Intent(OcrInvoiceRecognitionActivity.this, InvoiceResultActivity.class);
										intent.putExtra("simple_data", OcrInvoiceRecognitionActivity.this.gson.toJson(result));
										intent.putExtra("delivery_entity", invoiceDataCode);
										intent.putExtra("delivery_entity_sub", invoiceNumber);
										OcrInvoiceRecognitionActivity.this.startActivity(intent);
										OcrInvoiceRecognitionActivity.this.finish();
									}
								}

								if (!success){
									Toast.makeText(
											context,
											jsonObject.get("resultMsg").getAsString(),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										context,
										jsonObject.get("resultMsg").getAsString(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}));
	}


	private void rotateImage() {
		// Resetting at -360 before subtracting keeps the value between -90 and -360. For example,
		// a tap at -360 gives -90 again.
		if (-360 == rotation) {
			rotation = 0;
		}
		rotation -= 90;
		Glide.with(this)
				.load(this.imagePath)
				.transform(new BitmapTransformation(this) {
					@Override
					protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
						Matrix matrix = new Matrix();
						// Reads the field when the transform runs, so the angle applied is the one
						// set just before this load.
						matrix.postRotate(rotation);
						return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, false);
					}

					@Override
					public String getId() {
						// Including the angle in the id makes each rotation a distinct
						// transformation.
						return String.valueOf(rotation);
					}
				})
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(photoView);
	}

	/**
	 * 对bitmap进行编码，BASE64
	 */
	private String encodeImage(Drawable drawable) {
		if (null == drawable) {
			return null;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Expects the drawable that Glide put into PhotoView to be a GlideBitmapDrawable.
		Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);

		//逐步降低质量压缩bitmap，直到不超过2000KB
		while (stream.size() / 1024 > 2000) {
			stream.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
			options -= 10;
			if (options <= 0) {
				break;
			}
		}

		byte[] bytes = stream.toByteArray();
		// NO_WRAP keeps the Base64 text on a single line with no line breaks.
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}

}
