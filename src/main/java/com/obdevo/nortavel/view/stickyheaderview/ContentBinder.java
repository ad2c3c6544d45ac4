/*
 * Fills a list row for one account policy: a title, an amount line and a display name. When the
 * search key is set, the display name has its first match tinted in the primary color. The adapter
 * gets the row layout from getItemLayoutId, builds a ViewHolder that looks up the three text views
 * once, and then calls bindView for each position. The key is the only state kept between binds,
 * so changing it changes how every later bind tints rows.
 */
package com.obdevo.nortavel.view.stickyheaderview;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.AccountUtils;
import com.obdevo.nortavel.utils.CommonUtils;
import com.obdevo.nortavel.view.stickyheaderview.adapter.StickyHeaderViewAdapter;
import com.obdevo.nortavel.view.stickyheaderview.adapter.ViewBinder;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class ContentBinder extends ViewBinder<StickyPolicy, ContentBinder.ViewHolder> {
    /**
     * Search text to highlight; empty or null turns the highlighting off.
     */
    private String key;

    public ContentBinder(String key) {
        this.key = key;
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, StickyPolicy entity) {
        // Shows the policy's own type name, or the default allowance label when that name is
        // empty.
        if (!CommonUtils.INSTANCE.isTextEmpty(entity.getAccountPolicy().getAccountsTypeName())) {
            holder.getTitle().setText(entity.getAccountPolicy().getAccountsTypeName());
        } else {
            holder.getTitle().setText(R.string.default_allowance_name);
        }
        // Builds currency, value rounded to one decimal, and unit. For example, currency CNY with
        // value 12.34 gives "CNY 12.3 " followed by the unit; the decimal mark follows the device
        // locale.
        holder.getSubTitle().setText(String.format(Locale.getDefault(), "%s %.1f %s",
                entity.getAccountPolicy().getCurrency(),
                entity.getAccountPolicy().getValue(),
                AccountUtils.INSTANCE.getUnit(entity.getAccountPolicy().getUnitType())));
        CharSequence text = entity.getAccountPolicy().getDisplayName();
        if (!CommonUtils.INSTANCE.isTextEmpty(this.key)) {
            // highlight the search key inside the display name
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Case-sensitive search from index 0, so only the first occurrence is found and -1
            // means no match.
            int start = StringsKt.indexOf(text, this.key, 0, false);
            Context context = holder.itemView.getContext();
            int color = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null);
            // The tinted span starts at start and covers key.length() characters, in the primary
            // color. A name found because the key contains it holds no key to tint.
            if (start >= 0) {
                // For example, key "ab" found at index 3 tints characters 3 to 4, because the end
                // index 5 is exclusive.
                style.setSpan(new ForegroundColorSpan(color), start, this.key.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.getSub().setText(style);
        } else {
            holder.getSub().setText(text);
        }

        // Only the unit type "ONCE" gets the one-time background; every other unit type, including
        // null, gets the per-unit background.
        if ("ONCE".equals(entity.getAccountPolicy().getUnitType())) {
            holder.getSubTitle().setBackgroundResource(R.drawable.bg_account_policy_unit_once);
        } else {
            holder.getSubTitle().setBackgroundResource(R.drawable.bg_account_policy_unit_per);
        }

    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_account_policy;
    }

    public final String getKey() {
        return this.key;
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * Already bound rows keep their old tint until they are bound again.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView sub;
        private TextView subTitle;

        public final TextView getTitle() {
            return this.title;
        }

        public final void setTitle(TextView title) {
            this.title = title;
        }

        public final TextView getSub() {
            return this.sub;
        }

        public final void setSub(TextView sub) {
            this.sub = sub;
        }

        public final TextView getSubTitle() {
            return this.subTitle;
        }

        public final void setSubTitle(TextView subTitle) {
            this.subTitle = subTitle;
        }

        /**
         * Looks each view up a single time here, so bindView can reuse the references without
         * searching again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.tv_account_policy_title);
            this.sub = (TextView) itemView.findViewById(R.id.tv_account_policy_sub);
            this.subTitle = (TextView) itemView.findViewById(R.id.tv_account_policy_sub_title);
        }
    }
}
