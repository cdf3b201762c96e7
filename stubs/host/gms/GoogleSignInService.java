/*
 * Stand-in for Google's sign-in service (the Google Play services app that answers the
 * "com.google.android.gms.auth.GOOGLE_SIGN_IN" request of play-services-auth's SignInHubActivity), not the real
 * service: it asks nothing and signs in one fixed account, granting every scope the request names (the sign-in's
 * profile and email, or the Fit scopes that GoogleSignIn.requestPermissions adds).
 */
package gms;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInService {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EMAIL = "walker@example.com";

    private GoogleSignInService() {
    }

    /**
     * Play services are there on this phone: GoogleSignInClient takes its sign-in through them (the request this
     * stand-in answers) and not its no-implementation path (Robolectric's package manager has no Play services app).
     */
    public static void install() {
        ReflectionHelpers.setStaticField(com.google.android.gms.auth.api.signin.GoogleSignInClient.class, "zzas",
                ReflectionHelpers.<Integer>getStaticField(ReflectionHelpers.loadClass(GoogleSignInService.class.getClassLoader(),
                        "com.google.android.gms.auth.api.signin.GoogleSignInClient$zzd"), "zzax"));
    }

    public static boolean isSignInRequest(Intent intent) {
        return ACTION_SIGN_IN.equals(intent.getAction()) && "com.google.android.gms".equals(intent.getPackage());
    }

    /** answers the request that {@code hub} started for result with a signed-in account */
    public static void answer(Activity hub, Intent request) {
        SignInConfiguration config = request.getParcelableExtra("config");
        GoogleSignInOptions options = config.zzm();
        Account account = options.getAccount();
        String email = account != null ? account.name : EMAIL;
        List<Scope> scopes = new ArrayList<>(options.getScopes());
        GoogleSignInAccount signedIn = ReflectionHelpers.callConstructor(GoogleSignInAccount.class,
                ClassParameter.from(int.class, 3),
                ClassParameter.from(String.class, "104857"),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, email),
                ClassParameter.from(String.class, "Walker"),
                ClassParameter.from(Uri.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(long.class, System.currentTimeMillis() / 1000 + 3600),
                ClassParameter.from(String.class, "104857"),
                ClassParameter.from(List.class, scopes),
                ClassParameter.from(String.class, "Walker"),
                ClassParameter.from(String.class, null));
        SignInAccount result = ReflectionHelpers.callConstructor(SignInAccount.class,
                ClassParameter.from(String.class, email),
                ClassParameter.from(GoogleSignInAccount.class, signedIn),
                ClassParameter.from(String.class, "104857"));
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("signInAccount", result));
    }
}
