/*
 * A click listener that opens a dictionary screen. The constructor builds one DictionaryActivity
 * fragment and gives it the dictionary file path, index short name and search token as arguments.
 * Each click runs the onGo hook, then swaps that same fragment into the content frame through the
 * current fragment's manager, adding the change to the back stack so Back returns to the earlier
 * screen.
 */
package com.fenbevan.android.translator.offline.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.DictionaryActivity;

import java.io.File;

public class IntentLauncher implements View.OnClickListener {

    private Fragment currentFragment;
    private DictionaryActivity dictionaryActivity;

    public IntentLauncher(Fragment currentFragment, File filePath,
            String shortName, String searchToken) {
        this.currentFragment = currentFragment;
        dictionaryActivity = new DictionaryActivity();

        final Bundle bundle = new Bundle();
        bundle.putString("dictFile", filePath.getAbsolutePath());
        bundle.putString("indexShortName", shortName);
        bundle.putString("searchToken", searchToken);
        dictionaryActivity.setArguments(bundle);
    }

    /**
     * Empty hook that subclasses can override to act just before the screen switch.
     */
    protected void onGo() {

    };

    private void go() {
        onGo();

        final FragmentTransaction transaction = currentFragment
                .getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, dictionaryActivity)
                .addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        go();
    }
}
