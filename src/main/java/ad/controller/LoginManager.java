/*
 * autoLogin picks registration when no token is stored, else a login; either way the callback runs
 * once, on the main thread, through ApiClient. keep is shared with RegisterManager.
 */
package ad.controller;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Signs the device in: registers it first when no token is stored, then logs in and keeps the
 * token and exchange rate. The callback gets the server's answer code, or -1 when there was none.
 */
public class LoginManager {

    public interface Callback {
        void onResult(int code);
    }

    public static void autoLogin(Callback callback) {
        if (TextUtils.isEmpty(AccountStore.getToken())) {
            RegisterManager.register(callback);
        } else {
            login(callback);
        }
    }

    static void login(final Callback callback) {
        ApiClient.create(UserService.class).login().enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                // An HTTP error leaves the body null, so it is reported as -1 like a network
                // failure.
                if (body == null || body.message == null) {
                    callback.onResult(-1);
                    return;
                }
                // The data is kept whatever the code, before the callback runs, so the callback
                // already sees the new token.
                if (body.data != null) {
                    keep(body.data);
                }
                callback.onResult(body.message.code);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onResult(-1);
            }
        });
    }

    static void keep(LoginResponse.UserInfo user) {
        // An empty token does not overwrite the stored one, but the rate always replaces the old
        // one; a rate missing from the JSON stays 0.
        if (!TextUtils.isEmpty(user.token)) {
            AccountStore.setToken(user.token);
        }
        AccountStore.setExchangeRate(user.rate);
    }
}
