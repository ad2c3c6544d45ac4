/*
 * Shows a staff member's profile, passed in through the launching intent. The screen lists their
 * work place, staff type, department and post, a text line of their authorities, and two lists of
 * reimbursement policies, one for allowances and one for the rest. onCreate fills the views and
 * then builds a vCard string and an optional avatar address. The options menu later reads both to
 * draw a QR code in a dialog and to share the vCard as a file, so onCreate must have run before
 * the barcode item is handled.
 */
package com.obdevo.nortavel.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.WriterException;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.db.CacheDatabaseHelper;
import com.obdevo.nortavel.setting.adapter.PolicyAdapter;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.BarCode;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.utils.RepeatedlyClickUtils;
import com.obdevo.nortavel.zxing.DensityUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ProfileActivity extends BaseActivity {

    private TextView locationText;
    private TextView staffTypeText;
    private TextView departmentText;
    private TextView positionText;
    private TextView authorityText;
    private TextView policyTitleText;
    private TextView allowanceTitleText;
    private View policyLayout;
    private View allowanceLayout;
    private RecyclerView policyRecyclerView;
    private RecyclerView allowanceRecyclerView;
    /**
     * An adapter is created only when its list is non-empty; a section with no policies is hidden
     * and its adapter stays null.
     */
    private RecyclerView.Adapter policyAdapter;
    private RecyclerView.Adapter allowanceAdapter;

    /**
     * Set by buildVCard during onCreate and read by both the QR dialog and the share action.
     */
    private String vCardText;
    /**
     * Stays null when the staff record has no image, so the QR code falls back to the launcher
     * icon as its logo.
     */
    private String avatarUrl;

    /**
     * Loads the staff member's reimbursement policies for the "CNY" currency from the local cache
     * and splits them into allowance and non-allowance lists, each bound to its own recycler view.
     * An empty list hides its whole section instead of showing an empty grid.
     */
    private void setupPolicyLists(StaffInfo staffInfo) {
        ArrayList<AccountsPolicy> policyList = CacheDatabaseHelper.getInstance(this).getAccountPoliciesByCurrency(staffInfo.getReimbursePolicyId(), "CNY", null, true);
        ArrayList<AccountsPolicy> allowancePolicyList = new ArrayList<>();
        for (AccountsPolicy policy : policyList) {
            if (AccountUtils.INSTANCE.isAllowance(policy.getAccountsType())) {
                allowancePolicyList.add(policy);
            }
        }
        // Every policy copied into the allowance list is removed from the general list. For
        // example, five policies of which two are allowances leave three here.
        policyList.removeAll(allowancePolicyList);

        if (policyList.size() > 0) {
            policyAdapter = new PolicyAdapter(this, policyList);
            this.policyRecyclerView.setAdapter(policyAdapter);
        } else {
            policyLayout.setVisibility(View.GONE);
        }

        if (allowancePolicyList.size() > 0) {
            allowanceAdapter = new PolicyAdapter(this, allowancePolicyList);
            allowanceRecyclerView.setAdapter(allowanceAdapter);
        } else {
            allowanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a version 2.1 vCard. Name, organisation and title are quoted-printable encoded
     * through vCardEncode, while phone and email are inserted as they are. The N line puts the
     * name in the first of its five semicolon-separated parts and leaves the other four empty.
     */
    private void buildVCard(StaffInfo staffInfo, Company company) {
        vCardText = "BEGIN:VCARD\n" +
                "VERSION:2.1\n" +
                "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserName()) + ";;;;\n" +
                "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserName()) + "\n" +
                "ORG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(company.getCompanyName()) + "\n" +
                "TITLE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + CommonUtils.INSTANCE.vCardEncode(staffInfo.getStaffUserPost()) + "\n" +
                "TEL;CELL:" + staffInfo.getStaffUserPhone() + "\n" +
                "EMAIL:" + staffInfo.getStaffUserEmail() + "\n" +
                "END:VCARD";

        // The avatar address is set only when the staff record has an image path, which is
        // appended to a fixed storage host prefix.
        if (!TextUtils.isEmpty(staffInfo.getStaffImage())) {
            avatarUrl = "https://webapps.pek3a.qingstor.com/" + staffInfo.getStaffImage();
        }
    }

    /**
     * Appends one label for each granted authority in a fixed order: approval, boss, check,
     * creator, then HR, with no separator added here. For example, approval plus HR gives the
     * approval label followed by the member label. With no flag set, the result is the single
     * "none" label.
     */
    private String buildAuthorityText(StaffInfo staffInfo) {
        StringBuilder builder = new StringBuilder();
        if (staffInfo.isAuthApproval()) {
            builder.append(getString(R.string.staff_authority_approval_dot));
        }
        if (staffInfo.isAuthBoss()) {
            builder.append(getString(R.string.staff_authority_boss_dot));
        }
        if (staffInfo.isAuthCheck()) {
            builder.append(getString(R.string.staff_authority_check_dot));
        }
        if (staffInfo.isAuthCreator()) {
            builder.append(getString(R.string.staff_authority_creater_dot));
        }
        if (staffInfo.isAuthHr()) {
            builder.append(getString(R.string.staff_authority_member_dot));
        }
        if (builder.length() == 0) {
            builder.append(getString(R.string.staff_authority_none_dot));

        }
        return builder.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        locationText = (TextView) findViewById(R.id.tv_profile_location);
        staffTypeText = (TextView) findViewById(R.id.tv_profile_pro);
        departmentText = (TextView) findViewById(R.id.tv_profile_dept);
        positionText = (TextView) findViewById(R.id.tv_profile_pos);
        authorityText = (TextView) findViewById(R.id.tv_profile_authority);
        policyTitleText = (TextView) findViewById(R.id.tv_profile_policy_title);
        allowanceTitleText = (TextView) findViewById(R.id.tv_profile_allowance_title);
        policyLayout = findViewById(R.id.layout_profile_policy);
        policyRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_policy);
        allowanceLayout = findViewById(R.id.layout_profile_policy_allowance);
        allowanceRecyclerView = (RecyclerView) findViewById(R.id.rv_profile_policy_allowance);

        // A span count of 1 gives a single-column grid. Each list needs its own manager because a
        // layout manager can be attached to only one RecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSmoothScrollbarEnabled(false);
        policyRecyclerView.setLayoutManager(layoutManager);
        GridLayoutManager allowanceLayoutManager = new GridLayoutManager(this, 1);
        allowanceLayoutManager.setSmoothScrollbarEnabled(false);
        allowanceRecyclerView.setLayoutManager(allowanceLayoutManager);

        Intent intent = getIntent();
        // The launching intent must carry a StaffInfo under "delivery_entity"; the reads below use
        // it without a null check.
        StaffInfo staffInfo = (StaffInfo) intent.getSerializableExtra("delivery_entity");
        // An empty work place, department or post falls back to a placeholder string, while staff
        // type is mapped through getStaffType.
        locationText.setText(TextUtils.isEmpty(staffInfo.getWorkPlace()) ? getString(R.string.unfilled) : staffInfo.getWorkPlace());
        staffTypeText.setText(CommonUtils.INSTANCE.getStaffType(staffInfo.getStaffType()));
        departmentText.setText(TextUtils.isEmpty(staffInfo.getStaffUserDepartment()) ? getString(R.string.no_department) : staffInfo.getStaffUserDepartment());
        positionText.setText(TextUtils.isEmpty(staffInfo.getStaffUserPost()) ? getString(R.string.no_position) : staffInfo.getStaffUserPost());
        authorityText.setText(buildAuthorityText(staffInfo));
        setupPolicyLists(staffInfo);

        // The company is read from stored preferences by the staff member's company id. Its name
        // feeds both the subtitle and the vCard organisation line.
        Company company = PreferenceUtils.getInstance(this).getCompany(staffInfo.getCompanyId());

        toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Title_Sub);
        setTitle(staffInfo.getStaffUserName());
        setSubTitle(company.getCompanyName());
        // Must run after the company is loaded, because the vCard organisation field needs its
        // name.
        buildVCard(staffInfo, company);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the barcode item is handled here. Every item, this one included, still goes on to
        // the superclass, whose result is returned.
        if (item.getItemId() == R.id.profile_barcode) {
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            final ImageView qrCodeView = new ImageView(this);
            // The image view is a fixed 200dp square centred in a full-width frame, while the QR
            // bitmap itself is generated at 150dp.
            qrCodeView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(this, 200.0F), DensityUtils.dpToPx(this, 200.0F), Gravity.CENTER));
            frameLayout.addView(qrCodeView);

            // The dialog is created here but shown only after a QR bitmap has been set, either
            // directly or from the image load callback below.
            final AlertDialog vCardDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.my_qrcode_carte)
                    .setView(frameLayout)
                    .setNegativeButton(R.string.close, null)
                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Repeated quick taps are filtered out. The dialog is dismissed
                            // afterwards whether or not the share ran.
                            if (RepeatedlyClickUtils.isNotFastClick()) {
                                try {
                                    // The file name is fixed, so each share overwrites the
                                    // previous card in the external cache directory. PrintWriter
                                    // truncates an existing file before writing.
                                    File file = new File(getExternalCacheDir(), "test.vcf");
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    PrintWriter writer = new PrintWriter(file);
                                    writer.write(vCardText);
                                    writer.flush();
                                    writer.close();
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // Before API 22 the file is shared as a plain file Uri. From
                                    // API 22 on it goes through FileProvider under the given
                                    // authority, with read and write grants so the receiving app
                                    // can open it. getUriForFile fails if no provider with that
                                    // authority is configured for the app.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        intent.setType("text/x-vcard");
                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    } else {
                                        intent.setType("text/x-vcard");
                                        Uri uri = FileProvider.getUriForFile(ProfileActivity.this, "com.obdevo.zyrf.nortavel.setting.filprovider", file);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }
                                    startActivity(Intent.createChooser(intent, getString(R.string.choose_share_type)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ProfileActivity.this, R.string.failed_to_create_share_file, Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                        }
                    }).create();

            try {
                // Without an avatar, the QR code is drawn synchronously with the launcher icon as
                // its logo. With one, Glide loads the avatar at 150dp square, and the dialog is
                // shown from onResourceReady, or from onLoadFailed with the launcher icon.
                if (TextUtils.isEmpty(avatarUrl)) {
                    qrCodeView.setImageBitmap(BarCode.createQRCodeWithLogo(vCardText, DensityUtils.dpToPx(this, 150.0F), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)));
                    vCardDialog.show();
                } else {
                    int size = DensityUtils.dpToPx(this, 150.0F);
                    // The outer catch covers only the synchronous branch above. Generation
                    // failures inside these callbacks are handled within them.
                    Glide.with(this).load(avatarUrl).asBitmap().into(new SimpleTarget<Bitmap>(size, size) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                qrCodeView.setImageBitmap(BarCode.createQRCodeWithLogo(vCardText, DensityUtils.dpToPx(ProfileActivity.this, 150.0F), resource));
                                vCardDialog.show();
                            } catch (WriterException e) {
                                // If QR generation fails here, the dialog is never shown, and the
                                // toast points the user to sharing instead.
                                Toast.makeText(ProfileActivity.this, R.string.create_qrcode_failed_use_share_instant, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The avatar could not be loaded, so the launcher icon is used as the logo.
                            onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), null);
                        }
                    });
                }
            } catch (WriterException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.create_qrcode_failed_use_share_instant, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
