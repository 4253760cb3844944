/*
 * Runs a Runnable in the background, chosen by platform level: Honeycomb and later use AsyncTask's
 * shared executor, and older levels go through OlderAsyncTask.
 */
package com.fenbevan.android.translator.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class GfAsyncTask {   
   
    //call this anywhere instead of your threadobj.start() calls
    public static void execute(Runnable r) {   
        // The level is checked at run time, so one build serves both old and new devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)   
               execute_NEW(r);   
        else   
            execute_OLD(r);   
    }   

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void execute_NEW(Runnable r)   
    {   
        AsyncTask.execute(r);
    }   
     
    private static void execute_OLD(Runnable r)   
    {   
        new OlderAsyncTask(r).execute();   
    }   

}
