/*
 * Holds a row's four text views for reuse across recycled rows.
 */
package com.valmevik.unit;

import android.widget.TextView;

/*
 * @HeartCellModel 
 * 这是一个用于描述心率单元格信息的类
 */
public class HeartCellModel {

	TextView date;
	TextView highPressure;
	TextView lowPressure;
	TextView heartRate;

}
