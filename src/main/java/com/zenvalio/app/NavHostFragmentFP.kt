/*
 * Extends the default nav host setup by adding a FragmentNavigatorFP to the controller's
 * navigators, built from the context, the child fragment manager and the container id. Nothing is
 * added when context is null.
 */
package com.zenvalio.app

import android.content.Context
import androidx.navigation.NavHostController
import androidx.navigation.fragment.NavHostFragment

class NavHostFragmentFP : NavHostFragment() {

    override fun onCreateNavHostController(navHostController: NavHostController) {
        super.onCreateNavHostController(navHostController)
        context?.let { mContext ->
            navHostController.navigatorProvider.addNavigator(
                FragmentNavigatorFP(mContext, childFragmentManager, id)
            )
        }
    }

}
