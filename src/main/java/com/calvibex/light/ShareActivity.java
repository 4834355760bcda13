/*
 * Shows the image whose file path arrives in the intent extra "path" and offers three buttons that
 * hand that same file to ShareSDK platforms (Wechat, QQ and WechatMoments). onCreate reads the
 * path once into m_filePath, and each share listener reads that field when clicked. ShareSDK is
 * initialised before any listener can run. Each listener builds its own ShareParams, looks up its
 * platform, and either shows a toast or registers a PlatformActionListener and calls share. Share
 * outcomes are only logged through BtLog; nothing is reported back to the screen.
 */
package com.calvibex.light;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvibex.untils.BtLog;

import java.util.HashMap;

public class ShareActivity extends BaseActivity {

	private ImageView m_imageView = null;
	private Button m_backButton = null;
	private Button m_shareWechat = null;
	private Button m_shareQq = null;
	private Button m_shareFriends = null;
	/**
	 * Starts as an empty string rather than null; it is replaced by the "path" extra, which may be
	 * null if the caller sent none.
	 */
	private String m_filePath = "";
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		m_imageView = (ImageView) findViewById(R.id.image_view);
		m_filePath = getIntent().getStringExtra("path");
		
		// A null or empty path skips decoding, so the image view keeps its layout default; a path
		// that BitmapFactory cannot decode yields null, which clears the view.
		if (null != m_filePath && m_filePath.length() > 0) {
			Bitmap bm = BitmapFactory.decodeFile(m_filePath);
			m_imageView.setImageBitmap(bm);
		}
		
		m_backButton = (Button) findViewById(R.id.back_button);
		m_shareWechat = (Button) findViewById(R.id.share_wechat);
		m_shareQq = (Button) findViewById(R.id.share_qq);
		m_shareFriends = (Button) findViewById(R.id.share_frends);
		
		m_backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Initialises ShareSDK with the application context while the screen is created, before
		// any share button can be pressed.
		ShareSDK.initSDK(getApplicationContext());
		
		
		m_shareWechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Share to wechat.
				ShareSDK.initSDK(ShareActivity.this);
				// The share type is an image, and the picture comes from the same local file shown
				// on screen, so the title and text strings only accompany it.
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setShareType(Platform.SHARE_IMAGE);
				shareParams.setTitle(getResources().getString(R.string.share_tip));
				shareParams.setText(getResources().getString(R.string.share_text));
				shareParams.setImageUrl(null);
				shareParams.setImagePath(m_filePath);
				shareParams.setUrl("http://vendor.example/");
				Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
				// The share request is sent only on the branch where isValid() is false; the other
				// branch shows the no_wechat string and returns.
				if (weChat.isValid()) {
					showToast(R.string.no_wechat);
				} else {
					// The listener is attached before share is called, so every callback for this
					// request reaches it; each callback only writes a log line.
					weChat.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							// share error
							BtLog.logOutPut("**** onError");
							// The stack trace is printed for diagnosis only; the user sees no
							// message on failure.
							throwable.printStackTrace();
						}
						
						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> result) {
							// share finish
							BtLog.logOutPut("**** onComplete");
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							// share cancel;
							BtLog.logOutPut("**** cancel");
						}
					});
					weChat.share(shareParams);
				}
			}
		});
		
		m_shareQq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Share to QQ
				Platform.ShareParams shareParams = new Platform.ShareParams();
				// The QQ request sets a title, the local image path and a title URL, but unlike
				// the two Wechat requests it sets no body text.
				shareParams.setTitle(getResources().getString(R.string.share_tip));
				shareParams.setImagePath(m_filePath);
				shareParams.setShareType(Platform.SHARE_IMAGE);
				shareParams.setTitleUrl("http://www.vendor.example");
				Platform qqPlatForm = ShareSDK.getPlatform(QQ.NAME);
				
				// As with Wechat, the toast branch runs when isValid() is true and sharing happens
				// only otherwise, here using the no_qq string.
				if (qqPlatForm.isValid()) {
					showToast(R.string.no_qq);
				} else {
					qqPlatForm.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							BtLog.logOutPut("onError");
							throwable.printStackTrace();
						}
						
						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> result) {
							BtLog.logOutPut("onComplete");
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							BtLog.logOutPut("cancel");
						}
					});
					// The outcome is reported asynchronously to the listener registered just
					// above.
					qqPlatForm.share(shareParams);
				}
				
			}
		});
		
		m_shareFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Share to friends.
				Platform.ShareParams shareParams = new Platform.ShareParams();
				// These parameters match the Wechat request field for field; only the platform
				// looked up below differs.
				shareParams.setShareType(Platform.SHARE_IMAGE);
				shareParams.setTitle(getResources().getString(R.string.share_tip));
				shareParams.setText(getResources().getString(R.string.share_text));
				shareParams.setImageUrl(null);
				shareParams.setImagePath(m_filePath);
				shareParams.setUrl("http://vendor.example/");
				Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
				// This branch reuses the no_wechat string, since Moments is reached through the
				// same Wechat app.
				if (moments.isValid()) {
					showToast(R.string.no_wechat);
				} else {
					moments.setPlatformActionListener(new PlatformActionListener() {
						
						@Override
						public void onError(Platform platform, int action, Throwable throwable) {
							// share error
							BtLog.logOutPut("onError");
							throwable.printStackTrace();
						}
						
						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> result) {
							// share finish
							BtLog.logOutPut("onComplete");
						}
						
						@Override
						public void onCancel(Platform platform, int action) {
							// share cancel;
							BtLog.logOutPut("cancel");
						}
					});
					moments.share(shareParams);
				}
			}
		});
	}
	
	/**
	 * show toast
	 * @param id
	 */
	private void showToast(int id) {
		// The id must be a string resource id; the application context lets the toast outlive this
		// activity if it finishes.
		Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG).show();
	}
}
