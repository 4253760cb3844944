// Stand-in for the older Google AdMob SDK (com.google.ads.mediation.MediationAdRequest): the
// request data that mediation passes to a custom event. The app's custom events ignore it.
package com.google.ads.mediation;

public interface MediationAdRequest
{
}
