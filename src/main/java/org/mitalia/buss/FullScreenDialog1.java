package org.mitalia.buss;

import org.cocos2dx.javascript.R;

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
