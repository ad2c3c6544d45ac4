/*
 * Places ApplyForTabFragment in the replace container under the apply title and passes a sticky
 * String event along. hotelEventBus keeps the last non-null key it receives. If a key is stored,
 * onCreate re-posts it as a sticky event after the fragment is placed, so subscribers created
 * later can still receive it.
 */
package com.obdevo.nortavel.applyFor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.applyFor.fragment.ApplyForTabFragment;
import com.obdevo.nortavel.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyForListActivity extends BaseActivity {

	private String pendingEvent;

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void hotelEventBus(String eventKey) {
		if (eventKey != null) {
			pendingEvent = eventKey;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		replace(new ApplyForTabFragment(), R.id.layout_replace);
		setTitle(R.string.label_apply, false);

		if (pendingEvent != null) {
			EventBus.getDefault()
					.postSticky(pendingEvent);
		}
	}
}
