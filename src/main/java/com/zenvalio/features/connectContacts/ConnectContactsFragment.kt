/*
 * Lets the user upload their phone contacts and lists the contact-type rows held by the app's
 * content provider. The button runs the READ_CONTACTS permission flow, using a shared-preferences
 * flag to tell a first request from a permanent denial; once granted, contacts are exported as
 * JSON and sent through storage while a spinner shows, and onEvent hides it again. Notification
 * 271 creates the cursor adapter and, half a second later, starts a CursorLoader whose callbacks
 * fill or empty the list. The binding and adapter are lateinit, so loader results and item clicks
 * depend on onCreateView and that notification having run first.
 */
package com.zenvalio.features.connectContacts

import android.Manifest
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.preference.PreferenceManager
import app.ui.actionbar.ActionBarHelper
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.FollowUser
import com.zenvalio.core.util.ContactsReader
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.webView.WebViewLauncher
import app.ui.binding.ProgressListBinding
import app.follow.ui.FollowListAdapter
import app.ui.fragments.UserActionFragment
import app.liststate.ListStateViewModel
import org.json.JSONArray

class ConnectContactsFragment : UserActionFragment() {

    private val viewModel: ListStateViewModel by viewModels()
    override val appBarProvider: ListStateViewModel get() = viewModel

    private lateinit var binding: ProgressListBinding
    private lateinit var adapter: FollowListAdapter

    // the loader
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        // Selects only rows whose type is "contacts", ordered by id ascending, using the column
        // set FollowUser reads from.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.CONTACTS_URI,
                FollowUser.PROJECTION,
                "type=?",
                arrayOf("contacts"),
                "id ASC"
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // Reading the lateinit binding first means it throws early if onCreateView has not run
            // yet.
            val binding = binding
            if (!isFragmentActive()) return
            if (data == null || data.isClosed) return

            // hide the footer; show the title if there is no data, else the list
            binding.footer.visibility = View.GONE
            // With no rows the cursor is released and the title shown instead of the list;
            // otherwise the adapter takes ownership of the cursor.
            if (data.count == 0) {
                adapter.swapCursor(null)
                binding.list.visibility = View.GONE
                binding.title.visibility = View.VISIBLE
            } else {
                adapter.swapCursor(data)
                binding.list.visibility = View.VISIBLE
            }
        }

        // Dropping the cursor here stops the adapter from reading one the loader is about to
        // close.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapCursor(null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ProgressListBinding.inflate(inflater, container, false)

        ActionBarHelper(mainActivity, binding.include.appBarLayout).apply {
            applyConfigDefaults(
                title = context?.resources?.getString(R.string.Onboard_Contacts_Title)
            )
        }.also(appBarProvider::mergeAppBarConfigurator)

        // Item clicks go by list position, which onContactItemClick maps to a cursor row.
        binding.list.setOnItemClickListener { p, _, pos, _ -> onContactItemClick(p, pos) }
        binding.subtitle.setOnClickListener(::onSupportClick)
        binding.contactsButton.setClickAction(::connectContacts)

        return binding.root
    }

    /**
     * Checked in order: already granted, then denied once (rationale available), then either
     * permanently denied or never asked, which the stored flag separates.
     */
    private fun connectContacts() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED) {
            // contacts available
            val context = requireContext()
            // The export is asynchronous; its JSON array arrives in showContacts.
            ContactsReader(context).exportContactsAsJson { showContacts(it) }
            return
        }

        // The rationale is only offered after a denial without "Don't ask again", so asking again
        // here can still show the system dialog.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            // user denied
            requestReadContactsPermission()
            return
        }

        // never asked yet or user tapped "Don't ask again"
        if (hasRequestedContacts()) {
            // "Don't ask again" was selected
            SnackbarHelper(mainActivity).showMessage("No permissions")

        } else {
            // first-ever request
            markContactsRequested()
            // The flag is written before the dialog, so a later state with no rationale and the
            // flag set is read as a permanent denial.
            requestReadContactsPermission()
        }
    }

    /**
     * Defaults to false, so a fresh install counts as never asked.
     */
    private fun hasRequestedContacts(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return prefs.getBoolean("has_requested_contacts", false)
    }

    private fun markContactsRequested() {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .edit()
            .putBoolean("has_requested_contacts", true)
            .apply()
    }

    private fun onSupportClick(v: View) {
        val url = "https://help.travelapp.example/hc/articles/360012541020"
        WebViewLauncher(mainActivity, url).openInBrowser(coreUtil)
    }

    /**
     * Returns without navigating if the cursor is closed or the position lands past the last row.
     */
    private fun onContactItemClick(parent: AdapterView<*>, pos: Int) {
        if (adapter.cursor.isClosed) return
        adapter.cursor.moveToPosition(pos)
        if (adapter.cursor.isAfterLast) return

        val followUser = FollowUser(adapter.cursor)
        navigator.openDirectChat(followUser.userInfo)
    }

    /**
     * Each call takes a new id from SequenceCounter, so initLoader starts a fresh loader instead
     * of reusing an earlier one.
     */
    private fun loadContacts() {
        if (!isFragmentActive()) return
        loaderManager.initLoader(SequenceCounter.next(), null, loaderCallbacks)
    }

    /**
     * Without network nothing is sent and a generic error is shown; with network the spinner is
     * shown and the button disabled until onEvent reverses both.
     */
    private fun showContacts(result: JSONArray) {
        if (!isFragmentActive()) return
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            binding.contactsLoader.setVisible(true)
            binding.contactsButton.isEnabled = false
            storage.sendContacts(result, false)
        } else {
            coreUtil.showGenericError()
        }
    }

    private fun requestReadContactsPermission() {
        // Request code 1 is the value onRequestPermissionsResult matches.
        requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // On grant connectContacts runs again and now takes the granted branch; a denial or an
            // empty result does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectContacts()
            }
        }
    }

    /**
     * Restores the button and hides the spinner started in showContacts, then shows the message
     * that was passed in.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        if (!isFragmentActive()) return

        binding.contactsLoader.setVisible(false)
        binding.contactsButton.isEnabled = true
        coreUtil.showMessage(message)
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (!isFragmentActive()) return

        when (requestType) {
            // This is the only place the adapter is created, so it must happen before any loader
            // result or item click uses it.
            271 -> {
                // init empty cursor adapter
                adapter = FollowListAdapter(
                    requireContext(),
                    FollowListAdapter.MODE_FOLLOWING,
                    R.layout.list_item_follow,
                    null,
                    0,
                    this
                )
                // The adapter starts with a null cursor; rows appear once onLoadFinished swaps one
                // in.
                binding.list.adapter = adapter

                // start loading the contacts after a 500 ms delay
                @Suppress("DEPRECATION")
                Handler().postDelayed({ loadContacts() }, 500)
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    /**
     * Name under which this screen is reported.
     */
    override val screenName = "connect_contacts"

    companion object
}
