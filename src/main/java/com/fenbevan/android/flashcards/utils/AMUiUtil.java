package com.fenbevan.android.flashcards.utils;

import android.content.Context;
import android.util.TypedValue;

import javax.inject.Inject;

public class AMUiUtil {
	
	private Context mContext;
	
	@Inject
	public AMUiUtil(Context context) {
		mContext = context;
	}
	
	// scales the value by the display density
	public int convertPxToDp(int px){
		// Divides by density, so 20 at density 2.0 gives 10; the cast truncates the fraction.
		return (int) (px / mContext.getResources().getDisplayMetrics().density);
	}
	
	public int convertDpToPx(int dp){
		// Multiplies by density as a float, then truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());	
	}

}
