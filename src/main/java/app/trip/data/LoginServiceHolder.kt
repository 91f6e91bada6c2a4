/*
 * Keeps an ApiClientHolder privately and exposes no members of its own.
 */
package app.trip.data

import app.apiclient.ApiClientHolder

class LoginServiceHolder(private val loginApiService: ApiClientHolder)
