/*
 * Declares an empty public class in the ads package with no members.
 */
package com.fenbevan.android.translator.ads;

public class AdColonyAdapter
{
}
