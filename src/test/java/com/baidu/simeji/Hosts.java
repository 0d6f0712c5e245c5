/*
 * Turns asynchronous callbacks into plain values for tests. await advances the main looper's clock
 * step by step until a condition holds, or fails the test. claim hands RewardCoinTask.request a
 * listener that records each callback as a string, then waits for two entries.
 */
package com.baidu.simeji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ad.controller.RewardCoinTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper, 50 ms of its clock at a time, until a condition holds; claim a
 * task through RewardCoinTask and list what its listener heard.
 */
public class Hosts {

    public static void await(BooleanSupplier condition) {
        // The loop runs at most 600 rounds of 50 ms, about 30 s of looper time. The short real
        // sleep lets background network threads post their answers before the next round.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, because the last round may have made
        // it true.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    public static List<String> claim(int task) {
        List<String> calls = new ArrayList<>();
        RewardCoinTask.request(task, new RewardCoinTask.Listener() {
            public void onMessage(String message) { calls.add("message " + message); }
            public void onReward(int reward) { calls.add("reward " + reward); }
            public void onNetworkError() { calls.add("network"); }
            public void onUnknownError() { calls.add("unknown"); }
            public void onCancel() { calls.add("cancel"); }
            public void onStart() { calls.add("start"); }
            public void onTip(int messageRes) { calls.add("tip " + messageRes); }
        });
        // Two entries means onStart plus one outcome. A listener that only ever hears onStart
        // makes await fail.
        await(() -> calls.size() > 1);
        return calls;
    }
}
