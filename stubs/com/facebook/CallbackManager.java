// Stand-in for the Facebook SDK's com.facebook.CallbackManager: takes the activity results that the
// app forwards from onActivityResult and hands them to the callback registered for their request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
