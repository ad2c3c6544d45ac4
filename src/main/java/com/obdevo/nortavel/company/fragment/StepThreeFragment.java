/*
 * Final confirmation step: shows the company and project picked in the earlier steps. A save menu
 * item starts DataLoadingActivity with both objects and closes the hosting activity. initView
 * reads the two Serializable arguments written by StepTwoFragment under "delivery_entity" and
 * "delivery_entity_sub", so both must be set before this fragment is shown.
 */
package com.obdevo.nortavel.company.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.dataLoading.DataLoadingActivity;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

public class StepThreeFragment extends BaseFragment {

    /**
     * 公司信息、项目信息
     */
    private Company company;
    private Project project;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_step_three, container, false);

        Bundle bundle = getArguments();
        company = (Company) bundle.getSerializable("delivery_entity");
        project = (Project) bundle.getSerializable("delivery_entity_sub");

        //设置菜单
        setHasOptionsMenu(true);

        //显示数据
        ((TextView) rootView.findViewById(R.id.tv_step_company)).setText(company.getCompanyName());
        ((TextView) rootView.findViewById(R.id.tv_step_project)).setText(project.getName());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_data_migrate, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Taps that isNotFastClick rejects are dropped, which keeps a quick double tap from
        // starting the activity twice.
        if (RepeatedlyClickUtils.isNotFastClick()) {

            switch (item.getItemId()) {
                case R.id.data_migrate_save:
                    Intent intent = new Intent(getActivity(), DataLoadingActivity.class);
                    intent.putExtra("delivery_entity", company);
                    intent.putExtra("delivery_entity_sub", project);
                    startActivity(intent);
                    // Finishing the host activity takes the whole migration flow off the back
                    // stack, so Back from the loading screen does not return here.
                    getActivity().finish();
                    break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

}
