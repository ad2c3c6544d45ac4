/*
 * Lets the user create or edit subsidy promise entries, each with start and end dates, and returns
 * the caller's updated list. onCreate reads that list and an edit index from the Intent and fills
 * items with either a blank entry or the entry being edited. It also wires the adapter's add,
 * delete and date callbacks to change items. The save menu item checks every entry, rejects ranges
 * that overlap anything in items or detailItems, merges items into detailItems by id and finishes
 * with RESULT_OK.
 */
package com.obdevo.nortavel.reimburse.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.reimburse.adapter.SubsidyPromiseAdapter2;
import com.obdevo.nortavel.reimburse.model.SubsidyPromise;
import com.obdevo.nortavel.utils.DateUtils;
import com.obdevo.nortavel.utils.IdGen;
import com.obdevo.nortavel.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ReimburseSubsidyPromiseDetailActivity extends BaseActivity {

    /**
     * The adapter gets this same list object, so each change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SubsidyPromise> items = new ArrayList<SubsidyPromise>();
    private SubsidyPromiseAdapter2 adapter;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Taken from the Intent; when false the save menu is not inflated, so the screen has no way to
     * return a result.
     */
    private boolean editing = false;
    /**
     * Index into detailItems of the entry being edited, or -1 to start with one new blank entry.
     */
    private int editPosition = -1;
    public static String itemEditPosition = "item_edit_position";
    /**
     * The caller's full list, rebuilt as new objects in onCreate; stays null if the Intent carried
     * no list. Save merges items into it and sends it back.
     */
    private ArrayList<SubsidyPromise> detailItems;
    /**
     * Kept in a field so the anonymous date listener can dismiss the dialog that called it.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Start and end both default to today, and the fresh uuid id matches no existing entry, so
     * delete and save treat the item as new.
     */
    private SubsidyPromise createItem() {
        SubsidyPromise item = new SubsidyPromise();
        String date = DateUtils.getCurrentCommonDate();
        item.setStartDate(date);
        item.setEndDate(date);
        item.setId(IdGen.uuid());
        return item;
    }

    /**
     * Presets the picker to the date already in textView, parsed as yyyy/MM/dd, or to today when
     * it is empty. On confirm it writes the chosen date to both the item at position and textView.
     */
    private void showDatePicker(final int position, final TextView textView) {
        // Sets the process-wide default time zone to GMT+08 and pins the calendar to it, so the
        // preset day is worked out in that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        if (!TextUtils.isEmpty(textView.getText())) {
            calendar.setTimeInMillis(DateUtils.getCustomTime(textView.getText().toString(), "yyyy/MM/dd"));
        }
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                datePickerDialog.dismiss();
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                // Midnight of the picked day in GMT+08. The month is zero-based in both DatePicker
                // and Calendar, so it passes straight through.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                long timeMills = calendar.getTimeInMillis();
                String date = DateUtils.getCommonDate(timeMills);
                // The view id picks the field to change; a TextView with any other id only gets
                // its text updated.
                if (textView.getId() == R.id.tv_start_time) {
                    items.get(position).setStartDate(date);
                } else if (textView.getId() == R.id.tv_end_time) {
                    items.get(position).setEndDate(date);
                }
                textView.setText(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_subsidy_promise_detail);
        setTitle(getString(R.string.label_subsidy_promise));
        recyclerView = (LoadMoreRecyclerView) findViewById(com.obdevo.zyrf.nortavel.R.id.rv_refresh_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        Intent intent = getIntent();
        editing = intent.getBooleanExtra("editing", false);
        editPosition = intent.getIntExtra(itemEditPosition, -1);
        ArrayList<SubsidyPromise> mList = (ArrayList<SubsidyPromise>) intent.getSerializableExtra("detail_items");
        if (mList != null) {
            detailItems = new ArrayList<>();
            // The JSON round trip builds fresh SubsidyPromise objects, so detailItems shares no
            // instances with the deserialized extra.
            ArrayList<SubsidyPromise> arrayList = gson.fromJson(gson.toJson(mList), new TypeToken<ArrayList<SubsidyPromise>>() {
            }.getType());
            detailItems.addAll(arrayList);
        }
        // When editing, the entry added to items is the same object as detailItems[editPosition],
        // so date edits change both lists at once. The id checks in save rely on this to skip the
        // entry's own copy.
        if (editPosition == -1) {
            items.add(createItem());
        } else {
            items.add(detailItems.get(editPosition));
        }
        adapter = new SubsidyPromiseAdapter2(this, items, editing, editPosition);
        adapter.setOnItemClickListener(new SubsidyPromiseAdapter2.PromiseListener() {

            @Override
            public void onAddClicked() {
                items.add(createItem());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleteClicked(final int position) {
                showConfirmDialog("确定删除？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes by adapter position, then drops the entry with the same id from
                        // detailItems, so a deleted existing entry is also gone from the returned
                        // list. The break right after the removal keeps the for-each from failing
                        // with ConcurrentModificationException.
                        SubsidyPromise item = items.remove(position);
                        adapter.notifyDataSetChanged();
                        if (detailItems != null && detailItems.size() > 0) {
                            for (SubsidyPromise promise : detailItems) {
                                if (item.getId().equals(promise.getId())) {
                                    detailItems.remove(promise);
                                    break;
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onDateClicked(int position, TextView tv_date) {
                showDatePicker(position, tv_date);
            }


        });
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        recyclerView.setEnableLoad(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (editing) {
            getMenuInflater().inflate(R.menu.menu_save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            ArrayList<SubsidyPromise> newItems = items;
            if (newItems != null && newItems.size() > 0) {
                int size = newItems.size();
                for (int i = 0; i < size; i++) {
                    SubsidyPromise subsidyPromise = newItems.get(i);
                    // Entries are checked in order. The first failed rule shows a toast numbered
                    // from 1 and returns false, which leaves the screen open and detailItems
                    // unchanged.
                    if (TextUtils.isEmpty(subsidyPromise.getStartDate())) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "的出发时间", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (TextUtils.isEmpty(subsidyPromise.getEndDate())) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "的到达时间", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getStartDate().compareTo(subsidyPromise.getEndDate()) > 0) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "承诺详情" + (i + 1) + "的出发时间不能晚于到达时间", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getEndDate().compareTo(subsidyPromise.getStartDate()) < 0) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "承诺详情" + (i + 1) + "的到达时间不能早于出发时间", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getParentCompanyBussiness() == null) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "是否示例集团出差", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getOfferCar() == null) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "是否提供车辆", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getOfferMeal() == null) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "是否提供餐用餐", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (subsidyPromise.getOfferAccommodation() == null) {
                        Toast.makeText(ReimburseSubsidyPromiseDetailActivity.this, "请选择承诺详情" + (i + 1) + "是否提供住宿", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // date ranges of different promises must not overlap
                        int mSize = items.size();
                        // Two ranges overlap when this end is not before the other's start and
                        // this start is not after the other's end. Both bounds are inclusive, so
                        // an entry ending on the day another starts compares equal (0) and is
                        // rejected.
                        for (int j = 0; j < mSize; j++) {
                            SubsidyPromise subsidy = items.get(j);
                            if (!subsidyPromise.getId().equals(subsidy.getId())) {
                                if (subsidyPromise.getEndDate().compareTo(subsidy.getStartDate()) >= 0
                                        && subsidyPromise.getStartDate().compareTo(subsidy.getEndDate()) <= 0) {
                                    Toast.makeText(this, "承诺详情" + (i + 1) + "的时间重叠", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                        // Existing entries are checked too. The entry being edited sits in
                        // detailItems under the same id and is skipped, so only other entries
                        // count.
                        int detailSize = detailItems.size();
                        for (int j = 0; j < detailSize; j++) {
                            SubsidyPromise detailItem = detailItems.get(j);
                            if (!subsidyPromise.getId().equals(detailItem.getId())) {
                                if (subsidyPromise.getEndDate().compareTo(detailItem.getStartDate()) >= 0
                                        && subsidyPromise.getStartDate().compareTo(detailItem.getEndDate()) <= 0) {
                                    Toast.makeText(this, "承诺详情" + (i + 1) + "的时间重叠", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    }
                }
                // Merges by id: a match is removed and the item appended, so an edited entry moves
                // to the end of detailItems and a new one is simply added.
                for (SubsidyPromise subsidyPromise : newItems) {
                    for (SubsidyPromise s : detailItems) {
                        if (subsidyPromise.getId().equals(s.getId())) {
                            detailItems.remove(s);
                            break;
                        }
                    }
                    detailItems.add(subsidyPromise);
                }
                Intent intent = new Intent();
                intent.putExtra("detail_items", detailItems);
                // The caller reads the whole updated list from the detail_items extra.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }
}
