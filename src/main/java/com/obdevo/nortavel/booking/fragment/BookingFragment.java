/*
 * Hosts the booking screen: a tab strip bound to a pager of booking pages, a notice banner, a
 * customer-service button, and a toolbar subtitle showing the current travel application. initView
 * picks the application to book against. It takes the one from the arguments, or else the one
 * cached for the current company, and drops it if it belongs to another company or has expired. It
 * then passes the application to the pager adapter and opens the application chooser when a
 * company exists but no usable application does. The chooser's answer comes back in
 * onActivityResult, which updates the adapter, the subtitle and the cache. An event of type 6
 * clears the adapter's application instead. bookType is read from the arguments in onAttach and
 * handed to the adapter in initView.
 */
package com.obdevo.nortavel.booking.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.activity.ChooseApplyForActivity;
import com.obdevo.nortavel.applyFor.event.ApplyForActionEvent;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.base.BaseFragment;
import com.obdevo.nortavel.booking.activity.BookingActivity;
import com.obdevo.nortavel.booking.adapter.BookingPagerAdapter;
import com.obdevo.nortavel.keyValue.KeyValue;
import com.obdevo.nortavel.setting.activity.SupportActivity;
import com.obdevo.nortavel.utils.Constant;
import com.obdevo.nortavel.utils.PreferenceUtils;
import com.obdevo.nortavel.zxing.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import zhy.com.highlight.HighLight;

public class BookingFragment extends BaseFragment {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private BookingPagerAdapter bookingAdapter;
    private TextView notificationView;
    /**
     * Guide overlay built in showBookingGuide; kept in a field so that the overlay's own callbacks
     * can reach it.
     */
    private HighLight highLight;
    /**
     * True when no current company id is stored (null or empty). It hides the tab strip and the
     * choose-application menu entry, and skips the chooser and the guide.
     */
    private boolean noCompany;
    /**
     * Taken from the BOOK_TYPE argument and 0 when that key is absent; forwarded to the pager
     * adapter.
     */
    private int bookType;
    private FloatingActionButton customerServiceButton;

    public BookingFragment() {
    }

    /**
     * 启动出差申请选择
     */
    private void launchApplyForChooser() {
        Intent intent = new Intent(getActivity(), ChooseApplyForActivity.class);
        intent.putExtra("start_type", 3);
        // Started for a result so that the chosen application comes back to onActivityResult under
        // the CHOOSE_APPLY request code.
        startActivityForResult(intent, Constant.StartResult.CHOOSE_APPLY);
    }

    /**
     * Builds the first-run guide only while the stored guide flag is unset and a current company
     * exists. The flag is written only in the listener that calls setBookingGuideShowed.
     */
    private void showBookingGuide() {
        if (!PreferenceUtils.getInstance(getActivity()).isBookingGuideShowed()) {
            if (PreferenceUtils.getInstance(getActivity()).getCurrentCompany() == null) {
                return;
            }

            highLight = new HighLight(getActivity())
                    .a(false)
                    .c()
                    .a(ResourcesCompat.getColor(getResources(), R.color.black_54, null))
                    .a(new zhy.com.highlight.a.a_2.b() {
                        @Override
                        public void a() {
                            //获取屏幕正宽高
                            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                            // Screen size in pixels is needed to place the two rectangles that are
                            // measured from the right and bottom edges.
                            getActivity().getWindowManager().getDefaultDisplay()
                                    .getMetrics(localDisplayMetrics);

                            // The first two targets are the first and second children of the tab
                            // layout's first child, each shown with its own mask layout.
                            highLight.a(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0), R.layout.layout_mask_booking1, 69, new zhy.com.highlight.b.b(), new zhy.com.highlight.c.c() {
                                boolean adjusted = false;

                                @Override
                                protected void a(Bitmap bitmapSrc, HighLight.e info) {
                                    // The adjusted flag applies the inset only once per target
                                    // even if this callback runs again. Without it, the rectangle
                                    // would shrink by another 20dp in width and 10dp in height on
                                    // every call.
                                    if (!adjusted) {
                                        info.b.left += DensityUtils.dp2px(getActivity(), 10f);
                                        info.b.top += DensityUtils.dp2px(getActivity(), 5f);
                                        info.b.right -= DensityUtils.dp2px(getActivity(), 10f);
                                        info.b.bottom -= DensityUtils.dp2px(getActivity(), 5f);
                                        adjusted = true;
                                    }
                                    super.a(bitmapSrc, info);
                                }
                            })
                                    .a(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1), R.layout.layout_mask_booking2, 69, new zhy.com.highlight.b.b(), new zhy.com.highlight.c.c() {
                                        boolean adjusted = false;

                                        @Override
                                        protected void a(Bitmap bitmapSrc, HighLight.e info) {
                                            if (!adjusted) {
                                                info.b.left += DensityUtils.dp2px(getActivity(), 10f);
                                                info.b.top += DensityUtils.dp2px(getActivity(), 5f);
                                                info.b.right -= DensityUtils.dp2px(getActivity(), 10f);
                                                info.b.bottom -= DensityUtils.dp2px(getActivity(), 5f);
                                                adjusted = true;
                                            }
                                            super.a(bitmapSrc, info);
                                        }
                                    })
                                    .a(new RectF(localDisplayMetrics.widthPixels - DensityUtils.dp2px(getActivity(), 85f), DensityUtils.dp2px(getActivity(), 30f), localDisplayMetrics.widthPixels - DensityUtils.dp2px(getActivity(), 7f), DensityUtils.dp2px(getActivity(), 68f)), R.layout.layout_mask_booking3, 70, new zhy.com.highlight.b.b(), new zhy.com.highlight.c.b())
                                    .a(new RectF(DensityUtils.dp2px(getActivity(), 16f), localDisplayMetrics.heightPixels - DensityUtils.dp2px(getActivity(), 48f), 0, 0), R.layout.layout_mask_exit)
                                    .e();
                        }
                    })
                    .a(new zhy.com.highlight.a.a_2.d() {
                        @Override
                        public void a() {
                            PreferenceUtils.getInstance(getActivity()).setBookingGuideShowed();
                        }
                    })
                    .a(new zhy.com.highlight.a.a_2.a_3() {
                        @Override
                        public void onClick() {
                            highLight.d();
                        }
                    });
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book, container, false);

        setHasOptionsMenu(true);//产生onCreateOptionsMenu回调
        // The toolbar belongs to the host activity, which must be a BookingActivity or this cast
        // throws ClassCastException.
        toolbar = ((BookingActivity) getActivity()).toolbar;

        ApplyForDocument delivery = (ApplyForDocument) getArguments().getSerializable("delivery_entity");
        //优先解析Activity中传入的，再获取存在本地的
        if (delivery == null) {
            delivery = PreferenceUtils.getInstance(getActivity()).getApplyCached(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());
        }

        // TextUtils.isEmpty treats both null and an empty id as having no company.
        noCompany = TextUtils.isEmpty(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId());

        //判断当前申请是否可以下单
        if (delivery != null && !TextUtils.isEmpty(delivery.getCompanyId()) && !noCompany) {
            //判断是否属于当前公司和是否在有效期内；如果不属于，或者不在有效期内，则不用
            if (!delivery.getCompanyId().equals(PreferenceUtils.getInstance(getActivity()).getCurrentCompanyId()) || delivery.getApplyEndDate() < System.currentTimeMillis()) {
                delivery = null;
            }
        }

        notificationView = (TextView) rootView.findViewById(R.id.tv_notification);
        KeyValue keyValue = PreferenceUtils.getInstance(getActivity()).getKeyValue("orderPlatformNotice");
        JsonObject jsonObject;
        // Shows the orderFunctionPage string from the orderPlatformNotice key value. The banner is
        // hidden on a missing entry, an empty value, a null parse, or an absent, JSON-null or
        // empty field. Short-circuit order guarantees jsonObject is assigned before the else
        // branch reads it.
        if (keyValue == null || TextUtils.isEmpty(keyValue.getValue()) || (jsonObject = new Gson().fromJson(keyValue.getValue(), JsonObject.class)) == null || !jsonObject.has("orderFunctionPage") || jsonObject.get("orderFunctionPage").isJsonNull() || TextUtils.isEmpty(jsonObject.get("orderFunctionPage").getAsString())) {
            notificationView.setVisibility(View.GONE);
        } else {
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setText(jsonObject.get("orderFunctionPage").getAsString());
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_common);
        bookingAdapter = new BookingPagerAdapter(getChildFragmentManager(), delivery, noCompany);
        //设置购买类型
        bookingAdapter.setBookType(bookType);
        viewPager.setAdapter(bookingAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tab 0 needs an application unless the adapter reports free booking, so selecting
                // it without one reopens the chooser.
                if (bookingAdapter.getDelivery() == null && !bookingAdapter.isFreeBooking() && tab.getPosition() == 0) {
                    launchApplyForChooser();
                }

                // On tab 0 the subtitle comes from the cache, not the adapter, so it shows the
                // last application chosen for this company. Other tabs clear the subtitle and use
                // the plain title style.
                if (tab.getPosition() == 0) {
                    toolbar.setTitleTextAppearance(getActivity(), R.style.TextAppearance_Title_Sub);
                    ApplyForDocument deliveryEntity = PreferenceUtils.getInstance(getActivity())
                            .getApplyCached(PreferenceUtils
                                    .getInstance(getActivity()).getCurrentCompanyId());
                    toolbar.setSubtitle(deliveryEntity == null ? "" : deliveryEntity.getTxm());
                } else {
                    toolbar.setTitleTextAppearance(getActivity(), R.style.TextAppearance_Title);
                    toolbar.setSubtitle("");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting tab 0 gives the user a second way into the chooser, because
                // TabLayout reports a tap on the already-selected tab here and not in
                // onTabSelected.
                if (bookingAdapter.getDelivery() == null && !bookingAdapter.isFreeBooking() && tab.getPosition() == 0) {
                    launchApplyForChooser();
                }
            }
        });

        customerServiceButton = (FloatingActionButton) rootView.findViewById(R.id.fab_customer_service);
        customerServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SupportActivity.class));
            }
        });

        // With no company, the tab strip is hidden and neither the chooser nor the guide starts.
        if (!noCompany) {
            if (delivery != null) {
                toolbar.setSubtitle(delivery.getTxm());
            } else {
                launchApplyForChooser();
            }

            showBookingGuide();
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen application replaces the adapter's, becomes the subtitle, and is cached under
        // its own company id rather than the current one.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constant.StartResult.CHOOSE_APPLY) {
                ApplyForDocument delivery = (ApplyForDocument) data.getSerializableExtra("delivery_entity");
                bookingAdapter.setDelivery(delivery);
                toolbar.setSubtitle(delivery.getTxm());

                PreferenceUtils.getInstance(getActivity()).setApplyCached(delivery.getCompanyId(), delivery);
            }

            // Any OK result with data selects tab 0, whatever the request code.
            tabLayout.getTabAt(0).select();
        } else {
            // On cancel or missing data, nothing changes if an application is cached for the
            // current company. Otherwise the pager moves to tab 1, away from the page that needs
            // an application.
            if (PreferenceUtils.getInstance(getActivity()).getApplyCached(
                    PreferenceUtils.getInstance(getActivity())
                            .getCurrentCompanyId()) != null) {
                return;
            }
            tabLayout.getTabAt(1).select();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach so that onEvent stops arriving once the fragment
        // is detached.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookType = bundle.getInt("BOOK_TYPE");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_booking, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The toolbar is shared with the activity, so the subtitle is cleared to keep it from
        // outliving this fragment.
        toolbar.setSubtitle("");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ApplyForActionEvent event) {
        // Type 6 moves to tab 1 and clears the adapter's application; the cached application is
        // left untouched.
        if (event.getType() == 6) {
            tabLayout.getTabAt(1).select();
            bookingAdapter.setDelivery(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.booking_choose_apply) {
            launchApplyForChooser();
        }
        // The chooser opens for the menu entry, and super's result is still returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.booking_choose_apply);
        if (menuItem != null) {
            // Follows noCompany, matching the hidden tab strip when there is no company.
            menuItem.setVisible(!noCompany);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start because the activity's toolbar title can be changed while this
        // fragment is stopped.
        toolbar.setTitle(R.string.booking);
    }
}
