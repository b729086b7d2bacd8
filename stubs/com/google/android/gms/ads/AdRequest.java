/*
 * Stand-in for the Google Mobile Ads SDK's ad request: it carries nothing, since the stand-in
 * fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
