/*
 * Server reply to the task finish call: its status message and a coin count.
 */
package ad.controller;

public class TaskFinishResponse {

    public LoginResponse.Message message;

    public Data data;

    public static class Data {
        public int coin;
    }
}
