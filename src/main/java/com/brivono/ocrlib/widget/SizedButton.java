/*
 * Plain Button subclass holding shared default width and height, both initially -1.
 */
package com.brivono.ocrlib.widget;

import android.content.Context;
import android.widget.Button;

public class SizedButton extends Button {

	static float defaultWidth = -1;
	static float defaultHeight = -1;

	public SizedButton(Context context) {
		super(context);
	}

}
