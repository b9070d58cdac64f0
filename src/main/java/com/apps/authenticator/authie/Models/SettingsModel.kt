/*
 * Pairs a settings entry's title with an Int image.
 */
package com.apps.authenticator.authie.Models

data class SettingsModel(
    val title:String,
    val image:Int
)
