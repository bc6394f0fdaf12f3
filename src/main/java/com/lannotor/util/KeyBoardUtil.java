/*
 * Hides the soft keyboard through InputMethodManager using the window token of a given EditText;
 * closeKeyBoard has an empty body.
 */
package com.lannotor.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtil {
	
	public static void closeKeyBoard(Context context){}
	
	
	public static void hideKeyBoard(Context context, EditText et) {    
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);    
	}

}
