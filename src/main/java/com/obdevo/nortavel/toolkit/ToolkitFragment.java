/*
 * Builds the toolkit screen as a four-column grid of shortcuts, and each shortcut opens another
 * screen. initView adapts the app bar to its host, fills a list of ToolkitItem according to the
 * current company, and gives it to a ToolkitAdapter. The click listener routes a tap by the item's
 * icon resource, so an entry's icon id also decides which activity it starts. The list always has
 * between two and four entries: ticket info and car registration are always added, and the
 * company-dependent entries add one or two more.
 */
package com.obdevo.nortavel.toolkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.base.BaseRecyclerAdapter;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.config.ReportMode;
import com.obdevo.nortavel.main.activity.MainReplaceActivity;
import com.obdevo.nortavel.toolkit.checkin.CheckInActivityReplace;
import com.obdevo.nortavel.toolkit.companycar.RegisterCompanyCar;
import com.obdevo.nortavel.toolkit.companycheckin.CheckInOverviewActivity;
import com.obdevo.nortavel.toolkit.invoice.InvoiceInputActivity;
import com.obdevo.nortavel.toolkit.ocr.OcrInvoiceUploadActivity;
import com.obdevo.nortavel.toolkit.ticketinfo.TicketInfoActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.view.decoration.GridDividerDecoration;
import com.obdevo.nortavel.view.layoutmanager.FullyGridLayoutManager;
import com.obdevo.nortavel.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class ToolkitFragment extends BaseFragment{

    private RecyclerView recyclerView;

    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_toolkit, container, false);
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layout_toolbar_main);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Inside MainReplaceActivity the host toolbar is hidden and this fragment's own app bar is
        // used; in any other host, such as ToolkitActivity, the fragment's app bar is hidden and
        // the host's toolbar shows instead.
        if (getActivity() instanceof MainReplaceActivity) {
            ((BaseActivity) getActivity()).toolbar.setVisibility(View.GONE);
            //设置空title，防止Toolbar显示toolbarTitle
            ((BaseActivity) getActivity()).toolbar.setTitle("");
        } else {
            appBarLayout.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_toolkit);
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        // Four columns are laid out vertically; the grid layout manager is given by the project's
        // FullyGridLayoutManager.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false, true));


        ArrayList<ToolkitItem> list = new ArrayList<>();
        list.add(new ToolkitItem(R.drawable.info,getString(R.string.label_ticket_info)));
        Company company = PreferenceUtils.getInstance(getActivity()).getCurrentCompany();
        // The check-in entries need a current company, because their label and visibility come
        // from its configuration and staff record.
        if (PreferenceUtils.getInstance(getActivity()).getCurrentCompany() != null) {
            // Both labels use the same icon, so the sign mode and the report mode both open
            // CheckInActivityReplace; only the text differs.
            if (company.getCompanyBasicConfig().getLocalReportMode() == ReportMode.SIGN)
                list.add(new ToolkitItem(R.drawable.icon_check_in, "签到"));
            else
                list.add(new ToolkitItem(R.drawable.icon_check_in, "填报"));

            // The company check-in record entry is added only for staff marked as authorized
            // bosses.
            if (PreferenceUtils.getInstance(getActivity()).getCurrentCompany().getStaff().isAuthBoss()) {
                list.add(new ToolkitItem(R.drawable.icon_sign_history, "公司签到记录"));
            }
        }

        list.add(new ToolkitItem(R.drawable.order_company_car, "派车登记"));
        final ToolkitAdapter adapter = new ToolkitAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ToolkitItem item = (ToolkitItem) adapter.getItem(position);
                Intent intent = null;
                // The switch dispatches on the drawable id rather than on the position, so the
                // routing stays correct whichever optional entries were added above.
                switch (item.getIconRes()) {
                    case R.drawable.info:
                        intent = new Intent(getActivity(), TicketInfoActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.check_info:
                        intent = new Intent(getActivity(), InvoiceInputActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.icon_check_in:
                        intent = new Intent(getActivity(), CheckInActivityReplace.class);
                        startActivity(intent);
                        break;
                    case R.drawable.icon_sign_history:
                        intent = new Intent(getActivity(), CheckInOverviewActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.ic_invoice_ocr:
                        intent = new Intent(getActivity(), OcrInvoiceUploadActivity.class);
                        startActivity(intent);
                        break;
                    case R.drawable.order_company_car:
                        intent = new Intent(getActivity(), RegisterCompanyCar.class);
                        startActivity(intent);
                        break;
                    case R.drawable.qrcode_scan:
                        intent = new Intent(getActivity(), CaptureActivity.class);
                        // The capture screen is started for a result with request code QRCODE, and
                        // start_type 3 is passed as an extra for it to read.
                        intent.putExtra("start_type", 3);
                        startActivityForResult(intent, Constant.StartResult.QRCODE);
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

}
