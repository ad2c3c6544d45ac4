/*
 * Presents one mixed list of region rows, airport cities, train names, hotel cities and two grid
 * rows of history or hot picks as a sectioned ListView. getItemViewType maps each item's class,
 * and for MultiTypeCity its type field, to one of six view types, and getView inflates and binds
 * the matching row layout. getSectionForPosition and getPositionForSection derive a
 * first-character section key per row, and a letter header is shown only on the first row of each
 * section. The two grid row types each embed a GridView backed by a GridAdapter created once in
 * the constructor, and cell clicks are forwarded through MultiTypeOnItemClickListener.
 */
package com.obdevo.nortavel.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nortavel.dao.entity.City;
import com.github.pinyin.table.a_2;
import com.obdevo.nortavel.R;
import com.obdevo.nortavel.booking.entity.AirportCity;
import com.obdevo.nortavel.booking.entity.TrainStation2;
import com.obdevo.nortavel.city.entity.MultiTypeCity;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.view.NestGrideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 不同的数据类型统一根据该类的{@link #getItemViewType(int)}返回判断
 */
public class SortAdapterReplace2 extends BaseAdapter implements SectionIndexer {
    /**
     * 内部adapter
     */
    private GridAdapter hotAdapter;
    /**
     * Each grid adapter is shared by every grid row of its view type: binding a row replaces the
     * adapter's data with that row's cities, so the grids show whatever row was bound last.
     */
    private GridAdapter historyAdapter;
    /**
     * 是否显示简单美化拓展列信息
     */
    private boolean showExtend = true;
    /**
     * 显示数据列表
     */
    private ArrayList<Serializable> list;
    /**
     * 内嵌gridview的子item点击回调
     */
    private MultiTypeOnItemClickListener multiTypeOnItemClickListener;
    /**
     * 内嵌gridview的子item绑定的数据类型
     */
    private Serializable multiType;

    /**
     * Created from the constructor's Context and used to inflate every outer row layout.
     */
    private LayoutInflater inflater;

    /**
     * The passed list is kept by reference, not copied, so later changes to it show up after the
     * next notifyDataSetChanged. Both grid adapters start with empty lists until a grid row is
     * bound.
     */
    public SortAdapterReplace2(ArrayList<Serializable> list, Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.list = list;
        historyAdapter = new GridAdapter(mContext, new ArrayList<Serializable>());
        hotAdapter = new GridAdapter(mContext, new ArrayList<Serializable>());
    }

    //获取字符的首字母
    @SuppressLint({"DefaultLocale"})
    private String getAlpha(String pinyin) {
        // Only the first character of the trimmed input counts, so the input must hold at least
        // one non-space character or substring throws. An ASCII capital, or a lowercase letter
        // uppercased to one, is returned directly, e.g. "beijing" gives "B".
        String sortStr = pinyin.trim().substring(0, 1).toUpperCase();
        //大写字符匹配
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        }

        // Inputs containing 历史 or 热门 take the first letter of the a_2.a result even if they also
        // contain 重庆. Only otherwise does 重庆 force "C".
        if (pinyin.contains("历史") || pinyin.contains("热门")) {
            return a_2.a(sortStr.charAt(0)).substring(0, 1).toUpperCase();
        } else if (pinyin.contains("重庆")) {  //“重庆”固定归入 C
            return "C";
        } else {
            return a_2.a(sortStr.charAt(0)).substring(0, 1).toUpperCase();
        }
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void addData(ArrayList<? extends Serializable> list) {
        // After clear() the list is null, so a new one is made before appending. The argument must
        // be non-null, since addAll is called on it.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Nulling the list makes getCount return 0 and getItem return null until addData or
        // setData creates a fresh list.
        this.list = null;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public ArrayList<Serializable> getData() {
        return list;
    }

    /**
     * Returns null once the list is cleared. Otherwise an out-of-range position throws from
     * ArrayList.get.
     */
    @Deprecated
    @Override
    public Serializable getItem(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Mapping: StateZone 0, AirportCity 1, MultiTypeCity type 0 gives 2 and type 1 gives 3,
        // TrainStation2 4, City 5. A MultiTypeCity with any other type, or any other class, falls
        // through to -1.
        Serializable item = getItem(position);
        if (item instanceof MultiTypeCity) {
            MultiTypeCity section = (MultiTypeCity) item;
            if (-1 == section.getType()) {
                return -1;
            } else if (section.getType() == 0) {
                return 2;
            } else if (section.getType() == 1) {
                return 3;
            }
        } else if (item instanceof AirportCity) {
            return 1;
        } else if (item instanceof StateZone) {
            return 0;
        } else if (item instanceof TrainStation2) {
            return 4;
        } else if (item instanceof City) {
            return 5;
        }

        // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle such rows, and
        // getView returns its convertView, or an empty view, for them.
        return -1;
    }

    /**
     * 获得当前实际item type count
     */
    @Override
    public int getViewTypeCount() {
        // Six covers view types 0 to 5. Rows of type -1 are kept out of recycling by ListView, so
        // they need no slot.
        return 6;
    }

    public MultiTypeOnItemClickListener getMultiTypeOnItemClickListener() {
        return multiTypeOnItemClickListener;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Linear scan from the top that returns the first row whose section key equals the
        // requested one. MultiTypeCity rows are never matched, and -1 means no row has that key.
        for (int i = 0; i < getCount(); i++) {
            Serializable item = getItem(i);
            if (item instanceof StateZone) {//区域城市类型
                String sortStr = ((StateZone) item).getShortName().toUpperCase();
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            } else if (item instanceof AirportCity) {//航空城市类型
                AirportCity airportCity = (AirportCity) item;
                // A non-empty type string is used as the key text. Otherwise the first character
                // of a_2.a applied to the city name's first character is used.
                String pinyin = TextUtils.isEmpty(airportCity.getType()) ? a_2.a(airportCity.getCityName().charAt(0)) : airportCity.getType();
                char firstChar = pinyin.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            } else if (item instanceof TrainStation2) {//火车站车次类型
                TrainStation2 trainStation = (TrainStation2) item;

                char first = a_2.a(trainStation.getTrainName().charAt(0)).charAt(0);

                if (first == section) {
                    return i;
                }
            } else if (item instanceof City) {//酒店城市
                City city = (City) item;

                char first = a_2.a(city.getCityName().charAt(0)).charAt(0);

                if (first == section) {
                    return i;
                }
            }
        }

        // Returned when no row matches, so a header check against this value never succeeds.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Computes the key that getPositionForSection compares against. Each case builds a string,
        // and its first character, widened to int, is the section.
        int itemViewType = getItemViewType(position);
        Serializable item = getItem(position);
        String sortStr;
        switch (itemViewType) {
            case 0://区域城市
            // Type 0 and every type not listed, including the grid types 2 and 3, take this
            // StateZone branch.
            default:
                sortStr = ((StateZone) item).getShortName().toUpperCase();
                break;
            case 1://航空城市
                AirportCity airportCity = ((AirportCity) item);
                if (!TextUtils.isEmpty(airportCity.getType())) {
                    sortStr = airportCity.getType();
                } else {
                    if (airportCity.getCityName().contains("重庆")) {
                        // City names containing 重庆 get the fixed section 67 instead of the key
                        // derived from a_2.a.
                        return 67;
                    }
                    sortStr = a_2.a(airportCity.getCityName().charAt(0));
                }
                break;
            case 4://火车站
                TrainStation2 train = (TrainStation2) item;
                sortStr = a_2.a(train.getTrainName().charAt(0));//根据车次名称
                break;
            case 5://酒店城市
                City city = (City) item;
                sortStr = a_2.a(city.getCityName().charAt(0));//根据城市名称
                break;
        }

        // sortStr must be non-empty here, or charAt throws.
        char firstChar = sortStr.charAt(0);

        return firstChar;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied: sections are plain character codes compared in the two
        // methods above.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each case reuses convertView when given one and reads its holder from the tag. ListView
        // only passes a convertView of the same view type, so the holder casts match.
        int viewType = getItemViewType(position);
        View view = null;
        switch (viewType) {
            case 0:
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();
                    view = inflater.inflate(R.layout.item_city_with_alpha, parent, false);
                    vh.tvTitle = (TextView) view.findViewById(R.id.title);
                    vh.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    view.setTag(vh);
                } else {
                    view = convertView;
                    vh = (ViewHolder) view.getTag();
                }
                // Header rule, worked through: for shortNames "beijing", "baoding", "chengdu" the
                // sections are 'B', 'B', 'C'. Position 0 equals getPositionForSection('B') and
                // shows its header, position 1 does not, and position 2 is the first 'C' and shows
                // it. Every bind repeats this scan from the top.
                final StateZone stateZone = (StateZone) getItem(position);
                //根据position获取分类的首字母的Char ascii值
                int section = getSectionForPosition(position);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(section)) {
                    vh.tvLetter.setVisibility(View.VISIBLE);
                    vh.tvLetter.setText(getAlpha(String.valueOf(stateZone.getShortName())));
                } else {
                    vh.tvLetter.setVisibility(View.GONE);
                }

                // The text before the last comma of depthName goes in parentheses after the name.
                // For example, name "C" with depthName "A,B,C" gives "C(A,B)". With no comma, or
                // with showExtend off, only the name is shown.
                int index = TextUtils.isEmpty(stateZone.getDepthName()) ? -1 : stateZone.getDepthName().lastIndexOf(",");
                if (index != -1 && showExtend) {
                    // Only the parenthesised part, from the end of the name to the end, is drawn
                    // in color 0x8A000000 at 12dp. The name keeps the TextView's own style.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(stateZone.getName() + "" + "(" + stateZone.getDepthName().substring(0, index) + ")");
                    ssb.setSpan(new ForegroundColorSpan(0x8A000000), stateZone.getName().length(), ssb.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // 大小
                    ssb.setSpan(new AbsoluteSizeSpan(12, true), stateZone.getName().length(), ssb.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    vh.tvTitle.setText(ssb);
                } else {
                    vh.tvTitle.setText(stateZone.getName());
                }
                break;

            case 1:
                AirportViewHolder avh;

                if (convertView == null) {
                    avh = new AirportViewHolder();
                    view = inflater.inflate(R.layout.item_city_with_alpha, parent, false);
                    avh.tvTitle = (TextView) view.findViewById(R.id.title);
                    avh.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    view.setTag(avh);
                } else {
                    view = convertView;
                    avh = (AirportViewHolder) view.getTag();
                }
                // The header text comes from the type string when it is non-empty, otherwise from
                // the city name, in the same order as the section key.
                final AirportCity airportCity = (AirportCity) getItem(position);
                //根据position获取分类的首字母的Char ascii值
                int sectionA = getSectionForPosition(position);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(sectionA)) {
                    avh.tvLetter.setVisibility(View.VISIBLE);
                    avh.tvLetter.setText(getAlpha(String.valueOf(TextUtils.isEmpty(airportCity.getType()) ? airportCity.getCityName() : airportCity.getType())));
                } else {
                    avh.tvLetter.setVisibility(View.GONE);
                }

                if (showExtend) {
                    // Country is always appended in parentheses when showExtend is on, and the
                    // same span range as the region rows sets it apart from the city name.
                    SpannableStringBuilder s = new SpannableStringBuilder(airportCity.getCityName() + "" + "(" + airportCity.getCountry() + ")");
                    s.setSpan(new ForegroundColorSpan(0x8A000000), airportCity.getCityName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(12, true), airportCity.getCityName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    avh.tvTitle.setText(s);
                } else {
                    avh.tvTitle.setText(airportCity.getCityName());
                }
                break;

            case 2:
                //历史城市
                final HistoryHolder holder;
                if (convertView == null) {
                    holder = new HistoryHolder();
                    view = inflater.inflate(R.layout.item_city_grid, parent, false);
                    holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    holder.rvData = (NestGrideView) view.findViewById(R.id.rv_common);
                    // Three columns with smooth scrollbars off. The grid is wired to
                    // historyAdapter only once, when the row is first inflated.
                    holder.rvData.setSmoothScrollbarEnabled(false);
                    holder.rvData.setNumColumns(3);
                    holder.rvData.setAdapter(historyAdapter);
                    // Clicks are ignored until a listener is set. The outer row position and the
                    // cell index are both reported.
                    holder.rvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            if (multiTypeOnItemClickListener != null) {
                                // The clicked item is read back from the shared historyAdapter and
                                // also kept in multiType.
                                multiType = historyAdapter.getItem(index);
                                multiTypeOnItemClickListener.onClick(position, index, multiType);
                            }
                        }
                    });
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (HistoryHolder) view.getTag();
                }
                //历史城市
                Serializable item = getItem(position);
                // The header text follows the item's own type, 0 giving 历史 and 1 giving 热门, rather
                // than the view type chosen for the row.
                if (item instanceof MultiTypeCity) {
                    MultiTypeCity history = (MultiTypeCity) item;
                    int historyType = history.getType();
                    if (historyType == 0) {
                        holder.tvLetter.setVisibility(View.VISIBLE);
                        holder.tvLetter.setText("历史");
                    } else if (1 == historyType) {
                        holder.tvLetter.setVisibility(View.VISIBLE);
                        holder.tvLetter.setText("热门");
                    }

                    // An empty or missing city list hides both the header and the grid, so nothing
                    // shows before the data has loaded.
                    if (!CommonUtils.INSTANCE.isListEmpty(history.getCities())) {
                        holder.rvData.setVisibility(View.VISIBLE);
                        // Replaces the shared adapter's list and notifies it, and the grid redraws
                        // with this row's cities.
                        historyAdapter.setData(history.getCities());
                    } else {
                        //在数据未加载时隐藏
                        holder.tvLetter.setVisibility(View.GONE);
                        holder.rvData.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                //热门城市
                final HotHolder vh2;
                if (convertView == null) {
                    vh2 = new HotHolder();
                    view = inflater.inflate(R.layout.item_city_grid, parent, false);
                    vh2.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    vh2.rvData = (NestGrideView) view.findViewById(R.id.rv_common);
                    vh2.rvData.setSmoothScrollbarEnabled(false);
                    vh2.rvData.setNumColumns(3);
                    vh2.rvData.setAdapter(hotAdapter);
                    vh2.rvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            if (multiTypeOnItemClickListener != null) {
                                multiType = hotAdapter.getItem(index);
                                multiTypeOnItemClickListener.onClick(position, index, multiType);
                            }
                        }
                    });
                    view.setTag(vh2);
                } else {
                    view = convertView;
                    vh2 = (HotHolder) view.getTag();
                }
                //热门城市
                Serializable hotfinder = getItem(position);
                // Same binding as the history case, but data goes to hotAdapter, so the history
                // and hot grids stay independent.
                if (hotfinder instanceof MultiTypeCity) {
                    MultiTypeCity hot = (MultiTypeCity) hotfinder;
                    int hotType = hot.getType();
                    if (hotType == 0) {
                        vh2.tvLetter.setVisibility(View.VISIBLE);
                        vh2.tvLetter.setText("历史");
                    } else if (1 == hotType) {
                        vh2.tvLetter.setVisibility(View.VISIBLE);
                        vh2.tvLetter.setText("热门");
                    }

                    if (!CommonUtils.INSTANCE.isListEmpty(hot.getCities())) {
                        vh2.rvData.setVisibility(View.VISIBLE);
                        // Hands the row's city list to hotAdapter by reference, then notifies it.
                        hotAdapter.setData(hot.getCities());
                    } else {
                        //在数据未加载时隐藏
                        vh2.tvLetter.setVisibility(View.GONE);
                        vh2.rvData.setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
                TrainStationViewHolder tsv;
                if (convertView == null) {
                    tsv = new TrainStationViewHolder();
                    view = inflater.inflate(R.layout.item_city_with_alpha, parent, false);
                    tsv.tvTitle = (TextView) view.findViewById(R.id.title);
                    tsv.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    view.setTag(tsv);
                } else {
                    view = convertView;
                    tsv = (TrainStationViewHolder) view.getTag();
                }
                final TrainStation2 trainStation2 = (TrainStation2) getItem(position);
                //根据position获取分类的首字母的Char ascii值
                int sectionTS = getSectionForPosition(position);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(sectionTS)) {
                    tsv.tvLetter.setVisibility(View.VISIBLE);
                    // Header letter is computed from the train name itself, matching the key
                    // source used by getSectionForPosition.
                    tsv.tvLetter.setText(getAlpha(trainStation2.getTrainName()));
                } else {
                    tsv.tvLetter.setVisibility(View.GONE);
                }
                if (showExtend) {
                    SpannableStringBuilder s = new SpannableStringBuilder(trainStation2.getTrainName());
                    // The span runs from the text's length to its end, so it covers no characters.
                    // The row looks the same whether or not showExtend is set.
                    s.setSpan(new ForegroundColorSpan(0x8A000000), trainStation2.getTrainName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(12, true), trainStation2.getTrainName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tsv.tvTitle.setText(s);
                } else {
                    tsv.tvTitle.setText(trainStation2.getTrainName());
                }
                break;
            case 5:
                HotelCityViewHolder hcv;
                if (convertView == null) {
                    hcv = new HotelCityViewHolder();
                    view = inflater.inflate(R.layout.item_city_with_alpha, parent, false);
                    hcv.tvTitle = (TextView) view.findViewById(R.id.title);
                    hcv.tvLetter = (TextView) view.findViewById(R.id.catalog);
                    view.setTag(hcv);
                } else {
                    view = convertView;
                    hcv = (HotelCityViewHolder) view.getTag();
                }
                final City city = (City) getItem(position);
                //根据position获取分类的首字母的Char ascii值
                int sectionC = getSectionForPosition(position);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(sectionC)) {
                    hcv.tvLetter.setVisibility(View.VISIBLE);
                    hcv.tvLetter.setText(getAlpha(city.getCityName()));
                } else {
                    hcv.tvLetter.setVisibility(View.GONE);
                }
                if (showExtend) {
                    // As with trains, the span range starts at the name's length, so the spans
                    // cover no characters.
                    SpannableStringBuilder s = new SpannableStringBuilder(city.getCityName());
                    s.setSpan(new ForegroundColorSpan(0x8A000000), city.getCityName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(12, true), city.getCityName().length(), s.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    hcv.tvTitle.setText(s);
                } else {
                    hcv.tvTitle.setText(city.getCityName());
                }
                break;
            default:
                // Rows of type -1 get back the convertView they were given, unchanged, or an empty
                // view when ListView has none to give.
                return convertView != null ? convertView : new View(parent.getContext());
        }

        // Only reached from cases 0 to 5, each of which has assigned view.
        return view;
    }

    @Deprecated
    public int getViewType(int position) {
        Serializable item = getItem(position);
        if (item instanceof MultiTypeCity) {
            return 2;
        }
        if (item instanceof AirportCity) {
            return 1;
        }
        if (item instanceof StateZone) {
            return 0;
        }
        return -1;
    }

    public boolean isShowExtend() {
        return showExtend;
    }

    /**
     * The argument must be non-null. The existing list object is kept and refilled rather than
     * replaced.
     */
    public void setData(ArrayList<Serializable> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // The rows are copied before the list is emptied, so the list returned by getData can be
        // passed back.
        ArrayList<Serializable> rows = new ArrayList<>(list);
        this.list.clear();
        this.list.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * May be set at any time: the grid click handlers read this field when a click happens, not
     * when the row is bound.
     */
    public void setMultiTypeOnItemClickListener(MultiTypeOnItemClickListener multiTypeOnItemClickListener) {
        this.multiTypeOnItemClickListener = multiTypeOnItemClickListener;
    }

    /**
     * Does not notify the list, so rows already on screen keep their old text until they are
     * rebound.
     */
    public void setShowExtend(boolean showExtend) {
        this.showExtend = showExtend;
    }

    /**
     * Holds the header and title views for the single-line row layout used by types 0, 1, 4 and 5.
     */
    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    /**
     * Empty subclasses: they only give each view type its own holder class for the cast in
     * getView.
     */
    static class AirportViewHolder extends ViewHolder {
    }

    static class TrainStationViewHolder extends ViewHolder {
    }

    static class HotelCityViewHolder extends ViewHolder {
    }

    /**
     * Holder for a type 2 row: the section label and the embedded grid, which is bound to
     * historyAdapter when the row is inflated.
     */
    static class HistoryHolder {
        TextView tvLetter;
        NestGrideView rvData;
    }

    static class HotHolder {
        TextView tvLetter;
        NestGrideView rvData;
    }

    /**
     * Adapter for the cells of an embedded grid. It accepts the same item classes as the outer
     * list, plus plain Strings, and shows one title per cell.
     */
    static class GridAdapter extends BaseAdapter {

        private Context context;
        private List<Serializable> list;

        public GridAdapter(Context context, List<Serializable> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Private, but reachable from the enclosing adapter. The list is stored by reference and a
         * null list makes getCount return 0.
         */
        private void setData(List<Serializable> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Serializable getItem(int position) {
            // No null check: with a null list this throws, but getCount returns 0 in that case, so
            // the grid does not ask for items.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView through the GridViewHolder tag. A fresh cell is inflated from
         * item_city_grid_item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_grid_item, parent, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            Serializable obj = getItem(position);
            if (obj instanceof StateZone) {
                StateZone stateZone = (StateZone) obj;
                holder.tvTitle.setText(stateZone.getName());
            } else if (obj instanceof AirportCity) {
                AirportCity airportCity = (AirportCity) obj;
                holder.tvTitle.setText(airportCity.getCityName());
            } else if (obj instanceof TrainStation2) {
                TrainStation2 trainStation2 = (TrainStation2) obj;
                holder.tvTitle.setText(trainStation2.getTrainName());
            } else if (obj instanceof City) {
                City city = (City) obj;
                holder.tvTitle.setText(city.getCityName());
            } else if (obj instanceof String) {
                String name = (String) obj;
                holder.tvTitle.setText(name);
            }

            // A new drawable is fetched for every bind, and the deprecated getDrawable and
            // setBackgroundDrawable calls set it.
            Drawable drawable = context.getResources().getDrawable(R.drawable.selector_click_common_withstroke);
            holder.tvTitle.setBackgroundDrawable(drawable);

            return convertView;
        }
    }

    static class GridViewHolder {
        TextView tvTitle;
    }

    /**
     * Implemented by callers to receive taps on cells in the history and hot grids.
     */
    interface MultiTypeOnItemClickListener {
        /**
         * listviewPosition is the row in the outer list, gridviewPosition is the cell index, and
         * item is the clicked grid item.
         */
        void onClick(int listviewPosition, int gridviewPosition, Serializable item);
    }
}
