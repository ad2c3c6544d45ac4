/*
 * A list item that pairs one account policy with its section letter. It shows in the account
 * policy row, and it is ordered by that letter so policies fall under the matching StickyHeader
 * entries.
 */
package com.obdevo.nortavel.view.stickyheaderview;

import android.support.annotation.NonNull;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.company.policy.AccountsPolicy;
import com.obdevo.nortavel.view.stickyheaderview.adapter.DataBean;
import com.obdevo.nortavel.view.stickyheaderview.adapter.StickyHeaderViewAdapter;

public class StickyPolicy extends DataBean implements Comparable<StickyPolicy> {
    private String letter;
    private AccountsPolicy accountPolicy;

    public StickyPolicy()
    {}

    public StickyPolicy(AccountsPolicy accountPolicy, String letter)
    {
        this.accountPolicy = accountPolicy;
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public AccountsPolicy getAccountPolicy() {
        return accountPolicy;
    }

    public void setAccountPolicy(AccountsPolicy accountPolicy) {
        this.accountPolicy = accountPolicy;
    }

    /**
     * Orders by natural String order on the letter, which is case-sensitive: "B" sorts before "a".
     * Policies with the same letter compare as 0, so a stable sort keeps their relative order.
     */
    @Override
    public int compareTo(@NonNull StickyPolicy o) {
        return this.letter.compareTo(o.letter);
    }

    /**
     * Same row layout that ContentBinder fills.
     */
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_account_policy;
    }
}
