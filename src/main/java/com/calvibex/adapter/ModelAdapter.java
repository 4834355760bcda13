/*
 * Lists three fixed playback-mode rows, in the order sequence, random and repeat-one, each with
 * its own icon and title, and shows a hook image only on the row whose position equals the stored
 * selection.
 */
package com.calvibex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvibex.light.R;
import com.calvibex.untils.BtLog;

public class ModelAdapter  extends BaseAdapter { 
	private Context m_context;
	/**
	 * Position of the marked row. It is 0 by default, so the first row starts marked; a value
	 * outside 0 to 2 marks no row.
	 */
	private int m_select = 0;
	public ModelAdapter(Context context) {
		super();
		m_context = context;
	}
	
	
	
	public int getSelect() {
		return m_select;
	}

	/**
	 * Only stores the value; rows already on screen keep their hook until the list binds them
	 * again.
	 */
	public void setSelect(int select) {
		m_select = select;
	}



	@Override
	public int getCount() {
		return 3;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		BtLog.logOutPut("select = " + m_select);
		// Both branches set the icon, title and hook visibility on every call, so a recycled row
		// never keeps the look of the position it showed before.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			View view = layoutInflater.inflate(R.layout.model_apater, null);
			ImageView icon = (ImageView)view.findViewById(R.id.icon);
			TextView title = (TextView)view.findViewById(R.id.title);
			ImageView hook = (ImageView)view.findViewById(R.id.hook);
			if (position == 0) {
				icon.setBackgroundResource(R.drawable.music_model_sequence_press);
				title.setText(R.string.model_sequence_title);				
			} else if (position == 1) {
				icon.setBackgroundResource(R.drawable.music_model_random_press);
				title.setText(R.string.model_random_title);	
			} else if (position == 2) {
				icon.setBackgroundResource(R.drawable.music_model_repetone_press);
				title.setText(R.string.model_repet_title);	
			} 
			// INVISIBLE rather than GONE keeps the hook's space in the layout, so marked and
			// unmarked rows line up.
			if (position == m_select) {
				hook.setVisibility(View.VISIBLE);
				hook.setBackgroundResource(R.drawable.music_hook);			
			} else {
				hook.setVisibility(View.INVISIBLE);
			}
			resultView = view;
		} else {
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			ImageView hook = (ImageView)convertView.findViewById(R.id.hook);
			if (position == 0) {
				icon.setBackgroundResource(R.drawable.music_model_sequence_press);
				title.setText(R.string.model_sequence_title);				
			} else if (position == 1) {
				icon.setBackgroundResource(R.drawable.music_model_random_press);
				title.setText(R.string.model_random_title);	
			} else if (position == 2) {
				icon.setBackgroundResource(R.drawable.music_model_repetone_press);
				title.setText(R.string.model_repet_title);	
			} 
			if (position == m_select) {
				hook.setVisibility(View.VISIBLE);
				hook.setBackgroundResource(R.drawable.music_hook);
			} else {
				hook.setVisibility(View.INVISIBLE);
			}
			resultView = convertView;
		}
		return resultView;
	}

}
