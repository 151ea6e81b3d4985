/*
 * An activity base whose DefaultMethods hooks all do nothing, so subclasses override only the ones
 * they need. Its onCreate sets the activity itself as the window's callback.
 */
package tv.selnoro.android.base;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class BaseActivity extends ActionBarActivity implements DefaultMethods{
    /** The window calls the screen itself: appcompat's wrapper drops the framework action bar's options menu. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setCallback(this);
    }

    /**
     * Nothing in this class calls the hooks, so each subclass decides when they run.
     */
    @Override
    public void initializeViews() {

    }

    @Override
    public void initializeViews(View v) {

    }

    @Override
    public void initializeLibs() {

    }

    @Override
    public void initializeActions() {

    }

    @Override
    public void initializeRequest() {

    }

    @Override
    public void initializeProcess() {

    }
}
