/*
 * Lets the user share their phone contacts and then lists the matching users stored by the local
 * content provider. Tapping the contacts button checks or requests the contacts permission, reads
 * the contacts into a JSON array and uploads it when the device is online. A success callback for
 * request type 271 creates the adapter and, half a second later, starts a cursor loader whose rows
 * fill the list. An error callback hides the progress view and re-enables the button. Tapping a
 * row opens that user's info.
 */
package com.zenvalio.app

import adapters.FollowUserAdapter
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
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.FollowUser
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ContactsReader
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.isConnected
import com.zenvalio.util.isFragmentActive
import com.zenvalio.util.launchUrl
import com.zenvalio.util.setOnClick
import com.zenvalio.util.setVisible
import com.zenvalio.util.show
import com.zenvalio.view.ListStateViewModel
import databinding.ConnectContactsBinding
import org.json.JSONArray

class ConnectContactsFragment : BaseFragment() {

    private lateinit var binding: ConnectContactsBinding
    /**
     * Assigned only when request 271 succeeds. The loader callbacks and the row click handler read
     * it, so they depend on that success having happened first.
     */
    private lateinit var adapter: FollowUserAdapter

    override val analyticsScreenID = "connect_contacts"
    override val viewModel: ListStateViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ConnectContactsBinding.inflate(inflater, container, false)
        binding.wire()
        return binding.root
    }

    private fun ConnectContactsBinding.wire() {
        viewModel.bind(appBarConfigurator())
        list.setOnItemClickListener(::onContactClick)
        support.setOnClickListener(::onSupportClick)
        contactsButton.setOnClick(::connectContacts)
    }

    private fun appBarConfigurator(): AppBarConfigurator {
        val configurator = AppBarConfigurator(mainActivity, binding.toolbar.appBarLayout)
        configurator.configure(pageTitle = context?.resources?.getString(R.string.title_connect_mode))
        return configurator
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Callbacks can arrive after the view is gone, so the binding is touched only while the
        // fragment is active.
        if (!isFragmentActive) return
        when (requestType) {
            271 -> {
                // The adapter starts with no cursor. The loader supplies one later through
                // swapCursor.
                adapter = FollowUserAdapter(requireContext(), R.layout.connect_contacts_row, null, 0, this)
                binding.list.adapter = adapter
                Handler().postDelayed(::startLoader, 500)
            }

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        if (!isFragmentActive) return
        // Hides the progress view and re-enables the button so the user can try the upload again.
        binding.contactsLoader.setVisible(false)
        binding.contactsButton.isEnabled = true
        messageDisplayer.show(message)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the request code used in connectContacts. On a grant, connectContacts runs
        // again, passes the permission check and reads the contacts. A denial or an empty result
        // array does nothing.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectContacts()
            }
        }
    }

    private fun connectContacts() {
        val permissionCheck = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.READ_CONTACTS
        )
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1)
        } else {
            // The contacts arrive through a callback, and submitContacts checks again that the
            // fragment is active before touching the view.
            ContactsReader(requireContext()).read { submitContacts(it) }
        }
    }

    private fun submitContacts(contacts: JSONArray) {
        if (!isFragmentActive) return
        if (isConnected(requireContext())) {
            binding.contactsLoader.setVisible(true)
            // The button stays disabled until a success or error callback for the upload arrives.
            binding.contactsButton.isEnabled = false
            networkManager.uploadContacts(contacts, false)
        } else {
            messageDisplayer.showNoConnection()
        }
    }

    private fun startLoader() =
        loaderManager.initLoader(LoaderIds.contacts(), null, loaderCallbacks)

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        // Selects only rows whose type column equals "contacts", ordered by ascending id.
        override fun onCreateLoader(id: Int, args: Bundle?) =
            CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.CONTENT_URI,
                FollowUser.PROJECTION,
                "type=?",
                arrayOf("contacts"),
                "id ASC"
            )

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // A null or already closed cursor is ignored and leaves the view unchanged.
            if (!isFragmentActive || data == null || data.isClosed) return
            binding.clear.visibility = View.GONE
            // An empty result shows the no-contacts view. The list stays hidden and the adapter
            // keeps no cursor.
            if (data.count == 0) {
                binding.noContacts.visibility = View.VISIBLE
            } else {
                adapter.swapCursor(data)
                binding.list.visibility = View.VISIBLE
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            // Drops the adapter's cursor so it no longer holds one the loader has released.
            adapter.swapCursor(null)
        }
    }

    private fun onContactClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val cursor = adapter.cursor
        if (cursor.isClosed) return
        cursor.moveToPosition(position)
        // Moving to a position past the last row leaves the cursor after the end, so nothing is
        // opened.
        if (cursor.isAfterLast) return
        val followUser = FollowUser(cursor)
        navigationService.openUserInfo(followUser.userInfo)
    }

    private fun onSupportClick(view: View) =
        launcherService.launchUrl(CONNECT)

    companion object {
        // Support page opened by the support button.
        private const val CONNECT = "https://support.example/hc/articles/360012541020"
    }
}
