package com.obdevo.nortavel.booking.activity;

import android.os.Bundle;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.booking.fragment.BookingFragment;

/**
 * Booking host: shows BookingFragment in layout_replace under this screen's toolbar, which the
 * fragment reads. "BOOKING_TYPE" (an Order type from the home entries, 0 for all) goes to the
 * fragment as "BOOK_TYPE", and "delivery_entity" (a chosen application) as itself.
 */
public class BookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.booking, true);

        if (savedInstanceState == null) {
            BookingFragment fragment = new BookingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BOOK_TYPE", getIntent().getIntExtra("BOOKING_TYPE", 0));
            bundle.putSerializable("delivery_entity", getIntent().getSerializableExtra("delivery_entity"));
            fragment.setArguments(bundle);
            replace(fragment, R.id.layout_replace);
        }
    }
}
