package com.baidu.withdraw.bind;

import android.support.v7.app.AppCompatActivity;

/**
 * Binds the account holder's real name. The task centre opens it; it shows its label in the action bar.
 */
public class BindNameActivity extends AppCompatActivity {
}
