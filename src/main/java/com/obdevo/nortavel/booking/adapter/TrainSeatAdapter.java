/*
 * Shows one row of seat checkboxes whose layout depends on the type string. "M" uses the
 * FirstSeatHolder grid, "P" or "9" the CommercialSeatHolder grid, and any other value the
 * SecondarySeatHolder grid. Every checkbox reports to onCheckedChanged, which keeps checkedBoxes,
 * selectedCount and seatTags in step. A newly checked box's tag goes into the slot equal to the
 * count, and at the limit the oldest box is dropped first. Each bind calls fitSeatTags, so a limit
 * change through setSeatLimit takes effect on the next bind. getSeatTags returns tags from oldest
 * to newest, with null in unused slots.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdevo.nortavel.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TrainSeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Read through getType by getItemViewType to choose the layout.
     */
    private String type;
    private Context context;
    private ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Checked boxes in the order they were checked. Index 0 is the oldest and the one dropped when
     * a new check exceeds the limit.
     */
    private ArrayList<CheckBox> checkedBoxes = new ArrayList<>();
    /**
     * Maximum number of simultaneous selections. A value of 0 makes every check revert at once,
     * and 1 hides seatLayout on bind.
     */
    private int seatLimit = -1 ;
    /**
     * Holds the checked seats' tags in check order, with one slot per allowed seat. It starts
     * empty and takes its length from fitSeatTags on bind.
     */
    private String[] seatTags = new String[0]; //生成checkbox的tag
    /**
     * Kept equal to checkedBoxes.size(), and used as the next free slot in seatTags.
     */
    private int selectedCount = 0;

    public TrainSeatAdapter(Context context, String type, int seatLimit) {
        this.context = context;
        this.type = type;
        this.seatLimit = seatLimit;
    }

    public int getSeatLimit() {
        return seatLimit;
    }

    private void uncheckFirst(){
        checkedBoxes.get(0).setChecked(false);
        Arrays.asList(seatTags).remove(0);
    }

    /**
     * Takes the box at index out of the selection: the list, the count and its tag. Growing by one
     * null slot before removing keeps the length of seatTags. For example, with a limit of 2,
     * ["1A","1C"] becomes ["1A","1C",null] and then ["1C",null], which leaves slot 1 free for a
     * new tag.
     */
    private CheckBox dropChecked(int index){
        CheckBox box = checkedBoxes.remove(index);
        selectedCount--;
        seatTags = removeAt(Arrays.copyOf(seatTags, seatTags.length + 1), index);
        return box;
    }

    /**
     * Example: lowering the limit from 3 to 1 with tags [1A,2C,1F] runs two drops, giving
     * [2C,1F,null] and then [1F,null,null]. copyOf then trims the array to [1F]. Raising the limit
     * pads the array with nulls.
     */
    private void fitSeatTags(){
        while(selectedCount > seatLimit){
            dropChecked(0).setChecked(false);
        }
        seatTags = Arrays.copyOf(seatTags, seatLimit);
    }

    /**
     * Only stores the limit. The selection and seatTags are refitted on the bind that
     * notifyDataSetChanged causes.
     */
    public void setSeatLimit(int seatLimit) {
        this.seatLimit = seatLimit;
        this.notifyDataSetChanged();
    }

    /**
     * Clears the box list, the count and seatTags. Unchecking a box here goes through
     * onCheckedChanged with isChecked false, which drops it from the list, count and tags.
     */
    public void setAllChecked(boolean isChecked){
        // Walking from the end matters when unchecking. Each uncheck callback removes that box
        // from checkedBoxes, and going backwards keeps the lower indices still to be visited
        // valid. When checking, already-checked boxes fire no callback.
        for(int i=checkedBoxes.size()-1;i>=0;i--){
            checkedBoxes.get(i).setChecked(isChecked);
        }
        checkedBoxes.clear();
        selectedCount = 0;
        // Filling with null rather than replacing the array keeps its length, so later checks
        // still have slots to write to.
        Arrays.fill(seatTags, null);
    }

    @Override
    public int getItemCount() {
        // The whole seat map is a single row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if("M".equals(getType())){
            return 0;
        }else if("O".equals(getType())){
            return 1;
        }else if("P".equals(getType()) || "9".equals(getType())){
            return 2;
        }else{
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FirstSeatHolder) {
            FirstSeatHolder firstSeatHolder = (FirstSeatHolder) holder;
            // Limit 1 hides seatLayout and a limit above 1 shows it. A limit of 0 or below leaves
            // the inflated visibility unchanged.
            if(getSeatLimit() == 1){
                firstSeatHolder.seatLayout.setVisibility(View.GONE);
            }else if(getSeatLimit() > 1){
                firstSeatHolder.seatLayout.setVisibility(View.VISIBLE);
            }
            // Every bind sizes the array to the current limit, unchecking the oldest boxes when more
            // are counted than the limit allows.
            fitSeatTags();
            // These tags are what onCheckedChanged copies into seatTags, and so what getSeatTags
            // returns to callers.
            firstSeatHolder.seatA.setTag("1A");
            firstSeatHolder.seatC.setTag("1C");
            firstSeatHolder.seatD.setTag("1D");
            firstSeatHolder.seatF.setTag("1F");
            firstSeatHolder.seatATwo.setTag("2A");
            firstSeatHolder.seatCTwo.setTag("2C");
            firstSeatHolder.seatDTwo.setTag("2D");
            firstSeatHolder.seatFTwo.setTag("2F");

            if(seatTags.length <= seatLimit){

            }else{
                uncheckFirst();
            }
        } else if (holder instanceof SecondarySeatHolder) {
            SecondarySeatHolder secondarySeatHolder = (SecondarySeatHolder) holder;
            if(getSeatLimit() == 1){
                secondarySeatHolder.seatLayout.setVisibility(View.GONE);
            }else if(getSeatLimit() > 1){
                secondarySeatHolder.seatLayout.setVisibility(View.VISIBLE);
            }
            fitSeatTags();
            secondarySeatHolder.seatA.setTag("1A");
            secondarySeatHolder.seatB.setTag("1B");
            secondarySeatHolder.seatC.setTag("1C");
            secondarySeatHolder.seatD.setTag("1D");
            secondarySeatHolder.seatF.setTag("1F");
            secondarySeatHolder.seatATwo.setTag("2A");
            secondarySeatHolder.seatBTwo.setTag("2B");
            secondarySeatHolder.seatCTwo.setTag("2C");
            secondarySeatHolder.seatDTwo.setTag("2D");
            secondarySeatHolder.seatFTwo.setTag("2F");

            if(seatTags.length <= seatLimit){

            }else{
                uncheckFirst();
            }
        } else if (holder instanceof CommercialSeatHolder) {
            CommercialSeatHolder commercialSeatHolder = (CommercialSeatHolder) holder;
            if(getSeatLimit() == 1){
                commercialSeatHolder.seatLayout.setVisibility(View.GONE);
            }else if(getSeatLimit() > 1){
                commercialSeatHolder.seatLayout.setVisibility(View.VISIBLE);
            }
            // This grid has only the A, C and F columns, so its tags never include B or D.
            fitSeatTags();
            commercialSeatHolder.seatA.setTag("1A");
            commercialSeatHolder.seatC.setTag("1C");
            commercialSeatHolder.seatF.setTag("1F");
            commercialSeatHolder.seatATwo.setTag("2A");
            commercialSeatHolder.seatCTwo.setTag("2C");
            commercialSeatHolder.seatFTwo.setTag("2F");
        }
    }

    /**
     * Returns a new array one element shorter: elements before index are copied as they are, and
     * later ones move down by one. For example, removing index 1 from [a,b,c] gives [a,c].
     * Removing the last index skips the second copy, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    public String[] removeAt(String array[], int index) {
        if (((index < 0) || (index >= array.length))) {
            throw new IndexOutOfBoundsException("index :" + index + ", length: " + array.length);
        }
        String[] another = new String[array.length - 1];
        System.arraycopy(array, 0, another, 0, index);
        if (index < array.length -1)
            System.arraycopy(array, index + 1, another, index, another.length - index);
        return another;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(seatLimit != 0){
            if(isChecked){
                // At the limit, the oldest selection is dropped before the new one is recorded.
                // That box leaves the list, count and tags before it is unchecked, so the callback
                // with isChecked false finds nothing left to remove.
                if(selectedCount>=seatLimit){
                    dropChecked(0).setChecked(false);
                }
                // Every listed id writes the box's tag at slot selectedCount. A box whose id is
                // not listed is still recorded and counted, but its slot stays null.
                switch (buttonView.getId()){
                    case R.id.im_seat_d_two: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_b_two: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_c: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_f_two: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_f: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_b: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_a_two: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_a: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_d: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                    case R.id.im_seat_c_two: {
                        seatTags[selectedCount] = (String) buttonView.getTag();
                        break;
                    }
                }
                // The box is recorded after its tag is written, so a box's index in checkedBoxes
                // equals its slot in seatTags, which dropChecked relies on.
                checkedBoxes.add((CheckBox)buttonView);
                selectedCount++;
            }else{
                // An uncheck for a box that is no longer in the list, such as one already dropped,
                // changes nothing.
                int index = checkedBoxes.indexOf(buttonView);
                if(index >= 0){
                    dropChecked(index);
                }
            }
        }else{
            buttonView.setChecked(false);
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the field itself. dropChecked and fitSeatTags assign new arrays, so a reference kept
     * by a caller may stop reflecting later changes.
     */
    public String[] getSeatTags(){
        return seatTags;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
                View firstView = LayoutInflater.from(context).inflate(R.layout.item_choose_trainseat_first, null);
                holder = new FirstSeatHolder(firstView);
                return holder;
            }
            case 1: {
                View secondaryView = LayoutInflater.from(context).inflate(R.layout.item_choose_trainseat_secondary, null);
                holder = new SecondarySeatHolder(secondaryView);
                return holder;
            }
            case 2: {
                View commercialView = LayoutInflater.from(context).inflate(R.layout.item_choose_trainseat_commercial, null);
                holder = new CommercialSeatHolder(commercialView);
                return holder;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Holds an A, C, D, F layout over two rows. Every box reports to the enclosing adapter's
     * onCheckedChanged.
     */
    public class FirstSeatHolder extends RecyclerView.ViewHolder {

        public CheckBox seatA;
        public CheckBox seatC;
        public CheckBox seatD;
        public CheckBox seatF;
        public RelativeLayout seatLayout;

        public CheckBox seatATwo;
        public CheckBox seatCTwo;
        public CheckBox seatDTwo;
        public CheckBox seatFTwo;

        public FirstSeatHolder(View itemView) {
            super(itemView);
            seatA = (CheckBox) itemView.findViewById(R.id.im_seat_a);
            seatC = (CheckBox) itemView.findViewById(R.id.im_seat_c);
            seatD = (CheckBox) itemView.findViewById(R.id.im_seat_d);
            seatF = (CheckBox) itemView.findViewById(R.id.im_seat_f);
            seatLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_seat);

            seatATwo = (CheckBox) itemView.findViewById(R.id.im_seat_a_two);
            seatCTwo = (CheckBox) itemView.findViewById(R.id.im_seat_c_two);
            seatDTwo = (CheckBox) itemView.findViewById(R.id.im_seat_d_two);
            seatFTwo = (CheckBox) itemView.findViewById(R.id.im_seat_f_two);

            seatA.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatC.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatD.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatF.setOnCheckedChangeListener(TrainSeatAdapter.this);

            seatATwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatCTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatDTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatFTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
        }
    }

    /**
     * Holds an A, B, C, D, F layout over two rows, wired to the adapter's onCheckedChanged like
     * the other holders.
     */
    public class SecondarySeatHolder extends RecyclerView.ViewHolder {

        public CheckBox seatA;
        public CheckBox seatB;
        public CheckBox seatC;
        public CheckBox seatD;
        public CheckBox seatF;
        public RelativeLayout seatLayout;
        public LinearLayout chooseLayout;

        public CheckBox seatATwo;
        public CheckBox seatBTwo;
        public CheckBox seatCTwo;
        public CheckBox seatDTwo;
        public CheckBox seatFTwo;

        public SecondarySeatHolder(View itemView) {
            super(itemView);
            seatA = (CheckBox) itemView.findViewById(R.id.im_seat_a);
            seatB = (CheckBox) itemView.findViewById(R.id.im_seat_b);
            seatC = (CheckBox) itemView.findViewById(R.id.im_seat_c);
            seatD = (CheckBox) itemView.findViewById(R.id.im_seat_d);
            seatF = (CheckBox) itemView.findViewById(R.id.im_seat_f);
            seatLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_seat);
            chooseLayout = (LinearLayout) itemView.findViewById(R.id.ll_choose);

            seatATwo = (CheckBox) itemView.findViewById(R.id.im_seat_a_two);
            seatBTwo = (CheckBox) itemView.findViewById(R.id.im_seat_b_two);
            seatCTwo = (CheckBox) itemView.findViewById(R.id.im_seat_c_two);
            seatDTwo = (CheckBox) itemView.findViewById(R.id.im_seat_d_two);
            seatFTwo = (CheckBox) itemView.findViewById(R.id.im_seat_f_two);

            seatA.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatB.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatC.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatD.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatF.setOnCheckedChangeListener(TrainSeatAdapter.this);

            seatATwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatBTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatCTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatDTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatFTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
        }
    }

    /**
     * Holds an A, C, F layout over two rows. It has no B or D boxes, so those switch cases never
     * fire for it.
     */
    public class CommercialSeatHolder extends RecyclerView.ViewHolder {

        public CheckBox seatA;
        public CheckBox seatC;
        public CheckBox seatF;
        public RelativeLayout seatLayout;

        public CheckBox seatATwo;
        public CheckBox seatCTwo;
        public CheckBox seatFTwo;

        public CommercialSeatHolder(View itemView) {
            super(itemView);
            seatA = (CheckBox) itemView.findViewById(R.id.im_seat_a);
            seatC = (CheckBox) itemView.findViewById(R.id.im_seat_c);
            seatF = (CheckBox) itemView.findViewById(R.id.im_seat_f);
            seatLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_seat);

            seatATwo = (CheckBox) itemView.findViewById(R.id.im_seat_a_two);
            seatCTwo = (CheckBox) itemView.findViewById(R.id.im_seat_c_two);
            seatFTwo = (CheckBox) itemView.findViewById(R.id.im_seat_f_two);

            seatA.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatC.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatF.setOnCheckedChangeListener(TrainSeatAdapter.this);

            seatATwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatCTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
            seatFTwo.setOnCheckedChangeListener(TrainSeatAdapter.this);
        }
    }
}
