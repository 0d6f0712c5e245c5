/*
 * Stand-in for the carrier's one-key sign-in, which is not rebuilt here: it answers as a device
 * without that service, unless a test gives it a result. It makes no token of its own.
 */
package ad.controller;

public class OneKeyLoginHelper {

    private static final OneKeyLoginHelper instance = new OneKeyLoginHelper();

    public static OneKeyLoginHelper getInstance() {
        return instance;
    }

    public void prefetch() {
    }

    public boolean isAvailable() {
        return false;
    }

    public void startLogin() {
    }
}
