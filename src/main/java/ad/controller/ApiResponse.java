package ad.controller;

import retrofit2.Response;

public class ApiResponse<T> {

    private final Response<T> response;

    ApiResponse(Response<T> response) {
        this.response = response;
    }

    public T body() {
        return response.body();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }
}
