/*
 * Chooses the first fragment of the login screen from the launching intent, placing it in
 * layout_replace through BaseActivity's replace: start_type 3 gets a RegisterFragment carrying
 * that type and the intent's simple_data as arguments.
 */
package com.obdevo.nortavel.user.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.base.BaseActivity;
import com.obdevo.nortavel.user.fragment.LoginFragment;
import com.obdevo.nortavel.user.fragment.RegisterFragment;

/**
 * Hosts the login form in layout_replace; start_type 3 opens the password reset for the account in
 * simple_data instead.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // An absent extra reads as -1, so plain launches fall through to LoginFragment.
        if (getIntent().getIntExtra("start_type", -1) == 3) {
            RegisterFragment registerFragment = new RegisterFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("start_type", 3);
            bundle.putString("simple_data", getIntent().getStringExtra("simple_data"));
            // Arguments are set before replace, while the fragment is not yet attached, so it can
            // read them when created.
            registerFragment.setArguments(bundle);
            replace(registerFragment, R.id.layout_replace);
        } else {
            replace(new LoginFragment(), R.id.layout_replace);
        }
    }
}
