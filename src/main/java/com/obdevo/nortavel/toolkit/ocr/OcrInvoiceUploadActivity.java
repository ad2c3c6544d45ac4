/*
 * Entry screen for invoice OCR. A button opens a bottom popup offering camera, gallery or cancel.
 * The chosen image is forwarded to OcrInvoiceRecognitionActivity as IMAGE_PATH. For the camera,
 * takePhoto fixes the target file and imagePath before launching; for other sources, takeSuccess
 * takes the original path from the result. imagePath is saved and restored across recreation, and
 * the popup is dismissed when an option is chosen or the activity is destroyed.
 */
package com.obdevo.nortavel.toolkit.ocr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.coder.zzq.smartshow.a.c;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.photo.TakePhotoActivity2;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PopMenuUtil;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;

public class OcrInvoiceUploadActivity extends TakePhotoActivity2 implements View.OnClickListener {

	/**
	 * Starts empty, so onSaveInstanceState skips it until a path is known.
	 */
	private String imagePath = "";
	private TextView selectButton;
	private View attachmentDialogView;
	private TextView takePhotoText;
	private TextView galleryText;
	private TextView cancelText;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_invoice_upload);
		initToolbar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the popup so it does not outlive this activity.
		PopMenuUtil.dismissPopMenu();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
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
			// Only non-empty failure messages are passed to c.a.
			c.a(msg);
		}
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		if (result != null) {
			TImage image = result.getImage();
			if (image.getFromType() != TImage.FromType.CAMERA) {
				// 拍照时沿用拍照前设置的路径，其他来源取原图路径
				imagePath = image.getOriginalPath();
			}
			Intent intent = new Intent(this, OcrInvoiceRecognitionActivity.class);
			intent.putExtra("IMAGE_PATH", imagePath);
			// This activity is not finished, so the user can come back and choose another image.
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (R.id.tv_dialog_choose_photograph == id) {
			takePhoto();
		} else if (R.id.tv_dialog_choose_gallery == id) {
			pickFromGallery();
		} else if (R.id.tv_dialog_choose_cancell == id) {
			PopMenuUtil.dismissPopMenu();
		} else {
			// Any other clicked view, here the select button, shows the choice popup anchored to
			// selectButton with bottom gravity.
			PopMenuUtil.showPopMenu(
					attachmentDialogView,
					selectButton,
					null,
					android.view.Gravity.BOTTOM);
		}
	}

	private void initToolbar() {
		selectButton = ((TextView) OcrInvoiceUploadActivity.this.findViewById(R.id.tv_select_invoice_upload));
		// The popup layout is inflated once without a parent and reused each time the menu is
		// shown.
		attachmentDialogView = View.inflate(this, R.layout.dialog_comment_choose_attachment, null);
		takePhotoText = ((TextView) attachmentDialogView.findViewById(R.id.tv_dialog_choose_photograph));
		galleryText = ((TextView) attachmentDialogView.findViewById(R.id.tv_dialog_choose_gallery));
		cancelText = ((TextView) attachmentDialogView.findViewById(R.id.tv_dialog_choose_cancell));
		bindListeners();
	}

	private void bindListeners() {
		selectButton.setOnClickListener(this);
		takePhotoText.setOnClickListener(this);
		galleryText.setOnClickListener(this);
		cancelText.setOnClickListener(this);

		//导航栏变成透明
		toolbar.setBackgroundResource(R.color.transparent);
		updateTitle("", false);
	}

	private void pickFromGallery() {
		PopMenuUtil.dismissPopMenu();

		getTakePhoto().onPickFromGallery();
	}

	private void takePhoto() {
		PopMenuUtil.dismissPopMenu();

		File file = new File(Environment.getExternalStorageDirectory(), "/sscl/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
		// Set before launching the camera. onSaveInstanceState preserves it if this activity is
		// recreated while the camera app is in front.
		this.imagePath = file.getAbsolutePath();
		Uri imageUri = Uri.fromFile(file);

		getTakePhoto().onPickFromCapture(imageUri);
	}
}
