/*
 * Static UI helpers: place a view in a RelativeLayout by margin and size, show a long toast at the
 * bottom, and show a text-input dialog whose entry goes to a callback.
 */
package com.valmevik.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Unit {

	/*
	 * 动态更改某个界面控件的位置frame
	 */
	public static void setRLFrame(View view, float margingX, float margingY,
			float width, float height) { // 过程参数过多，因此只修改Margin和大小
		// Float arguments are truncated, so 10.9 becomes 10. Right and bottom margins are zero,
		// and any earlier layout params and rules are replaced.
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				(int) width, (int) height);
		rLayoutParams.setMargins((int) margingX, (int) margingY, 0, 0);
		view.setLayoutParams(rLayoutParams);
	}

	public static void myToast(Context context, String text) { // 自定义的Toast，主要是为了定位到合适的位置
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/*
	 * 编辑框对话框
	 */
	public static void showEditDialog(Context context, String title,
			String confirm, String cancel, int inputType,
			final EditDialogListener listener) {
		final EditText et = new EditText(context);
		et.setInputType(inputType);
		new AlertDialog.Builder(context).setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button reports the text; cancel just closes the dialog.
						listener.onReturn(et.getText().toString());
					}
				}).setNegativeButton(cancel, null).show();
	}

	public interface EditDialogListener {
		public void onReturn(String str);
	}
}
