/*
 * Shows names as coloured chips in a RecyclerView, reusing the view holder of the applyFor
 * TravellerAdapter with its delete icon hidden. Creating a holder records the name view's inflated
 * margins in nameMargins. Each bind then zeroes the margins for row 0 and restores the recorded
 * ones for later rows; RecyclerView creates a holder before binding it, so the array is filled by
 * the time it is read. The row background depends on the accountType fixed at construction.
 */
package com.obdevo.nortavel.account.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.Constant;

import java.util.ArrayList;

public class TravellerAdapter extends BaseRecyclerAdapter {

    /**
     * Compared with the Constant.AccountType values in bindTraveller; any other value gets the
     * allowance colour.
     */
    private int accountType;

    // Margins of the name view as inflated from the layout, restored for rows after the first.
    private int[] nameMargins;

    public TravellerAdapter(Context context, ArrayList<String> items, int accountType) {
        super(context, items, true, false);
        this.accountType = accountType;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        // This class shares its simple name with the holder's outer class, so the holder type is
        // fully qualified.
        bindTraveller((com.obdevo.nortavel.applyFor.adapter.TravellerAdapter.TravellerViewHolder) holder, position, (String) item);
    }

    public com.obdevo.nortavel.applyFor.adapter.TravellerAdapter.TravellerViewHolder createTravellerViewHolder(ViewGroup parent, int viewType) {
        com.obdevo.nortavel.applyFor.adapter.TravellerAdapter.TravellerViewHolder viewHolder = new com.obdevo.nortavel.applyFor.adapter.TravellerAdapter.TravellerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traveller, parent, false));
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
        // Read from freshly inflated params before any bind changes them; each new holder rewrites
        // the array with values from the same layout.
        nameMargins = new int[]{nameParams.leftMargin, nameParams.topMargin, nameParams.rightMargin, nameParams.bottomMargin};
        // Horizontal padding of common_padding_small with no vertical padding.
        viewHolder.nameView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0, context.getResources().getDimensionPixelOffset(R.dimen.common_padding_small), 0);
        // Hidden because these rows offer no removal.
        viewHolder.deleteView.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTravellerViewHolder(parent, viewType);
    }

    protected void bindTraveller(com.obdevo.nortavel.applyFor.adapter.TravellerAdapter.TravellerViewHolder holder, int position, String traveller) {
        // The params object is changed in place, then passed back through setLayoutParams so the
        // view lays itself out again.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        // Holders are recycled between positions, so both branches must set the margins; for
        // example, a holder that showed row 0 would otherwise keep zero margins at row 3.
        if (position == 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(nameMargins[0], nameMargins[1], nameMargins[2], nameMargins[3]);
        }
        holder.nameView.setLayoutParams(layoutParams);
        holder.nameView.setText(traveller);


        // 按账目类型设置背景
        switch (accountType) {
            // The first five types use flat colours from the palette.
            case Constant.AccountType.PLANE:
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_plane, null));
                break;
            case Constant.AccountType.TRAIN:
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_train, null));
                break;
            case Constant.AccountType.COACH:
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_coach, null));
                break;
            case Constant.AccountType.SHIP:
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_ship, null));
                break;
            case Constant.AccountType.SELF_DRIVING:
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_self_driving, null));
                break;
            // The remaining listed types use drawable backgrounds instead of flat colours.
            case Constant.AccountType.LOCAL_TRAFFIC:
                holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_account_local_traffic, null));
                break;
            case Constant.AccountType.FOOD:
                holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_account_food, null));
                break;
            case Constant.AccountType.HOTEL:
                holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_account_stay, null));
                break;
            case Constant.AccountType.OTHER:
                holder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ripple_account_other, null));
                break;
            default:
                // Any unlisted accountType falls through to the allowance colour.
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.account_color_allowance, null));
                break;
        }
    }
}
