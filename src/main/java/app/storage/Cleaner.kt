package app.storage

/**
 * A clean-up step that reports failure as a Result instead of throwing.
 */
interface Cleaner {
    fun cleanUp(): Result<Unit>
}
