package com.galvivo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The screen hosted by HiveUiActivity: the activity hands every lifecycle call to it. Written in
 * Java so that callers can use both isCalledFinish()/isRecreated() and the property forms.
 */
public class OnActivityLifecycle {

    private boolean calledFinish = false;
    private boolean recreated = false;

    public boolean isCalledFinish() { return calledFinish; }

    public void setCalledFinish(boolean calledFinish) { this.calledFinish = calledFinish; }

    public boolean isRecreated() { return recreated; }

    public void setRecreated(boolean recreated) { this.recreated = recreated; }

    public void onCreate(Activity activity, Bundle savedInstanceState) { }

    public void onRestart(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) { }

    public void onResume(Activity activity) { }

    public void onSaveInstanceState(Activity activity, Bundle outState) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) { }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) { }

    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, Configuration newConfig) { }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    /** @return true when the press was handled; false hands it on. */
    public boolean onBackPressed() { return false; }
}
