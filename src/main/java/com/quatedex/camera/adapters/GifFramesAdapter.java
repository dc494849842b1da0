package com.quatedex.camera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatedex.camera.R;
import com.quatedex.controller.PhotoDownloaderController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The film strip of GIF frames, one thumbnail per frame file, in the order they were added.
 * Removing a frame never deletes its file: a frame picked from the gallery is the user's own
 * photo, and CameraGIF clears its Frames folder itself.
 */
public class GifFramesAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> listPath;

	public GifFramesAdapter(Context context, List<String> listPath) {
		this.context = context;
		this.listPath = listPath;
	}

	public void onAdd(String path) {
		listPath.add(path);
	}

	public void onRemove(int position) {
		listPath.remove(position);
	}

	public void removeAllItems() {
		listPath.clear();
	}

	public String getItemPath(int position) {
		return listPath.get(position);
	}

	/**
	 * A copy, so the GIF encoder keeps its frames while the strip changes.
	 */
	public List<String> getItems() {
		return new ArrayList<String>(listPath);
	}

	@Override
	public int getCount() {
		return listPath.size();
	}

	@Override
	public Object getItem(int position) {
		return listPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the Gallery, so the row gets the Gallery's own LayoutParams.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gif_view_frame_thumbnail, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		PhotoDownloaderController.loadPhotoCenterCrop(context, new File(listPath.get(position)), iv, false);
		return convertView;
	}
}
