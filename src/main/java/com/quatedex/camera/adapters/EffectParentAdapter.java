/*
 * Builds the effect group cells from the caller's own list of rows, held without copying, so
 * selection flags changed on those rows show when cells are next drawn. getView inflates a cell
 * only when no recycled one is given, stores its three child views in a ViewHolder tag, then fills
 * the picture, name and mark from the row at that position.
 */
package com.quatedex.camera.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.camera.R;
import com.quatedex.camera.adapters.rows.RowEffectParent;

import java.util.ArrayList;

/**
 * Effect group cells: a square picture cellWidth wide, the group's name under it, and a mark on
 * the selected group.
 */
public class EffectParentAdapter extends BaseAdapter {

	/**
	 * Holds a cell's child views so a reused cell skips findViewById.
	 */
	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public View vSelected;
	}

	private LayoutInflater layoutInflater;
	private ArrayList<RowEffectParent> listData;
	private int cellWidth;

	public EffectParentAdapter(Activity activity, ArrayList<RowEffectParent> listData, int cellWidth) {
		layoutInflater = LayoutInflater.from(activity);
		this.listData = listData;
		this.cellWidth = cellWidth;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_effect_parent, parent, false);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.vSelected = convertView.findViewById(R.id.vSelected);
			// Sized only at inflation; reused cells keep it, since cellWidth never changes.
			viewHolder.iv.getLayoutParams().width = cellWidth;
			viewHolder.iv.getLayoutParams().height = cellWidth;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RowEffectParent row = listData.get(position);
		viewHolder.iv.setImageResource(row.getEffectAvatar());
		viewHolder.tv.setText(row.getEffectName());
		// Set both ways on every bind, so a reused cell never keeps another row's mark.
		viewHolder.vSelected.setVisibility(row.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
