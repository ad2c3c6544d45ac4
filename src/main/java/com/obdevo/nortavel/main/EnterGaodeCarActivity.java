/*
 * Test screen for opening a ride-hailing web page in GaoDeCarActivity. Two tabs launch it with a
 * fixed URL, and a third clears the URL field for manual entry, which onClick then sends the same
 * way. Every launch passes the address under the "COMMON_URL" extra and is throttled by
 * RepeatedlyClickUtils.isNotFastClick(). Leaving through the action bar's Up item asks for
 * confirmation in a custom dialog, while the Back key finishes at once.
 */
package com.obdevo.nortavel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.activity.h5Booking.GaoDeCarActivity;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;

public class EnterGaodeCarActivity extends Activity {
    private EditText urlEditText;

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * It is public and takes a single View, which is the signature Android needs for a handler
     * named by an android:onClick layout attribute.
     */
    public void onClick(View view) {
        // Empty or whitespace-only input is ignored. Otherwise the trimmed text is what gets sent.
        if (TextUtils.isEmpty(urlEditText.getText().toString().trim())) {
            return;
        }
        // A tap that comes too soon after the previous one starts nothing, so a double tap opens
        // one page, not two.
        if (RepeatedlyClickUtils.isNotFastClick()) {
            Intent intent = new Intent(EnterGaodeCarActivity.this, GaoDeCarActivity.class);
            intent.putExtra("COMMON_URL", urlEditText.getText().toString().trim());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_gaode_car);

        TabLayout tabLayout = (TabLayout) (findViewById(R.id.tab_layout));
        final String[] tabTitles = {"高德打车", "Js文件测试", "自定义URL"};
        urlEditText = ((EditText) findViewById(R.id.et_url));

        // With home-as-up enabled, the Up arrow delivers android.R.id.home to
        // onOptionsItemSelected, where the leave dialog is built.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("高德打车");

        // Each tab is added empty and then titled through getTabAt(index++), so index follows the
        // position of the tab just added: 0, 1, 2.
        int index = 0;
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(index++).setText(title);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions match tabTitles indexes. Cases 0 and 1 also write their URL into the
                // field so that onClick can send it again later.
                switch (tab.getPosition()) {
                    case 0:
                        if (RepeatedlyClickUtils.isNotFastClick()) {
                            urlEditText.setText("https://pre-dache.amap.com/sscl#/");
                            Intent intent = new Intent(EnterGaodeCarActivity.this, GaoDeCarActivity.class);
                            intent.putExtra("COMMON_URL", "https://pre-dache.amap.com/sscl#/");
                            startActivity(intent);
                        } else {
                            // On a too-fast tap the method returns before the toast, but the tab
                            // still shows as selected even though no page opened.
                            return;
                        }
                        // Here the selected position equals tab.getPosition(), so the toast shows
                        // this tab's title, for example "高德打车" for position 0.
                        Toast.makeText(EnterGaodeCarActivity.this, "" + tabTitles[tabLayout.getSelectedTabPosition()], Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (RepeatedlyClickUtils.isNotFastClick()) {
                            urlEditText.setText("https://dache.amap.com/doctor#/");
                            Intent intent = new Intent(EnterGaodeCarActivity.this, GaoDeCarActivity.class);
                            intent.putExtra("COMMON_URL", "https://dache.amap.com/doctor#/");
                            startActivity(intent);
                        } else {
                            return;
                        }
                        Toast.makeText(EnterGaodeCarActivity.this, "" + tabTitles[tabLayout.getSelectedTabPosition()], Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Nothing is launched for this tab, so no throttle is needed. The user
                        // types a URL and submits it through onClick.
                        urlEditText.getText().clear();
                        Toast.makeText(EnterGaodeCarActivity.this, "" + tabTitles[tabLayout.getSelectedTabPosition()], Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // This is empty, so tapping the tab that is already selected does nothing. To reopen
            // the same URL, use onClick or switch tabs.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout selected tab 0 automatically when it was added first, before the listener
        // existed. This select() therefore reaches the empty onTabReselected rather than
        // onTabSelected, and no page opens at startup.
        tabLayout.getTabAt(0).select();
        // Fills the field with the URL that case 0 would have set, since case 0 did not run.
        urlEditText.setText("https://pre-dache.amap.com/sscl#/");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The whole custom view, including its own cancel and confirm texts, sits in the
            // dialog's title slot. The builder buttons are null, so no default buttons appear.
            final View customView = View.inflate(EnterGaodeCarActivity.this, R.layout.dialog_ensure_layout, null);
            final AlertDialog dialog = new AlertDialog.Builder(EnterGaodeCarActivity.this)
                    .setCustomTitle(customView)
                    .setPositiveButton(null, null)
                    .setNegativeButton(null, null)
                    .create();
            dialog.show();

            ((TextView) customView.findViewById(R.id.tv_title)).setText("确认是否要离开");

            ((TextView) customView.findViewById(R.id.tv_cancel)).setTextColor(Color.BLACK);
            ((TextView) customView.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((TextView) customView.findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses the dialog, then finishes the activity.
                    dialog.dismiss();
                    finish();
                }
            });
        }
        // The dialog does not block, so this returns at once. The activity finishes only later,
        // from the confirm listener.
        return super.onOptionsItemSelected(item);
    }
}
