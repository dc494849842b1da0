/*
 * Vibrates the device once, choosing the API by platform version: a VibrationEffect one-shot on
 * Android O and later, and the deprecated duration call on earlier versions.
 */
package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorController
{
    /**
     * The NewApi lint check is suppressed because the SDK_INT test below guards VibrationEffect,
     * which exists only from API 26.
     */
    @SuppressLint("NewApi")
    public static void vibrate( final Context context )
    {
        Vibrator v = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // The no-argument form vibrates for 100 ms on O and later but 200 ms on older
            // versions, so its length differs by platform.
            v.vibrate( VibrationEffect.createOneShot( 100, VibrationEffect.DEFAULT_AMPLITUDE ) );
            return;
        }

        //Vibrate for 200 milliseconds
        // Deprecated
        v.vibrate( 200 );
    }

    @SuppressLint("NewApi")
    public static void vibrate( final Context context, final long milliseconds )
    {
        Vibrator v = ( Vibrator ) context.getSystemService( Context.VIBRATOR_SERVICE );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            v.vibrate( VibrationEffect.createOneShot( milliseconds, VibrationEffect.DEFAULT_AMPLITUDE ) );
            return;
        }

        //Vibrate for milliseconds
        // Deprecated
        v.vibrate( milliseconds );
    }

}
