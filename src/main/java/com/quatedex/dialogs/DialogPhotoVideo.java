/*
 * Shows a grid of the image and .mp4 files found directly in one folder under external storage,
 * with actions to open, inspect and delete them. Building the dialog runs initUI, initData and
 * initListener in that order, because the later steps use the grid view found in the first.
 * initData scans the folder; for each file without a cached thumbnail it makes one on a worker
 * thread or through the photo loader, and saveThumbnail writes it and adds the row. listData and
 * adapter are shared by the grid, every delete path and the slide dialog. Each delete path removes
 * from listData and then notifies the adapter.
 */
package com.quatedex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.adapters.PhotoVideoAdapter;
import com.quatedex.adapters.rows.RowPhotoVideo;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.PhotoController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.UIController;
import com.quatedex.dialogs.DialogPhotoBrowser.OnDeletePhotoListener;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.BitmapUtils;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.EncodeUtils;
import com.quatedex.utils.FileUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.quatedex.views.staggeredgridview.StaggeredGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;

public class DialogPhotoVideo extends DialogFragment
{
	/**
	 * Tells the host that files were deleted from disk here, whether one at a time, all at once or
	 * from the slide dialog.
	 */
	public interface OnDataChangeListener
	{
		void onPhotoDeleted();
	}
	
	/**
	 * Optional; all three delete paths test it for null, so the one-argument constructor simply
	 * gets no callbacks.
	 */
	private OnDataChangeListener onDataChangeListener;
	/**
	 * Set in onAttach and used for every view, setting and thread call; worker threads get back to
	 * the UI thread through it.
	 */
	private Activity activity;
	private Dialog dialog;
	private AdView adView;
	
	private PhotoVideoAdapter adapter;
	private StaggeredGridView gv;
	/**
	 * Rows backing the adapter; stays null when the folder is empty or unreadable, which is why
	 * the size toggle and the delete-all flag test it.
	 */
	private ArrayList<RowPhotoVideo> listData;
	/**
	 * Path relative to the external storage root, joined with a slash in initData.
	 */
	private String imageDirectory = "";
	
	/**
	 * Lint's rule against fragment constructors with arguments is suppressed here; the folder is
	 * kept only in a field, not in an argument bundle.
	 */
	@SuppressLint("ValidFragment")
	public DialogPhotoVideo(String imageDirectory) 
	{
		super();
		this.imageDirectory = imageDirectory;
	}
	
	@SuppressLint("ValidFragment")
	public DialogPhotoVideo(String imageDirectory, OnDataChangeListener onDataChangeListener) 
	{
		super();
		this.imageDirectory = imageDirectory;
		this.onDataChangeListener = onDataChangeListener;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogPhotoVideo() 
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		DialogController.dismissIfRestored(this, savedInstanceState);
	}

	public void onAttach(Activity activity) 
	{
		this.activity = activity;
		super.onAttach(activity);
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The content view must be set before the init steps, because each of them looks up its
		// views on the dialog.
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.dialog_gridview);
		dialog.show();
		initUI();
		initData();
		initListener();
		
		return dialog;
	}
	
	private void initUI() 
	{
		//Header
		UIController.setupUIParent
		(
			activity, 
			dialog.findViewById(R.id.header), 
			(ImageView)dialog.findViewById(R.id.ivLeft), R.drawable.ic_small_menu, new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					AnimationController.setAnimationClick(v);
					ActionSheet actionSheet = new ActionSheet(activity);
					
					// The label names what the tap will do: it offers hide when sizes are shown
					// and show otherwise.
					String content = (AppSettings.isShowPhotoSize(activity))
							? getString(R.string.photoSizeHide)
							: getString(R.string.photoSizeShow);
					actionSheet.addAction
					(
						content, 
						new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// The setting is flipped first and then read again, so each row
								// gets the new value.
								AppSettings.updateShowPhotoSize(activity);
								if(listData != null)
								{
									for (int i = 0; i < listData.size(); i++) 
									{
										listData.get(i).setIsDisplaySize(AppSettings.isShowPhotoSize(activity));
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
					);
					
					// The boolean passed last is true only when listData holds rows; the confirm
					// step then loops over that list.
					actionSheet.addAction
					(
						getString(R.string.deleteAll), 
						new OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								ActionSheet actionSheet = new ActionSheet(activity);
								actionSheet.setTitle(getString(R.string.confirmDeleteAllFile));
								actionSheet.addActionOk
								(
									new OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											// Each file is deleted and then reported to the media
											// scanner by its path.
											for (int i = 0; i < listData.size(); i++) 
											{
												FileController.deleteFile(activity, new File(listData.get(i).getPath()));
												FileController.scanDeletedFile(activity, listData.get(i).getPath());
											}
											// Removing the list from itself empties it in place,
											// so the object the adapter was built with is cleared.
											listData.removeAll(listData);
											adapter.notifyDataSetChanged();
											
											if(onDataChangeListener != null)
												onDataChangeListener.onPhotoDeleted();
										}
									}
								);
								actionSheet.show();
							}
						}, 
						(listData != null && listData.size() > 0)
					);
					actionSheet.show();
				}
			},
			(ImageView)dialog.findViewById(R.id.ivRight), R.drawable.ic_small_close, new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					AnimationController.setAnimationClick(v);
					dismiss();
				}
			},
			(TextView)dialog.findViewById(R.id.tvTitle), getString(R.string.library)
		);
		
		//Grid View
		gv = (StaggeredGridView) dialog.findViewById(R.id.gv);
		// The empty-state image is attached here because initData may return before any adapter is
		// set.
		gv.setEmptyView(dialog.findViewById(R.id.ivEmpty));
	}
	
	private void initData() 
	{
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + imageDirectory);
		File[] listFile = dir.listFiles();
		// listFiles returns null for a missing path or a non-directory; that case and an empty
		// folder both leave listData and adapter null.
		if(listFile == null || listFile.length <= 0) 
		{
			return;
		}
		
		listData = new ArrayList<RowPhotoVideo>();
		
		// The grid has three columns sharing the screen width minus 40dp. On a 1080px screen at
		// density 3 that is (1080 - 120) / 3 = 320px per cell, and the same value is used as the
		// square thumbnail size.
		int imageWidth = ( (ScreenUtils.getScreenWidth(activity) - DPIUtils.dpToPx(getActivity(), 40)) / 3 );
		adapter = new PhotoVideoAdapter(activity, listData, imageWidth);
		gv.setAdapter(adapter);
		// Rows arrive in three ways: at once when a cached thumbnail exists, after a worker thread
		// for videos, or after the photo loader. Each one inserts at index 0, so the final order
		// depends on which finishes last.
		for (final File file : listFile) 
		{
			// Only top-level files are kept, and the extension match is case-sensitive.
			if(!file.isDirectory()) 
				if(    file.getName().endsWith(".png")
					|| file.getName().endsWith(".jpg")
					|| file.getName().endsWith(".jpeg")
					|| file.getName().endsWith(".gif")
					|| file.getName().endsWith(".bmp")
					|| file.getName().endsWith(".webp")
					|| file.getName().endsWith(".mp4")
				)
				{
					// The cache key is the Base64 form of the full path, so a file maps to the
					// same entry each time the dialog opens. The existence check and saveThumbnail
					// both append a further .jpg, so the file names they use agree.
					final String thumbnailName = EncodeUtils.encodeToBase64(file.getPath()) + ".jpg";
					File thumbnailFile = new File(FileUtils.folderSystem + "/Ciu/.data/Cache/" + thumbnailName + ".jpg");
					if(thumbnailFile.exists())
					{
						listData.add(0, new RowPhotoVideo(file.getPath(), FileUtils.getFileSizeString(new File(file.getPath())), AppSettings.isShowPhotoSize(activity)));
						adapter.notifyDataSetChanged();
					}
					else
					{
						if(file.getName().endsWith(".mp4"))
						{
							// Video frames are extracted off the UI thread; the resized result
							// goes to saveThumbnail back on the UI thread, which listData and the
							// adapter need.
							new Thread(new Runnable() 
							{
								@Override
								public void run() 
								{
									final Bitmap bitmap = BitmapUtils.createThumbnailFromPath(file.getPath());
									activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run() 
										{
											saveThumbnail(file, BitmapUtils.resizeBitmap(bitmap, imageWidth, imageWidth), thumbnailName);
										}
									});
								}
							}).start();
						}
						else
						{
							// A throwaway ImageView, never attached to the layout, is the load
							// target so the decoded bitmap can be read back in onSuccess.
							final ImageView imageView = new ImageView(activity);
							PhotoDownloaderController.loadPhoto(activity, new File(file.getPath()), imageView, false, new Callback() 
							{
								@Override
								public void onSuccess() 
								{
									Bitmap bitmap = BitmapUtils.getOriginBitmapFromImageView(imageView);
									saveThumbnail(file, BitmapUtils.resizeBitmap(bitmap, imageWidth, imageWidth), thumbnailName);
								}
								
								@Override
								public void onError() 
								{
									// If the loader fails, the file is decoded directly on a
									// worker thread. A null result still adds the row through
									// saveThumbnail's null branch.
									new Thread(new Runnable()
									{
										@Override
										public void run() 
										{
											final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
											activity.runOnUiThread(new Runnable()
											{
												@Override
												public void run() 
												{
													saveThumbnail(file, BitmapUtils.resizeBitmap(bitmap, imageWidth, imageWidth), thumbnailName);
												}
											});
										}
									}).start();
								}
							});
						}
					}
				}
		}
	}

	/**
	 * Must run on the UI thread, because its null branch touches listData and the adapter
	 * directly. With a bitmap, the file write runs on a worker thread and the row is added
	 * afterwards, so that row appears only once its thumbnail has been written.
	 */
	private void saveThumbnail(final File file, final Bitmap bitmap, final String thumbnailName)
	{
		if(bitmap != null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					PhotoController.saveThumbnail("Ciu/.data/Cache", thumbnailName + ".jpg", bitmap);
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							listData.add(0, new RowPhotoVideo(file.getPath(), FileUtils.getFileSizeString(new File(file.getPath())), AppSettings.isShowPhotoSize(activity)));
							adapter.notifyDataSetChanged();
							// The bitmap is recycled only after the write has finished, on the UI
							// thread.
							bitmap.recycle();
						}
					});
				}
			}).start();
		}
		else
		{
			// No thumbnail could be made, so the row is added without one and nothing is cached;
			// the next opening tries again.
			listData.add(0, new RowPhotoVideo(file.getPath(), FileUtils.getFileSizeString(new File(file.getPath())), AppSettings.isShowPhotoSize(activity)));
			adapter.notifyDataSetChanged();
		}
	}

	private void initListener() 
	{
		gv.setOnItemClickListener
		(
			new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					initItemClick(position);
				}
			}
		);
		gv.setOnItemLongClickListener
		(
			new OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) 
				{
					ActionSheet actionSheet = new ActionSheet(activity);
					actionSheet.addAction
					(
						getString(R.string.open), 
						new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								initItemClick(position);
							}
						}
					);
					
					actionSheet.addAction
					(
						getString(R.string.info), 
						new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								FileUtils.showFileInfo(activity, new File(listData.get(position).getPath()));
							}
						}
					);
					
					actionSheet.addAction
					(
						getString(R.string.delete), 
						new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								ActionSheet actionSheet = new ActionSheet(activity);
								actionSheet.setTitle(activity.getString(R.string.areYouSureDeleteItem));
								actionSheet.addActionOk
								(
									new OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											// The file is deleted before its row is removed,
											// because its path is read from that row; position is
											// the one captured at long-press time.
											FileController.deleteFile(activity, new File(listData.get(position).getPath()));
											FileController.scanDeletedFile(activity, listData.get(position).getPath());
											listData.remove(position);
											adapter.notifyDataSetChanged();
											
											if(onDataChangeListener != null)
												onDataChangeListener.onPhotoDeleted();
										}
									}
								);
								actionSheet.show();
							}
						}
					);
					
					actionSheet.show();
					// Returning true consumes the long press, so the tap listener does not fire as
					// well.
					return true;
				}
				
				
			}
		);
	}
	
	/**
	 * Opens the slide viewer on the shared listData at the tapped position. Its delete callback
	 * removes the row by grid index and notifies the host, like the other delete paths.
	 */
	private void initItemClick(int position)
	{
		// The check uses the same tag the slide dialog is shown with, and a new one is shown only
		// when it passes.
		if(DialogController.enableShowDialogFragment(getFragmentManager(), DialogSlidePhotoVideo.class.getSimpleName()))
		{
			new DialogSlidePhotoVideo(listData, position, new OnDeletePhotoListener() 
			{
				@Override
				public void onDeleted(int positionInGrid) 
				{
					listData.remove(positionInGrid);
					adapter.notifyDataSetChanged();
					
					if(onDataChangeListener != null)
						onDataChangeListener.onPhotoDeleted();
				}
			}).show(getFragmentManager(), DialogSlidePhotoVideo.class.getSimpleName());
		}
	}
	
	/**
	 * The banner stays hidden until an ad actually loads, when the listener reveals it.
	 */
	private void initAdmob() 
	{
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener
		(
			new AdListener() 
			{
				@Override
				public void onAdLoaded() 
				{
					adView.setVisibility(View.VISIBLE);
				}
			}
		);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onResume()
	{
		// initAdmob runs on every resume while ads are enabled, so each return to the dialog sends
		// a fresh ad request before the view is resumed.
		if(AppSettings.enableShowAds(activity))
		{
			initAdmob();
			if(adView != null)
				adView.resume();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		if(AppSettings.enableShowAds(activity))
		{
			if(adView != null)
				adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
		if(AppSettings.enableShowAds(activity))
		{
			if(adView != null)
				adView.destroy();
		}
		super.onDestroy();
	}
}
