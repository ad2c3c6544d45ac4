package com.obdevo.nortavel.base;

/**
 * Click on the row at a position of a list adapter.
 */
public interface OnItemClickListener {

    void onClick(int position);
}
