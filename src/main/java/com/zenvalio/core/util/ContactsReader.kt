/*
 * Reads the device's contacts through the contacts provider and hands them to a callback as a JSON
 * array. exportContactsAsJson starts a coroutine on the main dispatcher. That coroutine suspends
 * in loadContacts while the IO dispatcher queries the contact list and starts one async job per
 * contact to run its phone and email queries. Each contact's numbers and addresses are
 * deduplicated, and contacts left with neither are dropped. The callback therefore runs on the
 * main thread, after every query has finished.
 */
package com.zenvalio.core.util

import android.content.Context
import android.provider.ContactsContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ContactsReader(private val context: Context) {

    // Main entry point, presented as a callback
    fun exportContactsAsJson(onComplete: (JSONArray) -> Unit) {
        // onComplete runs on the main thread because the launched coroutine resumes on
        // Dispatchers.Main after loadContacts returns.
        CoroutineScope(Dispatchers.Main).launch {
            val jsonArray = JSONArray()
            val allContacts = loadContacts()

            for (contact in allContacts) {
                var hasData = false
                val contactObj = JSONObject()

                // Process phone numbers
                val phones = JSONArray(contact.phoneNumbers)
                // e.g. ["555", "123", "555"] becomes ["555", "123"].
                val uniquePhones = deduplicate(phones)
                if (uniquePhones.length() > 0) {
                    contactObj.put("phones", uniquePhones)
                    hasData = true
                }

                // Process emails
                val emails = JSONArray(contact.emailAddresses)
                val uniqueEmails = deduplicate(emails)
                if (uniqueEmails.length() > 0) {
                    contactObj.put("emails", uniqueEmails)
                    hasData = true
                }

                // A contact with no phone numbers and no emails is left out, so the array can be
                // shorter than the loaded contact list.
                if (hasData) {
                    contactObj.put("name", contact.name)
                    jsonArray.put(contactObj)
                }
            }

            // Return the result via callback
            onComplete(jsonArray)
        }
    }

    private suspend fun loadContacts(): List<Contact> = withContext(Dispatchers.IO) {
        val contacts = mutableListOf<Contact>()
        val cr = context.contentResolver

        // Fetch all contacts
        val cursor = cr.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
            null, null, null
        ) ?: return@withContext contacts

        // A null cursor gives an empty list; awaitAll sits inside use, so the cursor stays open
        // until every job has finished.
        cursor.use {
            val jobs = mutableListOf<Deferred<Boolean>>()
            while (it.moveToNext()) {
                val id = it.getString(it.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                val name = it.getString(it.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))

                // Rows with a null id or a null name are skipped.
                if (id != null && name != null) {
                    // Each contact gets its own job, so the queries for different contacts run
                    // concurrently on IO threads.
                    jobs += async {
                        val phones = loadPhones(id)
                        val emails = loadEmails(id)
                        // Jobs finish on different threads, so adds to the shared list are locked;
                        // list order follows completion, not cursor order.
                        synchronized(contacts) {
                            contacts.add(Contact(id, name, phones, emails))
                        }
                    }
                }
            }
            // Wait for all jobs to finish
            jobs.awaitAll()
        }

        contacts
    }

    /**
     * Collects every non-null number stored for the contact id, repeats included, which
     * deduplicate removes later.
     */
    private suspend fun loadPhones(contactId: String): List<String> = withContext(Dispatchers.IO) {
        val phones = mutableListOf<String>()
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
            "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
            arrayOf(contactId),
            null
        )
        cursor?.use {
            while (it.moveToNext()) {
                it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    ?.let { number -> phones.add(number) }
            }
        }
        phones
    }

    private suspend fun loadEmails(contactId: String): List<String> = withContext(Dispatchers.IO) {
        val emails = mutableListOf<String>()
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Email.DATA),
            "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?",
            arrayOf(contactId),
            null
        )
        cursor?.use {
            while (it.moveToNext()) {
                it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA))
                    ?.let { email -> emails.add(email) }
            }
        }
        emails
    }

    /**
     * mutableSetOf keeps insertion order, so each value is kept once, at the position where it
     * first appears.
     */
    private fun deduplicate(array: JSONArray): JSONArray {
        val set = mutableSetOf<String>()
        for (i in 0 until array.length()) {
            set.add(array.getString(i))
        }
        return JSONArray(set)
    }
}
