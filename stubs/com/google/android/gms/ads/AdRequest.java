// Stand-in for Google Mobile Ads (play-services-ads), not the real library: own code, only the members this project calls.
package com.google.android.gms.ads;

public final class AdRequest
{
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder
    {
        /**
         * The device id is ignored in this stub; the real builder records it so that device gets
         * test ads.
         */
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
