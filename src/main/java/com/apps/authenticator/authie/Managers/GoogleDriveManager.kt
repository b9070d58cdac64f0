/*
 * Backs up and restores a JSON list of QR data as a file in the signed-in user's Google Drive.
 * Both public methods take the last signed-in account and build a Drive client limited to the
 * DRIVE_FILE scope. They then do the network work in an IO coroutine and report the result through
 * callbacks on the main thread. The upload path overwrites a non-trashed file named
 * qrCodeList.json, or creates it and saves its ID in shared preferences. The search path finds a
 * file by name and downloads its text.
 */
package com.apps.authenticator.authie.Managers

import android.content.Context
import android.util.Log
import com.apps.authenticator.authie.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoogleDriveManager(private val context: Context) {

    /**
     * Builds a new client on every call, with the credential bound to the given account and the
     * app name taken from resources.
     */
    private fun getGoogleDriveService(account: GoogleSignInAccount): Drive {
        val credential = GoogleAccountCredential.usingOAuth2(
            context, listOf(DriveScopes.DRIVE_FILE)
        ).apply {
            selectedAccount = account.account
        }

        return Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            JacksonFactory.getDefaultInstance(),
            credential
        ).setApplicationName(context.getString(R.string.app_name))
            .build()
    }

    fun uploadDataToDrive(qrDataJson: String, onUploaded: () -> Unit = {}, onFailed: () -> Unit = {}){
        // Nothing to upload to without a signed-in account
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return onFailed()
        // The client is built on the calling thread before the coroutine starts, so only the Drive
        // requests run on the IO dispatcher.
        val googleDriveService = getGoogleDriveService(account)

        // Runs detached from any lifecycle, so this returns before the upload finishes; the
        // outcome reaches the caller on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Query for existing file by name
                val existingFiles = googleDriveService.files().list()
                    .setQ("name = 'qrCodeList.json' and trashed = false")
                    .setSpaces("drive")
                    .setFields("files(id, name)")
                    .execute()
                    .files

                // If several non-trashed files share the name, only the first one listed is
                // overwritten and the others stay as they are.
                if (!existingFiles.isNullOrEmpty()) {
                    // File exists, update it
                    val fileId = existingFiles.first().id
                    val updatedContent = ByteArrayContent.fromString("application/json", qrDataJson)
                    // Passing null metadata replaces only the content, so the file's name and ID
                    // stay the same.
                    googleDriveService.files().update(fileId, null, updatedContent).execute()

                    // Switch to Main dispatcher for logging
                    withContext(Dispatchers.Main) {
                        Log.d("GoogleDriveManager", "File updated: qrCodeList.json with ID: $fileId")
                        onUploaded()
                    }
                } else {
                    // File doesn't exist, create it
                    val fileMetadata = File().apply {
                        name = "qrCodeList.json"
                    }
                    val fileContent = ByteArrayContent.fromString("application/json", qrDataJson)
                    val file = googleDriveService.files().create(fileMetadata, fileContent)
                        .setFields("id, name")
                        .execute()

                    // Switch to Main dispatcher for logging
                    withContext(Dispatchers.Main) {
                        Log.d("GoogleDriveManager", "New file created: ${file.name} with ID: ${file.id}")
                        onUploaded()
                    }

                    // This runs only after onUploaded has returned, so code inside that callback
                    // still reads the previous value. The update branch never writes this key.
                    SharedPreferencesManager.getInstance(context).setString("fileIdKey", file.id)

                }
            } catch (e: Exception) {
                // Switch to Main dispatcher for error logging
                withContext(Dispatchers.Main) {
                    // Failures in the listing or the upload, such as network or authorization
                    // errors, reach this point and are reported through onFailed.
                    Log.e("GoogleDriveManager", "Error uploading file: ${e.localizedMessage}", e)
                    onFailed()
                }
            }
        }
    }


    fun searchFileByName(fileName: String, onDataFound: (String,String) -> Unit,onDataNotFound: () -> Unit) {
        // Without a signed-in account there is nothing to find.
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return onDataNotFound()
        val googleDriveService = getGoogleDriveService(account)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Escape backslashes and quotes so the name stays a single query literal
                val escapedName = fileName.replace("\\", "\\\\").replace("'", "\\'")
                val files = googleDriveService.files().list()
                    .setQ("name = '$escapedName' and trashed = false")
                    .setSpaces("drive")
                    .setFields("files(id, name)")
                    .execute()
                val existingFiles = files.files
                // A null file list makes this throw, and the catch block reports it as not found.
                if (existingFiles!!.isNotEmpty()) {
                    val existingFile = existingFiles.first()
                    val outputStream = ByteArrayOutputStream()
                    // The whole file is downloaded into memory before it is decoded, so large
                    // files are held in full.
                    googleDriveService.files().get(existingFile.id).executeMediaAndDownloadTo(outputStream)
                    val fileContent = outputStream.toString("UTF-8")
                    withContext(Dispatchers.Main) {
                        // The callback receives the decoded text first and the Drive file ID
                        // second.
                        onDataFound(fileContent,existingFile.id)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        onDataNotFound()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Log.e("GoogleDriveManager", "Error searching for file: $fileName", e)
                    // Network, authorization and parsing errors all look like a missing file to
                    // the caller.
                    onDataNotFound()
                }
            }
        }
    }

}
