package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.quatedex.R;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;

/**
 * Paints views with the app colour (AppSettings.getAppColor, an ARGB value) and lets the user
 * pick that colour.
 */
@SuppressLint({"InflateParams", "NewApi"})
public class ColorController {

	public static void setBackgroundColor(Activity activity, View view) {
		view.setBackgroundColor(AppSettings.getAppColor(activity));
	}

	public static void setTintColor(Activity activity, ImageView iv) {
		iv.setColorFilter(AppSettings.getAppColor(activity));
	}

	/**
	 * Tints the background of the button with the app colour.
	 */
	public static void setTintColor(Activity activity, Button bt) {
		bt.setBackgroundTintList(ColorStateList.valueOf(AppSettings.getAppColor(activity)));
	}

	/**
	 * @param colorRes colour resource id
	 */
	public static void setTintColor(Activity activity, ImageView iv, int colorRes) {
		iv.setColorFilter(activity.getResources().getColor(colorRes));
	}

	public static void setTintColorWhite(Activity activity, ImageView iv) {
		iv.setColorFilter(activity.getResources().getColor(R.color.white));
	}

	/**
	 * A bottom sheet with a colour wheel preset to the app colour. OK saves the picked colour,
	 * Reset default saves the default one; both restart the app at its start screen, because
	 * every screen takes the colour when it is built.
	 */
	public static void changeAppColor(final Activity activity) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.action_sheet_parent_bottom, null);
		LinearLayout llAction = (LinearLayout) contentView.findViewById(R.id.llAction);
		llAction.setBackgroundColor(AppSettings.getAppColor(activity));

		final Dialog dialog = DialogUtils.getNewDialogTransparent(activity, R.style.dialogAnimSlideUpDown);

		llAction.addView(newRow(activity, activity.getString(R.string.favoriteColor), true));

		View vPicker = LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_color_picker, null);
		final ColorPicker colorPicker = (ColorPicker) vPicker.findViewById(R.id.colorPicker);
		colorPicker.addSVBar((SVBar) vPicker.findViewById(R.id.svBar));
		colorPicker.addValueBar((ValueBar) vPicker.findViewById(R.id.valueBar));
		colorPicker.setColor(AppSettings.getAppColor(activity));
		colorPicker.setOldCenterColor(AppSettings.getAppColor(activity));
		llAction.addView(vPicker);

		llAction.addView(newRow(activity, activity.getString(R.string.confirmRestart), false));

		View vOk = newRow(activity, activity.getString(R.string.ok), false);
		vOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				dialog.dismiss();
				saveAppColorAndRestart(activity, colorPicker.getColor());
			}
		});
		llAction.addView(vOk);

		View vReset = newRow(activity, activity.getString(R.string.resetDefault), false);
		vReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				dialog.dismiss();
				saveAppColorAndRestart(activity, AppSettings.defaultAppColor);
			}
		});
		llAction.addView(vReset);

		View vCancel = newRow(activity, activity.getString(R.string.cancel), false);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				dialog.dismiss();
			}
		});
		llAction.addView(vCancel);

		contentView.findViewById(R.id.rlParent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		Rect rect = new Rect();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		dialog.setContentView(contentView);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().getAttributes().width = metrics.widthPixels;
		dialog.getWindow().getAttributes().height = metrics.heightPixels - rect.top;
		dialog.show();
	}

	private static View newRow(Activity activity, String text, boolean isTitle) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_button, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		if (isTitle) {
			tv.setTypeface(null, Typeface.BOLD);
		}
		tv.setText(text);
		return view;
	}

	private static void saveAppColorAndRestart(Activity activity, int color) {
		AppSettings.saveAppColor(activity, color);
		activity.finish();
		Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}
}
