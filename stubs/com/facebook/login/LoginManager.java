// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Logging in starts the login
// screen for a result (action LOGIN_ACTION, request code REQUEST_CODE, asked permissions in the
// "permissions" extra). Whoever answers it returns RESULT_OK with the user's profile as a JSON
// string in the "profile" extra, e.g. {"id":"1","first_name":"Ann","last_name":"Lee","email":"a@b.c"};
// any other result is a cancelled login. The result reaches the registered callback through the
// CallbackManager that the app feeds from onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";

    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String profile = data == null ? null : data.getStringExtra("profile");
                        if (resultCode != Activity.RESULT_OK || profile == null) {
                            callback.onCancel();
                            return true;
                        }
                        AccessToken token;
                        try {
                            token = new AccessToken(new JSONObject(profile));
                        } catch (JSONException e) {
                            callback.onError(new FacebookException("Unreadable profile", e));
                            return true;
                        }
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                        return true;
                    }
                });
    }
}
