package app.sharedsaved

/**
 * A view model whose arguments ViewModelSaver writes to shared_saved_data when the app goes to
 * the background.
 */
interface SavableViewModel {
    val args: Any?

    fun saveArgs()
}
