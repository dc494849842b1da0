/*
 * Helpers for dialogs: a check that no fragment with a given tag is already present, a guard that
 * closes dialog fragments rebuilt from saved state, and the exit confirmation dialog, which can
 * end the activity and may also show banner and interstitial ads.
 */
package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatedex.R;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint({"InlinedApi", "NewApi"})
public class DialogController {

    /**
     *
     * @param fm FragmentManager
     * @param tagDialogFragment Tag name of DialogFragment
     * @return True - can show DialogFragment/False - can not show DialogFragment
     */
    public static boolean enableShowDialogFragment(FragmentManager fm, String tagDialogFragment) {
        // Returns true only when the FragmentManager holds no fragment under that tag, so a caller
        // can avoid adding a second copy of the same dialog fragment.
        Fragment prev = fm.findFragmentByTag(tagDialogFragment);
        return !(prev != null);
    }

    /**
     * Called from a dialog fragment's onCreate. One that the system rebuilds after a restart has
     * lost the files and listener its caller handed it, so it closes instead of showing.
     */
    public static void dismissIfRestored(DialogFragment dialogFragment, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Turning off showsDialog before dismiss keeps the fragment from displaying its dialog
            // while it is removed.
            dialogFragment.setShowsDialog(false);
            dialogFragment.dismiss();
        }
    }

	/**
	 * 
	 * @param activity activity
	 */
	public static void showDialogExit(final Activity activity, InterstitialAd inAds) {
		final Dialog dialog = DialogUtils.getNewDialog(activity, android.R.style.Animation_Dialog, false);
		dialog.setContentView(R.layout.dialog_exit);
		
		View layoutParent = dialog.findViewById(R.id.layoutParent);
		
		View tvCancel = dialog.findViewById(R.id.tvCancel);
		View tvAccept = dialog.findViewById(R.id.tvOK);
		View tvDontShowAgain = dialog.findViewById(R.id.tvDontShowAgain);
		
		ColorController.setBackgroundColor(activity, layoutParent);

		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				dialog.dismiss();
			}
		});
		
		tvAccept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				activity.finish();
			}
		});
		
		// Stores false as the confirm-exit setting, then closes the activity just as the OK button
		// does.
		tvDontShowAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationController.setAnimationClick(v);
				AppSettings.saveConfirmExit(activity, false);
				activity.finish();
			}
		});
		
		dialog.show();
		
		/* Show AdView */
		if (AppSettings.enableShowAds(activity)) {
			final AdView adView = (AdView)dialog.findViewById(R.id.adView);
			adView.setAdListener(new AdListener() { @Override public void onAdLoaded() { adView.setVisibility(View.VISIBLE); }});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

            /* Show InterstitialAd */
            if(inAds!=null && inAds.isLoaded()) inAds.show();
		}
	}

}
