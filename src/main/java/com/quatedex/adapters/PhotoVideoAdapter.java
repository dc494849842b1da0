/*
 * Binds RowPhotoVideo entries to square grid cells. Each thumbnail is loaded center-cropped from a
 * cached JPEG found by encoding the item path. The size label and the video and GIF markers are
 * toggled from the row and the path's extension.
 */
package com.quatedex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.adapters.rows.RowPhotoVideo;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.utils.EncodeUtils;
import com.quatedex.utils.FileUtils;

import java.io.File;
import java.util.List;

public class PhotoVideoAdapter extends BaseAdapter {
	
	public class ViewHolder {
		public ImageView iv, ivVideo;
		public TextView tv, tvGIF;
	}

	private ViewHolder viewHolder;
	private LayoutInflater layoutInflater;
	private List<RowPhotoVideo> listData;
	private Activity activity;
	/**
	 * Side length applied to both the width and height of every thumbnail, making each one square.
	 */
	private int imageWidth;

	public PhotoVideoAdapter(Activity activity, List<RowPhotoVideo> listData, int imageWidth) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.listData = listData;
		this.imageWidth = imageWidth;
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
		// Returns the index of the first equal element, so equal rows share an id.
		return listData.indexOf(getItem(position));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_photo_video, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.tvGIF = (TextView) convertView.findViewById(R.id.tvGIF);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, so a recycled view always takes the current imageWidth.
		ViewGroup.LayoutParams layoutParams = viewHolder.iv.getLayoutParams();
		layoutParams.width = imageWidth;
		layoutParams.height = imageWidth;
		viewHolder.iv.setLayoutParams(layoutParams);

		final RowPhotoVideo photoVideo = listData.get(position);
		// The cache file is found by encoding the media path with EncodeUtils and placing the
		// result under the Cache folder in FileUtils.folderSystem; the media file itself is not
		// read here.
		String urlEncoded = EncodeUtils.encodeToBase64(photoVideo.getPath()) + ".jpg";
		File file = new File(FileUtils.folderSystem + "/Ciu/.data/Cache/" + urlEncoded + ".jpg");
		PhotoDownloaderController.loadPhotoCenterCrop(activity, file, viewHolder.iv, true);

		if (photoVideo.isDisplaySize()) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.tv.setText(photoVideo.getSize());
		} else {
			viewHolder.tv.setVisibility(View.GONE);
		}
		
		// Matching on the path's end is case-sensitive, so a path ending in ".MP4" or ".GIF" shows
		// neither marker.
		viewHolder.ivVideo.setVisibility(photoVideo.getPath().endsWith(".mp4") ? View.VISIBLE : View.GONE);
		viewHolder.tvGIF.setVisibility(photoVideo.getPath().endsWith(".gif") ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
