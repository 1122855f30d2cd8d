// Stand-in for Google Mobile Ads: an ad request (extras and test devices); no content URL is set.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<NetworkExtras> mNetworkExtras;
    private final List<String> mTestDevices;

    /**
     * Only stores the extras and test devices, whereas the SDK sends them with the ad request.
     */
    private PublisherAdRequest(Builder builder) {
        mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
        mTestDevices = new ArrayList<String>(builder.mTestDevices);
    }

    public String getContentUrl() {
        return null;
    }

    public static final class Builder {
        private final List<NetworkExtras> mNetworkExtras = new ArrayList<NetworkExtras>();
        private final List<String> mTestDevices = new ArrayList<String>();

        public Builder addNetworkExtras(NetworkExtras networkExtras) {
            mNetworkExtras.add(networkExtras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
