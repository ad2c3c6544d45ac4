/*
 * Lists Traveller entries in a RecyclerView with name, source label, id type and number, and
 * phone. Outside simpleMode it lets the user tick rows. Ticks live in checkedStates, keyed by
 * adapter position: the row container and the checkbox write them and then notify
 * OnSelectionChangedListener, fillTravellerItem reads them when binding, and getSelectedTravellers
 * turns them back into travellers. markChecked preselects travellers, holding them until the next
 * resetItems if the list is empty. addTraveller prepends an item and remaps the stored positions.
 * In simpleMode the checkbox is hidden, and row, long-press and avatar taps go to their listeners.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 人员列表页面的adapter
 */
public class TravellerListAdapter extends BaseRecyclerAdapter {

    /**
     * Static, so shared by every adapter instance. Each new holder overwrites it with the
     * container's measured height at the moment it is built.
     */
    public static int itemHeight;

    private OnSelectionChangedListener selectionChangeListener;
    /**
     * Check state is keyed by adapter position, not by item, and a missing key means unchecked.
     * Entries are shifted when items are prepended and cleared when the list is reset.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    /**
     * When true, the avatar icon replaces the next arrow in each row. setNextIconMode redraws all
     * rows.
     */
    private boolean nextIconMode = false;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Selections passed to markChecked while the list was empty. resetItems replays them and then
     * drops them.
     */
    private ArrayList<Traveller> pendingTravellers;
    /**
     * Distinct bind ids, with the newest first after addTraveller. setBindIds replaces the whole
     * list.
     */
    private ArrayList<String> bindIds;
    private OnNextClickListener nextClickListener;
    /**
     * Fixed at construction: true hides the checkbox and routes taps to click listeners, false
     * enables ticking.
     */
    private boolean simpleMode;
    private OnItemClickListener itemClickListener;
    private boolean hidePhone;

    public TravellerListAdapter(Context context, ArrayList<Traveller> travellers, boolean simpleMode) {
        super(context, travellers, false, true);
        this.simpleMode = simpleMode;
    }

    public TravellerListViewHolder createListHolder(ViewGroup parent, int viewType) {
        return new TravellerListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_traveller_list2, parent, false));
    }

    /**
     * SparseArray keeps its keys sorted, so the result follows list order. Key -1, which
     * markChecked stores for a traveller not found in the list, is skipped. Example: states
     * {-1:true, 0:false, 3:true} yield only the item at position 3.
     */
    public ArrayList<Traveller> getSelectedTravellers() {
        ArrayList travellers = new ArrayList<>();

        for (int i = 0; i < checkedStates.size(); i++) {
            int position = checkedStates.keyAt(i);
            if (position != -1) {
                if (checkedStates.get(position)) {
                    travellers.add(getItem(position));
                }
            }
        }

        return travellers;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        fillTravellerItem((TravellerListViewHolder) holder, position, (Traveller) item);
    }

    @Override
    public void prependItem(Object item) {
        Traveller traveller = (Traveller) item;
        addTraveller(traveller);
    }

    public void addTraveller(Traveller traveller) {
        // This is the index before the prepend, or -1 if the traveller is not in the list yet. The
        // remap below depends on it.
        int moved = indexOfItem(traveller);
        super.prependItem(traveller);

        SparseArray<Boolean> shifted = new SparseArray<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            int key = checkedStates.keyAt(i);
            // New key for each entry: -1 stays. If the traveller was already at moved, keys after
            // it keep their place, moved itself becomes 0, and keys before it go up by one. If it
            // was new, every key goes up by one. Example with moved = 2: keys 0, 1, 2, 3 become 1,
            // 2, 0, 3. With moved = -1: keys 0, 1 become 1, 2.
            shifted.put(key == -1 || (moved != -1 && key > moved) ? key : key == moved ? 0 : key + 1, checkedStates.valueAt(i));
        }
        // A new array is built so that shifted keys cannot collide with entries not yet read.
        checkedStates = shifted;

        String bindId;
        if (!TextUtils.isEmpty(bindId = traveller.getBindId())) {
            // The new id goes first, then the existing ones. The LinkedHashSet keeps first
            // occurrences, so bindIds [b, a] plus a gives [a, b].
            LinkedHashSet<String> result = new LinkedHashSet<>();
            result.add(bindId);


            if (!CommonUtils.INSTANCE.isListEmpty(bindIds)) {
                for (String id : bindIds) {
                    result.add(id);
                }
            }

            bindIds = new ArrayList<>(result);
        }
    }

    /**
     * This sets the selection-changed callback; setItemClickListener sets the row-click one.
     */
    public void setOnItemClickListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionChangeListener = selectionChangedListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnNextClickListener(OnNextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    public void setHidePhone(boolean hidePhone) {
        this.hidePhone = hidePhone;
        notifyDataSetChanged();
    }

    public void bindListHolder(final TravellerListViewHolder holder, final int position) {
        if (simpleMode) {
            holder.checkBox.setVisibility(View.GONE);

            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when tapped, so it follows moves made after
                        // binding.
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }

                });
            }

            if (itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }

                });
            }

            if (nextClickListener != null) {
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextClickListener.onNextClick(holder.getAdapterPosition());
                    }

                });
            }

        } else {
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }

                });
            }

            // Flips the stored state, reading it at the bound position and writing it at the
            // current adapter position, then mirrors the result on the checkbox.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChecked(position)) {
                        checkedStates.put(holder.getAdapterPosition(), false);
                    } else {
                        checkedStates.put(holder.getAdapterPosition(), true);
                    }

                    holder.checkBox.setChecked(isChecked(holder.getAdapterPosition()));

                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionChanged();
                    }
                }

            });

            // Runs for direct taps on the checkbox and for setChecked calls that change it. Either
            // way the new state is stored under the current adapter position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(holder.getAdapterPosition(), isChecked);

                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionChanged();
                    }
                }
            });

            // Unlike in simpleMode, the listener is looked up at tap time, and the position passed
            // is the one captured at bind.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextClickListener != null) {
                        nextClickListener.onNextClick(position);
                    }
                }
            });
        }

        // Listeners are in place before the base adapter's binding runs. super here is
        // BaseRecyclerAdapter, so this does not re-enter the onBindViewHolder below.
        super.onBindViewHolder(holder, position);
    }

    protected void fillTravellerItem(TravellerListViewHolder holder, int position, Traveller traveller) {

        // Every slash becomes a space, so ZHANG/SAN shows as ZHANG SAN. replaceAll treats '/'
        // literally because it has no special regex meaning.
        holder.nameView.setText(traveller.getName().replaceAll("/", " "));
        holder.sourceView.setText(CommonUtils.INSTANCE.getTravellerType(traveller.getSource()));
        // The id type label and the number share one view, separated by two spaces, so
        // idNumberView is hidden.
        holder.idTypeView.setText(CommonUtils.INSTANCE.getTravellerIdType(traveller.getIdType()) + "  " + traveller.getIdNumber());
        holder.idNumberView.setVisibility(View.GONE);
        // When bindListHolder has attached the checkbox listener, a state change made here fires
        // it, storing the value and notifying selectionChangeListener.
        holder.checkBox.setChecked(isChecked(holder.getAdapterPosition()));
        if (nextIconMode) {
            holder.nextView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
        } else {
            holder.nextView.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.GONE);
        }

        // Applied after nextIconMode, so this decides nextView: a hidden phone shows the arrow,
        // and a shown phone hides it, whatever nextIconMode set.
        if (hidePhone) {
            holder.phoneView.setVisibility(View.GONE);
            holder.nextView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneView.setVisibility(View.VISIBLE);
            holder.phoneView.setText(traveller.getPhone());
            holder.nextView.setVisibility(View.GONE);
        }
    }

    public boolean isChecked(int position) {
        return checkedStates.get(position,false);
    }

    /**
     * Uses the given list as is. Selections that markChecked queued while the list was empty are
     * applied now and then cleared. Check states from the previous list are cleared before that.
     */
    @Override
    public void resetItems(ArrayList items) {
        this.items = items;
        checkedStates.clear();

        if (pendingTravellers != null) {
            markChecked(pendingTravellers);
            pendingTravellers = null;
        }

        notifyDataSetChanged();
    }

    /**
     * Each traveller is found with items.indexOf, so matching relies on Traveller.equals. One that
     * is not found is stored under -1, which getSelectedTravellers ignores. With an empty list,
     * the whole selection is kept for resetItems instead, replacing any earlier pending one. A
     * null or empty argument does nothing.
     */
    public void markChecked(ArrayList<Traveller> selectedTravellers) {
        if (selectedTravellers != null && selectedTravellers.size() > 0) {
            if (getItemCount() > 0) {
                int index;
                for (Traveller travellerWrapper : selectedTravellers) {
                    index = items.indexOf(travellerWrapper);
                    checkedStates.put(index, true);
                }
            } else {
                this.pendingTravellers = selectedTravellers;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindListHolder((TravellerListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createListHolder(parent, viewType);
    }

    /**
     * item点击对应的视图显示，通知变化回调
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * item点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * item长按的回调
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * 点击事件的回调
     */
    public interface OnNextClickListener {
        void onNextClick(int position);
    }

    public void setNextIconMode(boolean nextIconMode) {
        this.nextIconMode = nextIconMode;
        notifyDataSetChanged();
    }

    public void setBindIds(ArrayList<String> bindIds) {
        this.bindIds = bindIds;
        notifyDataSetChanged();
    }

    public static class TravellerListViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView phoneView;
        TextView sourceView;
        TextView idTypeView;
        TextView idNumberView;
        CheckBox checkBox;
        LinearLayout container;
        View infoView;
        ImageView nextView;

        public TravellerListViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_traveller);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_item_traveller);
            itemHeight = container.getMeasuredHeight();
            nameView = (TextView) itemView.findViewById(R.id.tv_item_traveller_list_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_item_traveller_list_phone);
            sourceView = (TextView) itemView.findViewById(R.id.tv_item_traveller_list_source);
            idTypeView = (TextView) itemView.findViewById(R.id.tv_item_traveller_list_id_type);
            idNumberView = (TextView) itemView.findViewById(R.id.tv_item_traveller_list_id_txt);
            infoView = itemView.findViewById(R.id.ll_item_traveller_list_info);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_traveller_list);
            nextView = (ImageView) itemView.findViewById(R.id.iv_item_traveller_list_next);
        }
    }
}
