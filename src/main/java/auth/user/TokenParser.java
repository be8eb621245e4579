package auth.user;

import android.text.TextUtils;

import com.google.firebase.auth.GetTokenResult;

/**
 * Reads an ID token into its claims. An empty token gives null.
 */
public final class TokenParser {

    public static GetTokenResult parse(String idToken) {
        return TextUtils.isEmpty(idToken) ? null : new GetTokenResult(idToken, JsonParser.parseIdToken(idToken));
    }
}
