/*
 * Lists the user's travellers from the server and lets them be deleted, edited or added. A row's
 * own click listener asks for confirmation and then deletes on the server. A tap on the row opens
 * TravellerActivityReplace in edit mode. An ActionEvent opens the same activity in add mode.
 * onActivityResult tells the two kinds of result apart by request code and patches the adapter in
 * place without reloading. The fragment receives EventBus events only between onAttach and
 * onDetach.
 */
package com.obdevo.nortavel.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.setting.adapter.TravelListAdapter;
import com.obdevo.nortavel.setting.event.ActionEvent;
import com.obdevo.nortavel.traveller.activity.TravellerActivityReplace;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 出行人
 *
 */
public class TravellerListFragment extends BaseFragment {

    /**
     * Pull-to-refresh and load-more are both disabled, so the list comes from a single request.
     */
    private LoadMoreRecyclerView recyclerView;
    private TravelListAdapter adapter;

    //请求码
    private final static int UPDATE_TRAVEL_REQUEST_CODE = 215;
    /**
     * Edit launches use 215 and add launches use 217; onActivityResult routes results by these
     * values.
     */
    private final static int ADD_TRAVEL_REQUEST_CODE = 217;


    /**
     * loadTravellers is started before the adapter is assigned. Its success callback adds items to
     * the adapter created below once the response arrives.
     */
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_refresh_common, container, false);
        recyclerView = (LoadMoreRecyclerView) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        ((SwipeRefreshLayout) rootView.findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common)).setEnabled(false);
        // Paging is switched off because the server returns the whole list at once.
        recyclerView.setEnableLoad(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadTravellers();
        // Starts with no items. The listener passed here is the per-row delete action, not the row
        // tap.
        adapter = new TravelListAdapter(getActivity(), null, new TravelListAdapter.TravelListClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.FROYO)
            public void onClick(final int position) {
                // The positive slot is labelled cancel and does nothing, while the negative slot
                // carries the delete label and triggers the deletion.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_confirmation).setMessage(R.string.comfirm_delete_can_not_redo).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTraveller2(position);
                    }
                }).create();
                // The button colour is set in onShow because the dialog's buttons are only
                // available to getButton once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.btn_delete, null));

                    }
                });
                dialog.show();
            }
        });
        // A tap on the row opens the editor with start_type 2 and the traveller itself.
        // isNotFastClick stops a double tap from launching it twice.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Intent intent = new Intent(getActivity(), TravellerActivityReplace.class);
                    intent.putExtra("start_type", 2);
                    intent.putExtra("delivery_entity", (Serializable) adapter.getItem(position));
                    startActivityForResult(intent, UPDATE_TRAVEL_REQUEST_CODE);
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Uses the position captured when the dialog was opened, so it assumes the list has not
     * changed while the dialog and request were pending.
     */
    private void deleteTraveller2(final int position) {
        final Traveller traveller = (Traveller) adapter.getItem(position);

        subscriptions.add(NetUtils.getInstance(getActivity()).deleteTraveller(traveller.getTravellerId(), new NetHandleSubscriber(handler, getActivity()) {
            @Override
            protected String getRequestString() {
                return getString(R.string.message_deleting);
            }

            @Override
            protected void onSuccess(JsonElement result) {
                adapter.removeItem(position);
                // Rebinding every row from the removed position onward updates the positions that
                // later rows pass to their click listeners.
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                if (adapter.getItems().size() == 0) {
                    // When the last traveller is removed, the list shows the empty-state text.
                    recyclerView.setEmpty("暂无出行人信息 ");
                }
            }
        }));
    }

    /**
     * 加载出行人
     */
    private void loadTravellers() {
        subscriptions.add(NetUtils.getInstance(getActivity()).getTravellers(new NetHandleSubscriber(handler, getActivity()) {

            @Override
            protected void onLogicError(int resultCode, String errorMessage, JsonElement result) {
                // super runs first so the shared error handling still happens before the empty
                // state is shown.
                super.onLogicError(resultCode, errorMessage, result);
                //没有出行人时返回错误代码2007
                if (resultCode == 2007) {
                    recyclerView.setEmpty("暂无出行人信息 ");
                }
            }

            @Override
            protected void onSuccess(JsonElement result) {
                // The TypeToken keeps the element type, so Gson builds Traveller objects rather
                // than generic maps.
                ArrayList<Traveller> travelList = gson.fromJson(
                        result, new TypeToken<ArrayList<Traveller>>() {
                        }.getType());
                adapter.addAllItems(travelList);

            }
        }));
    }


    /**
     * 处理结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; each handled branch reads extras from data, so it
        // expects a non-null Intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ADD_TRAVEL_REQUEST_CODE: {
                    // 添加了一个出行人
                    Traveller traveller = (Traveller) data.getSerializableExtra("delivery_entity");
                    // A new traveller is put at the top of the list instead of reloading it.
                    adapter.prependItem(traveller);
                }
                break;
                case UPDATE_TRAVEL_REQUEST_CODE: {
                    Traveller traveller = (Traveller) data.getSerializableExtra("delivery_entity");

                    // A missing start_type defaults to 4, which is treated as the traveller having
                    // been deleted in the editor, so it is removed from the list. Any other value,
                    // such as 2, shows a notice and replaces the row with the returned traveller.
                    int startType = data.getIntExtra("start_type", 4);
                    if (startType == 4) {

                        adapter.removeItem(traveller);
                    } else {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.important_hint).setMessage(R.string.traveller_added_in_will_not_change_with_save).setPositiveButton(R.string.i_see, null).show();
                        adapter.updateItem(traveller);
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps delivery limited to while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the add action id is handled; it opens the editor in add mode with start_type 0, and
     * other ids are ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent event) {
        switch (event.getActionId()) {
            case R.id.setting_traveller_add_replace: {
                if (RepeatedlyClickUtils.isNotFastClick()) {
                    Intent intent = new Intent(getActivity(), TravellerActivityReplace.class);
                    intent.putExtra("start_type", 0);
                    startActivityForResult(intent, ADD_TRAVEL_REQUEST_CODE);
                }
            }
            break;
        }
    }
}
