/*
 * The bind-status reply, filled by Gson field by field; it reuses LoginResponse's message.
 */
package ad.controller;

public class BindStatusResponse {

    public LoginResponse.Message message;

    public BindStatus data;

    public static class BindStatus {
        public boolean phoneBound;
        public boolean wechatBound;
        public boolean nameBound;
    }
}
