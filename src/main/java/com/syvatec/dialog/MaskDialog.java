/*
 * A Dialog subclass with no content or behaviour of its own: each constructor and onCreate only
 * pass through to Dialog.
 */
package com.syvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class MaskDialog extends Dialog{

	public MaskDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
	
	public MaskDialog(Context context, int theme){
		super(context, theme);
	}
	
	public MaskDialog(Context context){
		super(context);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
