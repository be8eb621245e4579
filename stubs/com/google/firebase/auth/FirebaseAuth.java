// Stands in for Firebase Auth (com.google.firebase.auth, not served by any registry): a plain
// sign-in service. Sign-up keeps the account (email, password) in memory for the run; sign-in
// succeeds only for a known email with its password; provider sign-ins fail as unavailable;
// anonymous sign-in gives an anonymous user. Mails (verification, password reset) are not sent but
// kept in outbox, and applyActionCode plays the user following a verification link.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Patterns;

import com.google.firebase.FirebaseApp;
import auth.user.DefaultUser;
import auth.user.ProviderUserInfo;
import auth.user.TokenParser;
import auth.user.UserMetadata;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.internal.firebase_auth_api.zzagl;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The current user is a DefaultUser built from an account, with a "firebase" entry and, for an
 * email account, a "password" entry, and an ID token carrying the account's claims.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** The email accounts made during this run, by email. */
    public final Map<String, Account> accounts = new HashMap<>();
    /** The last mail "sent" to each address, as "action:code". */
    public final Map<String, String> outbox = new HashMap<>();
    private final Map<String, Account> verificationCodes = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        // Only clears the field; the library also clears the stored user and notifies auth state
        // listeners.
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (accounts.containsKey(email)) {
            return failure("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failure("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
        Account account = new Account(email, password);
        accounts.put(email, account);
        return signIn(account, "password");
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        Account account = accounts.get(email);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (account == null) {
            return failure("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this email.");
        }
        if (!account.password.equals(password)) {
            return failure("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return signIn(account, "password");
    }

    public Task<AuthResult> signInAnonymously() {
        // Makes a new anonymous account on every call, where the library returns the current user
        // if that user is already anonymous.
        return signIn(new Account(null, null), "anonymous");
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        // Fails for every provider, where the library opens a web sign-in flow.
        return failure("ERROR_OPERATION_NOT_ALLOWED", "Sign-in with " + provider.getProviderId() + " is not available.");
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        Preconditions.checkNotEmpty(email);
        if (!accounts.containsKey(email)) {
            return failure("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this email.");
        }
        outbox.put(email, "resetPassword:" + UUID.randomUUID());
        return Tasks.forResult(null);
    }

    public Task<Void> applyActionCode(String code) {
        Account account = verificationCodes.remove(code);
        if (account == null) {
            return failure("ERROR_INVALID_ACTION_CODE", "The action code is invalid.");
        }
        account.emailVerified = true;
        return Tasks.forResult(null);
    }

    Task<GetTokenResult> getAccessToken(FirebaseUser user, boolean forceRefresh) {
        // Ignores forceRefresh and never refreshes: the stored ID token is parsed as is, where the
        // library fetches a new token when forced or when the old one has expired.
        return Tasks.forResult(TokenParser.parse(user.getResponse().zzc()));
    }

    /** Reads the account again, so a verification done since shows. */
    Task<Void> reload(FirebaseUser user) {
        // A user with no stored account (anonymous, or an unknown email) is left as is and the
        // task succeeds, where the library reloads from the server and fails for a deleted user.
        Account account = user.getEmail() == null ? null : accounts.get(user.getEmail());
        if (account != null) {
            user.setProviderData(profiles(account));
            user.setResponse(response(account, "password"));
        }
        return Tasks.forResult(null);
    }

    Task<Void> sendEmailVerification(FirebaseUser user) {
        Account account = user.getEmail() == null ? null : accounts.get(user.getEmail());
        if (account == null) {
            return failure("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this user.");
        }
        String code = UUID.randomUUID().toString();
        verificationCodes.put(code, account);
        outbox.put(account.email, "verifyEmail:" + code);
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(Account account, String signInProvider) {
        account.lastSignInAt = System.currentTimeMillis();
        DefaultUser user = new DefaultUser(FirebaseApp.getInstance("[DEFAULT]"), profiles(account));
        user.setResponse(response(account, signInProvider));
        user.setMetadata(new UserMetadata(account.lastSignInAt, account.createdAt));
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, signInProvider));
    }

    private static List profiles(Account account) {
        List<ProviderUserInfo> profiles = new ArrayList<>();
        profiles.add(new ProviderUserInfo(account.uid, "firebase", null, null, account.email, null, account.emailVerified));
        if (account.email != null) {
            profiles.add(new ProviderUserInfo(account.email, "password", null, null, account.email, null, account.emailVerified));
        }
        return profiles;
    }

    /** An unsigned ID token ("header.claims.") and a refresh token. */
    private static zzagl response(Account account, String signInProvider) {
        Map<String, Object> firebase = new HashMap<>();
        firebase.put("sign_in_provider", signInProvider);
        Map<String, Object> claims = new HashMap<>();
        claims.put("user_id", account.uid);
        claims.put("sub", account.uid);
        claims.put("iat", account.lastSignInAt / 1000);
        claims.put("email_verified", account.emailVerified);
        if (account.email != null) {
            claims.put("email", account.email);
        }
        claims.put("firebase", firebase);
        String idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(new JSONObject(claims).toString()) + ".";
        return new zzagl(idToken, UUID.randomUUID().toString());
    }

    private static String encode(String text) {
        return Base64Utils.encodeUrlSafeNoPadding(text.getBytes(StandardCharsets.UTF_8));
    }

    private static <T> Task<T> failure(String errorCode, String message) {
        return Tasks.forException(new FirebaseAuthException(errorCode, message));
    }

    /** One account: an anonymous one has no email and no password. */
    public static class Account {
        public final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        public final String email;
        public final String password;
        public final long createdAt = System.currentTimeMillis();
        public long lastSignInAt;
        public boolean emailVerified;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }
}
