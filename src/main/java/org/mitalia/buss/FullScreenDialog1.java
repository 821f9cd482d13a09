package org.mitalia.buss;

import com.kwad.sdk.R;

/**
 * Shows the user agreement full screen, with a button that closes it.
 */
public class FullScreenDialog1 extends FullScreenDialog {

    @Override
    protected int titleRes() {
        return R.string.user_agreement_title;
    }

    @Override
    protected int textRes() {
        return R.string.user_agreement_text;
    }
}
