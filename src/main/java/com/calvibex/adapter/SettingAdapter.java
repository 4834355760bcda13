/*
 * Builds a fixed settings menu in a ListView: row 0 is a profile header showing the stored name
 * and avatar, and every other row shows an icon, a title and an optional arrow taken from a list
 * filled in the constructor. The list's entry 0 only holds position 0 so list indices match row
 * positions; its data is never shown. Two view types keep the header and plain rows from being
 * recycled into each other. Header content is read from CalvibexUtils each time row 0 is bound, so
 * a rebind shows the current name and avatar.
 */
package com.calvibex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvibex.data.SettingAdapterData;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {

	private Context m_context = null;

	private List<SettingAdapterData> m_dataList = new ArrayList<SettingAdapterData>();

	public SettingAdapter(final Context context) {

		m_context = context;

		// Placeholder for the header row; getView draws position 0 with setNewContent instead of
		// this data.
		SettingAdapterData rowData = new SettingAdapterData(
				R.drawable.setting_ring, R.string.setting_ring, 0);
		m_dataList.add(rowData);

		rowData = new SettingAdapterData(R.drawable.setting_ring,
				R.string.setting_ring, 0);
		m_dataList.add(rowData);

		rowData = new SettingAdapterData(R.drawable.setting_seat,
				R.string.setting_seat, 0);
		m_dataList.add(rowData);

		rowData = new SettingAdapterData(
				R.drawable.setting_alarm, R.string.setting_alarm, 0);
		m_dataList.add(rowData);

		rowData = new SettingAdapterData(R.drawable.setting_sleep,
				R.string.setting_sleep, 0);
		m_dataList.add(rowData);

		// Flag 1 hides this row's arrow; every other row uses 0 and shows it.
		rowData = new SettingAdapterData(R.drawable.setting_clear,
				R.string.setting_cleaecache, 1);
		m_dataList.add(rowData);

		rowData = new SettingAdapterData(R.drawable.setting_about,
				R.string.setting_about, 0);
		m_dataList.add(rowData);
	}

	@Override
	public int getCount() {

		return m_dataList.size();
	}

	@Override
	public Object getItem(final int arg0) {

		return null;
	}

	@Override
	public long getItemId(final int arg0) {

		return 0;
	}

	// Row 0 uses a different layout from the other rows: two view types, so a recycled view
	// comes back only for a row of its own layout.
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(final int position) {

		// e.g. position 0 gives type 0 (header), while position 3 gives type 1 (plain row).
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView != null) {

			// Because of the two view types, a recycled view for position 0 is a header layout, so
			// setNewContent finds its views.
			if (position == 0) {

				setNewContent(convertView);
			} else {

				SettingAdapterData settingAdapterData = m_dataList
						.get(position);

				ImageView leftImageView = (ImageView) convertView
						.findViewById(R.id.icon);
				leftImageView.setImageResource(settingAdapterData.getImageId());

				TextView leftTextView = (TextView) convertView
						.findViewById(R.id.title);
				leftTextView.setText(settingAdapterData.getTitleId());

				ImageView leftArrow = (ImageView) convertView
						.findViewById(R.id.arrow);

				// INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
				// shift when the arrow is hidden.
				if (settingAdapterData.getFlag() == 0) {

					leftArrow.setVisibility(View.VISIBLE);
				} else {

					leftArrow.setVisibility(View.INVISIBLE);
				}
			}
		} else {

			if (position == 0) {

				LayoutInflater layoutInflater = (LayoutInflater) m_context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.setting_fragment_header, null);

				setNewContent(convertView);

			} else {

				LayoutInflater layoutInflater = (LayoutInflater) m_context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.setting_adapter,
						null);

				SettingAdapterData settingAdapterData = m_dataList
						.get(position);

				ImageView leftImageView = (ImageView) convertView
						.findViewById(R.id.icon);
				leftImageView.setImageResource(settingAdapterData.getImageId());

				TextView leftTextView = (TextView) convertView
						.findViewById(R.id.title);
				leftTextView.setText(settingAdapterData.getTitleId());

				ImageView leftArrow = (ImageView) convertView
						.findViewById(R.id.arrow);

				if (settingAdapterData.getFlag() == 0) {

					leftArrow.setVisibility(View.VISIBLE);
				} else {

					leftArrow.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Fills a header view with the name and avatar from CalvibexUtils; if no file exists at the
	 * avatar path, the image view keeps what it showed before: its layout default or, on a
	 * recycled header, the earlier bitmap.
	 */
	public void setNewContent(View view) {
		BtLog.logOutPut("setNewContent");

		TextView nameTextView = (TextView) view
				.findViewById(R.id.name_text_view);

		CircleImageView circleIamgeView = (CircleImageView) view
				.findViewById(R.id.avatar_circle_iamge_view);

		nameTextView.setText(CalvibexUtils.getInstance(m_context)
				.getDetailsName());

		String path = CalvibexUtils.getInstance(m_context).getAvatarPath();

		File file = new File(path);

		if (file.exists()) {

			// BitmapFactory.decodeFile returns null for a file it cannot decode, and
			// setImageBitmap(null) then clears the image.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			circleIamgeView.setImageBitmap(bitmap);
		}
	}
}
