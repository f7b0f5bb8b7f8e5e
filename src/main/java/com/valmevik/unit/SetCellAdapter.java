/*
 * Feeds a settings list from four parallel lists, filled by addItem and indexed by row position,
 * which hold each row's icon, title, button title and button drawable. getView binds those values
 * into a recycled or newly inflated row. It routes button taps to the listener given in the
 * constructor, passing the row's position and current button title.
 */
package com.valmevik.unit;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevik.wristband.R;

import java.util.ArrayList;

public class SetCellAdapter extends BaseAdapter {
	public interface SetCellButtonClickListener {
		public void cellBtnClickCallback(Button button, int position,String buttonTitle);
	}
	private SetCellButtonClickListener mListener;
	private LayoutInflater mLayoutInflater;
	/**
	 * These four lists must stay the same length, since getCount reads only mImages while getView
	 * indexes all of them by the same position.
	 */
	private ArrayList<Integer> mImages = new ArrayList<Integer>();
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ArrayList<String> mButtonTitles = new ArrayList<String>();
	private ArrayList<Integer> mDrawables = new ArrayList<Integer>();
	private ArrayList<SetCellModel> mCellModels = new ArrayList<SetCellModel>();

	public SetCellAdapter(Activity parent,SetCellButtonClickListener listener) {
		mLayoutInflater = parent.getLayoutInflater();
		mListener = listener;
	}

	public void addItem(int imgId, String title,String btnTitle, int sDrawable) {
		mImages.add(imgId);
		mTitles.add(title);
		mButtonTitles.add(btnTitle);
		mDrawables.add(sDrawable);
	}

	/**
	 * This changes only the stored data; a visible row shows the new value once getView binds it
	 * again.
	 */
	public void modifyItemByPosition(int position,String btnTitle){
		mButtonTitles.set(position, btnTitle);
	}

	public void modifyDrawableByPosition(int position,int sDrawable){
		mDrawables.set(position, sDrawable);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed, so callers work by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SetCellModel model;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.setcell_item, null);
			model = new SetCellModel();
			model.imageView = (ImageView) convertView.findViewById(R.id.setImageView);
			model.textView = (TextView) convertView.findViewById(R.id.setTextView);
			model.button = (Button) convertView.findViewById(R.id.setButton);
			convertView.setTag(model);
			mCellModels.add(model);
		} else {
			model = (SetCellModel) convertView.getTag();
		}
		model.imageView.setImageResource(mImages.get(position));
		model.textView.setText(mTitles.get(position));
		// This is set on every bind, so a recycled view that was row 3 loses the white background
		// set below.
		model.button.setBackgroundResource(mDrawables.get(position));
		// The listener is replaced on every bind, so a reused button reports its current position.
		// The title is read at click time, which picks up changes made by modifyItemByPosition.
		model.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.cellBtnClickCallback((Button)v, position,mButtonTitles.get(position));
			}
		});
		// Only row 3 gets a white background, orange text and a visible title. Other buttons show
		// just their drawable, and a recycled view drops the title that row 3 gave it.
		if(position == 3){
			model.button.setBackgroundColor(Color.WHITE);
			model.button.setTextColor(Color.rgb(246, 146, 30));
			model.button.setText(mButtonTitles.get(position));
		} else {
			model.button.setText("");
		}
		return convertView;
	}
}
