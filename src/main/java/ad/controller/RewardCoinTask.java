/*
 * request starts a two-call chain: it first asks for a task token, then finish sends it back
 * through TokenEncoder and reports the coins. After onStart, every outcome reaches exactly one
 * listener method, on the main thread; onError separates transport failures from other errors for
 * both calls.
 */
package ad.controller;

import com.baidu.simeji.api.bean.TaskTokenResponse;
import com.baizhuan.keyboard.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Claims a task's coins: a token for the task, then the finish call with it encoded.
 */
public class RewardCoinTask {

    public interface Listener {
        void onMessage(String message);

        void onReward(int reward);

        void onNetworkError();

        void onUnknownError();

        void onCancel();

        void onStart();

        void onTip(int messageRes);
    }

    public static void request(final int task, final Listener listener) {
        // Called synchronously before the request is sent, so a caller can show progress at once.
        listener.onStart();
        ApiClient.create(TaskService.class).getTaskToken(task).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                TaskTokenResponse body = response.body();
                // Checks run in order: a token wins, then the limit flag, then a server message; a
                // body with none of these, or an HTTP error with no body, is an unknown error.
                if (body != null && body.result != null && body.result.token != null) {
                    finish(task, body.result.token, listener);
                } else if (body != null && body.isLimitRequest()) {
                    listener.onTip(R.string.task_limit);
                } else if (body != null && body.message != null) {
                    listener.onMessage(body.message.msg);
                } else {
                    listener.onUnknownError();
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {
                onError(t, listener);
            }
        });
    }

    private static void finish(int task, String token, final Listener listener) {
        ApiClient.create(TaskService.class).finishTask(task, TokenEncoder.encode(token)).enqueue(new Callback<TaskFinishResponse>() {
            @Override
            public void onResponse(Call<TaskFinishResponse> call, Response<TaskFinishResponse> response) {
                TaskFinishResponse body = response.body();
                // A reply with data reports its coin count even if it carries a message too.
                if (body != null && body.data != null) {
                    listener.onReward(body.data.coin);
                } else if (body != null && body.message != null) {
                    listener.onMessage(body.message.msg);
                } else {
                    listener.onUnknownError();
                }
            }

            @Override
            public void onFailure(Call<TaskFinishResponse> call, Throwable t) {
                onError(t, listener);
            }
        });
    }

    private static void onError(Throwable t, Listener listener) {
        // OkHttp reports I/O failures as IOException, shown as a network error; anything else,
        // such as a body that fails to convert, is unknown.
        if (t instanceof IOException) {
            listener.onNetworkError();
        } else {
            listener.onUnknownError();
        }
    }
}
