package com.obdevo.nortavel.traveller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.adapter.TravellerListAdapter;
import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.net.NetUtils;
import com.obdevo.nortavel.net.subscriber.NetHandleSubscriber;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * Picks the passengers of a booking among the travellers of its application (delivery_entity_sub,
 * or the user's travellers when the application names none), with those chosen before
 * (delivery_entity) checked. The checked travellers go back as delivery_entity.
 */
public class TravellerListActivity extends BaseActivity {

    private TravellerListAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);
        setTitle(R.string.label_traveller_staff, true);

        ((SwipeRefreshLayout) findViewById(com.obdevo.zyrf.nortavel.R.id.sr_refresh_common)).setEnabled(false);
        LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setEnableLoad(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TravellerListAdapter(this, null, true);
        recyclerView.setAdapter(adapter);

        ArrayList<Traveller> selected = (ArrayList<Traveller>) getIntent().getSerializableExtra("delivery_entity");
        if (selected != null) {
            adapter.markChecked(selected);
        }
        ArrayList<Traveller> travellers = (ArrayList<Traveller>) getIntent().getSerializableExtra("delivery_entity_sub");
        if (travellers != null) {
            adapter.resetItems(travellers);
        } else {
            loadTravellers();
        }
    }

    private void loadTravellers() {
        subscriptions.add(NetUtils.getInstance(this).getTravellers(new NetHandleSubscriber(actionHandler, this) {
            @Override
            protected void onSuccess(JsonElement result) {
                ArrayList<Traveller> travellers = gson.fromJson(result, new TypeToken<ArrayList<Traveller>>() {
                }.getType());
                adapter.resetItems(travellers);
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.simple_save) {
            Intent intent = new Intent();
            intent.putExtra("delivery_entity", adapter.getSelectedTravellers());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
