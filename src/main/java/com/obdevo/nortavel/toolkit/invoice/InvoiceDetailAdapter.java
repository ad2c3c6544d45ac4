package com.obdevo.nortavel.toolkit.invoice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.toolkit.invoice.entity.InvoiceDetailEntity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The goods or service lines of a checked invoice, one card each.
 */
public class InvoiceDetailAdapter extends BaseRecyclerAdapter<InvoiceDetailEntity, InvoiceDetailAdapter.DetailViewHolder> {

    public InvoiceDetailAdapter(Context context, ArrayList<InvoiceDetailEntity> items) {
        super(context, items, false, false);
    }

    @Override
    protected void bindItem(DetailViewHolder holder, int position, InvoiceDetailEntity item) {
        holder.nameView.setText(item.getGoodserviceName());
        holder.modelView.setText(item.getModel());
        holder.unitView.setText(item.getUnit());
        holder.numberView.setText(String.format(Locale.getDefault(), "%s", item.getNumber()));
        holder.priceView.setText(String.format(Locale.getDefault(), "%.2f", item.getPrice()));
        holder.sumView.setText(String.format(Locale.getDefault(), "%.2f", item.getSum()));
        holder.taxRateView.setText(String.format(Locale.getDefault(), "%s", item.getTaxRate()));
        holder.taxView.setText(String.format(Locale.getDefault(), "%.2f", item.getTax()));
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice_detail, parent, false));
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView modelView;
        TextView unitView;
        TextView numberView;
        TextView priceView;
        TextView sumView;
        TextView taxRateView;
        TextView taxView;

        DetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_name);
            modelView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_model);
            unitView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_unit);
            numberView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_number);
            priceView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_price);
            sumView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_sum);
            taxRateView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_tax_rate);
            taxView = (TextView) itemView.findViewById(R.id.tv_invoice_detail_tax);
        }
    }
}
