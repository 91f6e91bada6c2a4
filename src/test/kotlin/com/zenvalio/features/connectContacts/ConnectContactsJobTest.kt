package com.zenvalio.features.connectContacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.widget.ListView
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Without READ_CONTACTS the screen says so; with it granted, the address book goes to the server and matching travellers are listed. */
class ConnectContactsJobTest : AppTestBase() {
    /** The phone's address book: Bob and Cy, each with their e-mail address. */
    class AddressBook : ContentProvider() {
        private val emails = mapOf("7" to "bob@example.com", "8" to "cy@example.com")
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            when (uri) {
                ContactsContract.Contacts.CONTENT_URI -> MatrixCursor(projection).apply { addRow(arrayOf("7", "Bob Berg")); addRow(arrayOf("8", "Cy Berg")) }
                ContactsContract.CommonDataKinds.Email.CONTENT_URI -> MatrixCursor(projection).apply { addRow(arrayOf(emails[args?.firstOrNull()])) }
                else -> MatrixCursor(projection)
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun contactsAreSentAndMatchingTravellersListed() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        val cy = traveller("cy@example.com", "Cy")
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        launchMain()
        val view = newScreen { navController.navigate(R.id.connectContacts) }
        val button = view.findViewById<android.view.View>(R.id.contacts_button)
        // The first tap asks for the address book; refused, a second tap says there is no permission.
        button.performClick()
        button.performClick()
        assertTrue(settleUntil { snackbarText() == "No permissions" })

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        button.performClick()
        val list = view.findViewById<ListView>(R.id.list)
        assertTrue(settleUntil { list.rows().flatMap { it.texts() }.containsAll(listOf(bob.name, cy.name)) })
        // Removing is for one's followers: contacts' rows offer no Remove.
        assertTrue(list.rows().all { (it.findViewById<android.view.View>(R.id.removeFollow).parent as android.view.View).visibility == android.view.View.GONE })
    }
}
