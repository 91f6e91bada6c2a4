package com.zenvalio.core.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

/**
 * Vibration helpers for the app.
 *
 * Usage: `vibrate(context, durationMs)` or `vibrateHeavy(context)`
 */
private fun vibrateWithEffect(context: Context, durationMs: Long, effectId: Int) {
    // With no vibrator service there is no feedback and no error.
    val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java) ?: return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // From Q on, the predefined effect sets the feel, so durationMs is ignored.
        vibrator.vibrate(VibrationEffect.createPredefined(effectId))
    } else {
        // Before Q only a fixed-length pulse is available.
        @Suppress("DEPRECATION")
        vibrator.vibrate(durationMs)
    }
}

/** Click feedback; below Android Q a plain pulse of the given duration. */
fun vibrate(context: Context, durationMs: Long) {
    vibrateWithEffect(context, durationMs, VibrationEffect.EFFECT_CLICK)
}

/** Tick feedback; below Android Q a plain pulse of the given duration (5ms by default). */
fun vibrateHeavy(context: Context, durationMs: Long = 5) {
    vibrateWithEffect(context, durationMs, VibrationEffect.EFFECT_TICK)
}
