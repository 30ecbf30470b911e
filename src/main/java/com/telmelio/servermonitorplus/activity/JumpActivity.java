package com.telmelio.servermonitorplus.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.servermonitorplus.fragment.PingFragment;

/**
 * The drawer's ping screen: it only hosts PingFragment, which reads this activity's intent.
 */
public class JumpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PingFragment()).commit();
        }
    }
}
