/*
 * Declares setup hooks, which BaseActivity and BaseFragment implement as empty methods.
 */
package tv.selnoro.android.base;

import android.view.View;

public interface DefaultMethods {
    void initializeViews();
    void initializeViews(View v);
    void initializeLibs();
    void initializeActions();
    void initializeRequest();
    void initializeProcess();
}
