/*
 * Robolectric tests of the personal info screen: profile fields are typed through their buttons'
 * dialogs and saved, then checked in shared preferences and in the button texts after launch()
 * runs again. A picture is also picked and cropped, then checked in the image view, in external
 * storage and after the next launch. The picture test delivers both activity results by hand, and
 * it delivers the pick result first so that the crop request can be read next.
 */
package com.valmevik.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest extends AppTestBase {

	/**
	 * Clicks the button, sets the text of the view inside the latest alert dialog (that view must
	 * be an EditText) and confirms with the positive button; idle() then lets any work the confirm
	 * posted finish before the caller goes on.
	 */
	private void edit(Button button, String typed) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void editedInfoIsSavedAndShownOnTheNextOpen() throws Exception {
		start();
		edit(app.nameBtn, "Ana");
		edit(app.weightBtn, "70");
		edit(app.heightBtn, "165");
		edit(app.disBtn, "72");
		edit(app.targetBtn, "8000");
		app.female.performClick();
		app.saveButton.performClick();
		assertEquals(app.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
		// Weight is stored with its unit appended, so the typed 70 is saved as "70kg", the same
		// text the button shows after the next launch.
		assertEquals("70kg", prefs().getString("weight", ""));
		assertEquals(app.getString(R.string.info_gender_female), prefs().getString("gender", ""));

		launch();
		assertEquals("Ana", app.nameBtn.getText().toString());
		assertEquals("70kg", app.weightBtn.getText().toString());
		assertEquals("165cm", app.heightBtn.getText().toString());
		assertEquals("72cm", app.disBtn.getText().toString());
		assertEquals("8000", app.targetBtn.getText().toString());
		assertTrue(app.female.isSelected() && !app.male.isSelected());
	}

	@Test
	public void pickedAndCroppedPictureIsShownSavedAndShownAgain() throws Exception {
		start();
		app.picView.performClick();
		IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(11, pick.requestCode);
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(app).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(12, crop.requestCode);
		// The 250 by 250 bitmap comes back as the crop result's "data" extra; after the next
		// launch only its width of 250 is compared.
		Bitmap face = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(app).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", face));
		assertEquals(face, ((BitmapDrawable) app.picView.getDrawable()).getBitmap());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"MyBitmapName/picViewName.png").isFile());

		launch();
		assertEquals(250, ((BitmapDrawable) app.picView.getDrawable()).getBitmap().getWidth());
	}
}
