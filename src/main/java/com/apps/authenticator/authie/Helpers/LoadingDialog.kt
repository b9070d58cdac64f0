/*
 * Shows the loading_dialog layout as a DialogFragment. newInstance makes it non-cancelable, so
 * back presses and outside taps do not dismiss it, and the screen that shows it has to dismiss it
 * itself.
 */
package com.apps.authenticator.authie.Helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.apps.authenticator.authie.R

/**
 * Modal progress dialog shown while a screen waits for work to finish.
 */
class LoadingDialog : DialogFragment() {

    companion object {
        fun newInstance(): LoadingDialog = LoadingDialog().apply { isCancelable = false }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.loading_dialog, container, false)
}
