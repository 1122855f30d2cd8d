// Stand-in for Google Mobile Ads: marker for extra parameters attached to an ad request.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
