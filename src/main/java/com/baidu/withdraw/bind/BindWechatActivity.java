package com.baidu.withdraw.bind;

import android.support.v7.app.AppCompatActivity;

/**
 * Binds a WeChat account. The task centre opens it; it shows its label in the action bar.
 */
public class BindWechatActivity extends AppCompatActivity {
}
