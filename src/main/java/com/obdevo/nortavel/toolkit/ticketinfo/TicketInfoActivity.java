package com.obdevo.nortavel.toolkit.ticketinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.toolkit.ToolkitAdapter;
import com.obdevo.nortavel.toolkit.ToolkitItem;
import com.obdevo.nortavel.toolkit.invoice.InvoiceInputActivity;
import com.obdevo.nortavel.toolkit.ocr.OcrInvoiceUploadActivity;
import com.obdevo.nortavel.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * Ticket (invoice) information: the ways to check an invoice with the ticket server, by scanning
 * its QR code, by typing its fields or from a photo.
 */
public class TicketInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);
        setTitle(R.string.label_ticket_info, true);

        ArrayList<ToolkitItem> list = new ArrayList<>();
        list.add(new ToolkitItem(R.drawable.qrcode_scan, getString(R.string.label_invoice_scan)));
        list.add(new ToolkitItem(R.drawable.check_info, getString(R.string.label_invoice_input)));
        list.add(new ToolkitItem(R.drawable.ic_invoice_ocr, getString(R.string.label_invoice_ocr)));
        final ToolkitAdapter adapter = new ToolkitAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ToolkitItem item = (ToolkitItem) adapter.getItem(position);
                Intent intent;
                switch (item.getIconRes()) {
                    case R.drawable.qrcode_scan:
                        // start_type 3: the scanner checks the invoice itself and opens the result.
                        intent = new Intent(TicketInfoActivity.this, CaptureActivity.class);
                        intent.putExtra("start_type", 3);
                        startActivity(intent);
                        break;
                    case R.drawable.check_info:
                        startActivity(new Intent(TicketInfoActivity.this, InvoiceInputActivity.class));
                        break;
                    case R.drawable.ic_invoice_ocr:
                        startActivity(new Intent(TicketInfoActivity.this, OcrInvoiceUploadActivity.class));
                        break;
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_ticket_info);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }
}
