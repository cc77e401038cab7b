// Stand-in for Google Mobile Ads' AdRequest: only the builder that ScarAdBase uses to make an
// empty request. It carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
