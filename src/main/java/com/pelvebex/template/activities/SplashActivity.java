/*
 * Opens ActivityCargando at once and finishes itself, so the launch screen does not stay in the
 * back stack.
 */
package com.pelvebex.template.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ActivityCargando.class);
        startActivity(intent);
        finish();
    }
}
