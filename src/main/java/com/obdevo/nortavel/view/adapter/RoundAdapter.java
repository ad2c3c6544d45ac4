/*
 * Feeds an array of texts to CommonRoundAdapter through Arrays.asList, which wraps the array, so
 * element changes made later show in the list.
 */
package com.obdevo.nortavel.view.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * A pop-up choice list of texts.
 */
public class RoundAdapter<T extends CharSequence> extends CommonRoundAdapter<T> {

    public RoundAdapter(Context context, T[] items) {
        super(context, Arrays.asList(items));
    }

    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }
}
