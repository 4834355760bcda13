/*
 * Edits the profile from the settings list (name, introduction, the women check and two avatars).
 * It checks that the header row of the settings list on the main screen shows the name and the
 * latest avatar. The camera path is played by writing a red picture to the file the capture intent
 * names and returning RESULT_OK to the profile screen. The gallery path inserts one blue picture
 * into MediaStore and picks it from the grid. Reopening the profile at the end shows that the
 * typed values and the gender were kept.
 */
package com.calvibex.light;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvibex.untils.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 job 7: the profile (name, introduction, gender, avatar) and the settings header showing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void profileEditsShowInTheSettingsHeader() throws IOException {
		host.connect();
		host.tap("menu_setting");
		openProfile();

		host.tap("name_layout");
		host.type("Xiao Ming");
		host.tap("introduce_list_layout");
		host.type("Reads after school");
		host.tap("check_women");

		// The camera app: it writes the photo where it was asked to and answers RESULT_OK.
		host.tap("avatar_layout");
		// The camera result is delivered to this activity, captured while it is still current.
		Activity detail = host.current();
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.camera_button).performClick();
		Intent camera = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(Helper.getSdcardPath() + "/test.png");
		// The app must ask the camera to write to test.png on the card, the file the test then
		// fills.
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture(400, 300, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture is complete before the result arrives, as after a real capture, so the app
		// reads a finished file.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		host.settle(Duration.ofSeconds(1));
		host.tap("back_button");
		assertHeader(Color.RED);

		// The gallery: one picture in MediaStore, listed by the picker and picked.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "blue.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The content resolver gives the new entry's Uri, and the PNG is written through that Uri,
		// so the picture's data sits behind it.
		Uri image = host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = host.app.getContentResolver().openOutputStream(image)) {
			picture(200, 200, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openProfile();
		host.tap("avatar_layout");
		host.tap("file_button");
		assertTrue(host.current() instanceof ImagePickerActivity);
		GridView grid = (GridView) host.current().findViewById(R.id.photo_grid);
		assertEquals(1, grid.getAdapter().getCount());
		host.tap("photo_grid@0");
		// Picking a photo returns to the profile screen, not to the main screen.
		host.settle(Duration.ofSeconds(1));
		assertTrue(host.current() instanceof SettingDetailActivity);
		host.tap("back_button");
		assertHeader(Color.BLUE);

		openProfile();
		assertEquals("Xiao Ming", ((TextView) host.current().findViewById(R.id.name_text_view)).getText().toString());
		assertEquals("Reads after school",
				((TextView) host.current().findViewById(R.id.introduce_text_view)).getText().toString());
		// The chosen gender shows as the check_select background on its check box.
		assertEquals(R.drawable.check_select,
				shadowOf(host.current().findViewById(R.id.check_women).getBackground()).getCreatedFromResId());
	}

	private void openProfile() {
		host.tap("setting_list_view@0");
		assertTrue(host.current() instanceof SettingDetailActivity);
	}

	/**
	 * Checks the first list row, the header, for the typed name and for an avatar of the given
	 * colour.
	 */
	private void assertHeader(int color) {
		assertTrue(host.current() instanceof MainActivity);
		ListView list = (ListView) host.current().findViewById(R.id.setting_list_view);
		assertEquals("Xiao Ming",
				((TextView) list.getChildAt(0).findViewById(R.id.name_text_view)).getText().toString());
		Bitmap avatar = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.avatar_circle_iamge_view))
				.getDrawable()).getBitmap();
		// A one-colour source keeps that colour at its centre whatever scaling or round cropping
		// is applied, so one pixel is enough.
		assertEquals(color, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
	}

	/**
	 * A bitmap of one colour, width by height, in ARGB_8888.
	 */
	private static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
