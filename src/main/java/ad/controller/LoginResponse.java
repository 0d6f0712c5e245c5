/*
 * Login and register reply, filled by Gson: fields absent from the JSON stay null, 0 or false.
 */
package ad.controller;

public class LoginResponse {

    public Message message;

    public UserInfo data;

    /**
     * The server's answer code: 200 for success, else the reason.
     */
    public static class Message {
        public int code;
        public String msg;
    }

    /**
     * Of these, LoginManager.keep stores only token and rate.
     */
    public static class UserInfo {
        public String name;
        public String token;
        public String avatar;
        /**
         * Gold for one unit of money.
         */
        public int rate;
        public Gold gold;
        public CheckIn checkIn;
    }

    public static class Gold {
        public long total;
        public long today;
        public long yesterday;
    }

    public static class CheckIn {
        public int days;
        public boolean signedToday;
    }
}
