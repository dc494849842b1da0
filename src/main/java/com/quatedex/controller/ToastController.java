/*
 * Shows short or long toasts in the center of the screen, each built from the app's ui_toast
 * layout with the message placed in its tvToast text view. Helper methods turn a JSON response or
 * one of several string resources into a message and show it as a long toast.
 */
package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatedex.R;
import com.quatedex.utils.JSONUtils;

import org.json.JSONObject;

/**
 * The layout is inflated with no parent view, which Lint flags as InflateParams; a toast view has
 * no parent to attach to.
 */
@SuppressLint("InflateParams")
public class ToastController
{
    public static void toastShort( Activity activity, String msg )
    {
        View layout = activity.getLayoutInflater().inflate( R.layout.ui_toast, null );

        TextView text = ( TextView ) layout.findViewById( R.id.tvToast );
        text.setText( msg );

        Toast toast = new Toast( activity );
        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
        // the platform's default position near the bottom.
        toast.setGravity( Gravity.CENTER, 0, 0 );
        toast.setDuration( Toast.LENGTH_SHORT );
        toast.setView( layout );
        toast.show();
    }

    public static void toastLong( Activity activity, String msg )
    {
        View layout = activity.getLayoutInflater().inflate( R.layout.ui_toast, null );

        TextView text = ( TextView ) layout.findViewById( R.id.tvToast );
        text.setText( msg );

        Toast toast = new Toast( activity );
        toast.setGravity( Gravity.CENTER, 0, 0 );
        toast.setDuration( Toast.LENGTH_LONG );
        toast.setView( layout );
        toast.show();
    }

    /**
     * The text comes from JSONUtils.getMessage, so what is shown depends entirely on how that
     * helper reads the object.
     */
    public static void toastJSONMessage( Activity activity, JSONObject jsonObject )
    {
        toastLong( activity, JSONUtils.getMessage( jsonObject ) );
    }


    public static void toastErrorGeneral( Activity activity )
    {
        toastLong( activity, activity.getString( R.string.errorGeneral ) );
    }

    public static void toastErrorConnect( Activity activity )
    {
        toastLong( activity, activity.getString( R.string.errorConnect ) );
    }

    public static void toastErrorInternet( Activity activity )
    {
        toastLong( activity, activity.getString( R.string.errorInternet ) );
    }

    public static void toastErrorMemory( Activity activity )
    {
        toastLong( activity, activity.getString( R.string.errorMemory ) );
    }

    public static void toastErrorPermissions( Activity activity )
    {
        toastLong( activity, activity.getString( R.string.needPermissionToUse ) );
    }


}
