/*
 * Shows a train's stops in a full-width dialog. onCreate builds a TrainScheduleAdapter from the
 * stop list and train stored by newInstance, onCreateView binds that adapter to the RecyclerView,
 * and onActivityCreated sizes the window from the adapter's item count. Tapping a row or touching
 * the root layout dismisses the dialog.
 */
package com.obdevo.nortavel.booking.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.booking.model.StopStation;
import com.obdevo.nortavel.booking.model.TrainInfo;
import com.obdevo.nortavel.booking.adapter.TrainScheduleAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Dialog} subclass.
 * Use the {@link TrainStopStationDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrainStopStationDialog extends android.app.DialogFragment implements View.OnTouchListener {
    private static final String TAG = "TrainStopStationDialog";
    private ArrayList<StopStation> stopStations;
    private TrainInfo stationEntity;
    private RecyclerView recyclerView;
    private TrainScheduleAdapter adapter;

    public TrainStopStationDialog() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param stopStations the train's stops, in order
     * @param trainInfo the train they belong to
     * @return A new instance of fragment TrainStopStationDialog.
     */
    public static TrainStopStationDialog newInstance(ArrayList<StopStation> stopStations, TrainInfo trainInfo) {
        TrainStopStationDialog fragment = new TrainStopStationDialog();
        Bundle args = new Bundle();
        args.putSerializable("ENTITY", stopStations);
        args.putSerializable("ENTITY_SUB", trainInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the adapter built in onCreate; a click on any row only dismisses the dialog and ignores
     * the position.
     */
    private void initRecyclerView(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.lr_train_stopstations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(window.getAttributes());
            // Copies the current window attributes so that only width and height change.
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            //设置弹出框高度为80%
            if (adapter != null && adapter.getItemCount() > 15) {
                windowParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
            } else {
                //自适应
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            window.setAttributes(windowParams);

            //设置透明度背景
            window.getDecorView().setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the ArrayList that newInstance stored as a Serializable.
            stopStations = (ArrayList<StopStation>) getArguments().getSerializable("ENTITY");
            stationEntity = (TrainInfo) getArguments().getSerializable("ENTITY_SUB");

            // Built only when arguments exist, so the adapter is ready before onCreateView binds
            // it.
            adapter = new TrainScheduleAdapter(getActivity(), stopStations, stationEntity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_train_stopstation,container);
        initRecyclerView(layout);
        layout.setOnTouchListener(this);
        return layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch reaching the root layout closes the dialog, and returning true consumes the
        // event.
        dismiss();
        return true;
    }
}
