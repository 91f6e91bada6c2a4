/*
 * Base type that holds the server base URL, which subclasses supply.
 */
package app.api

abstract class BaseUrlConfig(val baseUrl: String)
