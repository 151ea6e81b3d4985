package tv.selnoro.android.base;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Gives empty versions of every DefaultMethods hook, so subclasses override only the ones they
 * use.
 */
public class BaseActivity extends ActionBarActivity implements DefaultMethods{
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
