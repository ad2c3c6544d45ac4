/*
 * Shows a tab bar of five radio buttons and swaps the matching fragment into one container below
 * it. The home fragment is loaded when the view is built. Each click after that creates a fresh
 * fragment for the chosen tab and replaces the container's content with it.
 */
package com.obdevo.nortavel.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.fragment.ApplyForTabFragment;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.order.list.OrderListFragment2;
import com.obdevo.nortavel.reimburse.expense.ReimburseViewPagerFragment;
import com.obdevo.nortavel.user.fragment.MineFragment;

/**
 * 首页的Tab
 */
public class MainTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initViews, where each button gets this fragment as its click listener; the fields are
     * not read anywhere else in this class.
     */
    private RadioButton homeButton;
    private RadioButton orderButton;
    private RadioButton applyButton;
    private RadioButton reimburseButton;
    private RadioButton mineButton;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before initViews, which looks up every button inside it.
        rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        initViews();
    }

    private void initViews() {
        homeButton = (RadioButton) rootView.findViewById(R.id.btn_home);
        orderButton = (RadioButton) rootView.findViewById(R.id.btn_order);
        applyButton = (RadioButton) rootView.findViewById(R.id.btn_apply);
        reimburseButton = (RadioButton) rootView.findViewById(R.id.btn_reimburse);
        mineButton = (RadioButton) rootView.findViewById(R.id.btn_mine);

        homeButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        reimburseButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);

        // Home fills the container before any tab is clicked.
        BaseFragment viewFragment = new HomeFragment();
        replaceFragment(viewFragment, R.id.layout_replace_home);
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already shown still builds a new instance and replaces the old
        // one, so that tab's fragment starts over.
        BaseFragment viewFragment;
        switch (v.getId()) {
            case R.id.btn_home:
                viewFragment = new HomeFragment();
                break;
            case R.id.btn_order:
                viewFragment = new OrderListFragment2();
                break;
            case R.id.btn_apply:
                viewFragment = new ApplyForTabFragment();
                break;
            case R.id.btn_reimburse:
                viewFragment = new ReimburseViewPagerFragment();
                // Only the reimburse tab gets arguments, an empty Bundle.
                viewFragment.setArguments(new Bundle());
                break;
            case R.id.btn_mine:
                viewFragment = new MineFragment();
                break;
            // Ids other than the five buttons leave the container unchanged.
            default:
                return;
        }
        replaceFragment(viewFragment, R.id.layout_replace_home);
    }
}
