/*
 * Sends a freshly created fragment to the home screen when a session user exists, and to login
 * otherwise.
 */
package com.zenvalio.app

import session.SessionManager

import android.os.Bundle

class LandingPageFragment : BaseFragment(true) {

    override val viewModel: Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When recreated with saved state, the fragment skips routing.
        if (savedInstanceState != null) return

        if (SessionManager.getInstance().currentUser != null) {
            navigationService.showHome()
        } else {
            navigationService.showLogin()
        }
    }
}
