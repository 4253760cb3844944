/*
 * Declares the FacebookHelper class, which has no fields or methods.
 */
package com.fenbevan.android.translator.social;

public class FacebookHelper {

}
