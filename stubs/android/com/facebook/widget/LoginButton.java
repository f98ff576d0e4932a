// Stand-in for the Facebook SDK 3.x class com.facebook.widget.LoginButton. The SDK is a sign-in
// service that can't be had or reached here (see com.facebook.Session): a tap ends in a closed
// session with a FacebookAuthorizationException, as on a phone without Facebook. Made only by
// layout inflation.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<String>();

    /**
     * The label stays as inflated here, while the SDK's button switches its text between log in
     * and log out with the session's state.
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.openActiveSessionFromLoginButton(readPermissions);
            }
        });
    }

    /** The permissions the sign-in asks for ("email"). */
    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }
}
