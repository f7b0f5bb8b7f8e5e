/*
 * Backs a list whose rows show an icon, a title and an on/off image button, held in three parallel
 * lists filled by addItem. getView binds each row by position and wires its button to flip the
 * stored state. The new state is then reported through the listener given at construction. Row 0
 * always toggles; any other row toggles only while the switch flag is true.
 */
package com.valmevik.unit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevik.wristband.R;

import java.util.ArrayList;

public class CellAdapter extends BaseAdapter {
	
	// 自定义回调接口
	public interface MyCellButtonClickListener{
		public void cellBtnClickCallback(ImageButton imageButton,
				int position, int state);
	};
	/**
	 * Called on every toggle, so it must be non-null by the time a button is clicked.
	 */
	private MyCellButtonClickListener cellBtnClickCallback;
	
	private ArrayList<Integer> mImages;
	private ArrayList<String> mTitles;
	/**
	 * A value of 0 shows the off image; any other value shows the on image.
	 */
	private ArrayList<Integer> mState;
	private LayoutInflater mLayoutInflater;
	private boolean switchFlag = false;	
	
	public CellAdapter(Activity parent,boolean flag,MyCellButtonClickListener listen){
		switchFlag = flag;
		mImages = new ArrayList<Integer>();
		mTitles = new ArrayList<String>();
		mState = new ArrayList<Integer>();
		// 获取活动的layout填充器
		mLayoutInflater = parent.getLayoutInflater();
		
		cellBtnClickCallback = listen;
		
	}
	
	// 设置开关是否有效
	public void setSwitchFlag(boolean flag){
		switchFlag = flag;
	}
	
	/**
	 * Appends to all three lists together so they stay the same length and share indexes.
	 */
	public void addItem(int imgId, String title, int state) {
		mImages.add(imgId);
		mTitles.add(title);
		mState.add(state);
	}
	
	/**
	 * position must be an existing row. Only the stored state changes; the image follows when the
	 * list next binds that row.
	 */
	public void modifyItemById(int position, int state) {
		mState.set(position, state);
	}
	
	@Override
	public int getCount() {
		// 总是返回数组长度(即:单元格个数)
		return mTitles.size();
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
		
		// Holder of the row's child views, stored as the row's tag so recycled rows skip the view
		// lookups.
		final CellModel cellModel;
		
		if (convertView == null) {
			// 使用自定义布局, 设置单元格主要的控件
			convertView = mLayoutInflater.inflate(R.layout.cell_item, null);
			cellModel = new CellModel();
			cellModel.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			cellModel.textView = (TextView) convertView
					.findViewById(R.id.textView);
			cellModel.imageButton = (ImageButton) convertView
					.findViewById(R.id.imageButton);
			convertView.setTag(cellModel);
		} else {
			cellModel = (CellModel) convertView.getTag();
		}
		
		cellModel.imageView.setImageResource(mImages.get(position));
		if (mState.get(position) == 0) {
			cellModel.imageButton.setImageResource(R.drawable.btn_off);
		} else {
			cellModel.imageButton.setImageResource(R.drawable.btn_on);
		}
		// A new listener is set on every bind because recycled rows move between positions; it
		// captures the position of this call.
		cellModel.imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (position == 0) {
					// Flips 0 to 1 and any other value to 0, then passes the new state along. The
					// button image is left to the listener or to the next bind.
					int nPreState = mState.get(position);
					if (nPreState == 0) {
						mState.set(position, 1);
					} else {
						mState.set(position, 0);
					}
					cellBtnClickCallback.cellBtnClickCallback(
							(ImageButton)v, position, mState.get(position));
				} else {
					if (switchFlag) {
						int nPreState = mState.get(position);
						if (nPreState == 0) {
							mState.set(position, 1);
						} else {
							mState.set(position, 0);
						}
						cellBtnClickCallback.cellBtnClickCallback(
								(ImageButton)v, position, mState.get(position));
					}					
				}
			}
		});
		cellModel.textView.setText(mTitles.get(position));
		return convertView;
	}
}
