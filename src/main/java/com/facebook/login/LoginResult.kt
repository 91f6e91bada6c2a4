package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/** This class represents the result of a login attempt */
data class LoginResult
/**
 * Java callers also get a three-argument constructor that leaves authenticationToken null.
 */
@JvmOverloads
constructor(
    val accessToken: AccessToken,
    val authenticationToken: AuthenticationToken? = null,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>
)
