/*
 * Feeds a list whose rows show a date, two pressure readings and a heart rate, each column kept as
 * strings in its own list. addItem appends to all four lists at once. getView reuses recycled row
 * views through a holder stored as the view's tag.
 */
package com.valmevik.unit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmevik.wristband.R;

import java.util.ArrayList;

public class HeartCellAdapter extends BaseAdapter {
	private ArrayList<String> dateTexts = new ArrayList<String>();
	private ArrayList<String> highTexts = new ArrayList<String>();
	private ArrayList<String> lowTexts = new ArrayList<String>();
	private ArrayList<String> heartTexts = new ArrayList<String>();
	private LayoutInflater mLayoutInflater;
	
	public HeartCellAdapter(Activity parent) {
		// 获取活动的layout填充器
		mLayoutInflater = parent.getLayoutInflater();
	}
	
	public void addItem(String date,String highPressure,String lowPressure,String heartRate) {
		dateTexts.add(date);
		highTexts.add(highPressure);
		lowTexts.add(lowPressure);
		heartTexts.add(heartRate);
	}
	
	@Override
	public int getCount() {
		// The row count comes from the heart-rate list; the four lists stay equal in length
		// because only addItem appends to them.
		return heartTexts.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HeartCellModel heartCellModel;
		
		// Inflate and look up the four text views only for a new row; recycled rows carry their
		// holder in the tag.
		if (convertView == null) {
			// 使用自定义布局, 设置单元格主要的控件
			convertView = mLayoutInflater.inflate(R.layout.heartcell_item, null);
			heartCellModel = new HeartCellModel();
			heartCellModel.date = (TextView) convertView
					.findViewById(R.id.hct1);
			heartCellModel.highPressure = (TextView) convertView
					.findViewById(R.id.hct2);
			heartCellModel.lowPressure = (TextView) convertView
					.findViewById(R.id.hct3);
			heartCellModel.heartRate = (TextView) convertView
					.findViewById(R.id.hct4);
			convertView.setTag(heartCellModel);
		} else {
			heartCellModel = (HeartCellModel) convertView.getTag();
		}
		
		// position indexes all four lists, so each row shows the values from one addItem call.
		heartCellModel.date.setText(dateTexts.get(position));
		heartCellModel.highPressure.setText(highTexts.get(position));
		heartCellModel.lowPressure.setText(lowTexts.get(position));
		heartCellModel.heartRate.setText(heartTexts.get(position));
		
		return convertView;
	}
}
