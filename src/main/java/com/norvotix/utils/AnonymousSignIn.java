/*
 * Reports a Firebase user id to a SignInListener: a current user is passed on at once, otherwise
 * an anonymous sign-in runs and its outcome reaches the same listener later.
 */
package com.norvotix.utils;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Makes sure a Firebase user exists before purchases are sent to the server: the signed-in user, or
 * else a new anonymous one.
 */
public class AnonymousSignIn {

    public interface SignInListener {
        void onFailure(String message);

        void onSuccess(String userId, boolean isNewUser);
    }

    public Context context;

    public AnonymousSignIn init(Context context) {
        this.context = context;
        return this;
    }

    public void signInAnonymously(SignInListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Any current user, anonymous or not, is reused with isNewUser false, so no second account
        // is created.
        if (user != null) {
            listener.onSuccess(user.getUid(), false);
            return;
        }
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().getUser() != null) {
                listener.onSuccess(task.getResult().getUser().getUid(), true);
            } else {
                listener.onFailure(task.getException() != null ? task.getException().getMessage() : "sign-in failed");
            }
        });
    }
}
