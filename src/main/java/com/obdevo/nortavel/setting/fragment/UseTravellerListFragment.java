/*
 * Shows the frequently used travellers, loaded from TravellerService on an IO thread and delivered
 * on the main thread. Both the add button and a row tap open UseTravellerActivityReplace with
 * start_type 0 under the add request code. A successful result for that code reloads the whole
 * list from the server. The update branch in onActivityResult patches a single row instead of
 * reloading.
 */
package com.obdevo.nortavel.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.setting.adapter.UseTravelListAdapter;
import com.obdevo.nortavel.traveller.TravellerService;
import com.obdevo.nortavel.traveller.activity.UseTravellerActivityReplace;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/***
 * 常用出行人
 *
 */
public class UseTravellerListFragment extends BaseFragment {

    private LoadMoreRecyclerView recyclerView;
    private UseTravelListAdapter adapter;

    /**
     * Opens the editor in add mode with no traveller attached.
     */
    private RelativeLayout addButton;

    //请求码
    private final static int UPDATE_TRAVEL_REQUEST_CODE = 215;
    private final static int ADD_TRAVEL_REQUEST_CODE = 217;


    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_usetravellers_list, container, false);
        addButton = (RelativeLayout) rootView.findViewById(R.id.ll_usetravellers_add);
        // Load-more is disabled because the whole list arrives in one response.
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setEnableLoad(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request starts before the adapter is assigned below; the adapter receives the items
        // when the success callback runs.
        loadTravellers();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UseTravellerActivityReplace.class);
                intent.putExtra("start_type", 0);
                startActivityForResult(intent, ADD_TRAVEL_REQUEST_CODE);
            }
        });

        // A row tap passes the traveller but still uses start_type 0 and the add request code, so
        // saving it triggers a full reload rather than an in-place update.
        adapter = new UseTravelListAdapter(getActivity(), null, new UseTravelListAdapter.UseTravelClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), UseTravellerActivityReplace.class);
                intent.putExtra("start_type", 0);
                intent.putExtra("delivery_entity", (Serializable) adapter.getItem(position));
                startActivityForResult(intent, ADD_TRAVEL_REQUEST_CODE);
            }
        });
        recyclerView.setAdapter(adapter);


    }

    private void loadTravellers() {
        PreferenceUtils.getInstance(getActivity()).getUserinfo();
        // Subscribing on the IO scheduler and observing on the main thread keeps the network call
        // off the UI thread while onSuccess touches the adapter on it.
        subscriptions.add(NetUtils.getInstance(getActivity()).getRetrofit().create(TravellerService.class).getTravellersNew()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetHandleSubscriber(handler, getActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    protected void onSuccess(@Nullable JsonElement result) {
                        ArrayList<Traveller> travelList = gson.fromJson(
                                result, new TypeToken<ArrayList<Traveller>>() {
                                }.getType());
                        // Clearing first makes each reload replace the list instead of appending
                        // duplicates; notifyDataSetChanged then redraws every row.
                        adapter.clear();
                        adapter.addAllItems(travelList);
                        adapter.notifyDataSetChanged();

                    }
                }));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and data is expected to be non-null for them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPDATE_TRAVEL_REQUEST_CODE:
                    Traveller traveller = (Traveller) data.getSerializableExtra("delivery_entity");
                    // As in the other traveller list, a missing start_type falls back to 4 and
                    // means removal; any other value updates the row and shows the notice.
                    int startType = data.getIntExtra("start_type", 4);
                    if (startType == 4) {
                        adapter.removeItem(traveller);
                    } else {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.important_hint)
                                .setMessage(R.string.traveller_added_in_will_not_change_with_save)
                                .setPositiveButton(R.string.i_see, null).show();
                        adapter.updateItem(traveller);
                    }
                    break;
                case ADD_TRAVEL_REQUEST_CODE:
                    // Refetches from the server instead of inserting the returned entity, which
                    // also picks up edits made through a row tap.
                    loadTravellers();
                    break;
            }

        }
    }

    /**
     * Only delegates to super; this fragment does not register for EventBus events.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
