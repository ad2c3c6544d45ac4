/*
 * Lists the travellers for a room booking, one name row each. The room count is parsed from a
 * string such as "3间" by taking the digits before "间". In normal mode a divider shows under each
 * row, except the row whose index plus one equals the room count. With editable set, the dividers
 * and edit line are hidden and the name is restyled. setRoomNumber and setPersons refresh the
 * list, but setEditable doesn't, so callers must refresh after toggling it.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;

import java.util.ArrayList;

public class PersonAdapter extends RecyclerView.Adapter {

    private Context context;
    private int roomNumber;
    private ArrayList<Traveller> persons;
    private boolean editable;
    private PersonChangeListener listener;

    public PersonAdapter(Context context, String roomCount, ArrayList<Traveller> persons) {
        this.context = context;
        if (roomCount != null){
            // Takes the text before the first "间", so "2间" gives 2. A string without it makes
            // substring(0, -1) throw StringIndexOutOfBoundsException, and non-digit text throws
            // NumberFormatException. A null string leaves roomNumber at 0.
            roomNumber = Integer.parseInt(roomCount.substring(0, roomCount.indexOf("间")));
        }
        this.persons = persons;

    }


    public PersonViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.person_item, parent, false);
        return new PersonViewHolder(v);
    }

    public ArrayList<Traveller> getPersons() {
        return persons;
    }

    public void setListener(PersonChangeListener listener) {
        this.listener = listener;
    }

    public void bindHolder(PersonViewHolder holder, int position) {
        holder.nameEdit.setText(persons.get(position).getName());
        if (editable) {
            holder.editLine.setVisibility(View.GONE);
            holder.nameLine.setVisibility(View.GONE);
            // The eight-digit colour string is in #AARRGGBB form, so this is a partly transparent
            // grey.
            holder.nameEdit.setTextColor(Color.parseColor("#61666666"));
            holder.nameEdit.setTextSize(15f);
            holder.nameEdit.setGravity(Gravity.RIGHT);
        } else {
            holder.nameLine.setVisibility(View.VISIBLE);
            // With roomNumber 3, the divider is hidden on row index 2. With roomNumber 0, no row
            // matches, so every divider shows.
            if (roomNumber == (position+1)) holder.nameLine.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if (persons == null){
            return 0;
        }
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PersonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setRoomNumber(String roomNumber) {
        // A null value is ignored, with no parse and no refresh.
        if (roomNumber != null){
            this.roomNumber = Integer.parseInt(roomNumber.substring(0, roomNumber.indexOf("间")));
            notifyDataSetChanged();
        }
    }

    public void setPersons(ArrayList<Traveller> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface PersonChangeListener {

    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        EditText nameEdit;
        TextView nameLine;
        View editLine;

        public PersonViewHolder(View itemView) {
            super(itemView);
            nameEdit = itemView.findViewById(R.id.check_person_et);
            nameLine = itemView.findViewById(R.id.check_person_line);
            editLine = itemView.findViewById(R.id.edit_line);
        }

    }
}
