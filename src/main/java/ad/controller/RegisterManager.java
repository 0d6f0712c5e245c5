/*
 * Registration sends the IMEI, possibly "", and on success hands over to LoginManager.
 */
package ad.controller;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers this device with the rewards server, then logs in with the token it gives.
 */
public class RegisterManager {

    public static void register(final LoginManager.Callback callback) {
        ApiClient.create(UserService.class).register(AccountStore.getImei()).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                // The token is stored before login is called, so the interceptor sends it; the
                // caller then gets login's code, not this reply's.
                if (body != null && body.data != null) {
                    LoginManager.keep(body.data);
                    LoginManager.login(callback);
                } else {
                    // With no data, the server's code is passed on if present, else -1.
                    callback.onResult(body != null && body.message != null ? body.message.code : -1);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onResult(-1);
            }
        });
    }
}
