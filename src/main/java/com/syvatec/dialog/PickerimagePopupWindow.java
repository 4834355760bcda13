/*
 * A full-width popup with three buttons. The first reports 0 to the listener, the second reports
 * 1, and both then dismiss; the third only dismisses. The constructor inflates the layout, wires
 * the buttons, and sets the popup's size, focus, animation and background. A touch listener on the
 * content view also dismisses the popup when a touch is released above the pop_layout element.
 */
package com.syvatec.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calvibex.light.R;

public class PickerimagePopupWindow extends PopupWindow{
	
	private Button m_cameraButton = null;
	private Button m_fileButton = null;
	private Button m_cancelButton = null;
	private View m_menuView;
	
	private PickerimageWindowListener m_pickerimageWindowListener = null;
	
	/**
	 * The suppression covers the FILL_PARENT constant used further down.
	 */
	@SuppressWarnings("deprecation")
	public PickerimagePopupWindow(Activity context){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_menuView = inflater.inflate(R.layout.picker_image_dialog, null);
		setContentView(m_menuView);
		
	    m_cameraButton = (Button)m_menuView.findViewById(R.id.camera_button);
	    m_fileButton = (Button)m_menuView.findViewById(R.id.file_button);
	    m_cancelButton = (Button)m_menuView.findViewById(R.id.cancel_button);
	    
	    m_cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_pickerimageWindowListener != null){
					m_pickerimageWindowListener.sure(0);
				}
				
				dismiss();
			}
		});
	    
	    m_fileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_pickerimageWindowListener != null){
					m_pickerimageWindowListener.sure(1);
				}
				
				dismiss();
			}
		});
	    
	    m_cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	    
	    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    // Being focusable lets the popup receive key events, such as back, while it is shown.
	    this.setFocusable(true);
	    this.setAnimationStyle(R.style.AnimBottom);
	    // ColorDrawable takes an ARGB int whose top byte is alpha, so this paints a partly
	    // transparent black behind the content.
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    this.setBackgroundDrawable(dw);
	    
	    // Dismiss when the touch is released above the popup layout
	    m_menuView.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            // pop_layout's top edge is compared with the touch's y in the content view. For
	            // example, with the top at 300, a release at y 120 closes the popup and one at y
	            // 400 does not.
	            int height = m_menuView.findViewById(R.id.pop_layout).getTop();
	            int y=(int) event.getY();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	                if(y<height){
	                    dismiss();
	                }
	            }                
	            // Every touch on the content view is consumed, whether or not it dismisses.
	            return true;
	        }
	    });
	     
	}
	
	public void setPickerimageListener(PickerimageWindowListener pickerimageWindowListener){
		m_pickerimageWindowListener = pickerimageWindowListener;
	}
	
	/**
	 * number is 0 for the camera button and 1 for the file button.
	 */
	public interface PickerimageWindowListener{
		public void sure(int number);
	}

}
