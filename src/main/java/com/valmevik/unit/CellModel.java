/*
 * Holds a row's image, title and button views so recycled rows skip the lookups.
 */
package com.valmevik.unit;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * @CellModel 
 * 这是一个用于描述单元格信息的类
 */
public class CellModel { 
	ImageView imageView;
	TextView textView;
	ImageButton imageButton; }
