package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.quatedex.R;
import com.quatedex.settings.AppSettings;
import com.quatedex.views.actionsheet.ActionSheet;

/**
 * Paints views with the app colour (AppSettings.getAppColor, an ARGB value) and lets the user
 * pick that colour.
 */
@SuppressLint("InflateParams")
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
		ViewCompat.setBackgroundTintList(bt, ColorStateList.valueOf(AppSettings.getAppColor(activity)));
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
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.favoriteColor));

		View vPicker = LayoutInflater.from(activity).inflate(R.layout.action_sheet_child_color_picker, null);
		final ColorPicker colorPicker = (ColorPicker) vPicker.findViewById(R.id.colorPicker);
		colorPicker.addSVBar((SVBar) vPicker.findViewById(R.id.svBar));
		colorPicker.addValueBar((ValueBar) vPicker.findViewById(R.id.valueBar));
		colorPicker.setColor(AppSettings.getAppColor(activity));
		colorPicker.setOldCenterColor(AppSettings.getAppColor(activity));
		actionSheet.addView(vPicker);

		actionSheet.setMessage(activity.getString(R.string.confirmRestart));
		actionSheet.addActionOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAppColorAndRestart(activity, colorPicker.getColor());
			}
		});
		actionSheet.addAction(activity.getString(R.string.resetDefault), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAppColorAndRestart(activity, AppSettings.defaultAppColor);
			}
		});
		actionSheet.show();
	}

	private static void saveAppColorAndRestart(Activity activity, int color) {
		AppSettings.saveAppColor(activity, color);
		activity.finish();
		Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}
}
