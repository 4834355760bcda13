/*
 * Lets the user edit profile details kept in CalvibexUtils: gender, name, introduction and avatar
 * image. onCreate binds the views, restores the stored values and attaches listeners. Picking an
 * avatar takes two steps. The popup starts either the camera or the in-app image picker through
 * startActivityForResult. onActivityResult then decodes what came back and hands each bitmap to
 * saveAvatar, which shrinks it, writes it to a fixed file and stores that path.
 */
package com.calvibex.light;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvibex.untils.BtLog;
import com.calvibex.untils.GetBitmapFromUriTask;
import com.calvibex.untils.Helper;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.CircleImageView;
import com.syvatec.dialog.InputDialog;
import com.syvatec.dialog.PickerimagePopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Profile detail screen: avatar, name, introduction and gender. Each edit is saved through
 * CalvibexUtils as soon as it is made.
 */
public class SettingDetailActivity extends BaseActivity {
	//返回键
	private Button				m_backButton = null ;
	/**
	 * Whole avatar row; a tap opens the camera-or-gallery popup.
	 */
	private RelativeLayout		m_avatarLayout = null ;
	/**
	 * Shows the avatar, set from the stored path in onCreate and from each newly saved bitmap.
	 */
	private CircleImageView		m_circleImageView = null ;
	private RelativeLayout		m_nameLayout = null ;
	private LinearLayout m_nameListLayout = null ;
	private LinearLayout m_introduceListLayout = null ;
	private LinearLayout m_genderListLayout = null ;
	/**
	 * This field and m_nameTextView both show the name, and a rename updates both together.
	 */
	private TextView m_settingDetailsName = null ;
	private TextView m_nameTextView = null ;
	private TextView m_introduceTextView = null ;
	private Button m_manButton = null ;
	private Button m_womenButton = null ;
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result; the
	 * two must differ.
	 */
	private final static int REQUEST_CODE_TAKEN_PHOTO_GALLERY = 2;
	private final static int REQUEST_CODE_TAKEN_PHOTO_CAMERA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_detail);
		
		m_avatarLayout = (RelativeLayout)findViewById(R.id.avatar_layout);
		m_circleImageView = (CircleImageView)findViewById(R.id.avatar_circle_iamge_view);
		m_nameLayout = (RelativeLayout)findViewById(R.id.name_layout);
		// This field is assigned again below to name_text_view; the setting_details_name view
		// stays reachable through m_settingDetailsName.
		m_nameTextView = (TextView)findViewById(R.id.setting_details_name);
		m_nameListLayout = (LinearLayout)findViewById(R.id.name_list_layout);
		m_introduceListLayout = (LinearLayout)findViewById(R.id.introduce_list_layout);
		m_genderListLayout = (LinearLayout)findViewById(R.id.gender_list_layout);
		m_settingDetailsName = (TextView)findViewById(R.id.setting_details_name);
		m_nameTextView = (TextView)findViewById(R.id.name_text_view);
		m_introduceTextView = (TextView)findViewById(R.id.introduce_text_view);
		
		
		
		
		
		
		
		m_backButton = (Button)findViewById(R.id.back_button);
		m_backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_manButton = (Button)findViewById(R.id.check_man);
		m_womenButton = (Button)findViewById(R.id.check_women);
		
		m_manButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_manButton.setBackgroundResource(R.drawable.check_select);
				m_womenButton.setBackgroundResource(R.drawable.check);
				// Gender is stored as the string 0 or 1, not as a number.
				CalvibexUtils.getInstance(null).setDetailsGender("0");
			}
		});
		
		m_womenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_womenButton.setBackgroundResource(R.drawable.check_select);
				m_manButton.setBackgroundResource(R.drawable.check);
				CalvibexUtils.getInstance(null).setDetailsGender("1");
			}
		});
		
		// The stored gender must be a decimal string, or parseInt throws. Any value other than 0
		// marks the women button, so a stored 2 shows as women.
		int gender = Integer.parseInt(CalvibexUtils.getInstance(null).getDetailsGender());
		if (gender == 0) {
			m_manButton.setBackgroundResource(R.drawable.check_select);
			m_womenButton.setBackgroundResource(R.drawable.check);
		}else {
			m_womenButton.setBackgroundResource(R.drawable.check_select);
			m_manButton.setBackgroundResource(R.drawable.check);
		}
		
		
		m_avatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PickerimagePopupWindow pickerimagePopupWindow = new PickerimagePopupWindow(SettingDetailActivity.this);
				pickerimagePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				pickerimagePopupWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				pickerimagePopupWindow.setPickerimageListener(new PickerimagePopupWindow.PickerimageWindowListener() {
					@Override
					public void sure(int src) {
						// The popup reports 0 for camera and 1 for gallery; any other value just
						// closes it.
						if (src == 0) {
							startCamera();
						}else if (src == 1) {
							onTakenGalleryPhoto();
						}else {
							pickerimagePopupWindow.dismiss();
						}
					}
				});
			}
		});
		
		// Both name labels start from the same stored name.
		m_nameTextView.setText(CalvibexUtils.getInstance(getApplicationContext()).getDetailsName());
		m_settingDetailsName.setText(CalvibexUtils.getInstance(getApplicationContext()).getDetailsName());
		m_introduceTextView.setText(CalvibexUtils.getInstance(getApplicationContext()).getDetailsIntroduce());
		
		
		// The name row and the name list row open the same rename dialog, prefilled with the
		// stored name.
		m_nameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputDialog inputDialog = new InputDialog(SettingDetailActivity.this, R.style.rename_dialog,
						R.string.rename_title,CalvibexUtils.getInstance(null).getDetailsName());
				inputDialog.show();
				inputDialog.setInputSelectListener(new InputDialog.InputSelectListener() {
					@Override
					public void sure(String name) {
						// A null or empty entry is ignored, so the stored name and both labels
						// keep their old value.
						if (name != null && name.length() > 0) {
							CalvibexUtils.getInstance(getApplicationContext()).setDetailsName(name);
							m_nameTextView.setText(name);
							m_settingDetailsName.setText(name);
						}
					}
				});
				
			
			}
		});
		
		m_nameListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog inputDialog = new InputDialog(SettingDetailActivity.this, R.style.rename_dialog,
						R.string.rename_title,CalvibexUtils.getInstance(null).getDetailsName());
				inputDialog.show();
				inputDialog.setInputSelectListener(new InputDialog.InputSelectListener() {
					@Override
					public void sure(String name) {
						if (name != null && name.length() > 0) {
							CalvibexUtils.getInstance(getApplicationContext()).setDetailsName(name);
							m_nameTextView.setText(name);
							m_settingDetailsName.setText(name);
						}
					}
				});

			}
		});
		
		m_introduceListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputDialog inputDialog = new InputDialog(SettingDetailActivity.this, R.style.rename_dialog,
						R.string.introduce_title,CalvibexUtils.getInstance(null).getDetailsIntroduce());
				inputDialog.show();
				inputDialog.setInputSelectListener(new InputDialog.InputSelectListener() {
					@Override
					public void sure(String name) {
						// Same rule as for the name: an empty entry leaves the stored introduction
						// unchanged.
						if (name != null && name.length() > 0) {
							CalvibexUtils.getInstance(getApplicationContext()).setDetailsIntroduce(name);
							m_introduceTextView.setText(name);
						}
					}
				});

			}
		});
		
		// An avatar is shown only if the stored path names a file that exists; otherwise the
		// layout's default image stays.
		String path = CalvibexUtils.getInstance(null).getAvatarPath();
		File file = new File(path);
		if (file.exists()) {
			m_circleImageView.setImageURI(Uri.fromFile(new File(path)));
		}
	}
	
	// 开启Camera 
	private void startCamera(){
		// The camera writes its full-size image to this fixed file, and the camera branch of
		// onActivityResult reads it back from the same path, so the two paths must stay equal.
		String path = Helper.getSdcardPath()+"/test.png";
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, REQUEST_CODE_TAKEN_PHOTO_CAMERA);
	}

	/**
	 * try to lauch gallery app for taking photo
	 */
	public void onTakenGalleryPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// setClass makes the intent explicit, so it goes to the app's own ImagePickerActivity; the
		// action, type and category travel with it.
		intent.setClass(this, com.calvibex.light.ImagePickerActivity.class);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_TAKEN_PHOTO_GALLERY);
	}
	
	/**
	 * get bitmap after result gotten
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick ends here and changes nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) 
		{
			case REQUEST_CODE_TAKEN_PHOTO_GALLERY :
				if (data != null) 
				{
					// The picker may return several images in the "uris" extra, or a single one
					// through getData. Each image goes through saveAvatar and overwrites the
					// same avatar file, so the last one decoded wins.
					if (data.getParcelableArrayListExtra("uris") == null) {
						new GetBitmapFromUriTask(SettingDetailActivity.this, data.getData(),
								new GetBitmapFromUriTask.IOnImageTakenListener() {
									@Override
									public void onImageTaken(Bitmap pBitmap) {
										saveAvatar(pBitmap);
									}
								}).execute();
					}else {
						List<Uri> uriList = data.getParcelableArrayListExtra("uris");
						for (int i = 0; i < uriList.size(); i++) {
							new GetBitmapFromUriTask(SettingDetailActivity.this, uriList.get(i),
									new GetBitmapFromUriTask.IOnImageTakenListener() {
								@Override
								public void onImageTaken(Bitmap pBitmap) {
									saveAvatar(pBitmap);
								}
							}).execute();
						}
					}
				}
				break;
			case REQUEST_CODE_TAKEN_PHOTO_CAMERA :
				// Reads back the file named in startCamera. If it cannot be opened, the
				// IOException is printed and no avatar is saved. If it opens but does not decode,
				// bmp is null and saveAvatar shows the decode error toast.
				String path = Helper.getSdcardPath()+"/test.png";
				try {
					FileInputStream in = new FileInputStream(path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 10 decodes at about 1/10 of each side. A 4000x3000 photo
					// becomes about 400x300, which is ample for the 128x128 avatar and keeps
					// memory low.
					options.inSampleSize = 10;
					Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
					in.close();
					saveAvatar(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BtLog.logOutPut("");
				break;
		default:
			break;
		}
	}
	
	/**
	 * Shrinks the picked image and makes it the avatar; a null bitmap only shows a toast.
	 */
	private void saveAvatar(final Bitmap pBitmap) {
		if (pBitmap == null) {
			Toast.makeText(this, "image decode error", Toast.LENGTH_LONG).show();
		} else {
			// Both sides are set to 128, so the aspect ratio is not kept: a 400x300 image is
			// squeezed to 128x128 without cropping.
			Bitmap bitmap = Bitmap.createScaledBitmap(pBitmap, 128, 128, true);
			FileOutputStream out = null;
			String path = Helper.getSdcardPath()+"/avatar.png";
			BtLog.logOutPut("path = "+path);
			try {
				// The view and the stored path change only if the file opens. If FileOutputStream
				// fails, the catch skips compress, display and save, and the old avatar remains.
				out = new FileOutputStream(path);
				// PNG is lossless, so the quality argument 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				m_circleImageView.setImageBitmap(bitmap);
				CalvibexUtils.getInstance(null).setAvatarPath(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// out stays null when opening failed, so close runs only for a stream that was
			// actually opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
