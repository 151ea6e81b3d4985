package tv.selnoro.android.components;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

/**
 * The app's Facebook login button: the SDK's button, configured by the login and register screens.
 */
public class SelnoroFBLoginButton extends LoginButton {

    public SelnoroFBLoginButton(Context context) {
        super(context);
    }

    public SelnoroFBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelnoroFBLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
