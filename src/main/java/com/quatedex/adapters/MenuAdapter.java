/*
 * Binds RowMenu entries to the row_menu layout for the side menu. Each row view holds both a
 * header part and an item part. getView shows one or the other by isTitle, then fills in the text,
 * the optional description and the icon, and shows either a checkbox or a right-hand image.
 */
package com.quatedex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.adapters.rows.RowMenu;
import com.quatedex.controller.ColorController;
import com.quatedex.utils.TextUtils;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	public class ViewHolder {
		public RelativeLayout rlTitle, rlItem;
		public TextView tvTitle, tvItem, tvDes;
		public ImageView ivIcon, ivRight, ivCheckbox;
	}

	/**
	 * Holds the holder of the row being bound; every getView call overwrites it, and it means
	 * nothing between calls.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<RowMenu> listData;
	private Activity activity;

	public MenuAdapter(Activity activity, List<RowMenu> listData) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.listData = listData;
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
		// The id is the index of the first element equal to this row, so two equal rows share the
		// lower index.
		return listData.indexOf(getItem(position));
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with a null parent ignores the root's layout parameters; the holder is stored
		// as the view tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_menu, null);
			viewHolder.rlTitle = (RelativeLayout) convertView
					.findViewById(R.id.rlTitle);
			viewHolder.rlItem = (RelativeLayout) convertView
					.findViewById(R.id.rlItem);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvItem = (TextView) convertView
					.findViewById(R.id.tvItem);
			viewHolder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.ivRight = (ImageView) convertView
					.findViewById(R.id.ivRight);
			viewHolder.ivCheckbox = (ImageView) convertView
					.findViewById(R.id.ivCheckbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final RowMenu rowMenu = listData.get(position);

		// Title
		viewHolder.rlTitle.setVisibility(rowMenu.isTitle() ? View.VISIBLE : View.GONE);
		viewHolder.rlItem.setVisibility(rowMenu.isTitle() ? View.GONE : View.VISIBLE);
		// Set on every bind because a recycled view keeps the previous row's background.
		viewHolder.rlItem.setBackgroundResource(rowMenu.isSelected ? R.drawable.list_selector_selected : R.drawable.list_selector);
		viewHolder.tvTitle.setText(rowMenu.getTitle());

		// Item
		viewHolder.tvItem.setText(rowMenu.getTitle());
		if (TextUtils.isStringNull(rowMenu.getDescription())) {
			viewHolder.tvDes.setVisibility(View.GONE);
		} else {
			viewHolder.tvDes.setVisibility(View.VISIBLE);
			viewHolder.tvDes.setText(rowMenu.getDescription());
		}

		viewHolder.ivIcon.setVisibility(rowMenu.getIcon() == 0 ? View.GONE : View.VISIBLE);
		// The image is cleared when there is no icon so a recycled view does not keep the old
		// drawable.
		if (rowMenu.getIcon() == 0) {
			viewHolder.ivIcon.setImageDrawable(null);
		} else {
			viewHolder.ivIcon.setImageResource(rowMenu.getIcon());
		}

		viewHolder.ivCheckbox.setVisibility(rowMenu.isCheckbox() ? View.VISIBLE : View.GONE);
		viewHolder.ivCheckbox.setImageResource(rowMenu.isChecked() ? R.drawable.ic_small_check_checked : R.drawable.ic_small_check_uncheck);

		// Checkbox rows show the checkbox instead of the right-hand image, never both.
		viewHolder.ivRight.setVisibility(rowMenu.isCheckbox() ? View.GONE : View.VISIBLE);
		
		ColorController.setTintColor(activity, viewHolder.ivIcon);
		// The icon gets the default tint while the checkbox is tinted with R.color.text.
		ColorController.setTintColor(activity, viewHolder.ivCheckbox, R.color.text);

		return convertView;
	}
}
