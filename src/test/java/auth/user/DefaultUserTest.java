/*
 * Tests that DefaultUser survives a Parcel round trip: writeToParcel, then DefaultUser.CREATOR
 * reading from position zero. One test signs a user in, adds a phone factor and the new-user flag,
 * and compares the copy field by field. The other writes a SafeParcel object by hand with a field
 * id the reader does not know, checks that the known fields around it are still read, and checks
 * that the constructor throws on an empty provider list.
 */
package auth.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.After;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultUserTest {

    /**
     * Writing leaves the position at the end of the data; rewinding to 0 lets CREATOR read from
     * the start.
     */
    private static DefaultUser unparcel(Parcel parcel) {
        parcel.setDataPosition(0);
        return DefaultUser.CREATOR.createFromParcel(parcel);
    }

    @After
    public void signOut() {
        app.StandIns.reset();
    }

    @Test
    public void signedInUserParcelsAndRestoresEveryField() {
        // Creating the account signs it in, so getCurrentUser returns it, cast to DefaultUser.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("parcel@example.com", "secret1");
        DefaultUser user = (DefaultUser) FirebaseAuth.getInstance().getCurrentUser();
        // A phone second factor and the new-user flag are set so the round trip covers those
        // fields too.
        user.setMultiFactor(Collections.singletonList(new PhoneMultiFactorInfo("f1", "Phone", 5L, "+100")));
        user.setNewUser(true);
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        DefaultUser copy = unparcel(parcel);

        // The uid is the account's, the one the ID token names.
        assertEquals(TokenParser.parse(user.getResponse().zzc()).getClaims().get("user_id"), copy.getUid());
        assertEquals(user.getResponse().zzc(), copy.getResponse().zzc());
        assertEquals(user.getRefreshToken(), copy.getRefreshToken());
        assertEquals("parcel@example.com", copy.getEmail());
        assertEquals(user.uid, copy.uid);
        assertEquals(user.className, copy.className);
        assertEquals(2, copy.getProviderData().size());
        assertEquals(Collections.singletonList("password"), copy.getProviderIds());
        assertEquals("2", copy.version);
        assertFalse(copy.isAnonymous());
        assertEquals(user.metadata.getCreationTimestamp(), copy.getMetadata().getCreationTimestamp());
        assertEquals(user.metadata.getLastSignInTimestamp(), copy.metadata.getLastSignInTimestamp());
        assertEquals(true, copy.isNewUser());
        assertEquals("+100", ((PhoneMultiFactorInfo) copy.getAllProviderInfo().get(0)).phoneNumber);
        // Token info is not carried across: the copy's is null.
        assertNull(copy.getTokenInfo());
    }

    @Test
    public void unknownFieldIsSkippedAndEmptyProviderListThrows() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves a length slot and returns its position; finishObjectHeader
        // writes the total length there, which the reader uses to know where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 3, "[DEFAULT]", false);
        // Field 42 is not an id the reader knows; it has to be skipped so fields 3 and 7 around it
        // still come through.
        SafeParcelWriter.writeString(parcel, 42, "from a newer version", false);
        SafeParcelWriter.writeString(parcel, 7, "2", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        DefaultUser copy = unparcel(parcel);
        assertEquals("[DEFAULT]", copy.uid);
        assertEquals("2", copy.version);

        try {
            // The raw, empty list must make the constructor throw IndexOutOfBoundsException;
            // reaching the next line fails the test.
            new DefaultUser(FirebaseApp.getInstance("[DEFAULT]"), new ArrayList());
            throw new AssertionError("an empty provider list must throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
