/*
 * Runs the app's main menu screen. onCreate builds the layout, fills a staggered grid with menu
 * rows sized from the screen width, wires item clicks, then sets up the side drawer menu. Each
 * grid position either starts a camera activity directly or opens an effect picker dialog. The two
 * file-based entries first pass a storage permission check that continues in handleRequestCode,
 * either at once or from onRequestPermissionsResult. Picking a photo only records state that
 * onResume later uses to open the apply-effect dialog, while a Handler animates one grid cell
 * until onDestroy clears it.
 */
package cogm.iphogggnex.cameraproffgg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cogm.iphogggnex.cameraproffgg.adapters.MainMenuAdapter;
import cogm.iphogggnex.cameraproffgg.adapters.rows.RowMainMenu;
import cogm.iphogggnex.cameraproffgg.dialogs.DialogApplyEffect;
import cogm.iphogggnex.cameraproffgg.utils.CameraUtils;

import com.quatedex.CiuAds;
import com.quatedex.QuateDex;
import com.quatedex.camera.CameraGIF;
import com.quatedex.camera.CameraNormal;
import com.quatedex.camera.adapters.rows.RowEffectParent;
import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.ToastController;
import com.quatedex.controller.UIController;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.settings.AppSettings;
import com.quatedex.tracker.InstallReferrer;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class MainActivity extends FragmentActivity {

    /**
     * Alias of this, so the anonymous listeners below can pass the activity without writing
     * MainActivity.this.
     */
    private final Activity activity = this;
    private DrawerLayout drawerLayout;
    private StaggeredGridView gv;
    private AdView adView;
    private InterstitialAd inAds;
    /**
     * Request codes passed through requestPermission. handleRequestCode maps 1 to the photo-edit
     * flow and 2 to the library dialog, and does nothing for any other code.
     */
    private final int requestEditor = 1, requestLibrary = 2;
    private MainMenuAdapter mainMenuAdapter;
    private ArrayList<RowMainMenu> listData;
    private final Handler handler = new Handler();

    /**
     * Written by the photo picker callback and read in onResume, which opens the apply-effect
     * dialog for this path once and then clears isGotoEdit so a later resume does not reopen it.
     */
    private String currentFilePath;
    /**
     * enableShowInAds starts true and is cleared the first time a click path shows the
     * interstitial. Nothing here sets it back, so those paths show the interstitial at most once
     * per activity instance.
     */
    private boolean isGotoEdit = false, enableShowInAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Setup sdk app.
         */
        QuateDex.setupScreen(activity);
        // initUI must run first because initData and initListener use gv, and initMenu uses
        // drawerLayout, both assigned from the layout that initUI inflates.
        initUI();
        initData();
        initListener();
        QuateDex.initMenu(this, "ExampleDev", drawerLayout,
                ((ListView) findViewById(R.id.lvLeft)));

        /*
         * Track the app install.
         */
        InstallReferrer.trackingInstall(activity);
    }

    private void initUI() {
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        gv = (StaggeredGridView) findViewById(R.id.gv);

        // The header's left icon plays the click animation and then opens the left drawer.
        UIController.setupUIParent(activity, findViewById(R.id.header), (ImageView) findViewById(R.id.ivLeft), R.drawable.ic_small_menu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationController.setAnimationClick(v);
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }, (TextView) findViewById(R.id.tvTitle));
        ColorController.setBackgroundColor(activity, findViewById(R.id.layoutLeft));
    }

    private void initData() {
        listData = CameraUtils.getMainMenu(activity);
        // Each grid cell is a third of the screen width. For example, a 1080 px wide screen gives
        // width 360.
        int width = ScreenUtils.getScreenWidth(activity) / 3;
        mainMenuAdapter = new MainMenuAdapter(activity, listData, width);
        gv.setAdapter(mainMenuAdapter);

        ViewGroup.LayoutParams params = gv.getLayoutParams();
        // The grid box is two cells wide plus 60 dp and three cells tall plus 80 dp. With 360 px
        // cells that is 720 px plus 60 dp wide and 1080 px plus 80 dp tall.
        params.width = 2 * width + DPIUtils.dpToPx(activity, 60);
        params.height = 3 * width + DPIUtils.dpToPx(activity, 80);
        gv.setLayoutParams(params);

        final int[] imageArray = new int[]{R.drawable.ic_gif_1, R.drawable.ic_gif_2, R.drawable.ic_gif_3, R.drawable.ic_gif_4};
        // Reposts itself every 300 ms until onDestroy removes it, cycling frames 0, 1, 2, 3, 0 for
        // a full loop of 1.2 s. It needs listData to hold at least three rows.
        Runnable runnable = new Runnable() {
            int i = 0;

            @Override
            public void run() {
                // Only row 2, the same position that opens the GIF camera, gets its avatar
                // swapped, and notifyDataSetChanged redraws the grid so the new frame shows.
                listData.get(2).setEffectAvatar(imageArray[i]);
                mainMenuAdapter.notifyDataSetChanged();

                i++;
                // Wraps after the last index so i stays within 0 to 3.
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                handler.postDelayed(this, 300);
            }
        };
        // The first frame change happens 300 ms after initData; each run then schedules the next.
        handler.postDelayed(runnable, 300);
    }

    private void initListener() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnimationController.setAnimationClick(view);
                // Positions follow the row order returned by CameraUtils.getMainMenu, and any
                // position above 5 does nothing.
                switch (position) {
                    case 0:
                        Intent mIntent = new Intent(activity, CameraNormal.class);
                        mIntent.putExtra("path", "Camera365");
                        startActivity(mIntent);

                        // The interstitial is shown after startActivity, and only when ads are
                        // enabled in settings, none has been shown yet, and it has loaded. inAds
                        // stays null until a banner has loaded.
                        if (AppSettings.enableShowAds(activity) && enableShowInAds && inAds != null && inAds.isLoaded()) {
                            enableShowInAds = false;
                            inAds.show();
                        }
                        break;
                    // Positions 1 and 3 open the same effect picker and differ only in the
                    // isRecordVideo flag passed to CameraEffectsActivity.
                    case 1:
                        startCameraEffects(false);
                        break;
                    case 2:
                        Intent mIntentGIF = new Intent(activity, CameraGIF.class);
                        mIntentGIF.putExtra("path", "Camera365");
                        startActivity(mIntentGIF);

                        if (AppSettings.enableShowAds(activity) && enableShowInAds && inAds != null && inAds.isLoaded()) {
                            enableShowInAds = false;
                            inAds.show();
                        }
                        break;
                    case 3:
                        startCameraEffects(true);
                        break;
                    // Positions 4 and 5 work with stored files, so they go through the storage
                    // permission check first.
                    case 4:
                        requestPermission(requestEditor);
                        break;
                    case 5:
                        requestPermission(requestLibrary);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void startCameraEffects(final boolean isRecordVideo) {
        // The same simple class name is used as the key for the check and as the fragment tag
        // given to show, so the check refers to this dialog.
        if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName())) {
            new DialogEffectPicker(
                    new DialogEffectPicker.OnEffectPickerListener() {
                        @Override
                        public void onPicked(final int position, String effectName) {
                            // The chosen effect index goes into settings rather than the intent;
                            // CameraEffectsActivity receives only isRecordVideo as an extra.
                            EffectsSettings.saveCurrentPosition(activity, position);

                            Intent mIntent = new Intent(activity, CameraEffectsActivity.class);
                            mIntent.putExtra("isRecordVideo", isRecordVideo);
                            startActivity(mIntent);
                        }
                    }).show(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName());
        }

        // This runs as soon as the picker is shown, whether or not the user goes on to pick an
        // effect.
        if (AppSettings.enableShowAds(activity) && enableShowInAds && inAds != null && inAds.isLoaded()) {
            enableShowInAds = false;
            inAds.show();
        }
    }

    private void requestPermission(int requestCode) {
        // Below API 23 the flow continues at once. On 23 and up, if either read or write storage
        // is not granted, both are requested, and the answer arrives in onRequestPermissionsResult
        // with the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            String[] stringsArray = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(activity, stringsArray, requestCode);
        } else {
            handleRequestCode(requestCode);
        }
    }

    private void handleRequestCode(int requestCode) {
        if (requestCode == requestEditor) {
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName())) {
                new DialogEffectPicker(
                        new DialogEffectPicker.OnEffectPickerListener() {
                            @Override
                            public void onPicked(final int position, String effectName) {
                                EffectsSettings.saveCurrentPosition(activity, position);
                                // Nothing is edited here: onSuccessful only stores the path and
                                // sets isGotoEdit, and onResume opens the apply-effect dialog when
                                // the activity returns to the front.
                                PhotoPicker.pickAPhoto(activity, new PhotoPicker.PickAPhotoListener() {
                                    @Override
                                    public void onSuccessful(String filePath) {
                                        isGotoEdit = true;
                                        currentFilePath = filePath;
                                    }
                                });
                            }
                        }).show(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName());
            }

            if (AppSettings.enableShowAds(activity) && enableShowInAds && inAds != null && inAds.isLoaded()) {
                enableShowInAds = false;
                inAds.show();
            }
        } else if (requestCode == requestLibrary) {
            // The library entry only opens the photo/video dialog, guarded by the same tag check
            // as the picker, and then applies the shared interstitial rule.
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName())) {
                new DialogPhotoVideo("Camera365").show(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName());
            }

            if (AppSettings.enableShowAds(activity) && enableShowInAds && inAds != null && inAds.isLoaded()) {
                enableShowInAds = false;
                inAds.show();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permissions are rechecked directly instead of reading grantResults, so the flow
        // continues only if read and write are both held now. Otherwise a long toast explains that
        // permission is needed.
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            handleRequestCode(requestCode);
        } else {
            ToastController.toastLong(activity, getString(R.string.needPermissionToUse));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed: an open left drawer is closed first, and only with the
        // drawer closed does the exit ad helper run. For back, super is not called and true is
        // returned; other keys return false so default handling applies.
        boolean isHandle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    // Ads on exit app.
                    CiuAds.showAdsWhenExit(activity, inAds);
                }
                break;
            default:
                isHandle = false;
        }
        return isHandle;
    }

    /**
     * The interstitial is created and loaded only inside the banner's onAdLoaded. onResume calls
     * this on every resume while ads are enabled, so each call requests a new banner, and each
     * successful banner load replaces inAds with a fresh interstitial.
     */
    private void initAdmob() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                inAds = new InterstitialAd(activity);
                inAds.setAdUnitId(activity.getString(R.string.adsIdInterstitial));
                inAds.loadAd(new AdRequest.Builder().build());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        if (isGotoEdit) {
            isGotoEdit = false;
            // The effect is chosen by using the saved picker position as an index into the effects
            // list, so that position must be a valid index of the list.
            RowEffectParent effectParent = EffectsUtils.getEffectsParent(activity)
                    .get(EffectsSettings.getCurrentPosition(activity));
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogApplyEffect.class.getSimpleName())) {
                new DialogApplyEffect(effectParent.getEffectName(), currentFilePath,
                        new DialogApplyEffect.OnDismissDialogListener() {
                            @Override
                            public void onDismiss(int position) {
                            }

                            @Override
                            public void onDismiss() {
                                findViewById(R.id.vBackground).setVisibility(View.GONE);
                            }
                        }
                ).show(getSupportFragmentManager(), DialogApplyEffect.class.getSimpleName());
            }
            // vBackground becomes visible once the dialog is requested. Only the no-argument
            // onDismiss hides it again; the position-taking variant does nothing.
            findViewById(R.id.vBackground).setVisibility(View.VISIBLE);
        }

        // All ad work is skipped when ads are disabled in settings, and super.onResume runs last,
        // after the edit dialog and banner setup.
        if (AppSettings.enableShowAds(activity)) {
            initAdmob();
            if (adView != null) {
                adView.resume();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        // adView is assigned only in initAdmob, so it stays null if ads were disabled on every
        // resume.
        if (AppSettings.enableShowAds(activity) && adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (AppSettings.enableShowAds(activity) && adView != null) {
            adView.destroy();
        }
        // Removing every pending callback stops the self-reposting frame Runnable from initData.
        // Otherwise it would keep updating listData and the adapter after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
