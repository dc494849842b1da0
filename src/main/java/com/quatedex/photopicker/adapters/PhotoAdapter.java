/*
 * Binds a folder's photos to a staggered grid of square thumbnails and turns taps into picks. A
 * tap, the select action of the long-press sheet, and a selection made inside the slide dialog
 * opened from the zoom icon all go through initItemClick, which reads the pick mode saved by
 * PhotoPicker. In single mode it finishes the activity and passes the file path to PhotoPicker's
 * static single listener. In multi mode it toggles the photo's choose flag, redraws only that cell
 * through refreshView and reports the whole list to the hosting activity.
 */
package com.quatedex.photopicker.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatedex.R;
import com.quatedex.controller.AlphaController;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.IntentController;
import com.quatedex.controller.ToastController;
import com.quatedex.dialogs.DialogSlidePhotoPicker;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.photopicker.fragments.FragmentPhoto;
import com.quatedex.photopicker.utils.ThumbnailUtils;
import com.quatedex.photopicker.utils.UniversalImageLoadTool;
import com.quatedex.photopicker.views.RotateImageViewAware;
import com.quatedex.views.actionsheet.ActionSheet;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	/**
	 * One more than the number of photos chosen through this adapter; picks are allowed while it
	 * is at most maxPhotoPick, so with a cap of 40 the 40th pick raises it to 41 and blocks any
	 * more.
	 */
	private int hasSelect = 1;
	private Activity activity;
	private FragmentManager fragmentManager;
	private List<PhotoInfo> listData;
	private LayoutInflater layoutInflater;
	private int imageWidth;
	private PhotoAdapter.ViewHolder viewHolder;
	private StaggeredGridView gridView;
	private FragmentPhoto.OnPhotoSelectClickListener onPhotoSelectClickListener;


	public PhotoAdapter(Activity activity, FragmentManager fragmentManager,
						List<PhotoInfo> listData, StaggeredGridView gridView, int imageWidth) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		this.layoutInflater = LayoutInflater.from(activity);
		this.listData = listData;
		this.gridView = gridView;
		this.imageWidth = imageWidth;
		// The hosting activity must implement OnPhotoSelectClickListener, or this cast throws
		// ClassCastException.
		if (onPhotoSelectClickListener == null) {
			onPhotoSelectClickListener = (FragmentPhoto.OnPhotoSelectClickListener) activity;
		}
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int i) {
		return this.listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void refreshView(int index) {
		final int visiblePos = gridView.getFirstVisiblePosition();
		// Grid children exist only for visible rows, so the data index is shifted by the first
		// visible position: index 12 with position 10 first on screen is child 2.
		final int offset = index - visiblePos;
		View view = gridView.getChildAt(offset);
		// The row is not on screen; it is drawn from the data when scrolled into view.
		if (view == null) {
			return;
		}
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		if (listData.get(index).isChoose()) {
			viewHolder.vSelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vSelect.setVisibility(View.GONE);
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated and its views looked up once, then cached in the tag for recycled
		// rows.
		if (convertView == null) {
			viewHolder = new PhotoAdapter.ViewHolder();
			convertView = layoutInflater.inflate(R.layout.photo_picker_row_photo, null);
			viewHolder.vSelect = convertView.findViewById(R.id.vSelect);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.ivZoom = (ImageView) convertView.findViewById(R.id.ivZoom);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoAdapter.ViewHolder) convertView.getTag();
		}

		AlphaController.setAlphaCrystal(viewHolder.ivZoom);
		ColorController.setTintColorWhite(activity, viewHolder.ivZoom);

		if (listData.get(position).isChoose()) {
			viewHolder.vSelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vSelect.setVisibility(View.GONE);
		}

		// The selection overlay and the image are both set to the same imageWidth square, so the
		// overlay covers the thumbnail exactly.
		ViewGroup.LayoutParams selectParams = viewHolder.vSelect.getLayoutParams();
		selectParams.width = imageWidth;
		selectParams.height = imageWidth;
		viewHolder.vSelect.setLayoutParams(selectParams);

		ViewGroup.LayoutParams imageParams = viewHolder.iv.getLayoutParams();
		imageParams.width = imageWidth;
		imageParams.height = imageWidth;
		viewHolder.iv.setLayoutParams(imageParams);

		final PhotoInfo photoInfo = listData.get(position);
		if (photoInfo != null) {
			UniversalImageLoadTool.display(ThumbnailUtils.getThumbnailUri(photoInfo
					.getImageId(), "file://" + photoInfo.getFilePath()),
					new RotateImageViewAware(viewHolder.iv, photoInfo.getFilePath()),
					R.drawable.ic_xxl_photo_loading);
		}

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// position and PhotoInfo.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is checked when clicked, because it may have been removed after the
				// list was built.
				if (new File(photoInfo.getFilePath()).exists()) {
					initItemClick(position);
				} else {
					ToastController.toastShort(activity,
							activity.getString(R.string.errorFileNotFound));
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AnimationController.setAnimationClick(view);
				if (new File(photoInfo.getFilePath()).exists()) {
					ActionSheet actionSheet = new ActionSheet(activity);
					// The first action's label follows the photo's current choose flag.
					actionSheet.addAction(photoInfo.isChoose() ? activity.getString(R.string.selectUn) :
							activity.getString(R.string.select), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initItemClick(position);
						}
					});
					actionSheet.addAction(activity.getString(R.string.open), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							open(position);
						}
					});
					actionSheet.addAction(activity.getString(R.string.share), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentController.shareFile(activity, photoInfo.getFilePath());
						}
					});

					actionSheet.show();
				} else {
					ToastController.toastShort(activity,
							activity.getString(R.string.errorFileNotFound));
				}

				// Returning true marks the long press as handled.
				return true;
			}
		});

		viewHolder.ivZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationController.setAnimationClick(view);
				if (new File(photoInfo.getFilePath()).exists()) {
					open(position);
				} else {
					ToastController.toastShort(activity,
							activity.getString(R.string.errorFileNotFound));
				}
			}
		});

		return convertView;
	}

	private void open(int initialPosition) {
		// The dialog is built and shown only when enableShowDialogFragment allows its class-name
		// tag, the same tag it is shown under.
		if (DialogController.enableShowDialogFragment(fragmentManager,
				DialogSlidePhotoPicker.class.getSimpleName())) {
			final DialogSlidePhotoPicker dialogSlidePhotoPicker = new DialogSlidePhotoPicker(
					listData, initialPosition, new DialogSlidePhotoPicker.OnSelectPhotoListener() {
				@Override
				public void onSelected(int positionInGrid) {
					initItemClick(positionInGrid);
				}
			});
			dialogSlidePhotoPicker.show(fragmentManager, DialogSlidePhotoPicker.class.getSimpleName());
		}
	}

	public class ViewHolder {
		public ImageView iv;
		public View vSelect;
		public ImageView ivZoom;
	}

	private void initItemClick(int position) {
		if (DataController.getData(activity,
				PhotoPicker.pickPhotoType,
				PhotoPicker.pickPhotoTypeOne) == PhotoPicker.pickPhotoTypeOne) {
			// The activity is finished first and then the path is delivered; the listener is
			// static, so it can still be reached after finishing.
			activity.finish();
			PhotoInfo photoInfo = listData.get(position);
			PhotoPicker.mPickAPhotoListener.onSuccessful(photoInfo.getFilePath());
		} else {
			// A chosen photo takes this branch whenever hasSelect is above 1, so a full selection
			// can always shrink.
			if (listData.get(position).isChoose() && hasSelect > 1) {
				listData.get(position).setChoose(false);
				hasSelect -= 1;
			} else if (hasSelect <= PhotoPicker.maxPhotoPick) {
				listData.get(position).setChoose(true);
				hasSelect += 1;
			}

			refreshView(position);
			// The whole list is passed on, and the activity keeps the photos whose choose flag is
			// set.
			onPhotoSelectClickListener.onPhotoSelectClickListener(listData);
		}
	}
}
