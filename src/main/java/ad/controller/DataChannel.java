/*
 * Each register call makes one request for its key and calls the listener at most once, on the
 * main thread; there is no later update.
 */
package ad.controller;

import android.content.Context;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Remote values by key, read from the rewards API and handed to the key's listener as JSON text.
 */
public class DataChannel {

    public interface Listener {
        void onUpdate(String key, String value);
    }

    interface DataService {
        @GET("data/{key}")
        Call<JsonObject> get(@Path("key") String key);
    }

    public static void register(final String key, final Listener listener) {
        ApiClient.create(DataService.class).get(key).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Only a response whose "data" is a JSON object reaches the listener, as that
                // object's JSON text; HTTP errors and missing or non-object data are dropped
                // silently.
                if (body != null && body.has("data") && body.get("data").isJsonObject()) {
                    listener.onUpdate(key, body.get("data").toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion failures are only logged; the listener never hears of
                // them.
                DebugLog.log("data channel " + key + ": " + t);
            }
        });
    }

    public static String getUserId(Context context) {
        return DeviceIdUtils.getCustomerUserId(context);
    }
}
