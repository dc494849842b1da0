/*
 * Shows a dialog that loads a photo from a file path into a GL preview, builds a strip of
 * thumbnail previews for each effect in the current effect group, and applies the chosen effect at
 * an intensity set by a seek bar. onCreateDialog finds the views, then loads data, then wires
 * listeners. When the preview surface is created, loadImage runs, and its success path calls
 * initEffects to fill the strip. The fields position, listEffects and currentEffect are shared by
 * the click, touch and seek bar handlers, and changing the group or the photo runs loadImage
 * again. Saving takes the filtered bitmap from the GL view, writes it on a worker thread, then
 * opens a photo browser on the UI thread.
 */
package cogm.iphogggnex.cameraproffgg.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cogm.iphogggnex.cameraproffgg.R;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView.DisplayMode;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView.OnSurfaceCreatedCallback;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView.QueryResultBitmapCallback;

import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.camera.dialogs.DialogEffectPicker.OnEffectPickerListener;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.PhotoController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.ToastController;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AndroidUtils;
import com.quatedex.utils.BitmapUtils;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.quatedex.views.actionsheet.ActionSheetProcessing;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;

import java.io.File;

public class DialogApplyEffect extends DialogFragment implements OnClickListener{
    private Activity activity;
    private Dialog dialog;

    private TextView tvTitle;
    private String title;
    private String filePath;
    private AdView adView;

    private ImageGLSurfaceView iv;

    private LinearLayout llEffects;
    private SeekBar seekBar;
    private GradientDrawable selectedBackground;
    /**
     * position is the effect group now shown; firstPosition keeps the group at opening so
     * onDismiss can tell whether it changed.
     */
    private int position, firstPosition;
    private String[] listEffects;
    private String currentEffect;

    /**
     * Intensity in percent used when an effect has no saved value; 90 becomes a filter intensity
     * of 0.9.
     */
    private final int defaultProgress = 90;

    private OnDismissDialogListener onDismissDialogListener;

    public DialogApplyEffect(String title, String filePath, OnDismissDialogListener onDismissDialogListener){
        this.title = title;
        this.filePath = filePath;
        this.onDismissDialogListener = onDismissDialogListener;
    }

    // The system rebuilds a fragment through this constructor; onCreate then closes it.
    public DialogApplyEffect() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogController.dismissIfRestored(this, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = DialogUtils.getNewDialog(activity);
        dialog.setContentView(R.layout.dialog_apply_effect);

        dialog.show();

        // Order matters: initData and initListener use iv and seekBar, which initUI assigns.
        initUI();
        initData();
        initListener();

        return dialog;
    }

    @SuppressLint("NewApi")
    private void initUI(){
        tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);

        iv = (ImageGLSurfaceView)dialog.findViewById(R.id.iv);
        llEffects = (LinearLayout)dialog.findViewById(R.id.llEffects);

        seekBar = (SeekBar)dialog.findViewById(R.id.seekBar);
        seekBar.getProgressDrawable().setColorFilter(AppSettings.getAppColor(activity), PorterDuff.Mode.SRC_IN);
        // getThumb only exists from Jelly Bean, so older versions keep the default thumb colour.
        if(AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN){
            seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        tvTitle.setText(title);

        // One drawable instance is reused as the highlight for whichever effect row is selected,
        // with a 1 dp stroke in the app colour.
        selectedBackground = (GradientDrawable)getResources().getDrawable(R.drawable.bg_button_selected);
        selectedBackground.setStroke(DPIUtils.dpToPx(activity, 1), AppSettings.getAppColor(activity));

        ColorController.setBackgroundColor(activity, dialog.findViewById(R.id.header));

    }

    private void initData(){
        // Both fields start from the saved group, so a later pick that differs from it counts as a
        // change on dismiss.
        position = firstPosition = EffectsSettings.getCurrentPosition(activity);

        listEffects = EffectsUtils.getEffectsChild(position);

        iv.setSurfaceCreatedCallback(new OnSurfaceCreatedCallback() {

            @Override
            public void surfaceCreated() {
                // loadImage shows a sheet and touches views, so the surface callback hands it to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadImage();
                    }
                });
            }
        });

        iv.setDisplayMode(DisplayMode.DISPLAY_ASPECT_FIT);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener(){
        dialog.findViewById(R.id.ivLeft).setOnClickListener(this);
        dialog.findViewById(R.id.ivRight).setOnClickListener(this);
        dialog.findViewById(R.id.ivRemake).setOnClickListener(this);
        iv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and hold compares before and after: DOWN clears the filter with an empty
                // config to show the original, and UP puts currentEffect back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv.setFilterWithConfig("");
                        break;
                    case MotionEvent.ACTION_UP:
                        iv.setFilterWithConfig(currentEffect);
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, which keeps the UP event coming to this
                // listener.
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromTouch) {
                // Progress is divided by 100, so 45 becomes 0.45. setProgress from code also lands
                // here, so the value is stored again under the current effect's key whenever a row
                // is selected.
                float intensity = progress / 100f;
                iv.setFilterIntensity(intensity);
                DataController.saveData(activity, currentEffect, progress);
            }
        });
    }

    @SuppressLint("InflateParams")
    public void initEffects(Bitmap bitmap){
    	iv.setImageBitmap(bitmap);
    	// Clearing first keeps rows from piling up when a group or photo change rebuilds the
    	// strip.
    	llEffects.removeAllViews();

		// One square thumbnail, an eighth of the screen width per side, is shared by every row; a
		// 1080 px wide screen gives 135×135.
		final Bitmap bitmapThumbnail = BitmapUtils.resizeBitmap(bitmap, ScreenUtils.getScreenWidth(activity)/8, ScreenUtils.getScreenWidth(activity)/8);
		for(int i = 0; i < listEffects.length; i++) {
			final String eff = listEffects[i];
			final View view = activity.getLayoutInflater().inflate(R.layout.row_effect_child, null);
			final ImageGLSurfaceView imageView = (ImageGLSurfaceView)view.findViewById(R.id.iv);
			TextView textView = (TextView)view.findViewById(R.id.tv);
			// Each row has its own GL view, so the thumbnail and filter can only be set once that
			// row's surface exists. Rows always preview at 0.9, whatever intensity was saved.
			imageView.setSurfaceCreatedCallback(new OnSurfaceCreatedCallback() {
				@Override
				public void surfaceCreated() {
					imageView.setImageBitmap(bitmapThumbnail);
					imageView.setFilterWithConfig(eff);
					imageView.setFilterIntensity(0.9f);
				}
			});
			// The first row starts highlighted to match currentEffect being set to listEffects[0]
			// after the loop.
			if(i == 0){
				view.setBackgroundDrawable(selectedBackground);
			}
			// Labels are numbered from 1, so the third row reads "effect 3" in the current
			// language.
			textView.setText(getString(R.string.effect) + " " + (i+1));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(0, 0, DPIUtils.dpToPx(activity, 10), 0);
			view.setLayoutParams(params);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationController.setAnimationClick(v);
					// Resetting by index assumes llEffects has one child per entry of listEffects,
					// as the loop above builds it.
					for(int i = 0; i < listEffects.length; i++){
						llEffects.getChildAt(i).setBackgroundResource(R.drawable.bg_button_select);
					}
					v.setBackgroundDrawable(selectedBackground);
					currentEffect = eff;
					iv.setFilterWithConfig(currentEffect);
					
					// Each effect brings back its own stored intensity, or 90 if none was saved.
					final int progress = DataController.getData(activity, currentEffect, defaultProgress);
					iv.setFilterIntensity(progress / 100.0f);
					seekBar.setProgress(progress);
				}
			});
			llEffects.addView(view);
		}
		
		// After the strip is built, the first effect is applied to the main preview.
		currentEffect = listEffects[0];
		iv.setFilterWithConfig(currentEffect);
    	final int progress = DataController.getData(activity, currentEffect, defaultProgress);
    	// The intensity and seek bar are set 20 ms later through a Handler on the calling thread's
    	// looper.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				iv.setFilterIntensity(progress / 100.0f);
		    	seekBar.setProgress(progress);
			}
		}, 20);
    }

    private void loadImage(){
    	// A non-cancelable progress sheet covers the load and is closed in both success and error
    	// callbacks.
    	final ActionSheetProcessing actionSheetProcessing = new ActionSheetProcessing(activity);
    	actionSheetProcessing.setCancelable(false);
    	actionSheetProcessing.show();
    	// A throwaway ImageView is the load target; on success the bitmap is read back from it and
    	// passed to initEffects.
    	final ImageView imageView = new ImageView(activity);
    	PhotoDownloaderController.loadPhoto(activity, new File(filePath), imageView, false, new Callback() {

			@Override
			public void onSuccess() {
				initEffects(BitmapUtils.getOriginBitmapFromImageView(imageView));
				actionSheetProcessing.close();
			}

			@Override
			public void onError() {
				actionSheetProcessing.close();
				ToastController.toastErrorGeneral(activity);
			}
		});
    }

    private void savePhoto(){
    	final ActionSheetProcessing actionSheetProcessing = new ActionSheetProcessing(activity);
    	actionSheetProcessing.setCancelable(false);
    	actionSheetProcessing.show();
    	// The GL view delivers the filtered bitmap through a callback. The file write then runs on
    	// a new thread, and the UI work goes back through runOnUiThread.
    	iv.getResultBitmap(new QueryResultBitmapCallback() {

			@Override
			public void get(final Bitmap bmp) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final String photoPath = PhotoController.savePhoto("Camera365", bmp);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								actionSheetProcessing.close();
								// A null path means the save failed, and that is reported as a
								// memory error.
								if(photoPath != null){
									FileController.scanAddedFile(activity, photoPath);
									// The browser opens only when the controller allows a dialog
									// with that tag to be shown.
									if(DialogController.enableShowDialogFragment(getFragmentManager(), DialogPhotoBrowser.class.getSimpleName())){
										new DialogPhotoBrowser(new File(photoPath)).show(getFragmentManager(), DialogPhotoBrowser.class.getSimpleName());
									}
								}else{
									ToastController.toastErrorMemory(activity);
								}
							}
						});
					}
				}).start();
			}
		});
    }

    @Override
    public void onClick(View v) {
        AnimationController.setAnimationClick(v);
        if(v.getId() == R.id.ivLeft){
            dismiss();
        }else if(v.getId() == R.id.ivRight){
            savePhoto();
        }else if(v.getId() == R.id.ivRemake){
            ActionSheet actionSheet = new ActionSheet(activity);
            /**
             * Change Effects
             */
            actionSheet.addAction(getString(R.string.changeEffect), new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(DialogController.enableShowDialogFragment(getFragmentManager(), DialogEffectPicker.class.getSimpleName())){
                        new DialogEffectPicker(new OnEffectPickerListener() {

                            @Override
                            public void onPicked(int pos, String effectName) {
                                // Picking the group already shown does nothing. Otherwise the
                                // title and effect list are replaced, loadImage rebuilds the strip
                                // from the photo, and the new group is saved.
                                if(position != pos){
                                    position = pos;
                                    title = effectName;
                                    tvTitle.setText(title);
                                    listEffects = EffectsUtils.getEffectsChild(position);
                                    loadImage();
                                    EffectsSettings.saveCurrentPosition(activity, position);
                                }
                            }
                        }).show(getFragmentManager(), DialogEffectPicker.class.getSimpleName());
                    }
                }
            });
            /**
             * change Photo
             */
            actionSheet.addAction(getString(R.string.changePhoto), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPicker.pickAPhoto(activity, new PhotoPicker.PickAPhotoListener() {
                        @Override
                        public void onSuccessful(String path) {
                            // The new path is stored at once, but loading waits 100 ms.
                            filePath = path;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadImage();
                                }
                            }, 100);
                        }
                    });
                }
            });
            actionSheet.show();
        }
    }

    /**
     * onDismiss() reports every close; onDismiss(int) also passes the new group when it differs
     * from the one at opening.
     */
    public interface OnDismissDialogListener{
        void onDismiss();
        void onDismiss(int position);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(onDismissDialogListener != null){
            onDismissDialogListener.onDismiss();
            // For example, opened on group 2 and picked 5: onDismiss() runs, then onDismiss(5).
            // Reopening on 2 and closing on 2 gives only onDismiss().
            if(position != firstPosition){
                onDismissDialogListener.onDismiss(this.position);
            }
        }
        super.onDismiss(dialog);
    }

    private void initAdmob(){
        adView = (AdView)dialog.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        // initAdmob runs on every resume while ads are enabled, so each resume sets a listener and
        // sends a new ad request before resuming the view.
        if(AppSettings.enableShowAds(activity)){
            initAdmob();
            if(adView != null){
                adView.resume();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pause and destroy act only when ads are enabled and an ad view was found in an earlier
        // resume.
        if(AppSettings.enableShowAds(activity)){
            if(adView != null){
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(AppSettings.enableShowAds(activity)){
            if(adView != null){
                adView.destroy();
            }
        }
        super.onDestroy();
    }
}
