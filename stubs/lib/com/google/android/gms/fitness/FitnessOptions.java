// Stand-in for com.google.android.gms:play-services-fitness's FitnessOptions, not the real library: the artifact is not
// served. Only what this app calls: a builder of the Fit data types the app reads or writes, handed to Google sign-in
// (GoogleSignIn.hasPermissions / requestPermissions) as a GoogleSignInOptionsExtension whose scopes are the OAuth
// scopes of those data types.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private static final String SCOPE_PREFIX = "https://www.googleapis.com/auth/fitness.";

    private final Set<String> mScopes;

    private FitnessOptions(Set<String> scopes) {
        mScopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", new ArrayList<>(mScopes));
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        for (String scope : mScopes) {
            scopes.add(new Scope(scope));
        }
        return scopes;
    }

    public static final class Builder {
        private final Set<String> mScopes = new LinkedHashSet<>();

        /**
         * @param scopeGroup the Fit scope group of the data type: "activity", "location", "body" or "sleep"
         * @param access ACCESS_READ or ACCESS_WRITE
         */
        public Builder addDataType(String scopeGroup, int access) {
            mScopes.add(SCOPE_PREFIX + scopeGroup + (access == ACCESS_WRITE ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(mScopes));
        }
    }
}
