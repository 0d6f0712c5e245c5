/*
 * A screen whose whole content is one EditText, used to try the keyboard. start launches it with
 * the caller's origin code in the extra_from extra.
 */
package com.baidu.simeji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

/**
 * A text field to try the keyboard in.
 */
public class KbdPreviewActivity extends AppCompatActivity {

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, KbdPreviewActivity.class);
        intent.putExtra("extra_from", from);
        // No new-task flag is added, so callers pass an activity context.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new EditText(this));
    }
}
