/*
 * Holds one contact's id, display name, phone numbers and email addresses.
 */
package com.zenvalio.core.util

data class Contact(
    val id: String,
    val name: String,
    val phoneNumbers: List<String>,
    val emailAddresses: List<String>
)
