/*
 * Makes a ListPreference of colour strings store its value as an int, and read it back as a string
 * in the same "#AARRGGBB" form as the entry values, so the chosen entry can be matched.
 */
package com.fenbevan.android.translator.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of colours that stores the chosen colour as an int, since Preferences reads textColor and
 * textBackgroundColor with getInt. The entry values are colour strings such as "#FFFFFFFF".
 */
public class ColorListPreference extends ListPreference {

	public ColorListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot read;
		// "#FFFFFFFF" is stored as -1.
		return persistInt(Color.parseColor(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Without this check, getPersistedInt(0) would turn a missing value into "#00000000"
		// instead of the default.
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		// %08X prints the int's bits unsigned, so -1 reads back as "#FFFFFFFF"; this matches an
		// entry only if the entry is written with eight upper-case hex digits.
		return String.format("#%08X", getPersistedInt(0));
	}
}
