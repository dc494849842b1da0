/*
 * Builds the albums of an image picker from a MediaStore query and lists them, one row per album.
 * loadFolders fills two parallel lists before the adapter is set, and both the adapter and the tap
 * handler read them by row position. Index 0 holds every image and the remaining indexes hold one
 * folder each. A tap passes that album's list to the listener given at construction; photos shared
 * between "all" and a folder are the same objects, so their selection flag is shared.
 */
package com.quatedex.photopicker.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.photopicker.utils.ThumbnailUtils;
import com.quatedex.photopicker.utils.UniversalImageLoadTool;
import com.quatedex.photopicker.views.RotateImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's first screen: the device's images from MediaStore, newest first, as one "All
 * photos" album followed by one album per folder. A tap hands that album's photos to the listener.
 */
public class FragmentFolder extends Fragment {
	private OnPageLoadingClickListener onPageLoadingClickListener;
	/**
	 * Parallel to folderPhotos: the name at index i labels the album at index i, which is also
	 * ListView row i.
	 */
	private final List<String> folderNames = new ArrayList<String>();
	private final List<List<PhotoInfo>> folderPhotos = new ArrayList<List<PhotoInfo>>();

	public interface OnPageLoadingClickListener {
		void onPageLoadingClickListener(List<PhotoInfo> photoInfos);
	}

	public FragmentFolder() {
	}

	/**
	 * The no-argument constructor leaves the listener null, and the null check in the tap handler
	 * then ignores taps.
	 */
	@SuppressLint("ValidFragment")
	public FragmentFolder(OnPageLoadingClickListener onPageLoadingClickListener) {
		this.onPageLoadingClickListener = onPageLoadingClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_picker_fragment_folder, container, false);
		ListView lv = (ListView) view.findViewById(R.id.lv);

		// Must run before the adapter is set, because getCount and getView read the lists it
		// fills; the queries run on the calling (UI) thread.
		loadFolders();
		lv.setAdapter(new FolderAdapter(inflater));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onPageLoadingClickListener != null) {
					onPageLoadingClickListener.onPageLoadingClickListener(folderPhotos.get(position));
				}
			}
		});
		return view;
	}

	private void loadFolders() {
		folderNames.clear();
		folderPhotos.clear();
		// Refreshes the shared thumbnail map so the cover lookups in getView use the current
		// MediaStore data.
		ThumbnailUtils.loadThumbnailPaths(getActivity().getContentResolver());

		List<PhotoInfo> allPhotos = new ArrayList<PhotoInfo>();
		// LinkedHashMap keeps folders in first-seen order; with rows sorted newest first, the
		// folder holding the newest image comes first.
		Map<String, List<PhotoInfo>> folders = new LinkedHashMap<String, List<PhotoInfo>>();
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a path are skipped, so they appear in no album.
				if (path == null) {
					continue;
				}
				PhotoInfo photoInfo = new PhotoInfo(cursor.getInt(0), path);
				// One PhotoInfo is added to both lists, so choosing it in one album also marks it
				// in the other.
				allPhotos.add(photoInfo);
				// The key is only the parent directory's name: images in /a/Camera and /b/Camera
				// end up in one "Camera" album.
				String folder = new File(path).getParentFile().getName();
				if (!folders.containsKey(folder)) {
					folders.put(folder, new ArrayList<PhotoInfo>());
				}
				folders.get(folder).add(photoInfo);
			}
			cursor.close();
		}

		// With no images both lists stay empty and the list has no rows; this also guarantees that
		// every album has at least one photo, which photos.get(0) in getView relies on.
		if (allPhotos.isEmpty()) {
			return;
		}
		folderNames.add(getString(R.string.allPhotos));
		folderPhotos.add(allPhotos);
		for (Map.Entry<String, List<PhotoInfo>> entry : folders.entrySet()) {
			folderNames.add(entry.getKey());
			folderPhotos.add(entry.getValue());
		}
	}

	private class FolderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		FolderAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public Object getItem(int i) {
			return folderPhotos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_picker_row_folder, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);

			List<PhotoInfo> photos = folderPhotos.get(position);
			tvTitle.setText(folderNames.get(position));
			// One photo picks the singular string, any other count the plural one, e.g. 1 gives
			// sPhoto and 12 gives sPhotos.
			tvCount.setText(String.format(getString(photos.size() == 1 ? R.string.sPhoto : R.string.sPhotos),
					photos.size()));

			// The first photo is the most recently modified one, given the query's sort order.
			PhotoInfo cover = photos.get(0);
			// Uses the MediaStore thumbnail when there is one, else the full file, and rotates by
			// the original file's EXIF tag.
			UniversalImageLoadTool.display(ThumbnailUtils.getThumbnailUri(cover.getImageId(),
					"file://" + cover.getFilePath()),
					new RotateImageViewAware(imageView, cover.getFilePath()),
					R.drawable.ic_xxl_photo_loading);
			return convertView;
		}
	}
}
