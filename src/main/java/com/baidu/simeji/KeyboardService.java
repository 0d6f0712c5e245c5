/*
 * Inflates the keyboard's input view and keeps its candidate view for later lookup. It registers
 * the service and the view with InputManager, through which other code reaches the service to
 * switch subtypes or hide the keyboard.
 */
package com.baidu.simeji;

import android.inputmethodservice.InputMethodService;
import android.view.View;

import com.baizhuan.keyboard.R;

import ad.controller.CandidateView;
import ad.controller.InputManager;

/**
 * The input method. Its input view is the candidate area with the language and menu panels.
 */
public class KeyboardService extends InputMethodService {

    private CandidateView candidateView;

    @Override
    public View onCreateInputView() {
        View inputView = getLayoutInflater().inflate(R.layout.input_view, null);
        candidateView = inputView.findViewById(R.id.candidate_view);
        // Registered on every creation of the input view, so InputManager always holds the current
        // view.
        InputManager.getInstance().register(this, inputView);
        return inputView;
    }

    /**
     * Null until onCreateInputView has run.
     */
    public CandidateView getCandidateView() {
        return candidateView;
    }
}
