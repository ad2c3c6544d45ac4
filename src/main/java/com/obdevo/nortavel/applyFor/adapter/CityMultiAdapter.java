/*
 * Holds a list of chosen cities and shows each name in a row with an optional delete button.
 * addZones appends one CityEntity per StateZone, copying its name and depth path, while setItems
 * replaces the list. The deletable flag toggles every row's delete button, and a click reports the
 * row's current position to the registered listener.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.CityEntity;
import com.obdevo.nortavel.city.StateZone;

import java.util.ArrayList;

public class CityMultiAdapter extends  RecyclerView.Adapter<CityMultiAdapter.CityViewHolder> {

	public interface OnDeleteClickListener {
		void onDelete(int position);
	}

    private Context context;
	private ArrayList<CityEntity> items = new ArrayList<>();
	private boolean deletable = false;
	private OnDeleteClickListener deleteListener;

    public CityMultiAdapter(Context context) {
        this.context = context;
    }

	@Override
	public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CityViewHolder(LayoutInflater.from(context).inflate(
				R.layout.city_multi_item_layout, parent, false));
	}

	/**
	 * Returns the live list, so changes made by the caller show in the adapter without a notify.
	 */
	public ArrayList<CityEntity> getItems() {
		return items;
	}

	public void removeItem(int position) {
		if (items == null) {
			items = new ArrayList<>();
		}
		// The position must lie inside the list, or remove throws.
		items.remove(position);
		notifyItemRemoved(position);
	}

	public void setDeleteListener(OnDeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void onBindViewHolder(final CityViewHolder holder, int position) {
		if (items != null) {
			CityEntity cityEntity = items.get(position);
			if (cityEntity != null && !TextUtils.isEmpty(cityEntity.getName())) {
				holder.nameView.setText(cityEntity.getName());
			}
		}
		// Setting visibility on every bind keeps recycled rows in step with the deletable flag.
		holder.deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
		if (deleteListener != null) {
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time, so it stays correct after earlier rows
					// were removed.
					deleteListener.onDelete(holder.getAdapterPosition());
				}
			});
		}
	}

	public void addZones(ArrayList<StateZone> zones) {
		// Nothing is appended for a null or empty list, but the adapter is still refreshed.
		if (zones != null && zones.size() > 0) {
			for (StateZone stateZone : zones) {
				CityEntity cityEntity = new CityEntity();
				cityEntity.setName(stateZone.getName());
				cityEntity.setPath(stateZone.getDepthPath());
				items.add(cityEntity);
			}

			this.items = items;
		}
		notifyDataSetChanged();
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<CityEntity> items) {
		// A null or empty list is ignored, and the previous items stay.
		if (items != null && items.size() > 0) {
			this.items = items;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class CityViewHolder extends RecyclerView.ViewHolder {

        public ImageView deleteButton;
        public TextView nameView;

        public CityViewHolder(View itemView) {
            super(itemView);
			deleteButton = (ImageView) itemView.findViewById(R.id.im_delete);
			nameView = (TextView) itemView.findViewById(R.id.tv_city_name);
        }
    }
}
