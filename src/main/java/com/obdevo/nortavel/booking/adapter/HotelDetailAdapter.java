/*
 * Backs an expandable list of hotel room types. Each group is one HotelRoomInfo from the HotelInfo
 * given to setBookingInfo, and its children are that room's RoomProduct offers. Group rows show
 * area, lowest price, name and a Glide-loaded thumbnail; child rows show bed, breakfast, cancel,
 * window, rate plan, price and supplier. Tapping a child's room area opens a PopMenuUtil popup
 * with a paged image gallery and room facts. Tapping its price area passes the product, room and
 * hotel to the registered OnProductSelectListener. Until setBookingInfo supplies rooms, the
 * adapter reports zero groups.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.booking.model.HotelInfo;
import com.obdevo.nortavel.booking.model.HotelInfo2;
import com.obdevo.nortavel.booking.model.HotelRoomInfo;
import com.obdevo.nortavel.booking.model.RoomProduct;
import com.obdevo.nortavel.utils.PopMenuUtil;

import java.util.List;

public class HotelDetailAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ExpandableListView listView;
    /**
     * Receives child picks, set through setProductListener or directly since it is public; while
     * it is null, taps on a child's price area do nothing.
     */
    public OnProductSelectListener productListener;
    /**
     * Group data taken from the booking info. It stays null until setBookingInfo sees a non-null
     * room list, and the count and lookup methods treat null as no data.
     */
    private List<HotelRoomInfo> hotelRooms;
    private HotelInfo bookingInfo;
    private HotelInfo2 orderInfo;
    private ApplyForDocument applyInfo;
    /**
     * One indicator per image of the most recently opened room popup. It is rebuilt by each
     * showRoomDetail call for a room with images and is read by highlightDot.
     */
    private ImageView[] dots;
    private ViewPager roomPager;
    /**
     * Drawables for the current dot and the other dots; used both when the dots are built and when
     * a page changes.
     */
    private int selectedDotRes = R.drawable.radiu_blue;
    private int unselectedDotRes = R.drawable.radiu_gray;
    private int requestType;
    /**
     * Holds the name of the group bound last by getGroupView, so its value follows bind order
     * rather than any fixed group.
     */
    private String roomName;
    private long checkInTime, checkOutTime;

    /**
     * Gives the selected drawable to the dot whose index equals currentIdx and the unselected one
     * to the rest. An index outside 0..dots.length-1 leaves every dot unselected.
     */
    private void highlightDot(int currentIdx) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(i == currentIdx ? selectedDotRes : unselectedDotRes);
        }
    }

    public void setDateRange(long checkInTime, long checkOutTime) {
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
    }

    public void setOrderContext(ApplyForDocument applyInfo, HotelInfo2 orderInfo, int requestType) {
        this.orderInfo = orderInfo;
        this.applyInfo = applyInfo;
        this.requestType = requestType;
    }

    public void setProductListener(OnProductSelectListener listener) {
        productListener = listener;
    }

    /**
     * Called with the tapped product, its room type and the HotelInfo stored by the last
     * setBookingInfo call.
     */
    public interface OnProductSelectListener {//选择预定酒店
        void onProductSelected(RoomProduct wholeProduct, HotelRoomInfo roomInfo, HotelInfo hotelInfo);
    }

    /**
     * bookingInfo is replaced on every call, but a null room list keeps the list from an earlier
     * call in use. Passing null throws a NullPointerException at getRooms.
     */
    public void setBookingInfo(HotelInfo bookingInfo) {
        this.bookingInfo = bookingInfo;
        if (bookingInfo.getRooms() != null) {
            hotelRooms = bookingInfo.getRooms();
        }
        notifyDataSetChanged();
    }

    public HotelDetailAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.listView = listView;
        // The inflater is created once here and reused by getChildView and getGroupView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With data present, both indexes are used directly, so the group's products list must be
        // non-null.
        if (hotelRooms == null) return null;
        return hotelRooms.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // View-holder reuse: a fresh row is inflated once and its RoomHolder is stored as the tag,
        // while a recycled row returns its tagged holder. For that reason each text and listener
        // below is set again on every bind.
        RoomHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_room_item, parent, false);
            holder = new RoomHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoomHolder) convertView.getTag();
        }

        // Binding happens only when rooms exist and this group's product list is non-empty.
        if (hotelRooms != null && hotelRooms.get(groupPosition).getProducts().size() > 0) {
            final RoomProduct product = hotelRooms.get(groupPosition).getProducts().get(childPosition);
            final HotelRoomInfo roomInfo = hotelRooms.get(groupPosition);
            holder.bedType.setText(product.getBedType());
            holder.breakfastDesc.setText(product.getBreakfastDesc());
            holder.cancelType.setText(product.getCancelType());
            holder.windowType.setText(product.getWindowType());
            holder.ratePlanName.setText(product.getRatePlanName());
            // The row shows the product's average price after a yuan sign, while the group row
            // shows the room's lowest price.
            holder.priceText.setText("￥" + product.getAvgPrice());
            holder.supplierName.setText(product.getSupplier().getName());
            // A final copy lets the anonymous listener capture the holder; the popup anchors on
            // its roomLayout.
            final RoomHolder roomHolder = holder;
            // Listeners are replaced on each bind, so a recycled row acts on the product bound now
            // rather than the one it showed before.
            holder.roomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRoomDetail(product, roomHolder, roomInfo);
                }
            });
            holder.picLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productListener != null) {
                        if (product != null) {
                            productListener.onProductSelected(product, roomInfo, bookingInfo);
                        } else {
                            Toast.makeText(context, "信息不全，请尝试查询其他酒店", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    //展示房间的大图
    private void showRoomDetail(RoomProduct product, RoomHolder holder, final HotelRoomInfo roomInfo) {
        // Each call inflates a new popup layout, so the dots, pager and texts below are built from
        // scratch for the tapped product and room.
        View layout = LayoutInflater.from(context).inflate(R.layout.rooms_detail_layout, null, false);
        TextView title_rooms = (TextView) layout.findViewById(R.id.title_rooms);
        TextView rooms_bed = (TextView) layout.findViewById(R.id.rooms_bed);
        TextView rooms_person = (TextView) layout.findViewById(R.id.rooms_person);
        TextView rooms_wifi = (TextView) layout.findViewById(R.id.rooms_wifi);
        TextView rooms_breakfast = (TextView) layout.findViewById(R.id.rooms_breakfast);
        TextView rooms_area = (TextView) layout.findViewById(R.id.rooms_area);
        TextView rooms_window = (TextView) layout.findViewById(R.id.rooms_window);
        TextView rooms_floor = (TextView) layout.findViewById(R.id.rooms_floor);
        TextView cancel_rule = (TextView) layout.findViewById(R.id.cancel_rule);
        LinearLayout main_dot = (LinearLayout) layout.findViewById(R.id.ll_main_dot);
        // Each dot is 15 by 15 with a 20 right margin. LayoutParams take these as pixels, so their
        // on-screen size depends on screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(15, 15);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(layoutParams);
        layoutParams1.setMargins(0, 0, 20, 0);
        roomPager = (ViewPager) layout.findViewById(R.id.im_rooms);
        // The pager and dots are set up only for a room with images. Without images the popup
        // opens with an empty pager and no dots, and the dots field keeps the array from an
        // earlier popup.
        if (roomInfo.getImages() != null && roomInfo.getImages().size() > 0) {
            dots = new ImageView[roomInfo.getImages().size()];
            for (int i = 0; i < roomInfo.getImages().size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams1);
                // The first dot starts selected to match setCurrentItem(0) below.
                imageView.setImageResource(i == 0 ? selectedDotRes : unselectedDotRes);
                dots[i] = imageView;
                main_dot.addView(imageView);
            }
            // This pager adapter reports Integer.MAX_VALUE pages, so page positions grow past the
            // image count. onPageSelected folds them back with modulo: with 3 images, page 4 gives
            // 4 % 3 = 1 and lights the second dot.
            HotelImagePagerAdapter pagerAdapter = new HotelImagePagerAdapter(roomInfo.getImages(), context);
            roomPager.setAdapter(pagerAdapter);
            roomPager.setCurrentItem(0);
            roomPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    highlightDot(position % roomInfo.getImages().size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        layout.findViewById(R.id.close_rooms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup through the same static utility that opens it at the end of
                // this method.
                PopMenuUtil.dismissPopMenu();
            }
        });
        if (roomInfo.getRoomName() != null) {
            // The title is cut at the first "(", so "Deluxe King (No Window)" shows as "Deluxe
            // King " with the trailing space kept. Names without a parenthesis are shown whole.
            title_rooms.setText(roomInfo.getRoomName().contains("(") ? roomInfo.getRoomName().substring(0, roomInfo.getRoomName().indexOf("(")) : roomInfo.getRoomName());
        }
        cancel_rule.setText(product.getCancelRule());

        rooms_bed.setText(product.getBedType());
        // The capacity is formatted into the string resource, and "2" is used when the room gives
        // none.
        if (!TextUtils.isEmpty(roomInfo.getCapacity())) {
            rooms_person.setText(String.format(context.getString(R.string.tv_rooms_person_largest_check_sum), roomInfo.getCapacity()));
        } else {
            rooms_person.setText(String.format(context.getString(R.string.tv_rooms_person_largest_check_sum), "2"));
        }
        rooms_window.setText(product.getWindowType());
        rooms_breakfast.setText(product.getBreakfastDesc());
        // Shows the popup anchored to the tapped row's roomLayout with bottom gravity.
        PopMenuUtil.showPopMenu(layout, holder.roomLayout, null, Gravity.BOTTOM);
    }

    /**
     * Caches a child row's views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class RoomHolder {
        TextView bedType;
        TextView breakfastDesc;
        TextView cancelType;
        TextView windowType;
        TextView ratePlanName;
        TextView detailCancelType;
        TextView supplierName;
        TextView hotelName;
        TextView priceText;
        TextView reserveText;
        RelativeLayout picLayout;
        RelativeLayout roomLayout;

        public RoomHolder(View view) {
            bedType = (TextView) view.findViewById(R.id.hotel_bed);
            breakfastDesc = (TextView) view.findViewById(R.id.hotel_breakfast);
            cancelType = (TextView) view.findViewById(R.id.hotel_canceltype);
            windowType = (TextView) view.findViewById(R.id.hotel_products_window);
            ratePlanName = (TextView) view.findViewById(R.id.hotel_rates_type);
            detailCancelType = (TextView) view.findViewById(R.id.hotel_detail_canceltype);
            supplierName = (TextView) view.findViewById(R.id.tv_supplier_hotel_detail);
            hotelName = (TextView) view.findViewById(R.id.hotel_name);
            priceText = (TextView) view.findViewById(R.id.hotel_pic);
            reserveText = (TextView) view.findViewById(R.id.hotel_online_reservation);
            roomLayout = (RelativeLayout) view.findViewById(R.id.rl_room);
            picLayout = (RelativeLayout) view.findViewById(R.id.rl_pic);
        }
    }

    /**
     * Returns 0 when there is no room list or the group's products are null, and otherwise the
     * product count.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (hotelRooms != null) {
            if (hotelRooms.get(groupPosition).getProducts() == null) {
                return 0;
            } else {
                return hotelRooms.get(groupPosition).getProducts().size();
            }
        } else {
            if (hotelRooms == null) {
                return 0;
            } else {
                return hotelRooms.size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (hotelRooms == null) return null;
        return hotelRooms.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Zero groups until setBookingInfo provides rooms.
        if (hotelRooms == null) return 0;
        return hotelRooms.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        HotelGroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_lis_item, parent, false);
            holder = new HotelGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotelGroupHolder) convertView.getTag();
        }
        holder.downArrow.setImageResource(isExpanded ? R.drawable.icon_top : R.drawable.icon_bottom);
        // Keeps the nested RecyclerView from taking focus away from the group row.
        holder.detailRecycler.setFocusable(false);
        holder.detailRecycler.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        if (hotelRooms != null) {
            HotelRoomInfo roomInfo = hotelRooms.get(groupPosition);
            // This is kept in a field and read below when an expanded group has no products.
            roomName = roomInfo.getRoomName();
            // Area is written only when present, so a recycled row with a null area keeps the
            // earlier row's text.
            if (roomInfo.getArea() != null) {
                holder.areaView.setText(roomInfo.getArea() + "㎡");
            }
            holder.priceView.setText("￥" + roomInfo.getLowestPrice());
            holder.roomNameView.setText(roomInfo.getRoomName());
            // Only the first image's small URL is loaded, with a placeholder while loading. A room
            // without images leaves picImage as it was.
            if (roomInfo.getImages() != null && roomInfo.getImages().size() > 0) {
                Glide.with(context).load(roomInfo.getImages().get(0).getSmallPicUrl()).placeholder(R.drawable.standard_room).into(holder.picImage);
            }
            final HotelGroupHolder finalHolder = holder;
            // Every branch returns false, so the touch is not consumed and the list still handles
            // the tap to expand or collapse. On ACTION_DOWN for a collapsed group with no
            // products, a toast shows the room name followed by "sold out". The arrow and recycler
            // state are then re-applied from the isExpanded value captured at bind time.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (!isExpanded && getChildrenCount(groupPosition) == 0)
                                    Toast.makeText(context, hotelRooms.get(groupPosition).getRoomName() + "已售空", Toast.LENGTH_SHORT).show();
                                finalHolder.downArrow.setImageResource(isExpanded ? R.drawable.icon_top : R.drawable.icon_bottom);
                                finalHolder.detailRecycler.setFocusable(false);
                                finalHolder.detailRecycler.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
                            }
                            return false;
                    }
                    return false;
                }
            });
            // On binding an expanded group with no products, the room name from the field,
            // followed by the same sold-out text, goes to the call below.
            if (isExpanded && getChildrenCount(groupPosition) == 0) {
                com.coder.zzq.smartshow.a.c.a(roomName + "已售空");
            }
        }
        return convertView;
    }

    /**
     * Caches a group row's views; each bind reads them from the convertView tag instead of
     * searching the layout again.
     */
    class HotelGroupHolder {
        RelativeLayout upLayout;
        RelativeLayout detailLayout;
        ImageView picImage;
        TextView priceView;
        TextView picNumView;
        TextView roomNameView;
        TextView areaView;
        ImageView downArrow;
        RecyclerView detailRecycler;

        public HotelGroupHolder(View view) {
            upLayout = (RelativeLayout) view.findViewById(R.id.rl_up);
            detailLayout = (RelativeLayout) view.findViewById(R.id.rl_detail);
            picImage = (ImageView) view.findViewById(R.id.hotel_images_pic);
            priceView = (TextView) view.findViewById(R.id.hotel_price);
            picNumView = (TextView) view.findViewById(R.id.hotel_images_pic_num);
            roomNameView = (TextView) view.findViewById(R.id.hotel_room_name);
            areaView = (TextView) view.findViewById(R.id.hotel_products_area);
            downArrow = (ImageView) view.findViewById(R.id.hotel_down);
            detailRecycler = (RecyclerView) view.findViewById(R.id.hotel_detail_recycler);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and change when the room list changes, so they are not declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every product row may be selected.
        return true;
    }


}
