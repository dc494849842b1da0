/*
 * Loads images into ImageViews through Picasso from three kinds of source: a URL string, a local
 * File or a drawable resource ID. The overloads for each source differ in two ways: whether the
 * image is fitted and center-cropped to the view, and whether the outcome is reported to a Picasso
 * Callback. In every method, a boolean decides whether the loading and broken-photo drawables are
 * added. URL overloads first swap a URL that TextUtils.isStringNull flags for the shared
 * defaultPhotoCorrupt value. Every request is tagged with the passed Context, so Picasso's
 * tag-based pause, resume or cancel calls made with that same Context act on all of that screen's
 * loads.
 */
package com.quatedex.controller;

import android.content.Context;
import android.widget.ImageView;

import com.quatedex.R;
import com.quatedex.utils.TextUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoDownloaderController
{
    /**
     * Shared fallback for the URL overloads, read whenever one of them receives a URL that
     * TextUtils.isStringNull flags; it starts as null.
     */
    private static String defaultPhotoCorrupt = null;
    // load photo
    public static void loadPhoto( final Context context, String photoUrl, final ImageView iv, boolean enablePlaceHolder )
    {
        // Only the local copy of photoUrl is replaced, so the caller's string is untouched and the
        // substitute goes through the same Picasso chain below.
        if( TextUtils.isStringNull( photoUrl ) )
        {
            photoUrl = defaultPhotoCorrupt;
        }
        // load photo
        if( enablePlaceHolder )
        {
            // With placeholders on, the loading drawable shows until the request finishes, and the
            // broken-photo drawable replaces it if the load fails.
            Picasso.with( context )
                .load( photoUrl )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv );
        }
        else
        {
            // No placeholder or error drawable is given here, so Picasso has no drawable of this
            // class's choosing to show while loading or after a failure.
            Picasso.with( context )
                .load( photoUrl )
                .tag( context )
                .into( iv );
        }
    }

    /**
     * Same as loadPhoto for a URL, except that fit() resizes the decoded image to the view's
     * measured size and centerCrop() scales it to fill the view, trimming the overflow. Picasso
     * requires a resize such as fit() before centerCrop(), so the two calls must stay together.
     */
    public static void loadPhotoCenterCrop( final Context context, String photoUrl, final ImageView iv, boolean enablePlaceHolder )
    {
        if( TextUtils.isStringNull( photoUrl ) )
        {
            photoUrl = defaultPhotoCorrupt;
        }
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( photoUrl )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
        else
        {
            Picasso.with( context )
                .load( photoUrl )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
    }

    /**
     * Callback variant: into(iv, callback) tells the caller through onSuccess or onError when the
     * image has been set or has failed. The URL fallback and drawable choices match the overload
     * without a callback.
     */
    public static void loadPhoto( final Context context, String photoUrl, final ImageView iv, boolean enablePlaceHolder, Callback callback )
    {
        if( TextUtils.isStringNull( photoUrl ) )
        {
            photoUrl = defaultPhotoCorrupt;
        }
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( photoUrl )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv, callback );
        }
        else
        {
            Picasso.with( context )
                .load( photoUrl )
                .tag( context )
                .into( iv, callback );
        }
    }

    /**
     * Combines center-crop sizing with the Callback report, so the callback fires once the fitted,
     * cropped image is set or the load fails.
     */
    public static void loadPhotoCenterCrop( final Context context, String photoUrl, final ImageView iv, boolean enablePlaceHolder, Callback callback )
    {
        if( TextUtils.isStringNull( photoUrl ) )
        {
            photoUrl = defaultPhotoCorrupt;
        }
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( photoUrl )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv, callback );
        }
        else
        {
            Picasso.with( context )
                .load( photoUrl )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv, callback );
        }
    }

    // load photo
    public static void loadPhoto( final Context context, File file, final ImageView iv, boolean enablePlaceHolder )
    {
        // load photo
        if( enablePlaceHolder )
        {
            // File overloads have no fallback step: the File goes straight to Picasso, which reads
            // it from local storage rather than over the network.
            Picasso.with( context )
                .load( file )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv );
        }
        else
        {
            Picasso.with( context )
                .load( file )
                .tag( context )
                .into( iv );
        }

    }

    public static void loadPhotoCenterCrop( final Context context, File file, final ImageView iv, boolean enablePlaceHolder )
    {
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( file )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
        else
        {
            // Unlike the other branches without placeholders, this one sets a one-pixel drawable
            // as both the placeholder and the error image. The view therefore holds that drawable
            // while the file loads and again if the load fails.
            Picasso.with( context )
                .load( file )
                .placeholder( R.drawable.one_pixel )
                .error( R.drawable.one_pixel )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
    }

    // load photo
    public static void loadPhoto( final Context context, File file, final ImageView iv, boolean enablePlaceHolder, Callback callback )
    {
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( file )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv, callback );
        }
        else
        {
            Picasso.with( context )
                .load( file )
                .tag( context )
                .into( iv, callback );
        }
    }

    /**
     * File source with center-crop sizing and Callback reporting; as with the other File
     * overloads, no fallback is applied.
     */
    public static void loadPhotoCenterCrop( final Context context, File file, final ImageView iv, boolean enablePlaceHolder, Callback callback )
    {
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( file )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv, callback );
        }
        else
        {
            Picasso.with( context )
                .load( file )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv, callback );
        }
    }

    // load photo
    public static void loadPhoto( final Context context, int resourceId, final ImageView iv, boolean enablePlaceHolder )
    {
        // load photo
        if( enablePlaceHolder )
        {
            // Resource overloads load a drawable packaged with the app by its ID. As with File, no
            // fallback step runs, and the two drawables are added only when enablePlaceHolder is
            // true.
            Picasso.with( context )
                .load( resourceId )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv );
        }
        else
        {
            Picasso.with( context )
                .load( resourceId )
                .tag( context )
                .into( iv );
        }
    }

    /**
     * Resource-ID load that reports its result to callback, with the same placeholder choice as
     * the overload above.
     */
    public static void loadPhoto( final Context context, int resourceId, final ImageView iv, boolean enablePlaceHolder, Callback callback )
    {
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( resourceId )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .tag( context )
                .into( iv, callback );
        }
        else
        {
            Picasso.with( context )
                .load( resourceId )
                .tag( context )
                .into( iv, callback );
        }
    }

    /**
     * Resource-ID load sized with fit() and centerCrop(), so the bitmap is scaled to fill the
     * measured view and cropped at its edges.
     */
    public static void loadPhotoCenterCrop( final Context context, int resourceId, final ImageView iv, boolean enablePlaceHolder )
    {
        // load photo
        if( enablePlaceHolder )
        {
            Picasso.with( context )
                .load( resourceId )
                .placeholder( R.drawable.ic_xxl_photo_loading )
                .error( R.drawable.ic_xxl_photo_broken )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
        else
        {
            Picasso.with( context )
                .load( resourceId )
                .fit()
                .centerCrop()
                .tag( context )
                .into( iv );
        }
    }

}
