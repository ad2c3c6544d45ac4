/*
 * Builds the pages of the booking screen. With freeBooking off there are two pages: position 0 is
 * an option page that gets the delivery document and the book type, and position 1 is a channel
 * page. With freeBooking on, only the channel page exists. The setters store the new value and
 * call notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, the pager then
 * drops its fragments and calls getItem again, so fresh fragments receive the new arguments.
 */
package com.obdevo.nortavel.booking.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.applyFor.model.ApplyForDocument;
import com.obdevo.nortavel.booking.fragment.BookingChannelFragment;
import com.obdevo.nortavel.booking.fragment.BookingOptionFragment;

public class BookingPagerAdapter extends FragmentStatePagerAdapter {

    private ApplyForDocument delivery;
    private boolean freeBooking;
    private int bookType;

    public ApplyForDocument getDelivery() {
        return delivery;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
        notifyDataSetChanged();
    }

    public void setDelivery(ApplyForDocument delivery) {
        this.delivery = delivery;
        notifyDataSetChanged();
    }

    public boolean isFreeBooking() {
        return freeBooking;
    }

    public BookingPagerAdapter(FragmentManager fm, ApplyForDocument delivery, boolean freeBooking) {
        super(fm);
        this.delivery = delivery;
        this.freeBooking = freeBooking;
    }

    @Override
    public int getCount() {
        // This count must agree with getItem and getPageTitle: with freeBooking on, the single
        // position 0 maps to the channel page.
        return freeBooking ? 1 : 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (freeBooking || position != 0) {
            BookingChannelFragment channelFragment = new BookingChannelFragment();
            Bundle b = new Bundle();
            // bookType is autoboxed to an Integer, which is Serializable, and both fragment kinds
            // read it under the same key.
            b.putSerializable("BOOK_TYPE", bookType);
            channelFragment.setArguments(b);
            return channelFragment;
        }

        BookingOptionFragment optionFragment = new BookingOptionFragment();
        Bundle b = new Bundle();
        b.putSerializable("delivery_entity", delivery);
        b.putSerializable("BOOK_TYPE", bookType);

        optionFragment.setArguments(b);
        return optionFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!freeBooking) {
            switch (position) {
                case 0:
                    return "通过出差申请预订";
                case 1:
                    return "自由预订";
            }
        } else {
            return "自由预订";
        }

        // This is reached only for a position other than 0 or 1 when freeBooking is off.
        return super.getPageTitle(position);
    }
}
