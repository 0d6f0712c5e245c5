/*
 * Stand-in for the carrier's one-key sign-in, which is not rebuilt here: it answers as a device
 * without that service, unless a test gives it a result. It makes no token of its own.
 */
package ad.controller;

import android.os.Handler;
import android.os.Looper;

public class OneKeyAuthManager {

    /**
     * The answer of a device without the service.
     */
    public static final int CODE_NO_SERVICE = -1;

    private static final OneKeyAuthManager instance = new OneKeyAuthManager();

    private int code = CODE_NO_SERVICE;

    private String result = "";

    public static OneKeyAuthManager getInstance() {
        return instance;
    }

    /**
     * For tests: the answer that the next auth page gives.
     */
    public void setResult(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public void openAuthPage(int timeoutSeconds, final AuthPageListener listener) {
        final int answerCode = code;
        final String answer = result;
        code = CODE_NO_SERVICE;
        result = "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answerCode, answer);
            }
        });
    }

    public void finishAuthPage() {
    }
}
