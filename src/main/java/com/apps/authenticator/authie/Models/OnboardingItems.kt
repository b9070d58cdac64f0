/*
 * Pairs an Int image with the title and description of one onboarding entry.
 */
package com.apps.authenticator.authie.Models

data class OnboardingItems(
val image: Int,
val title:String,
val description:String
)
