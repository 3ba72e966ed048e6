/*
 * Pairs a button label with a dialog click listener that passes every click to the subclass's
 * onPressed, ignoring which dialog or button fired it.
 */
package com.calteto.util;

import android.content.DialogInterface;

public abstract class DialogButton {

	public String text;
	public DialogInterface.OnClickListener clickListener;
	
	public DialogButton(String bText){
		text = bText;	
		clickListener = 	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogButton.this.onPressed();
							}
		};
	}
	
	public abstract void onPressed();
}
