package ad.controller;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A request to the rewards API. Its callback runs on the main thread.
 */
public class ApiCall<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Call<T> call;

    ApiCall(Call<T> call) {
        this.call = call;
    }

    public void enqueue(final ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, final Response<T> response) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(ApiCall.this, new ApiResponse<>(response));
                    }
                });
            }

            @Override
            public void onFailure(Call<T> c, final Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(ApiCall.this, t);
                    }
                });
            }
        });
    }

    /**
     * Lets the service interfaces return ApiCall.
     */
    static class Factory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != ApiCall.class) {
                return null;
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, ApiCall<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public ApiCall<Object> adapt(Call<Object> call) {
                    return new ApiCall<>(call);
                }
            };
        }
    }
}
