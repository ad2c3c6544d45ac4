/*
 * Shows a list of subsidy promises in a RecyclerView, either editable or read-only. Each promise
 * is a detail card with its start and end dates and four yes/no answers, and an add row can follow
 * the last card. getItemCount and getItemViewType use editable and selectedPosition to decide
 * whether that add row exists, and the view type picks both the layout and the views
 * PromiseViewHolder looks up. Binding writes radio choices straight back into the SubsidyPromise
 * objects, while adding, deleting and picking dates are handed to the PromiseListener set through
 * setOnItemClickListener.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.reimburse.model.SubsidyPromise;

import java.util.ArrayList;

/**
 * 承诺adapter
 */
public class SubsidyPromiseAdapter2 extends BaseRecyclerAdapter {

    /**
     * Receives add, delete and date taps; while it is null, taps do nothing, because every click
     * handler checks it first.
     */
    private PromiseListener listener;
    private Boolean editable = true;//默认可编辑
    /**
     * Only compared against -1: any other value removes the add row from both the count and the
     * view types.
     */
    private int selectedPosition = -1;//不为-1时不显示添加项

    /**
     * Both flags are fixed here and decide the row count and which rows are detail cards for the
     * adapter's whole life.
     */
    public SubsidyPromiseAdapter2(Context context, ArrayList<SubsidyPromise> subsidyPromises, Boolean editable, int selectedPosition) {
        super(context, subsidyPromises);
        this.editable = editable;
        this.selectedPosition = selectedPosition;
    }


    /**
     * Type 0 inflates the detail card and any other type inflates the add row. The type is passed
     * on so the holder looks up only the views that layout contains.
     */
    public PromiseViewHolder createPromiseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new PromiseViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_remiburse_subsidy_promise_detail, parent, false), viewType);
        } else {
            return new PromiseViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_remiburse_subsidy_promise_add, parent, false), viewType);
        }
    }


    /**
     * Returns null for the add row, which has no entry in items; with three promises and the add
     * row shown, position 3 yields null.
     */
    public SubsidyPromise getPromise(int position){
        if(getItemViewType(position)==0) {
            return (SubsidyPromise) items.get(position);
        }else {
            return null;
        }
    }

    /**
     * Casts the untyped holder and value and forwards them to the typed overload, which does the
     * actual binding.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, Object value) {
        PromiseViewHolder promiseViewHolder = (PromiseViewHolder) holder;
        SubsidyPromise promise = (SubsidyPromise) value;
        bindItem(promiseViewHolder, position, promise);
    }

    public void setOnItemClickListener(PromiseListener listener) {
        this.listener = listener;
    }

    /**
     * Click handlers capture the position as it was at bind time. The promise is only read in the
     * detail branch, because the add row has none.
     */
    protected void bindItem(final PromiseViewHolder holder, final int position, final SubsidyPromise promise) {
        if (getItemViewType(position) == 0) {
            //title
            holder.titleView.setText("承诺详情-" + (position + 1));
            // For example, with one promise the delete button is GONE even when editable, while
            // with two promises both cards show it.
            holder.deleteView.setVisibility(editable && items.size() > 1 ? View.VISIBLE : View.GONE);//只有一项的时候不允许删除
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onDeleteClicked(position);
                }
            });
            //开始时间
            holder.startTimeView.setText(promise.getStartDate());
            // In read-only mode no handler is attached, so tapping a date does nothing.
            if (editable) {
                holder.startTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDateClicked(position, holder.startTimeView);
                    }
                });
            }
            //结束时间
            holder.endTimeView.setText(promise.getEndDate());
            if (editable) {
                holder.endTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDateClicked(position, holder.endTimeView);
                    }
                });
            }
            // Listeners are removed before setChecked because a recycled holder still carries the
            // listener bound to its previous promise. Without this, checking buttons here would
            // write this promise's answers into that old object.
            holder.innerYesButton.setOnCheckedChangeListener(null);
            holder.innerNoButton.setOnCheckedChangeListener(null);
            holder.carYesButton.setOnCheckedChangeListener(null);
            holder.carNoButton.setOnCheckedChangeListener(null);
            holder.mealYesButton.setOnCheckedChangeListener(null);
            holder.mealNoButton.setOnCheckedChangeListener(null);
            holder.hotelYesButton.setOnCheckedChangeListener(null);
            holder.hotelNoButton.setOnCheckedChangeListener(null);
            // A null answer clears both buttons. Otherwise exactly one of the pair ends up checked.
            //是否母公司事业群
            holder.innerYesButton.setChecked(Boolean.TRUE.equals(promise.getParentCompanyBussiness()));
            holder.innerNoButton.setChecked(Boolean.FALSE.equals(promise.getParentCompanyBussiness()));
            //是否提供车票
            holder.carYesButton.setChecked(Boolean.TRUE.equals(promise.getOfferCar()));
            holder.carNoButton.setChecked(Boolean.FALSE.equals(promise.getOfferCar()));
            //是否提供餐补
            holder.mealYesButton.setChecked(Boolean.TRUE.equals(promise.getOfferMeal()));
            holder.mealNoButton.setChecked(Boolean.FALSE.equals(promise.getOfferMeal()));
            //是否提供住宿
            holder.hotelYesButton.setChecked(Boolean.TRUE.equals(promise.getOfferAccommodation()));
            holder.hotelNoButton.setChecked(Boolean.FALSE.equals(promise.getOfferAccommodation()));
            if(editable) {
                // A single listener serves all eight buttons and tells them apart by view id.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.cb_inner_no:
                                // Only the button that turns checked writes; unchecked events are
                                // ignored, so the field follows whichever button of the pair was
                                // checked last.
                                if(isChecked)
                                promise.setParentCompanyBussiness(false);
                                break;
                            case R.id.cb_inner_yes:
                                if(isChecked)
                                promise.setParentCompanyBussiness(true);
                                break;
                            case R.id.cb_car_no:
                                if(isChecked)
                                promise.setOfferCar(false);
                                break;
                            case R.id.cb_car_yes:
                                if(isChecked)
                                promise.setOfferCar(true);
                                break;
                            case R.id.cb_meal_no:
                                if(isChecked)
                                promise.setOfferMeal(false);
                                break;
                            case R.id.cb_meal_yes:
                                if(isChecked)
                                promise.setOfferMeal(true);
                                break;
                            case R.id.cb_hotel_no:
                                if(isChecked)
                                promise.setOfferAccommodation(false);
                                break;
                            case R.id.cb_hotel_yes:
                                if(isChecked)
                                promise.setOfferAccommodation(true);
                                break;
                        }
                    }
                };
                holder.innerYesButton.setOnCheckedChangeListener(listener);
                holder.innerNoButton.setOnCheckedChangeListener(listener);
                holder.carYesButton.setOnCheckedChangeListener(listener);
                holder.carNoButton.setOnCheckedChangeListener(listener);
                holder.mealYesButton.setOnCheckedChangeListener(listener);
                holder.mealNoButton.setOnCheckedChangeListener(listener);
                holder.hotelYesButton.setOnCheckedChangeListener(listener);
                holder.hotelNoButton.setOnCheckedChangeListener(listener);
            }else {
                // Read-only mode keeps the checked state set above visible but stops taps from
                // changing it.
                holder.innerYesButton.setClickable(false);
                holder.innerNoButton.setClickable(false);
                holder.carYesButton.setClickable(false);
                holder.carNoButton.setClickable(false);
                holder.mealYesButton.setClickable(false);
                holder.mealNoButton.setClickable(false);
                holder.hotelYesButton.setClickable(false);
                holder.hotelNoButton.setClickable(false);
            }
        } else {
            // The add row only forwards to onAddClicked; putting a new promise into items is left
            // to the listener.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAddClicked();
                }
            });
        }
    }


    @Override
    public Object getItem(int position) {
        // Delegates to getPromise, so the add row yields null instead of indexing past the end of
        // items.
        return getPromise(position);
    }

    @Override
    public int getItemCount() {
        // For example, editable with selectedPosition -1 and two promises gives 3 rows, while
        // read-only with two promises gives 2.
        if(editable&&selectedPosition==-1) {
            return items.size() + 1;
        }else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(editable&&selectedPosition==-1) {
            // The add row is the position one past the last promise, so it is always last.
            return (position == items.size()) ? 1 : 0;
        }else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromiseViewHolder(parent, viewType);
    }


    /**
     * Holds the views of either row type. For the add row only addView is set and every detail
     * field stays null; for a detail card addView stays null.
     */
    public static class PromiseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView deleteView;
        public TextView startTimeView;
        public TextView endTimeView;
        //承诺1：是否公司下属母公司事业部业务
        private View innerBusinessLayout;
        public RadioButton innerYesButton;
        public RadioButton innerNoButton;
        //承诺2：是否提供车票
        public RadioButton carYesButton;
        public RadioButton carNoButton;
        //承诺3：是否提供餐补
        public RadioButton mealYesButton;
        public RadioButton mealNoButton;
        //承诺4：是否提供住宿
        public RadioButton hotelYesButton;
        public RadioButton hotelNoButton;

        //type不为0时的添加按钮
        public View addView;

        public PromiseViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
                startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
                endTimeView = (TextView) itemView.findViewById(R.id.tv_end_time);
                innerBusinessLayout = itemView.findViewById(R.id.layout_company_inner_business);
                innerYesButton = (RadioButton) itemView.findViewById(R.id.cb_inner_yes);
                innerNoButton = (RadioButton) itemView.findViewById(R.id.cb_inner_no);
                carYesButton = (RadioButton) itemView.findViewById(R.id.cb_car_yes);
                carNoButton = (RadioButton) itemView.findViewById(R.id.cb_car_no);
                mealYesButton = (RadioButton) itemView.findViewById(R.id.cb_meal_yes);
                mealNoButton = (RadioButton) itemView.findViewById(R.id.cb_meal_no);
                hotelYesButton = (RadioButton) itemView.findViewById(R.id.cb_hotel_yes);
                hotelNoButton = (RadioButton) itemView.findViewById(R.id.cb_hotel_no);
            } else {
                addView = itemView.findViewById(R.id.v_add);
            }
        }
    }


    /**
     * Callbacks for actions the adapter leaves to its owner. Positions are adapter positions,
     * which equal indexes in items for detail cards. onDateClicked also passes the tapped start or
     * end TextView, so the caller can tell which date was chosen.
     */
    public interface PromiseListener {
        /**
         * 添加一条承诺
         */
        void onAddClicked();

        /**
         * 删除一条承诺
         * @param position 承诺的条目数
         */
        void onDeleteClicked(int position);

        /**
         * @param position 承诺的条目数
         */
        void onDateClicked(int position, TextView view);
    }
}
