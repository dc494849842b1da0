/*
 * Builds a dialog anchored to the bottom of the screen in which the user picks a whole number on a
 * seek bar and then confirms or cancels. The constructor inflates the sheet container once.
 * setTitle appends a bold row to it right away, while show() appends the seek bar, OK and Cancel
 * rows and opens a new dialog around it. The setters are only read inside show(), so they must be
 * called before it. OK reports the bar's current value, while Cancel or a tap on the backdrop
 * reports the default value.
 */
package com.quatedex.views.actionsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AndroidUtils;
import com.quatedex.utils.DialogUtils;

@SuppressLint({"InflateParams", "NewApi"})
public class ActionSheetSeekbar {
	
	private Activity activity;

	private Dialog mDialog;
	private View mContentView;
	private LinearLayout llAction;
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
	
	// Applied through setMax before setProgress in show(), so the default value is not first
	// clamped to SeekBar's built-in maximum of 100.
	private int maxProgress = 100;
	private int defaultProgress = 0;

	private OnSeekbarPickedListener onSeekbarPickedListener;
	
	private ViewGroup vAction;
	private TextView tvAction;

	public ActionSheetSeekbar(Activity activity) {
		this.activity = activity;

		mContentView = LayoutInflater.from(activity).inflate(
				R.layout.action_sheet_parent_bottom, null);
		llAction = (LinearLayout) mContentView.findViewById(R.id.llAction);

		llAction.setBackgroundColor(AppSettings.getAppColor(activity));

		// Tapping the area around the sheet counts as a cancel. mDialog is only assigned in
		// show(), which is also what puts this view on screen.
		mContentView.findViewById(R.id.rlParent).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						if (onSeekbarPickedListener != null) {
							onSeekbarPickedListener.onPickCancel(defaultProgress);
						}
					}
				});
	}
	
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public void setDefaultProgress(int defaultProgress) {
		this.defaultProgress = defaultProgress;
	}
	
	public void setOnSeekbarChange(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}
	
	public void setSeekbarPickedListener(OnSeekbarPickedListener onSeekbarPickedListener) {
		this.onSeekbarPickedListener = onSeekbarPickedListener;
	}

	public void show() {
		// A second show() takes the content back from the first dialog and replaces the three rows
		// that the first one added.
		if (mContentView.getParent() != null) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
			// Rows added by setTitle before the first show() sit ahead of these three and are
			// kept.
			llAction.removeViews(llAction.getChildCount() - 3, 3);
		}
		ViewGroup ve;
		final TextView tvProgress;
		final SeekBar sb;

		ve = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.action_sheet_child_seekbar, null);
		tvProgress = (TextView) ve.findViewById(R.id.tvProgress);
		sb = (SeekBar) ve.findViewById(R.id.sb);
		sb.getProgressDrawable().setColorFilter(
				activity.getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_IN);
		// THUMB COLOR ONLY 4.1+
		if(AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			sb.getThumb().setColorFilter(Color.WHITE,
					PorterDuff.Mode.MULTIPLY);
		}
		sb.setMax(maxProgress);
		sb.setProgress(defaultProgress);
		// A caller-supplied listener replaces the built-in one entirely, so the progress label
		// stays hidden and no minimum is enforced.
		if (onSeekBarChangeListener != null) {
			sb.setOnSeekBarChangeListener(onSeekBarChangeListener);
		} else {
			tvProgress.setVisibility(View.VISIBLE);
			tvProgress.setText(defaultProgress+"/"+maxProgress);
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Keeps the value at 1 or more. Dragging to 0 with max 100 briefly writes
					// "0/100", then setProgress(1) fires this callback again and the label ends as
					// "1/100". The first label still shows defaultProgress, even 0, because this
					// listener is attached after setProgress.
					if(progress > 0) {
						tvProgress.setText(progress+"/"+maxProgress);
					} else {
						tvProgress.setText(progress+"/"+maxProgress);
						seekBar.setProgress(1);
					}
				}
			});
		}
		
		llAction.addView(ve);

		vAction = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.action_sheet_child_button, null);
		tvAction = (TextView) vAction.findViewById(R.id.tv);
		tvAction.setText(activity.getString(R.string.ok));
		llAction.addView(vAction);
		vAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				mDialog.dismiss();
				if (onSeekbarPickedListener != null) {
					// Reports the bar's live value, which may differ from defaultProgress.
					onSeekbarPickedListener.onPickSuccess(sb.getProgress());
				}
			}
		});

		ViewGroup vc = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.action_sheet_child_button, null);
		TextView tv = (TextView) vc.findViewById(R.id.tv);
		tv.setText(activity.getString(R.string.cancel));
		vc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				mDialog.dismiss();
				if (onSeekbarPickedListener != null) {
					// Cancel hands back the value the sheet opened with, not the one the bar was
					// moved to.
					onSeekbarPickedListener.onPickCancel(defaultProgress);
				}
			}
		});
		llAction.addView(vc);

		DisplayMetrics metrics = new DisplayMetrics();
		Rect rect = new Rect();

		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);

		// A new dialog is made on every call. mContentView was detached above so that it can
		// become this dialog's content.
		mDialog = DialogUtils.getNewDialogTransparent(activity,
				R.style.dialogAnimSlideUpDown);
		mDialog.setContentView(mContentView);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		// The window spans the full screen width and the height below the top of the visible
		// frame. For example, a 1920 px screen with a 72 px status bar gives a height of 1848 px,
		// and Gravity.BOTTOM pins the sheet to the bottom edge.
		mDialog.getWindow().getAttributes().width = metrics.widthPixels;
		mDialog.getWindow().getAttributes().height = metrics.heightPixels
				- rect.top;
		mDialog.show();
	}

	// The row is added at once, so it must be called before show() to appear above the seek bar.
	public void setTitle(String title) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.action_sheet_child_button, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv);
		tvTitle.setTypeface(null, Typeface.BOLD);
		tvTitle.setText(title);
		llAction.addView(view);
	}
	
	// Both callbacks run after the dialog has been dismissed.
	public static interface OnSeekbarPickedListener {
		public void onPickSuccess(int progress);
		public void onPickCancel(int defaultProgress);
	}
	
}
