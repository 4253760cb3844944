/*
 * Public string constants named as the consumer key, client ID and client secret for three online
 * services, gathered in one class for other code to read.
 */
package com.fenbevan.android.flashcards;

public class AMSecrets {
    public static final String DROPBOX_CONSUMER_KEY = "YOUR_DROPBOX_CONSUMER_KEY";
    public static final String DROPBOX_CONSUMER_SECRET = "YOUR_DROPBOX_CONSUMER_SECRET";
    public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    public static final String GOOGLE_CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    public static final String QUIZLET_CLIENT_ID = "YOUR_QUIZLET_CLIENT_ID";
    public static final String QUIZLET_CLIENT_SECRET="YOUR_QUIZLET_CLIENT_SECRET";
}
