/*
 * Hands a single TokenInfo to whoever implements it once one is received.
 */
package com.apps.authenticator.authie.Interface

import com.apps.authenticator.authie.Models.TokenInfo

interface TokenInfoListener {
    fun onTokenInfoReceived(tokenInfo: TokenInfo)
}
