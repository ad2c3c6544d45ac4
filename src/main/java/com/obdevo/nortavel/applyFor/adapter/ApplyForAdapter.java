/*
 * Binds apply documents into rows that show the date range, action type, the txm value and an
 * approval status icon, limited to the current company. An observer registered in the constructor
 * runs removeOtherCompanyItems after every change notification and prunes the backing list in
 * place. bindItem collapses rows that meet the opposite condition, so the two conditions must
 * change together.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplyForAdapter extends BaseRecyclerAdapter<ApplyForDocument, RecyclerView.ViewHolder> {

	public ApplyForAdapter(Context context, ArrayList<ApplyForDocument> items) {
		super(context, items);
		// The pruning removes entries without sending a new notification, so it does not trigger
		// itself again.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				removeOtherCompanyItems();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				super.onItemRangeChanged(positionStart, itemCount);
				removeOtherCompanyItems();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				super.onItemRangeInserted(positionStart, itemCount);
				removeOtherCompanyItems();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				super.onItemRangeRemoved(positionStart, itemCount);
				removeOtherCompanyItems();
			}
		});
	}

	/**
	 * Reads the current company id from preferences on each call; with current company "A", an
	 * apply of "A" or one with no company is kept, and one of "B" is removed.
	 */
	private void removeOtherCompanyItems() {
		if (!CommonUtils.INSTANCE.isListEmpty(items)) {
			Iterator<ApplyForDocument> iterator = items.iterator();
			String currentCompanyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();
			while (iterator.hasNext()) {
				ApplyForDocument applyForDocument = iterator.next();
				// keep applies without a company or of the current company
				if ((TextUtils.isEmpty(applyForDocument.getCompanyId()) && !TextUtils.isEmpty(currentCompanyId))
						|| currentCompanyId.equals(applyForDocument.getCompanyId())) {
				} else {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public ApplyForViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ApplyForViewHolder(LayoutInflater.from(context).inflate(
				R.layout.item_apply, parent, false));
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder viewHolder, int position, ApplyForDocument item) {
		// Routes the base class's generic call to the typed overload; every holder comes from
		// onCreateViewHolder, so the cast holds.
		bindItem((ApplyForViewHolder)viewHolder, position, item);
	}

	protected void bindItem(ApplyForViewHolder viewHolder, int position, ApplyForDocument item) {
		String currentCompanyId = PreferenceUtils.getInstance(context).getCurrentCompanyId();
		// True exactly when removeOtherCompanyItems would drop the item, so the row collapses
		// instead of showing another company's apply.
		if ((!TextUtils.isEmpty(item.getCompanyId()) || TextUtils.isEmpty(currentCompanyId))
				&& !currentCompanyId.equals(item.getCompanyId())) {
			viewHolder.itemView.setVisibility(View.GONE);
		} else {
			if ((TextUtils.isEmpty(item.getCompanyId()) && !TextUtils.isEmpty(currentCompanyId))
					|| currentCompanyId.equals(item.getCompanyId())) {
				viewHolder.itemView.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(),
						R.drawable.ripple_common_background, null));
				viewHolder.titleView.setTextColor(
						ResourcesCompat.getColor(context.getResources(), R.color.menu_text, null));
				viewHolder.subtitleView.setTextColor(
						ResourcesCompat.getColor(context.getResources(), R.color.menu_text, null));
			} else {
				viewHolder.itemView.setBackgroundColor(
						ResourcesCompat.getColor(context.getResources(), R.color.one_disable, null));
				viewHolder.titleView.setTextColor(
						ResourcesCompat.getColor(context.getResources(), R.color.menu_text_sub, null));
				viewHolder.subtitleView.setTextColor(
						ResourcesCompat.getColor(context.getResources(), R.color.menu_text_sub, null));
			}

			// The title shows the start-to-end range as formatted by DateUtils.
			String applyDate = DateUtils.getApplyDate(item.getApplyStartDate(), item.getApplyEndDate());
			viewHolder.titleView.setText(applyDate);
			viewHolder.subtitleView.setText(item.getActionType());
			viewHolder.contentView.setText(item.getTxm());
			int state = item.getApprovalState();
			// Reset first, because a recycled holder may still be GONE from an item with an
			// unknown state.
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			// approval state selects the status icon
			switch (state) {
				case 0:
				case 3:
					viewHolder.statusIcon.setImageResource(R.drawable.apply_status_wait);
					break;
				case 1:
					viewHolder.statusIcon.setImageResource(R.drawable.apply_status_pass);
					break;
				case 2:
					viewHolder.statusIcon.setImageResource(R.drawable.apply_status_denied);
					break;
				// Any state other than 0 to 3 shows no icon.
				default:
					viewHolder.statusIcon.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Caches the views of one inflated item_apply row so each lookup happens once.
	 */
	public static class ApplyForViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView, subtitleView, contentView;
		public ImageView statusIcon;

		public ApplyForViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_item_common_title);
			subtitleView = (TextView) itemView.findViewById(R.id.tv_item_common_subtitle);
			contentView = (TextView) itemView.findViewById(R.id.tv_item_common_sub);
			statusIcon = (ImageView) itemView.findViewById(R.id.iv_item_common);
		}
	}
}
