/*
 * Caches one row's three views so recycled rows skip findViewById.
 */
package com.valmevik.unit;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SetCellModel {
	ImageView imageView;
	TextView textView;
	Button button;
}
