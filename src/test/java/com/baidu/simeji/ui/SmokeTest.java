package com.baidu.simeji.ui;

import static com.baidu.simeji.Hosts.await;

import android.content.Intent;
import android.widget.TextView;

import com.baizhuan.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> ((TextView) a.findViewById(R.id.user_name)).getText().length() > 0);
        System.out.println("NAME " + ((TextView) a.findViewById(R.id.user_name)).getText());
        System.out.println("GOLD " + ((TextView) a.findViewById(R.id.gold_number)).getText());
    }
}
