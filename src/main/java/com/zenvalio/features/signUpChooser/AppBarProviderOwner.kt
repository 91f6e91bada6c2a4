package com.zenvalio.features.signUpChooser

import androidx.lifecycle.ViewModel

/**
 * A screen that names the view model keeping its app bar configuration.
 */
interface AppBarProviderOwner {
    val appBarProvider: ViewModel?
}
