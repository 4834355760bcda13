/*
 * A dialog that cannot be cancelled and loops an animation across five images. The up animation
 * plays on one image, then the down animation plays on the same image, then the index advances and
 * up plays on the next image, wrapping after the fifth. The two Animation objects are shared by
 * all images, and their end listeners drive this chain without end. setText updates a caption once
 * onCreate has run.
 */
package com.syvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvibex.light.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressDialog extends Dialog {

	private Context m_context = null;
	private LinearLayout m_rootLayout = null;
	private Animation m_upAnimation = null;
	private Animation m_downAnimation = null;
	private ImageView m_imageOne = null;
	private ImageView m_imageTwo = null;
	private ImageView m_imageThree = null;
	private ImageView m_imageFour = null;
	private ImageView m_imageFive = null;
	/**
	 * Counts completed down animations. The image being animated is m_position % 5, so 7 selects
	 * the third image.
	 */
	private int m_position = 0;
	/**
	 * The order in which images are added below fixes the order in which they animate.
	 */
	private List<ImageView> m_imageList = new ArrayList<ImageView>();
	private TextView m_progressText = null;

	public ProgressDialog(Context context) {
		super(context);
		m_context = context;
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		m_context = context;
	}

	public ProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		m_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		// The back key will not close this dialog, so it has to be dismissed from code.
		setCancelable(false);

		m_imageOne = (ImageView) findViewById(R.id.image_one);
		m_imageTwo = (ImageView) findViewById(R.id.image_two);
		m_imageThree = (ImageView) findViewById(R.id.image_three);
		m_imageFour = (ImageView) findViewById(R.id.image_four);
		m_imageFive = (ImageView) findViewById(R.id.image_five);

		m_imageList.add(m_imageOne);
		m_imageList.add(m_imageTwo);
		m_imageList.add(m_imageThree);
		m_imageList.add(m_imageFour);
		m_imageList.add(m_imageFive);

		// The root layout is sized to the same background bitmap that InputDialog uses.
		Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(),
				R.drawable.input_dialog_bkg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),
				bitmap.getHeight());

		m_rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		m_rootLayout.setLayoutParams(params);

		m_upAnimation = AnimationUtils.loadAnimation(m_context,
				R.anim.popup_up);
		m_downAnimation = AnimationUtils.loadAnimation(m_context,
				R.anim.popup_down);
		// Fill-after keeps each image in its end state until its next animation starts, so a
		// finished image does not snap back.
		m_upAnimation.setFillAfter(true);
		m_downAnimation.setFillAfter(true);

		// Starts the chain on the first image. The listeners attached below are already in place
		// when this animation ends.
		m_imageOne.startAnimation(m_upAnimation);

		m_upAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After up ends, the same image goes back down, because m_position is unchanged
				// here.
				ImageView imageView = m_imageList.get(m_position % 5);
				imageView.startAnimation(m_downAnimation);
			}
		});

		m_downAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The index advances only after a down animation ends. For example, 4 becomes 5,
				// and 5 % 5 selects the first image again.
				m_position = m_position + 1;
				ImageView imageView = m_imageList.get(m_position % 5);
				imageView.startAnimation(m_upAnimation);
			}
		});
		
		m_progressText = (TextView)findViewById(R.id.progress_text);
	}
	
	/**
	 * m_progressText is assigned in onCreate, so this may only be called after the dialog has been
	 * created, for example after show().
	 */
	public void setText(String text){
		m_progressText.setText(text);
	}

}
