package ad.controller;

/**
 * Registers this device with the rewards server, then logs in with the token it gives.
 */
public class RegisterManager {

    public static void register(final LoginManager.Callback callback) {
        ApiClient.create(UserService.class).register(AccountStore.getImei()).enqueue(new ApiCallback<LoginResponse>() {
            @Override
            public void onResponse(ApiCall<LoginResponse> call, ApiResponse<LoginResponse> response) {
                LoginResponse body = response.body();
                if (body != null && body.data != null) {
                    LoginManager.keep(body.data);
                    LoginManager.login(callback);
                } else {
                    callback.onResult(body != null && body.message != null ? body.message.code : -1);
                }
            }

            @Override
            public void onFailure(ApiCall<LoginResponse> call, Throwable t) {
                callback.onResult(-1);
            }
        });
    }
}
