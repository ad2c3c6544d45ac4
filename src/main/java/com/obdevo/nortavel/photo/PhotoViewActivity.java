package com.obdevo.nortavel.photo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.reimburse.model.Attachment;

/**
 * Shows one attachment ("simple_data") full screen. With start_type 4 the menu can delete it: the
 * attachment goes back with start_type 4.
 */
public class PhotoViewActivity extends BaseActivity {

    private Attachment attachment;
    private int startType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        setTitle(getString(R.string.label_photo_view), true);
        startType = getIntent().getIntExtra("start_type", 0);
        attachment = (Attachment) getIntent().getSerializableExtra("simple_data");
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_photo_view);
        Glide.with(this).load(attachment.getUrl()).error(R.drawable.oil_failed).into(photoView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (startType == 4) {
            getMenuInflater().inflate(R.menu.menu_photo_view, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo_delete) {
            showConfirmDialog("确定删除该附件？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("simple_data", attachment);
                    intent.putExtra("start_type", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
