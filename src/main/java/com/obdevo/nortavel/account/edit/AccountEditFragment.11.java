package com.obdevo.nortavel.account.edit;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import com.obdevo.nortavel.account.Checkable;
import com.obdevo.nortavel.account.adapter.AttachmentAdapter;
import com.obdevo.nortavel.photo.BaseTakePhotoFragment;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import java.util.ArrayList;

public class AccountEditFragment extends BaseTakePhotoFragment implements View.OnTouchListener, Checkable {
    private AttachmentAdapter mAttachmentAdapter;

    private ArrayList<Attachment> mAttachments = new ArrayList<>();

    private String currentPhotoName = "";

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera photo name after recreation, because takeSuccess builds the
            // saved file's path from it.
            currentPhotoName = savedInstanceState.getString("currentPhotoName");
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (result != null && result.getImages() != null) {
            for (TImage tImage : result.getImages()) {
                Attachment attachment = new Attachment();
                attachment.setLocalFile(true);
                // Camera shots saved in the app's own folder are stored under the remembered photo name
                if (tImage.getFromType() == TImage.FromType.CAMERA && tImage.getOriginalPath().contains("sscl")) {
                    attachment.setUrl(Environment.getExternalStorageDirectory().toString() + "/sscl/" + currentPhotoName);
                } else attachment.setUrl(tImage.getOriginalPath());
                mAttachments.add(attachment);
            }
            // One refresh after the loop covers every added image; a null result or image list
            // leaves both the list and the adapter untouched.
            mAttachmentAdapter.notifyDataSetChanged();
        }
    }

    private class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event, so a view given this listener ignores
            // taps, scrolls and its own click handling.
            return true;
        }
    }
}
