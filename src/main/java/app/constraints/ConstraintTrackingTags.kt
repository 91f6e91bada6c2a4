/*
 * Extensions that complete a worker's SettableFuture with a fixed result: one with failure, the
 * other with retry.
 */
package app.constraints

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import app.logging.Logger

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

@Suppress("RestrictedApi")
fun SettableFuture<ListenableWorker.Result>.checkBatteryNotLow(): Boolean {
    // Completes this future with Result.failure(). Returns false if the future was already
    // completed.
    return isBatteryNotLowSatisfied(this)
}

@Suppress("RestrictedApi")
fun SettableFuture<ListenableWorker.Result>.checkStorageNotLow(): Boolean {
    // Completes this future with Result.retry(). The return value follows the same rule as
    // checkBatteryNotLow.
    return isStorageNotLowSatisfied(this)
}

private fun isBatteryNotLowSatisfied(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.failure())
}

private fun isStorageNotLowSatisfied(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.retry())
}
