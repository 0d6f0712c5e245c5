package com.baidu.simeji.settings;

import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen. The task centre opens it; it shows its label in the action bar.
 */
public class SettingActivity extends AppCompatActivity {
}
