/*
 * Builds an explicit Intent from an ActivityRouter entry and starts it from the given Context.
 * navigateToPageHome also adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.apps.authenticator.authie.Router

import android.content.Context
import android.content.Intent

object PageManager {

    fun navigateToActivity(context:Context, router:ActivityRouter){
        val intent = Intent(context, router.activityClass)

        context.startActivity(intent)
    }

    fun navigateToPageHome(context:Context,router:ActivityRouter){
        val intent = Intent(context, router.activityClass).apply {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity Context. Without
            // a clear-task flag, the existing back stack is kept.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
