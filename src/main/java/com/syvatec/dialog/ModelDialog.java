/*
 * A dialog listing the rows supplied by ModelAdapter, with one row marked as selected. The
 * starting mark comes from the three-argument constructor and is 0 otherwise. Tapping a row moves
 * the mark to it, reports the row's position to the listener, and closes the dialog.
 */
package com.syvatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calvibex.adapter.ModelAdapter;
import com.calvibex.light.R;
import com.calvibex.view.ScrollDisabledListView;

public class ModelDialog extends Dialog{
	
	private Context m_context = null;
	private ScrollDisabledListView m_listView;
	private ModelAdapter m_modelAdapter = null;
	/**
	 * Row position handed to the adapter in onCreate. The other constructors leave it at 0, the
	 * first row.
	 */
	private int m_select = 0;
	
	private ModelSelectListener m_modelSelectListener = null;
	
	public ModelDialog(Context context){
		super(context);
		m_context = context;
	}
	
	public ModelDialog(Context context, int theme){
		super(context, theme);
		m_context = context;
	}
	
	public ModelDialog(Context context, int theme, int select){
		super(context, theme);
		m_context = context;
		m_select = select;
	}
	
	public ModelDialog(Context context, boolean cancelable, OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
		m_context = context;
	}
	
	public void setModelSelectListener(ModelSelectListener modelSelectListener){
		m_modelSelectListener = modelSelectListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.model_dialog_layout);
		
		m_listView = (ScrollDisabledListView)findViewById(R.id.list_view);
		
		Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.volume_bkg);
		// The list takes the pixel size of this bitmap, not a size from the layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
		
		m_listView.setLayoutParams(params);
		m_listView.setVerticalScrollBarEnabled(false);
		
		m_modelAdapter = new ModelAdapter(m_context);
		m_modelAdapter.setSelect(m_select);
		m_listView.setAdapter(m_modelAdapter);
		m_modelAdapter.notifyDataSetChanged();
		
		m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The adapter is updated before the dismiss. m_select is not changed here.
				m_modelAdapter.setSelect(position);
				m_modelAdapter.notifyDataSetChanged();
				
				if(m_modelSelectListener != null){
					// position is the tapped row's index in the adapter, counting from 0.
					m_modelSelectListener.onSelect(position);
				}
				
				dismiss();
			}
		});
	}
	
	public interface ModelSelectListener{
		public void onSelect(int select);
	}

}
