package app.apiclient

import app.network.HttpClient

/**
 * Keeps a private reference to the given client and declares no members.
 */
class ApiClientHolder(private val client: HttpClient) {
}
