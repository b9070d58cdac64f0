/*
 * Lets the user save all stored token data to a file picked through the system document picker, or
 * load such a file back in. Each button starts a picker with its own request code, and
 * onActivityResult uses that code and the result to pick a branch. Export writes the string from
 * QRCodeDataManager.exportQRCodeData to the chosen URI. Import reads the whole file as text, hands
 * it to importQRCodeData, then opens the main screen. A loading dialog is shown when result
 * handling starts and is dismissed on each branch and once more at the end.
 */
package com.apps.authenticator.authie.Acitivites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.apps.authenticator.authie.Helpers.LoadingDialog
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityImportExportBinding
import com.google.android.material.button.MaterialButton

class ImportExportActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImportExportBinding
    private lateinit var backButton: MaterialButton
    private lateinit var exportButton: MaterialButton
    private lateinit var importButton: MaterialButton
    private lateinit var loadingDialog: LoadingDialog

    /**
     * These request codes let onActivityResult tell an export result from an import result, so the
     * two values must stay distinct.
     */
    companion object {
        private const val CREATE_FILE_REQUEST_CODE = 1
        private const val OPEN_FILE_REQUEST_CODE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportExportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadingDialog = LoadingDialog.newInstance()
        initUI()
        setListeners()
    }

    private fun initUI() {
        backButton = binding.backButton
        exportButton = binding.exportButton
        importButton = binding.importButton
    }

    private fun setListeners() {
        backButton.setOnClickListener {
            clickBackButton()
        }

        exportButton.setOnClickListener {
            clickExportButton()
        }

        importButton.setOnClickListener {
            clickImportButton()
        }
    }

    private fun clickBackButton() {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun showLoadingDialog() {
        loadingDialog.show(supportFragmentManager, "loadingDialog")
    }

    private fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }

    private fun clickExportButton() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            // EXTRA_TITLE only suggests the initial file name, and the user can change it in the
            // picker.
            putExtra(Intent.EXTRA_TITLE, "qr_data_export.backup")
        }
        startActivityForResult(intent, CREATE_FILE_REQUEST_CODE)
    }

    private fun clickImportButton() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The MIME type limits the picker to text/plain documents.
            type = "text/plain"
        }
        startActivityForResult(intent, OPEN_FILE_REQUEST_CODE)
    }

    /**
     * If the picker is cancelled (the result is not RESULT_OK) or it returns no URI, nothing is
     * read or written; only the final dismiss runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        showLoadingDialog()

        if (requestCode == CREATE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                val jsonData = QRCodeDataManager.exportQRCodeData(this)
                try {
                    // use closes the output stream after the write, and toByteArray encodes the
                    // string as UTF-8.
                    contentResolver.openOutputStream(uri)?.use { outputStream ->
                        outputStream.write(jsonData.toByteArray())
                    }
                    Toast.makeText(this, "File saved successfully.", Toast.LENGTH_LONG).show()
                    dismissLoadingDialog()
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to save file. ${e.message}", Toast.LENGTH_LONG)
                        .show()
                    dismissLoadingDialog()
                }
            }
        } else if (requestCode == OPEN_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                try {
                    val inputStream = contentResolver.openInputStream(uri)
                    // readText loads the whole file into memory at once, and use closes the reader
                    // together with the stream beneath it.
                    val jsonData = inputStream?.bufferedReader()?.use { it.readText() }
                    inputStream?.close()
                    // The import, the toast and the navigation run only if a stream could be
                    // opened and read.
                    jsonData?.let {
                        QRCodeDataManager.importQRCodeData(this, it)
                        Toast.makeText(this, "File imported successfully", Toast.LENGTH_LONG).show()
                        PageManager.navigateToActivity(this, ActivityRouter.main)
                        dismissLoadingDialog()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to import file: ${e.message}", Toast.LENGTH_LONG)
                        .show()
                    dismissLoadingDialog()
                }
            }
        }
        dismissLoadingDialog()
    }
}
