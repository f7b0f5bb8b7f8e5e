package com.valmevik.unit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * One sleep bar, filled with the colour of its state as in the legend of the step tab: state 2
 * is deep sleep, any other state light sleep.
 */
public class CustomRectView extends View {

	public CustomRectView(Context context, int state) {
		super(context);
		if (state == 2) {
			setBackgroundColor(Color.rgb(0x8a, 0x51, 0xc2));
		} else {
			setBackgroundColor(Color.rgb(0xc2, 0x79, 0xec));
		}
	}
}
