/*
 * AsyncTask for older platforms whose doInBackground starts the runnable on a new plain thread, so
 * the task itself ends at once.
 */
package com.fenbevan.android.translator.util;

import android.os.AsyncTask;

class  OlderAsyncTask  extends  AsyncTask<Object, Object, Void>   
{   
     private Runnable _r = null;   
       
     OlderAsyncTask ( Runnable r )   
    {   
        _r = r;   
    }   
     
    @Override 
    protected Void  doInBackground ( Object ... params )   
    {   
        new Thread(_r ).start();   
         return null;   
    }   
}
