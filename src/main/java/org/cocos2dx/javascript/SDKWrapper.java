/*
 * Each method writes one debug line under this tag and keeps no state, so calls may come in any
 * order. AppActivityTest reads these lines back to check which lifecycle calls reached the wrapper
 * and in what order.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

/**
 * The one place the game activity's lifecycle reaches the SDKs. No SDK plugs in here yet, so each
 * call is only logged under the tag "SDKWrapper".
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return instance;
    }

    /**
     * The logged texts are the exact strings AppActivityTest compares against, so renaming a
     * message breaks that test.
     */
    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        Log.d(TAG, "setGLSurfaceView");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged, not the intent; a successful pick with request code 2
        // logs "onActivityResult 2 -1".
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
    }
}
