/*
 * Shows seven rows, one per weekday name from the week string array, and puts a check mark on days
 * flagged in a seven-character tag. setRepetTag builds the tag, and getView applies the marks only
 * when the tag is exactly seven characters long, where character i being '1' shows row i's check.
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

public class RepetAdapter extends BaseAdapter {

	private Context mContext = null;

	/**
	 * Public and also settable through setPosition, but getView never reads it.
	 */
	public int m_position = -1;

	private String[] m_week = null;

	private StringBuffer m_repetTag = new StringBuffer();

	public RepetAdapter(final Context context) {

		this.mContext = context;

		m_week = mContext.getResources().getStringArray(R.array.week);
	}

	public int getPosition() {

		return m_position;
	}

	/**
	 * Appends instead of replacing: after "1010100" a second call makes the tag longer than seven
	 * characters, and getView then leaves every check mark untouched.
	 */
	public void setRepetTag(final String string) {

		m_repetTag.append(string);
	}

	public void setPosition(int m_position) {

		this.m_position = m_position;
	}

	@Override
	public int getCount() {

		// Fixed at seven, so the week array needs at least seven entries or m_week[position]
		// throws.
		return 7;
	}

	@Override
	public Object getItem(final int arg0) {

		return null;
	}

	@Override
	public long getItemId(final int arg0) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView != null) {

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.check_on);

			TextView textView = (TextView) convertView
					.findViewById(R.id.text_view);
			textView.setText(m_week[position]);

			// With any other tag length, the check keeps its inflated visibility or, on a recycled
			// row, whatever it last showed.
			if (m_repetTag.toString().length() == 7) {

				if (m_repetTag.charAt(position) == '1') {

					imageView.setVisibility(View.VISIBLE);
				} else {

					imageView.setVisibility(View.GONE);
				}
			}
		} else {

			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.repet_adapter_item, null);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.check_on);

			TextView textView = (TextView) convertView
					.findViewById(R.id.text_view);
			textView.setText(m_week[position]);

			if (m_repetTag.toString().length() == 7) {

				if (m_repetTag.charAt(position) == '1') {

					imageView.setVisibility(View.VISIBLE);
				} else {

					imageView.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}
}
