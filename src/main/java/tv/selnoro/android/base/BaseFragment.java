/*
 * A support-library fragment base with empty bodies for every DefaultMethods hook, so subclasses
 * override only those they use. The class never calls the hooks itself.
 */
package tv.selnoro.android.base;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements DefaultMethods {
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
