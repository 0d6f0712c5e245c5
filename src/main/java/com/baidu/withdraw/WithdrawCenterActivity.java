package com.baidu.withdraw;

import android.support.v7.app.AppCompatActivity;

/**
 * The withdraw centre. The task centre opens it; it shows its label in the action bar.
 */
public class WithdrawCenterActivity extends AppCompatActivity {
}
