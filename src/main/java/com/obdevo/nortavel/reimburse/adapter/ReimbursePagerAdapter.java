/*
 * Builds and manages the tabs of a reimbursement form pager. buildTabs fills two parallel lists,
 * fragments and titles, choosing tabs from reimburseType, the company's attachment and subsidy
 * switches, and which lists on the Reimburse are non-empty. Other methods find a tab by looking up
 * its title with titles.indexOf, then push new data into that fragment (accounts, staff, apply-for
 * document, delivery flag) or read results back out, as validate and collectReimburse do. Because
 * getItemPosition always answers POSITION_NONE, each notifyDataSetChanged makes the pager drop and
 * re-add all pages. saveCopies and restoreState keep Gson deep copies of the editable data so it
 * can be reset.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdevo.nortavel.account.model.Account;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.applyFor.model.Project;
import com.obdevo.nortavel.base.CustomApplication;
import com.obdevo.nortavel.company.config.Company;
import com.obdevo.nortavel.reimburse.model.Attachment;
import com.obdevo.nortavel.reimburse.model.Reimburse;
import com.obdevo.nortavel.reimburse.expense.ExpenseAttachmentFragment;
import com.obdevo.nortavel.reimburse.expense.ExpenseBaseInfoFragment;
import com.obdevo.nortavel.reimburse.expense.ExpenseCheckStateFragment;
import com.obdevo.nortavel.reimburse.expense.ExpensePayFragment;
import com.obdevo.nortavel.reimburse.expense.ReimburseAccountFragment;
import com.obdevo.nortavel.reimburse.expense.SubsidyPromiseFragment;
import com.obdevo.nortavel.reimburse.config.ReimburseConfigProvider;
import com.obdevo.nortavel.staff.model.StaffInfo;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.utils.PreferenceUtils;

import java.util.ArrayList;

public class ReimbursePagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Parallel to titles: index i of each list is the same tab, and the title strings act as lookup
   * keys, so both must be added to and cleared together.
   */
  private ArrayList<Fragment> fragments = new ArrayList<>();
  private ArrayList<String> titles = new ArrayList<>();
  private Context context;
  private FragmentManager fragmentManager;
  private Reimburse reimburse;
  private Gson gson = new Gson();
  private int reimburseType;
  /**
   * Set once in the constructor from the reimbursement's company; they stay false when the
   * reimbursement is null or no company is found, and they gate the attachment and subsidy tabs
   * and the attachment accessors.
   */
  private boolean hasAttachments = false, hasSubsidy = false;
  private ArrayList<StaffInfo> staffList, staffListCopy;
  private ApplyForDocument applyFor, applyForCopy;
  private ReimburseConfigProvider reimburseConfig;
  private com.obdevo.nortavel.company.config.BusinessPurpose businessPurpose;
  private StaffInfo staff, staffCopy;
  private Project project, projectCopy;
  private Reimburse entityCopy;
  private boolean deliveryFlag;

  public ReimbursePagerAdapter(Context context, FragmentManager fm, Reimburse reimburse, ArrayList<StaffInfo> staffList,
                               ApplyForDocument applyFor, StaffInfo staff, Project project, int reimburseType, ReimburseConfigProvider configProvider) {
    super(fm);
    this.context = context;
    fragmentManager = fm;
    this.reimburse = reimburse;
    this.staffList = staffList;
    this.applyFor = applyFor;
    this.staff = staff;
    this.project = project;
    this.reimburseType = reimburseType;
    this.reimburseConfig = configProvider;

    // With a null reimbursement no tabs are built and getCount returns 0.
    if (reimburse != null) {
      // saveCopies runs before any fragment exists, so the saved copy holds the data exactly as it
      // was passed in.
      saveCopies();
      Company company = PreferenceUtils.getInstance(CustomApplication.instance).getCompany(reimburse.getCompanyId());
      if (company != null) {
        this.hasAttachments = company.isAuthReimburseAttachments();
        this.hasSubsidy = company.isReimburseSubsidyPromise();
      }
      buildTabs();
    }

  }

  private void refreshPaymentTab(ArrayList<Account> accounts, ArrayList<StaffInfo> staffs) {
    reimburse.setAccounts(accounts);
    // indexOf gives -1 when the payment tab was not added; then only the reimbursement's accounts
    // change before the pager refresh.
    int postion = titles.indexOf(TITLE_PAY_DETAIL);
    if (postion != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) getItem(postion);
      payFragment.setAccounts(accounts);
      payFragment.setStaffs(staffs);
      fragments.set(postion, payFragment);
    }
    // With POSITION_NONE from getItemPosition this re-creates every page, not just the payment
    // tab.
    notifyDataSetChanged();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return getTitle(position);
  }

  /**
   * These titles are both the labels shown by getPageTitle and the keys every lookup passes to
   * titles.indexOf.
   */
  private static final String TITLE_BASEINFO = "基础信息";
  private static final String TITLE_CHECKSTATE = "审批信息";
  private static final String TITLE_ACCOUNT = "账目";
  private static final String TITLE_PAY_DETAIL = "支付列表";
  private static final String TITLE_ATTACHMENT = "附件";
  private static final String TITLE_SUBSIDY_PROMISE = "补助承诺";

  public String getTitle(int position) {
    return titles.get(position);
  }

  public void buildTabs() {
    // Clearing first lets the method rebuild from scratch when it is called again, as
    // setReimburseType does.
    fragments.clear();
    titles.clear();
    if (null != reimburse) {
      // Types 2, 5 and -1 get no base info tab; for them the approval tab is added only if there
      // are approval processes or bill logs, so at most one of the two takes the first slot.
      if (reimburseType != 2 && reimburseType != 5 && reimburseType != -1) {
        ExpenseBaseInfoFragment baseInfoFragment = new ExpenseBaseInfoFragment();
        baseInfoFragment.setController(this);
        fragments.add(baseInfoFragment);
        titles.add(TITLE_BASEINFO);
      } else if (!CommonUtils.INSTANCE.isListEmpty(reimburse.getApprovalProcesses())
          || !CommonUtils.INSTANCE.isListEmpty(reimburse.getBillLogs())) {
        ExpenseCheckStateFragment checkStateFragment = new ExpenseCheckStateFragment();
        Bundle deliveryBundle = new Bundle();
        deliveryBundle.putSerializable("delivery_entity", reimburse);
        deliveryBundle.putSerializable("delivery_entity_sub", project);
        deliveryBundle.putSerializable("simple_data", applyFor);
        checkStateFragment.setArguments(deliveryBundle);
        fragments.add(checkStateFragment);
        titles.add(TITLE_CHECKSTATE);
      }
    }

    // The account tab is added unconditionally, which is why the account methods below index it
    // without a -1 check.
    ReimburseAccountFragment accountFragment = new ReimburseAccountFragment();
    accountFragment.setReimburseData(this.reimburseType, reimburse, this.staffList, applyFor, reimburseConfig);
    accountFragment.setPresenter(this);
    fragments.add(accountFragment);
    titles.add(TITLE_ACCOUNT);


    //companyId为空时不展示支付列表
    if (!TextUtils.isEmpty(reimburse.getCompanyId())
        && ((reimburseType == 0
        || reimburseType == 1)
        //当支付明细有时展示
        || !CommonUtils.INSTANCE.isListEmpty(reimburse.getPaymentDetailList()))
        ) {

      // Reached when the reimbursement has a company id and either the type is 0 or 1 or payment
      // details already exist; a type 2 reimbursement with no payment details gets no payment tab.
      ExpensePayFragment expensePayFragment = new ExpensePayFragment();
      expensePayFragment.setData(reimburse, staff, null == applyFor ? null : applyFor.getTravellers(), staffList, reimburse.getAccounts(), reimburseType);
      fragments.add(expensePayFragment);
      titles.add(TITLE_PAY_DETAIL);
    }

    // The attachment tab needs the company switch, then either type 0 or 1 or existing files, and
    // the subsidy tab below follows the same pattern with subsidy promises. Example: type 2 with
    // approvals, a company id, no payment details, the attachment switch on and stored files gives
    // the titles approval info, accounts, attachments.
    if (hasAttachments && (reimburseType == 0
        || 1 == reimburseType
        || (null != reimburse && !CommonUtils.INSTANCE.isListEmpty(reimburse.getFileRepertories())))) {
      ExpenseAttachmentFragment attachmentFragment = new ExpenseAttachmentFragment();
      attachmentFragment.setPagerAdapter(this);
      Bundle bundle = new Bundle();
      bundle.putSerializable("reimburse", reimburse);
      attachmentFragment.loadReimburse(bundle);
      fragments.add(attachmentFragment);
      titles.add(TITLE_ATTACHMENT);
    }

    if (hasSubsidy && (reimburseType == 0
        || 1 == reimburseType
        || (null != reimburse && !CommonUtils.INSTANCE.isListEmpty(reimburse.getReimburseSubsidyPromises())))) {
      SubsidyPromiseFragment subsidyPromiseFragment = new SubsidyPromiseFragment();
      subsidyPromiseFragment.setDataSource(this);
      fragments.add(subsidyPromiseFragment);
      titles.add(TITLE_SUBSIDY_PROMISE);

    }

  }

  /**
   * Adds through the account tab, then copies that tab's full account and staff lists into the
   * payment tab so the two stay in step; updateAccount and removeAccount follow the same path.
   */
  public void addAccount(Account account) {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    // Assumes buildTabs has run: before that indexOf gives -1 and the get call throws
    // IndexOutOfBoundsException.
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    accountFragment.addAccount(account);
    fragments.set(postion, accountFragment);
    refreshPaymentTab(accountFragment.getAccounts(), accountFragment.getStaffList());
  }


  /**
   * Updates the field and the existing account and payment tabs directly, with no
   * notifyDataSetChanged.
   */
  public void setApplyFor(ApplyForDocument applyFor) {
    this.applyFor = applyFor;
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    accountFragment.setApplyInfo(applyFor);
    postion = titles.indexOf(TITLE_PAY_DETAIL);
    if (postion != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) fragments.get(postion);
      payFragment.setTravellerSource(applyFor);
    }
  }

  /**
   * Copies the project's id and name onto the live reimbursement; both the project and the
   * reimbursement must be non-null.
   */
  public void setProject(Project project) {
    this.project = project;
    reimburse.setProjectId(project.getCpId());
    reimburse.setProjectName(project.getName());
  }

  public void setBusinessPurpose(com.obdevo.nortavel.company.config.BusinessPurpose businessPurpose) {
    this.businessPurpose = businessPurpose;
    int postion = titles.indexOf(TITLE_ACCOUNT);
    if (-1 != postion) {
      ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
      accountFragment.setBusinessPurpose(businessPurpose);
      fragments.set(postion, accountFragment);
    }
  }

  /**
   * Only replaces the field; fragments built earlier keep the objects they were handed until
   * buildTabs runs again. setStaff and setStaffList behave the same way.
   */
  public void setReimburse(Reimburse reimburse) {
    this.reimburse = reimburse;
  }

  public void setStaff(StaffInfo staff) {
    this.staff = staff;
  }

  public void setStaffList(ArrayList<StaffInfo> staffs) {
    this.staffList = staffs;
  }

  /**
   * Passes the flag unchanged to the attachment fragment's setSelectable; nothing happens when
   * attachments are switched off or the tab is absent.
   */
  public void updateAttachments(boolean readOnly) {
    if (hasAttachments) {
      int postion = titles.indexOf(TITLE_ATTACHMENT);
      if (postion != -1) {
        ExpenseAttachmentFragment attachmentFragment = (ExpenseAttachmentFragment) fragments.get(postion);
        attachmentFragment.setSelectable(readOnly);
      }
    }
  }

  public Reimburse getReimburse() {
    return reimburse;
  }

  /**
   * buildTabs also clears both lists, so these clears repeat its first step; the notify then
   * re-creates every page for the new type.
   */
  public void setReimburseType(int reimburseType) {
    this.reimburseType = reimburseType;
    fragments.clear();
    titles.clear();
    buildTabs();
    notifyDataSetChanged();
  }

  public void updateAccount(Account account) {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    accountFragment.insertAccount(account);
    fragments.set(postion, accountFragment);
    refreshPaymentTab(accountFragment.getAccounts(), accountFragment.getStaffList());
  }

  public void updateAccountBusinessPurpose(com.obdevo.nortavel.company.config.BusinessPurpose businessPurpose) {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    if (-1 != postion) {
      ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
      accountFragment.updateBusinessPurpose(businessPurpose);
    }
  }

  public void updateStaffs(ArrayList<StaffInfo> staffs) {
    setStaffList(staffs);
    int postion = titles.indexOf(TITLE_PAY_DETAIL);
    if (postion != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) getItem(postion);
      payFragment.setStaffs(staffs);
      fragments.set(postion, payFragment);
    }
  }

  /**
   * Starts from the account tab's readiness and ANDs in each other tab that exists; &= evaluates
   * its right side every time, so every present tab's check runs even after an earlier one fails.
   */
  public boolean validate(boolean updateSelected) {
    int pos = titles.indexOf(TITLE_ACCOUNT);
    boolean full = ((ReimburseAccountFragment) fragments.get(pos)).isAccountsReady();

    pos = titles.indexOf(TITLE_BASEINFO);
    if (pos != -1) {
      ExpenseBaseInfoFragment baseInfoFragment = (ExpenseBaseInfoFragment) fragments.get(pos);
      full &= baseInfoFragment.validate();
    }
    pos = titles.indexOf(TITLE_PAY_DETAIL);
    if (pos != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) fragments.get(pos);
      // updateSelected is forwarded to selectAll, whose result counts as this tab's check.
      full &= payFragment.selectAll(updateSelected);
    }

    if (hasAttachments) {
      pos = titles.indexOf(TITLE_ATTACHMENT);
      if (pos != -1) {
        ExpenseAttachmentFragment attachmentFragment = (ExpenseAttachmentFragment) fragments.get(pos);
        full &= attachmentFragment.isAttachmentEnabled();
      }
    }
    return full;
  }

  public ArrayList<StaffInfo> getStaffList() {
    return staffList;
  }

  public void removeAccount(Account account) {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    accountFragment.removeAccount(account);
    fragments.set(postion, accountFragment);
    refreshPaymentTab(accountFragment.getAccounts(), accountFragment.getStaffList());
  }

  /**
   * Unlike addAccount, the payment tab receives the list passed in rather than the account tab's
   * own list.
   */
  public void setPaymentAccounts(ArrayList<Account> accounts) {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    accountFragment.insertAccounts(accounts);
    fragments.set(postion, accountFragment);
    refreshPaymentTab(accounts, accountFragment.getStaffList());
  }

  public void setDeliveryFlag(boolean deliveryFlag) {
    this.deliveryFlag = deliveryFlag;
    int postion = titles.indexOf(TITLE_PAY_DETAIL);
    if (postion != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) getItem(postion);
      // The context is passed along with the flag, and no page refresh follows.
      payFragment.updatePayState(deliveryFlag, context);
      fragments.set(postion, payFragment);
    }
  }

  @Override
  public int getItemPosition(Object object) {//要重新加载所有Fragments
    // FragmentStatePagerAdapter treats POSITION_NONE as a removed page, so after each
    // notifyDataSetChanged it destroys and re-adds every page from the current fragments list.
    return POSITION_NONE;
  }

  public ApplyForDocument getApplyFor() {
    return applyFor;
  }

  public StaffInfo getStaff() {
    return staff;
  }

  public Project getProject() {
    return project;
  }

  public com.obdevo.nortavel.company.config.BusinessPurpose getBusinessPurpose() {
    return businessPurpose;
  }

  public int getReimburseType() {
    return reimburseType;
  }

  // Keeps deep copies of the current data so that restoreState can bring them back
  public void saveCopies() {
    // A Gson round trip to JSON and back gives copies that share no objects with the live data, so
    // edits made through the fragments do not reach them.
    entityCopy = gson.fromJson(gson.toJson(reimburse), Reimburse.class);
    if (!CommonUtils.INSTANCE.isListEmpty(staffList)) {
      staffListCopy = gson.fromJson(gson.toJson(staffList), new TypeToken<ArrayList<StaffInfo>>() {
      }.getType());
    } else {
      // An empty staff list is saved as null, so restoreState brings back null rather than an
      // empty list.
      staffListCopy = null;
    }
    if (applyFor != null) {
      applyForCopy = gson.fromJson(gson.toJson(applyFor), ApplyForDocument.class);
    } else {
      applyForCopy = null;
    }

    if (staff != null) {
      staffCopy = gson.fromJson(gson.toJson(staff), StaffInfo.class);
    } else {
      staffCopy = null;
    }
    if (project != null) {
      projectCopy = gson.fromJson(gson.toJson(project), Project.class);
    } else {
      projectCopy = null;
    }
  }

  /**
   * The saved copies are copied again, so the saved state stays untouched and can be restored more
   * than once. Only these fields are reset; the tabs keep their current fragments. If saveCopies
   * never ran, Gson turns the null copy back into a null reimburse.
   */
  public void restoreState() {
    Gson gson = new Gson();
    reimburse = gson.fromJson(gson.toJson(entityCopy), Reimburse.class);
    if (!CommonUtils.INSTANCE.isListEmpty(staffListCopy)) {
      staffList = gson.fromJson(gson.toJson(staffListCopy), new TypeToken<ArrayList<StaffInfo>>() {
      }.getType());
    } else {
      staffList = null;
    }
    if (applyForCopy != null) {
      this.applyFor = gson.fromJson(gson.toJson(applyForCopy), ApplyForDocument.class);
    } else {
      this.applyFor = null;
    }
    if (staffCopy != null) {
      staff = gson.fromJson(gson.toJson(staffCopy), StaffInfo.class);
    } else {
      staff = null;
    }
    if (projectCopy != null) {
      project = gson.fromJson(gson.toJson(projectCopy), Project.class);
    } else {
      project = null;
    }
  }

  public ArrayList<Account> getAccounts() {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    return accountFragment.getAccounts();
  }

  public ArrayList<Account> getSelectedAccounts() {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) fragments.get(postion);
    return accountFragment.getSelectedAccounts();
  }

  public void refreshAccountTab() {
    int postion = titles.indexOf(TITLE_ACCOUNT);
    if (-1 != postion) {
      ReimburseAccountFragment fragment = (ReimburseAccountFragment) fragments.get(postion);
      fragment.refreshAdapter();
    }
  }

  /**
   * False when attachments are switched off or the tab is absent; getAttachments and
   * getDeletedAttachments return null in the same cases.
   */
  public boolean isAttachmentsChecked() {
    if (hasAttachments) {
      int pos = titles.indexOf(TITLE_ATTACHMENT);
      if (pos != -1) {
        ExpenseAttachmentFragment fragment = (ExpenseAttachmentFragment) fragments.get(pos);
        return fragment.hasSelectedItems();
      }
    }
    return false;
  }

  public ArrayList<Attachment> getAttachments() {
    if (hasAttachments) {
      int postion = titles.indexOf(TITLE_ATTACHMENT);
      if (postion != -1) {
        ExpenseAttachmentFragment fragment = (ExpenseAttachmentFragment) fragments.get(postion);
        return fragment.getNewAttachments();
      }
    }
    return null;
  }

  public ArrayList<Attachment> getDeletedAttachments() {
    if (hasAttachments) {
      int postion = titles.indexOf(TITLE_ATTACHMENT);
      if (postion != -1) {
        ExpenseAttachmentFragment fragment = (ExpenseAttachmentFragment) fragments.get(postion);
        return fragment.getOriginalAttachments();
      }
    }
    return null;
  }

  /**
   * Builds a fresh Reimburse from the base info tab, so it needs that tab (types other than 2, 5
   * and -1) as well as the account tab, then overlays accounts, payment details and, if the tab
   * exists, attachments.
   */
  public Reimburse collectReimburse() {
    int postion = titles.indexOf(TITLE_BASEINFO);
    ExpenseBaseInfoFragment baseInfoFragment = (ExpenseBaseInfoFragment) getItem(postion);
    // This local shadows the field, so the adapter's own reimbursement is not replaced; only the
    // account tab is given the new object.
    Reimburse reimburse = baseInfoFragment.collectBill();
    postion = titles.indexOf(TITLE_ACCOUNT);
    ReimburseAccountFragment accountFragment = (ReimburseAccountFragment) getItem(postion);
    reimburse.setAccounts(accountFragment.getAdapterAccounts());
    accountFragment.setReimburse(reimburse);
    // The staff field is refreshed from the account tab, picking up any staff changed there.
    staffList = accountFragment.getStaffList();
    postion = titles.indexOf(TITLE_PAY_DETAIL);
    if (postion != -1) {
      ExpensePayFragment payFragment = (ExpensePayFragment) getItem(postion);
      reimburse.setPaymentDetailList(payFragment.getPaymentDetails());
    }
    if (hasAttachments) {
      postion = titles.indexOf(TITLE_ATTACHMENT);
      if (postion != -1) {
        ExpenseAttachmentFragment fragment = (ExpenseAttachmentFragment) fragments.get(postion);
        ArrayList<Attachment> attachments = fragment.getAttachments();
        reimburse.setFileRepertories(attachments);
      }
    }

    return reimburse;
  }

  public boolean isDeliveryFlag() {
    return deliveryFlag;
  }

  /**
   * Needs the base info tab; without it indexOf gives -1 and getItem throws.
   */
  public boolean isBasicInfoEnabled() {
    int postion = titles.indexOf(TITLE_BASEINFO);
    ExpenseBaseInfoFragment baseInfoFragment = (ExpenseBaseInfoFragment) getItem(postion);
    return baseInfoFragment.hasYesField();
  }

}
