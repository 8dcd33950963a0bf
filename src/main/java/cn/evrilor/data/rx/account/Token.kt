/*
 * Holds a token response for Gson; @SerializedName maps snake_case keys such as access_token to
 * camelCase properties, and scope's key already matches.
 */
package cn.evrilor.data.rx.account

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Int?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    val scope: String?,
    @SerializedName("token_type")
    val tokenType: String?
)
