/*
 * Keeps one Retrofit instance and hands out service proxies from it, building it again only when
 * AppConfig.API_BASE_URL has changed since. The OkHttp interceptor adds headers to each request
 * and the callback executor moves every response onto the main thread.
 */
package ad.controller;

import android.os.Handler;
import android.os.Looper;

import com.baidu.simeji.IMEManager;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the rewards API's service interfaces. Each request carries the device id and the stored
 * token in its headers. Callbacks run on the main thread.
 */
public class ApiClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Retrofit retrofit;

    /**
     * Synchronized so two threads never both build the shared instance. The base URL is compared
     * as text; pointing API_BASE_URL elsewhere makes the next call build a new client.
     */
    public static synchronized <T> T create(Class<T> service) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.API_BASE_URL)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The token and device id are read at send time, so a token stored after
                    // create() still goes out with later requests.
                    return chain.proceed(chain.request().newBuilder()
                            .header("device", DeviceIdUtils.getCustomerUserId(IMEManager.app))
                            .header("token", AccountStore.getToken())
                            .build());
                }
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_BASE_URL)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper lets callbacks touch views and dialogs
                            // directly.
                            MAIN.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
