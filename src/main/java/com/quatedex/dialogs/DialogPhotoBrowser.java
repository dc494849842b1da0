/*
 * Shows one photo in a full-screen dialog fragment, taken either from a local file or from a URL,
 * with a title header and a footer of share, info and delete actions. onCreateDialog builds and
 * shows the dialog, then initUI looks up the views and sets the title, initData loads the image,
 * and initListener wires the buttons, in that order, because each step uses views found by the one
 * before. GIF files play in a GIFView, and other images load through PhotoDownloaderController and
 * become zoomable once loaded. Tapping the image hides or shows the header and footer together,
 * and confirming a delete removes the file, tells an optional listener and closes the dialog.
 */
package com.quatedex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.IntentController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.DialogUtils;
import com.quatedex.utils.FileUtils;
import com.quatedex.utils.TextUtils;
import com.quatedex.views.GIFView;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

@SuppressLint({"InlinedApi", "NewApi"})
public class DialogPhotoBrowser extends DialogFragment implements OnClickListener {

    private Activity activity;
    private GIFView gifView;
    private RelativeLayout header, footer;
    private LinearLayout llFooter;
    private ImageView iv;
    private AdView adView;
    private OnDeletePhotoListener onDeletePhotoListener;
    private File file;
    private String url;
    // Only the three-argument constructor sets this and the listener together, so the default -1
    // is never reported through onDeleted.
    private int positionInGrid = -1;
    // When true, the footer weight sum is set to 2 in initUI.
    private boolean disableDelete = false;

    // Shared by the ACTION_DOWN and ACTION_UP cases of CheckForClickTouchListener; it holds the
    // event time of the last finger-down on the GIF view.
    private long m_DownTime = 0;
    // Set in onCreateDialog; initUI, initListener and initAdmob find their views through it, so
    // they only work after it is assigned.
    private Dialog dialog;

    public DialogPhotoBrowser(File file) {
        super();
        this.file = file;
    }

    public DialogPhotoBrowser(File file, int positionInGrid, OnDeletePhotoListener onDeletePhotoListener) {
        super();
        this.file = file;
        this.positionInGrid = positionInGrid;
        this.onDeletePhotoListener = onDeletePhotoListener;
    }

    public DialogPhotoBrowser(File file, boolean disableDelete) {
        super();
        this.file = file;
        this.disableDelete = disableDelete;
    }

    // Leaves file null, so the title, share and image come from the URL, and initUI sets the
    // footer weight sum to 1.
    public DialogPhotoBrowser(String url) {
        super();
        this.url = url;
    }

    // The system rebuilds a fragment through this constructor; onCreate then closes it.
    public DialogPhotoBrowser() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogController.dismissIfRestored(this, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept before super runs; it is the context for the dialog, image loading, animations and
        // the ads setting check.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = DialogUtils.getNewDialog(activity);
        dialog.setContentView(R.layout.dialog_photo_browser);
        dialog.show();

        // initData and initListener use iv and gifView, so initUI must run first.
        initUI();
        initData();
        initListener();
        return dialog;
    }

    private void initUI() {
        header = (RelativeLayout) dialog.findViewById(R.id.header);
        footer = (RelativeLayout) dialog.findViewById(R.id.footer);
        llFooter = (LinearLayout) dialog.findViewById(R.id.llFooter);
        iv = (ImageView) dialog.findViewById(R.id.iv);
        gifView = (GIFView) dialog.findViewById(R.id.gifView);

        // ui header
        String rawTitle = TextUtils.isStringNull(url) ? file.getPath() : url;
        // The title is the text after the last '/', so "/sdcard/Pictures/a.jpg" shows "a.jpg";
        // with no '/', lastIndexOf gives -1 and substring(0) keeps the whole string.
        UIController.setupUIParent(activity, dialog.findViewById(R.id.header),
                (ImageView) dialog.findViewById(R.id.ivLeft), R.drawable.ic_small_back,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                },
                (TextView) dialog.findViewById(R.id.tvTitle),
                rawTitle.substring(rawTitle.lastIndexOf('/') + 1));

        // ui footer
        if (file == null) {
            // The layout's own weight sum is changed only in these two cases: 1 for a URL, 2 when
            // deletion is disabled.
            llFooter.setWeightSum(1);
        } else if (disableDelete) {
            llFooter.setWeightSum(2);
        }
        // Makes the header transparent so it lies over the photo.
        header.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initData() {
        if (!TextUtils.isStringNull(url)) {
            PhotoDownloaderController.loadPhoto(activity, url, iv, true, new Callback() {

                @Override
                public void onSuccess() {
                    // The zoom attacher and its tap listener are added only after a successful
                    // load, so after an error, tapping the image does not toggle the header and
                    // footer.
                    new PhotoViewAttacher(iv).setOnPhotoTapListener(new PhotoTapListener());
                }

                @Override
                public void onError() {
                }
            });
        } else {
            // endsWith is case-sensitive, so a name ending in ".GIF" takes this branch and loads
            // as a still photo.
            if (!file.getPath().endsWith(".gif")) {
                PhotoDownloaderController.loadPhoto(activity, file, iv, true, new Callback() {

                    @Override
                    public void onSuccess() {
                        new PhotoViewAttacher(iv).setOnPhotoTapListener(new PhotoTapListener());
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else {
                // The GIF view replaces the image view, so header toggling comes from
                // CheckForClickTouchListener instead of PhotoTapListener.
                iv.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                gifView.loadGif(file.getPath());
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        dialog.findViewById(R.id.tvShare).setOnClickListener(this);
        dialog.findViewById(R.id.tvInfo).setOnClickListener(this);
        dialog.findViewById(R.id.tvDelete).setOnClickListener(this);
        gifView.setOnTouchListener(new CheckForClickTouchListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    private class CheckForClickTouchListener implements android.view.View.OnTouchListener {
        /**
         * Event times are in milliseconds: a down at 5000 and an up at 5080 give 80, which toggles
         * the bars, while an up at 5150 gives 150, which does nothing.
         */
        private static final long MAX_TOUCH_DURATION = 100;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_DownTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP:
                    if ((event.getEventTime() - m_DownTime) <= MAX_TOUCH_DURATION) {
                        if (header.getVisibility() == View.VISIBLE) {
                            // The fade-out starts before the view is set to GONE, and on showing,
                            // the view is made VISIBLE before the fade-in, so both animations can
                            // be seen.
                            header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            header.setVisibility(View.GONE);
                            footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            footer.setVisibility(View.GONE);
                        } else {
                            header.setVisibility(View.VISIBLE);
                            header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                            footer.setVisibility(View.VISIBLE);
                            footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the GIF view can still handle it.
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        AnimationController.setAnimationClick(v);
        if (v.getId() == R.id.tvShare) {
            // Local files are shared as a photo by path, and remote images are shared as the URL
            // text.
            if (TextUtils.isStringNull(url)) {
                IntentController.sharePhoto(activity, file.getPath());
            } else {
                IntentController.shareText(activity, url);
            }
        } else if (v.getId() == R.id.tvInfo) {
            FileUtils.showFileInfo(activity, file);
        } else if (v.getId() == R.id.tvDelete) {
            // Nothing is deleted until the OK action of this confirmation sheet is pressed.
            ActionSheet actionSheetDel = new ActionSheet(activity);
            actionSheetDel.setTitle(activity.getString(R.string.areYouSureDeleteItem));
            actionSheetDel.addActionOk(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete is followed by a media scan of the same path, then the listener
                    // is told the grid position and the dialog closes.
                    FileController.deleteFile(activity, file);
                    FileController.scanDeletedFile(activity, file.getPath());
                    if (onDeletePhotoListener != null)
                        onDeletePhotoListener.onDeleted(positionInGrid);
                    dismiss();
                }
            });
            actionSheetDel.show();
        }
    }

    // deletedPosition is the positionInGrid passed to the three-argument constructor.
    public interface OnDeletePhotoListener {
        public void onDeleted(int deletedPosition);
    }

    private class PhotoTapListener implements OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Does the same header and footer toggle as CheckForClickTouchListener, for images
            // shown through PhotoViewAttacher.
            if (header.getVisibility() == View.VISIBLE) {
                header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                header.setVisibility(View.GONE);
                footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                footer.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                header.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                footer.setVisibility(View.VISIBLE);
                footer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }
        }
    }

    // Called from every onResume while ads are enabled, so each resume looks up the view again and
    // sends a new ad request; the view is made visible only once an ad has loaded.
    private void initAdmob() {
        adView = (AdView) dialog.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // Each lifecycle method checks the setting again, and adView stays null if ads were never
        // initialized, so the null checks stop pause and destroy from touching a missing view.
        if (AppSettings.enableShowAds(activity)) {
            initAdmob();
            if (adView != null)
                adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (AppSettings.enableShowAds(activity)) {
            if (adView != null)
                adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (AppSettings.enableShowAds(activity)) {
            if (adView != null)
                adView.destroy();
        }
        super.onDestroy();
    }

}
