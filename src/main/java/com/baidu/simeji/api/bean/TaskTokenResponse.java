/*
 * Reply to the task token request: a status message and, on success, the token. The two helpers
 * compare the message code with the limit and refusal codes, and both return false when there is
 * no message.
 */
package com.baidu.simeji.api.bean;

import ad.controller.LoginResponse;

public class TaskTokenResponse {

    /**
     * The task may not be done again yet.
     */
    public static final int CODE_LIMIT = 7001;

    /**
     * The server refuses the request: an unknown task or a banned user.
     */
    public static final int CODE_ILLEGAL = 7002;

    public LoginResponse.Message message;

    public Result result;

    public static class Result {
        public String token;
    }

    public boolean isLimitRequest() {
        return message != null && message.code == CODE_LIMIT;
    }

    public boolean isIllegalRequest() {
        return message != null && message.code == CODE_ILLEGAL;
    }
}
