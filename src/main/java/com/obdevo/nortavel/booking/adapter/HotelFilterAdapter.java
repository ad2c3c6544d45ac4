/*
 * Supplies the pages of a hotel filter panel: an area picker, a price range and star picker, and a
 * sort list, at page positions 0, 1 and 2. Each page reports the user's choice through
 * FilterActionListener.onFilterChanged with an event type (0 area, 1 price and star, 2 sort) and
 * fills only the arguments that event uses, leaving the rest null. The adapter keeps filter state
 * across page rebuilds. minPrice, maxPrice and starFilter hold the confirmed choice, while
 * selectedMinPrice and selectedMaxPrice follow the seek bar until the user confirms. restoreFilter
 * and setStarFilter load that state from outside, and each price page built afterwards starts from
 * it.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.model.CityItem;
import com.obdevo.nortavel.booking.model.LocationInfo;
import com.obdevo.nortavel.booking.model.MenuGroup;
import com.obdevo.nortavel.booking.view.HotelPriceAndStarView;
import com.obdevo.nortavel.booking.view.SingleGridView;
import com.obdevo.nortavel.booking.view.ThreeListView;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.zxing.DensityUtils;
import com.obdevo.nortavel.view.FilterCheckedTextView;
import com.obdevo.nortavel.view.InputLayout;
import com.obdevo.nortavel.view.rangeSeekBar.OnRangeChangedListener;
import com.obdevo.nortavel.view.rangeSeekBar.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 筛选的adapter
 */
public class HotelFilterAdapter implements FilterPageProvider {
    /**
     * Province groups for the area page. They must be set through setProvinces before that page is
     * built, or the page starts with no data.
     */
    private ArrayList<MenuGroup> provinces;
    private FilterActionListener listener;
    private Context context;
    private String[] titles;
    /**
     * Star label shown as selected on the price page. setStarFilter and restoreFilter write it
     * from outside, and confirming on the page overwrites it.
     */
    public String starFilter = "";
    /**
     * Last confirmed price text in the form ￥min - max, passed as priceText when the price page is
     * confirmed.
     */
    private String selectedPriceLabel;
    /**
     * Confirmed price range, 0 to 1000 by default. The price page restores its seek bar and text
     * from these when it is built.
     */
    private int minPrice = 0;
    private int maxPrice = 1000;
    /**
     * Set only by restoreFilter, to the price text it was able to parse.
     */
    public String priceRangeText;
    // 当前选中的价格范围（从SeekBar实时更新）
    int selectedMinPrice = 0;
    /**
     * Pending upper bound, copied into maxPrice only on confirm. Dragging without confirming
     * leaves the confirmed range unchanged until a later confirm.
     */
    int selectedMaxPrice = 1000;
    
    /**
     * 筛选面板的监听接口
     * 
     * 当用户在筛选面板中进行操作时，通过此接口回调通知外部
     */
    public interface FilterActionListener {
        /**
         * 筛选条件变化时的回调
         * 
         * @param eventType 事件类型（0 区域变化、1 价格变化、2 排序变化）
         * @param rootLevelEntity 三级列表第二层的选择（该项没有第三层时）
         * @param secondLevelEntity 三级列表第三层的选择
         * @param thirdValue 三级列表的第三层的选择（当前为车站名称）
         * @param areaName 第二层的名称
         * @param sortType 排序类型（ASC/DESC）
         * @param sortRawStr 显示排序字段
         */
        void onFilterChanged(int eventType, CityItem rootLevelEntity, LocationInfo secondLevelEntity, String thirdValue,
                             String areaName, String stringType, String starString, String priceText, String sortType, String sortRawStr);

        /**
         * 弹出面板时的回调
         */
        void onPopupShown();

        /**
         * 重置筛选条件时的回调
         */
        void onReset();
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param titles 顶部选项卡的标题数组
     * @param listener 筛选面板的监听器
     */
    public HotelFilterAdapter(Context context, String[] titles, FilterActionListener listener) {
        this.context = context;
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One page per title, so titles needs an entry for every page position the container asks
        // for.
        return titles.length;
    }

    @Override
    public View getView(int position, FrameLayout parent) {
        // Fallback for positions other than 0 to 2: the existing child at that index of the
        // container, or null when there is none.
        View contentView = parent.getChildAt(position);
        switch (position) {
            case 0:
                // Every call builds a new view and nothing is cached, so what a page shows comes
                // from the adapter's fields.
                return createAreaView();
            case 1:
                // Opening the price page notifies the listener first; a null listener is tolerated
                // here.
                if (listener != null) {
                    listener.onPopupShown();
                }
                return createPriceStarView();
            case 2:
                return createSortView();
        }

        return contentView;
    }

    @Override
    public String getTitle(int position) {
        return titles[position];
    }

    @Override
    public void setupView(int position, View contentView) {
        // Case 1 wires an already inflated price page. Cases 0 and 2 build new area and sort views
        // and discard them, leaving contentView as it is.
        switch (position) {
            case 0:
                createAreaView();
                break;
            case 1:
                // Expects contentView to contain a HotelPriceAndStarView with the seek bar and
                // price text IDs used below.
                HotelPriceAndStarView priceStarView = contentView.findViewById(R.id.hotel_price_star);
                RangeSeekBar rangeSeekBar = priceStarView.findViewById(R.id.range_seek_bar);
                rangeSeekBar.setIndicatorTextDecimalFormat("0￥");
                contentView.findViewById(R.id.price_star).setVisibility(View.GONE);
                TextView mPriceStart = contentView.findViewById(R.id.tv_price_start);
                if (starFilter != null) {
                    priceStarView.setArrString(starFilter);
                }
                // 恢复RangeSeekBar位置
                rangeSeekBar.setProgress(minPrice, maxPrice);
                // Shows the confirmed range, for example ￥200 - 800 for minPrice 200 and maxPrice
                // 800.
                mPriceStart.setText("￥" + minPrice + " - " + maxPrice);

                rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        // Float positions are truncated, so 199.7 becomes 199. These pending
                        // values reach minPrice and maxPrice only on confirm.
                        selectedMinPrice = (int) leftValue;
                        selectedMaxPrice = (int) rightValue;
                        mPriceStart.setText("￥" + selectedMinPrice + " - " + selectedMaxPrice);
                    }
                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        // 拖动开始时
                    }
                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        // 拖动结束时
                    }
                });
                priceStarView.setStarOnClickListener(new HotelPriceAndStarView.StarClickListener() {
                    @Override
                    public void onClear() {

                        // Clearing on this page resets only the pending range and the seek bar.
                        // starFilter and the confirmed range stay as they are until the next
                        // confirm.
                        selectedMinPrice = 0;
                        selectedMaxPrice = 1000;
                        rangeSeekBar.setProgress(selectedMinPrice, selectedMaxPrice);
                    }

                    @Override
                    public void onConfirm(String starName, String starCode) {
                        // Any non-null name, even an empty one, replaces starFilter here, whereas
                        // the page built by createPriceStarView keeps the old filter for an empty
                        // name.
                        if (starName != null) {
                            starFilter = starName;
                        }
                        // Commits the pending seek bar range as the confirmed one.
                        minPrice = selectedMinPrice;
                        maxPrice = selectedMaxPrice;

                        // 获取最终选择的价格范围
                        mPriceStart.setText("￥" + minPrice + " - " + maxPrice);

                        // 强制更新 SeekBar 的显示位置
                        rangeSeekBar.setProgress(minPrice, maxPrice);

                        // The label is read back from the text view just set, so it has the ￥min -
                        // max form that restoreFilter parses.
                        selectedPriceLabel = mPriceStart.getText().toString().trim();
                        // Event 1 carries starCode as stringType, starName as starString and the
                        // price label as priceText. The listener must be non-null by the time the
                        // user confirms.
                        listener.onFilterChanged(1, null, null, null,
                                null, starCode, starName, selectedPriceLabel, null, null);

                    }
                });
                break;
            case 2:
                createSortView();
                break;

        }
    }

    /**
     * 设置星级筛选条件
     * 
     * @param starFilter 星级筛选字符串
     */
    public void setStarFilter(String starFilter) {
        // A null argument is ignored and the current star filter is kept.
        if (starFilter != null) {
            this.starFilter = starFilter;
        }
    }

    /**
     * 从上层容器恢复筛选状态
     * 
     * @param starString 星级筛选字符串
     * @param priceText 价格范围文本
     */
    public void restoreFilter(String starString, String priceText) {
        // Only text containing " - " is parsed. Other text leaves the price range alone, but the
        // star filter below is still set.
        if (priceText != null && priceText.contains(" - ")) {
            priceRangeText = priceText;
            String[] split = priceRangeText.split(" - ");
            // substring(1) drops the leading currency sign, so "￥200 - 800" gives minPrice 200 and
            // maxPrice 800. Non-numeric parts throw NumberFormatException.
            this.minPrice = Integer.parseInt(split[0].substring(1));
            this.maxPrice = Integer.parseInt(split[1]);
        }
        // Unlike setStarFilter, this stores null too; the price page then skips setArrString when
        // built.
        this.starFilter = starString;
    }
    private View createSortView() {
        // Builds a single-choice grid of the hotel_sort string labels, each item padded 30 px on
        // every side.
        SingleGridView<String> sortView = new SingleGridView<String>(context)
                .setDataAdapter(new FilterAdapter<String>(null, context) {

                    @Override
                    public String getItemLabel(String item) {
                        return item;
                    }

                    @Override
                    protected void onItemCreated(FilterCheckedTextView itemView) {
                        itemView.setPadding(30,30,30,30);
                    }
                })
                .setItemClickListener(new SingleGridView.ItemClickListener<String>() {

                    @Override
                    public void onItemClicked(String item, int position) {
                        String value = "";
                        String items = item;

                        // Direction depends on both label and position. Only position 1 containing
                        // 低 maps to ASC, and only position 2 containing 高 maps to DESC. Any other
                        // item reports an empty sort type together with its label, and onReset
                        // follows every click.
                        if (items.contains("低") && position == 1) {
                            value = "ASC";
                        } else if (items.contains("高") && position == 2) {
                            value = "DESC";
                        }

                        if (value != null) {
                            // 通知排序变化
                            listener.onFilterChanged(2, null, null, null,
                                    null, null, null, null, value, items);
                        }
                        // 重置筛选条件
                        listener.onReset();
                    }
                });
        final String[] hotelSort = context.getResources().getStringArray(R.array.hotel_sort);
        List<String> sortList = Arrays.asList(hotelSort);
        // Marks the first sort label as selected each time the page is built, whatever was chosen
        // before.
        sortView.setDataAndSelect(sortList, 0);
        return sortView;
    }

    // 酒店价格和星级筛选
    private View createPriceStarView() {
        View view = InputLayout.inflate(context, R.layout.pop_hotel_price_star, null);
        HotelPriceAndStarView priceStarView = view.findViewById(R.id.hotel_price_star);
        RangeSeekBar rangeSeekBar = priceStarView.findViewById(R.id.range_seek_bar);
        view.findViewById(R.id.price_star).setVisibility(View.GONE);
        TextView mPriceStart = view.findViewById(R.id.tv_price_start);
        // A null starFilter, as after clearing or after restoreFilter with null, leaves the star
        // selection as inflated.
        if (starFilter != null) {
            priceStarView.setArrString(starFilter);
        }
        // 恢复RangeSeekBar位置
        rangeSeekBar.setProgress(minPrice, maxPrice);
        mPriceStart.setText("￥" + minPrice + " - " + maxPrice);
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Pending values only; the confirmed range is untouched until onConfirm.
                selectedMinPrice = (int) leftValue;
                selectedMaxPrice = (int) rightValue;
                mPriceStart.setText("￥" + selectedMinPrice + " - " + selectedMaxPrice);
            }
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // 拖动开始时
            }
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // 拖动结束时
            }
        });

        priceStarView.setStarOnClickListener(new HotelPriceAndStarView.StarClickListener() {
            @Override
            public void onClear() {
                // Resets the pending range to the 0 to 1000 default, drops the star filter and
                // clears the star selection. minPrice and maxPrice keep their confirmed values
                // until the next confirm.
                selectedMinPrice = 0;
                selectedMaxPrice = 1000;
                starFilter = null;
                priceStarView.setArrString("");
                rangeSeekBar.setProgress(0, 1000);
            }

            @Override
            public void onConfirm(String starName, String starCode) {
                // A null or empty name keeps the previous star filter, but it is still passed on
                // unchanged in the event below.
                if (starName != null && !starName.equals("")) {
                    starFilter = starName;
                }
                minPrice = selectedMinPrice;
                maxPrice = selectedMaxPrice;

                // 获取最终选择的价格范围
                mPriceStart.setText("￥" + minPrice + " - " + maxPrice);

                // 强制更新 SeekBar 的显示位置
                rangeSeekBar.setProgress(minPrice, maxPrice);

                selectedPriceLabel = mPriceStart.getText().toString().trim();
                // The listener must be non-null here; starCode and starName are passed as
                // received.
                listener.onFilterChanged(1, null, null, null,
                        null, starCode, starName, selectedPriceLabel, null, null);

            }
        });
        return view;
    }

    /**
     * 设置省市区数据源
     * 
     * @param provincess 省市区数据源
     */
    public void setProvinces(ArrayList<MenuGroup> provincess) {
        // The list is stored as given; area pages read it when they are built.
        this.provinces = provincess;
    }

    /**
     * 创建区域选择视图（三级联动列表）
     * 
     * @return 区域选择视图
     */
    private View createAreaView() {
        // Three linked lists: provinces, then the cities of the picked province, then the picked
        // city's locations, which may be absent.
        final ThreeListView threeListView = new ThreeListView<MenuGroup, CityItem, LocationInfo>(context);
        threeListView.setFirstAdapter(new FilterAdapter<MenuGroup>(null, context) {

            @Override
            public String getItemLabel(MenuGroup item) {
                return item.getName();
            }

            @Override
            protected void onItemCreated(FilterCheckedTextView itemView) {
                itemView.setPadding(DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12));
                itemView.setBackgroundResource(R.color.hotel_detail_room_item_background);
            }
        }).setSecondAdapter(new FilterAdapter<CityItem>(null, context) {
            @Override
            public String getItemLabel(CityItem item) {
                // A city without locations hides the third column as soon as its label is read.
                if (item.getLocations() == null) {
                    threeListView.getThirdListView().setVisibility(View.GONE);
                }
                return item.getName();
            }

            @Override
            protected void onItemCreated(FilterCheckedTextView itemView) {
                itemView.setPadding(DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 12));
                itemView.setBackgroundResource(R.color.hotel_detail_room_item_background);
            }
        }).setThirdAdapter(new FilterAdapter<LocationInfo>(null, context) {
            @Override
            public String getItemLabel(LocationInfo item) {
                // A location with no station name also hides the third column, and its label is
                // then null.
                if (item.getStationName() == null) {
                    threeListView.getThirdListView().setVisibility(View.GONE);
                }
                return item.getStationName();
            }

            @Override
            protected void onItemCreated(FilterCheckedTextView itemView) {
                itemView.setPadding(DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 10));
                itemView.setBackgroundResource(R.color.white);
            }
        }).
                setSecondLevelProvider(new ThreeListView.SecondLevelProvider<MenuGroup, CityItem, LocationInfo>() {

                    @Override
                    public List<CityItem> provideSecondLevel(MenuGroup parent, int position) {
                        // Both lower columns are shown again only when the province has cities. An
                        // empty or null list leaves their visibility as it was.
                        ArrayList<CityItem> city = parent.getCities();
                        if(!CommonUtils.INSTANCE.isListEmpty(city)){
                            threeListView.getThirdListView().setVisibility(View.VISIBLE);
                            threeListView.getSecondListView().setVisibility(View.VISIBLE);
                        }
                        return city;
                    }
                }).setThirdLevelProvider(new ThreeListView.ThirdLevelProvider<MenuGroup, CityItem, LocationInfo>() {

            @Override
            public List<LocationInfo> provideThirdLevel(MenuGroup parent, CityItem item, int position) {
                List<LocationInfo> locationInfos = item.getLocations();
                // A city with locations opens the third column. A city without them is itself the
                // final choice, so the area event is sent at once with the city as rootLevelEntity
                // and its name as areaName, and null is returned for the third level.
                if (locationInfos != null) {
                    threeListView.getThirdListView().setVisibility(View.VISIBLE);
                } else {
                    listener.onFilterChanged(0, item, null, null, item.getName(), null,
                            null, null, null, null);

                    threeListView.getThirdListView().setVisibility(View.GONE);
                }
                return locationInfos;
            }
        }).setThirdItemListener(new ThreeListView.ThirdItemListener<MenuGroup, CityItem, LocationInfo>() {

            @Override
            public void onThirdItemClick(MenuGroup parent, CityItem child, LocationInfo item) {
                // Picking a location sends the area event with the location as secondLevelEntity
                // and its station name as thirdValue.
                listener.onFilterChanged(0, null, item, item.getStationName(), null, null,
                        null, null, null, null);

            }
        });
        // With no provinces the lists start empty. Otherwise all provinces and the first
        // province's cities are shown with nothing selected (-1).
        if (provinces != null && provinces.size() > 0) {
            threeListView.setFirstData(provinces, -1);
            threeListView.setSecondData(provinces.get(0).getCities(), -1);
        }
        threeListView.getFirstListView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        threeListView.getSecondListView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        threeListView.getThirdListView().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        return threeListView;
    }

    @Override
    public int getPageHeight(int position) {
        // Position 3 gives 0. Every other position returns the height of a newly built price and
        // star page, whatever page that position holds.
        if (position == 3) {
            return 0;
        }
        return createPriceStarView().getHeight();
    }
}
