/*
 * An EditText with nothing added; the attribute-set constructor lets XML layouts inflate it.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The translation box of gfmain.
 */
public class EditTextCursorWatcher extends EditText {

	public EditTextCursorWatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
