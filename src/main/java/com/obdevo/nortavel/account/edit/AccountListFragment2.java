/*
 * Builds the expense list from a ViewPager of date pages supplied by DatePagerAdapter; the last
 * page holds the unreimbursed entries. The options menu depends on two pieces of state, selectMode
 * and selectedCount. Every change to them is followed by invalidateOptionsMenu, so that
 * onPrepareOptionsMenu recomputes which items show. The fragment talks to the child pages over
 * EventBus: it posts FlagEvent, BooleanEvent and TriggerEvent, and receives AccountPage carrying
 * the current selection. For that it registers when attached and unregisters when detached.
 */
package com.obdevo.nortavel.account.edit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.adapter.DatePagerAdapter;
import com.obdevo.nortavel.account.event.AccountPage;
import com.obdevo.nortavel.account.event.BooleanEvent;
import com.obdevo.nortavel.account.event.FlagEvent;
import com.obdevo.nortavel.account.event.TriggerEvent;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的账目：按日、周、月或自定义区间分页显示账目，最后一页为未报销账目。未报销页可多选账目并生成报销单。
 */
public class AccountListFragment2 extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DatePagerAdapter adapter;
    /**
     * 未报销页是否处于多选状态
     */
    private boolean selectMode = false;
    /**
     * Number of accounts selected on the unreimbursed page, taken from the latest AccountPage
     * event; it is reset to 0 whenever select mode changes.
     */
    private int selectedCount = 0;
    /**
     * Epoch milliseconds of the start date picked for a custom range, kept between the start
     * picker and the end picker.
     */
    private long customStart;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_account_list, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_account_date);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_account_date);

        adapter = new DatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // 默认显示今天（倒数第二页）
        viewPager.setCurrentItem(adapter.getCount() - 2, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving the unreimbursed page ends select mode; moving between the other pages
                // leaves the mode untouched.
                if (selectMode && position != adapter.getCount() - 1) {
                    setSelectMode(false);
                }
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    private boolean isUnreimbursedPage() {
        // With five pages, for example, this is true only at index 4.
        return viewPager.getCurrentItem() == adapter.getCount() - 1;
    }

    private void setSelectMode(boolean selectMode) {
        if (!selectMode) {
            // BooleanEvent(false) is posted only when select mode is being turned off, and it goes
            // out before FlagEvent announces the new mode.
            EventBus.getDefault().post(new BooleanEvent(false));
        }
        this.selectMode = selectMode;
        // The count is dropped both on entering and on leaving select mode, which hides the submit
        // item and clears the subtitle.
        selectedCount = 0;
        EventBus.getDefault().post(new FlagEvent(selectMode));
        ((BaseActivity) getActivity()).setSubTitle(null);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * 0 按日，1 按周，2 按月，3 自定义起止日期
     */
    private void chooseDateType() {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.account_date_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing 3 leads through two date pickers instead. The adapter changes
                        // only once the end date is set, so cancelling either picker keeps the
                        // current type.
                        if (which == 3) {
                            chooseStartDate();
                        } else {
                            adapter.setDateType(which);
                            // getCount is read after the type change, so the jump lands on the
                            // second-to-last page of the new page set.
                            viewPager.setCurrentItem(adapter.getCount() - 2, false);
                        }
                    }
                }).show();
    }

    private void chooseStartDate() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // set(year, month, day) keeps the current time of day from getInstance. DatePicker
                // and Calendar both count months from 0, so the month passes through unchanged.
                calendar.set(year, month, dayOfMonth);
                customStart = calendar.getTimeInMillis();
                chooseEndDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.setTitle(R.string.account_range_start);
        picker.show();
    }

    private void chooseEndDate() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                adapter.setStartDate(DateUtils.getNidingFormat(customStart));
                adapter.setEndDate(DateUtils.getNidingFormat(calendar.getTimeInMillis()));
                adapter.setDateType(3);
                // A custom range opens on its first page, not on the second-to-last page as the
                // other types do.
                viewPager.setCurrentItem(0, false);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // This keeps the end date from falling before the chosen start day.
        picker.getDatePicker().setMinDate(customStart);
        picker.setTitle(R.string.account_range_end);
        picker.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_account, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean unreimbursed = isUnreimbursedPage();
        menu.findItem(R.id.account_option).setVisible(!unreimbursed);
        MenuItem select = menu.findItem(R.id.account_select);
        select.setVisible(unreimbursed);
        select.setTitle(selectMode ? R.string.select_all : R.string.select);
        menu.findItem(R.id.account_cancel).setVisible(unreimbursed && selectMode);
        // Example: on the last page in select mode with nothing selected, the select item reads as
        // select all and cancel shows. Submit stays hidden until selectedCount rises above 0.
        menu.findItem(R.id.account_submit).setVisible(unreimbursed && selectMode && selectedCount > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_option:
                chooseDateType();
                return true;
            case R.id.account_select:
                if (selectMode) {
                    // In select mode the same item acts as select all and only posts
                    // BooleanEvent(true).
                    EventBus.getDefault().post(new BooleanEvent(true));
                } else {
                    setSelectMode(true);
                }
                return true;
            case R.id.account_cancel:
                setSelectMode(false);
                return true;
            case R.id.account_submit:
                // TriggerEvent goes out before setSelectMode(false) posts BooleanEvent(false) and
                // FlagEvent(false), while the selection still stands.
                EventBus.getDefault().post(new TriggerEvent());
                setSelectMode(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 未报销页的选中变化
     */
    @Subscribe
    public void onEvent(AccountPage page) {
        // A null account list counts as 0 selected.
        selectedCount = page.getAccounts() == null ? 0 : page.getAccounts().size();
        ((BaseActivity) getActivity()).setSubTitle(selectMode ? getString(R.string.account_selected_count, selectedCount) : null);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws when the same subscriber registers twice, so this check guards a
        // repeated attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
