/*
 * A DialogFragment that fills the screen with a title, a body text and a close button. Subclasses
 * choose the strings by overriding titleRes and textRes, which onCreateView reads when it builds
 * the view.
 */
package org.mitalia.buss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.cocos2dx.javascript.R;

/**
 * Shows the privacy policy full screen, with a button that closes it.
 */
public class FullScreenDialog extends DialogFragment {

    /**
     * A hook that FullScreenDialog1 overrides to show the user agreement instead.
     */
    protected int titleRes() {
        return R.string.privacy_policy_title;
    }

    protected int textRes() {
        return R.string.privacy_policy_text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, or the full-screen theme is not
        // applied.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_dialog, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(titleRes());
        ((TextView) view.findViewById(R.id.content)).setText(textRes());
        // Dismissing removes the fragment, which SplashActivityTest checks by finding no fragment
        // under its tag afterwards.
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return view;
    }
}
