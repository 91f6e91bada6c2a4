package auth

/**
 * The sign-up chooser as the social sign-in handlers see it: they report errors and progress to it
 * and hand it the profile a Google or Facebook account gave, to open sign-up with.
 */
interface SignUpChooserView {
    fun showError(message: String?)

    fun hideLoading()

    fun showSnackbarResource(stringResource: Int, length: Int)

    fun submitSignUp(
        firstname: String?,
        lastname: String?,
        email: String?,
        facebookToken: String?,
        googleToken: String?,
    )
}
