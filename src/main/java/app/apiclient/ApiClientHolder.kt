/*
 * Wraps a Ktor HttpClient in a private field and exposes no members.
 */
package app.apiclient

import io.ktor.client.HttpClient

class ApiClientHolder(private val client: HttpClient) {
}
