// Stand-in for the Flurry ads SDK ad types (com.flurry.android.FlurryAdType); the app only
// receives it as a callback parameter, and the stand-in never calls back.
package com.flurry.android;

public enum FlurryAdType
{
}
