/*
 * One shared instance holds the service and input view last registered; the getters return null
 * until register is called.
 */
package ad.controller;

import android.view.View;

import com.baidu.simeji.KeyboardService;

/**
 * Where the keyboard's parts find the running input method service and its input view.
 */
public class InputManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final InputManager instance = new InputManager();

    private KeyboardService service;

    private View inputView;

    private KeyboardState keyboardState;

    public static InputManager getInstance() {
        return instance;
    }

    public void register(KeyboardService service, View inputView) {
        this.service = service;
        this.inputView = inputView;
        // Each register starts a fresh state, so languageChanged goes back to false when a new
        // input view is registered.
        keyboardState = new KeyboardState();
    }

    public KeyboardService getService() {
        return service;
    }

    public View getInputView() {
        return inputView;
    }

    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    public static class KeyboardState {
        /**
         * Set when the language changes, so the keys are loaded again for it.
         */
        public boolean languageChanged;
    }
}
