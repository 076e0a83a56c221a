/*
 * Carries the access token, refresh token and expiry value from a login reply, with Gson mapping
 * them from snake_case JSON keys.
 */
package com.quamero.jalnovan.logic.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int
)
