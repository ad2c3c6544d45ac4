/*
 * Hosts an AccountListFragment in layout_replace and runs its multi-select mode from the toolbar
 * menu, talking to it only through EventBus. The activity posts FlagEvent when the mode changes,
 * BooleanEvent(true) for select-all, BooleanEvent(false) when the mode is left and TriggerEvent on
 * submit. It takes AccountPage events back to update the selected count, the subtitle and the
 * menu. It registers on the bus in onCreate and unregisters in onDestroy, so events reach it only
 * between those calls.
 */
package com.obdevo.nortavel.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.account.event.AccountPage;
import com.obdevo.nortavel.account.event.BooleanEvent;
import com.obdevo.nortavel.account.event.FlagEvent;
import com.obdevo.nortavel.account.event.TriggerEvent;
import com.obdevo.nortavel.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发票库页面
 */

public class InvoiceLibraryActivity extends BaseActivity {
    /**
     * 是否处于编辑（多选）状态
     */
    private boolean editMode = false;
    /**
     * Last count reported by an AccountPage event; it is reset to 0 whenever the mode changes.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_library);

        replace(new AccountListFragment(), R.id.layout_replace);
        setTitle(getString(R.string.label_invoice_library), true);
        EventBus.getDefault().register(this);
    }

    private void setEditMode(boolean editMode) {
        if (!editMode) {
            // Posted only when the mode is left, and before FlagEvent, so subscribers see the
            // deselect first.
            EventBus.getDefault().post(new BooleanEvent(false));
        }
        this.editMode = editMode;
        selectedCount = 0;
        EventBus.getDefault().post(new FlagEvent(editMode));
        setSubTitle(null);
        // Makes the framework call onPrepareOptionsMenu again, so the menu follows the new mode
        // and count.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        menu.findItem(R.id.account_option).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.account_select).setTitle(editMode ? R.string.select_all : R.string.select);
        menu.findItem(R.id.account_cancel).setVisible(editMode);
        // Submit shows only while selecting with at least one row picked; with editMode true and 0
        // selected it stays hidden.
        menu.findItem(R.id.account_submit).setVisible(editMode && selectedCount > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_select:
                if (editMode) {
                    EventBus.getDefault().post(new BooleanEvent(true));
                } else {
                    setEditMode(true);
                }
                return true;
            case R.id.account_cancel:
                setEditMode(false);
                return true;
            case R.id.account_submit:
                EventBus.getDefault().post(new TriggerEvent());
                // TriggerEvent goes out before the mode is reset, so it is posted while still in
                // edit mode.
                setEditMode(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onEvent(AccountPage page) {
        // A null account list counts as 0 selected.
        selectedCount = page.getAccounts() == null ? 0 : page.getAccounts().size();
        setSubTitle(editMode ? getString(R.string.account_selected_count, selectedCount) : null);
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
