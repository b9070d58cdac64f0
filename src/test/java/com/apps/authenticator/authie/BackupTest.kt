/*
 * Checks backup and restore in two forms. The first is file export and import through the document
 * picker. The second is Google Drive sync: sign-in, manual and automatic backup, restore and log
 * out. Tokens are added directly through QRCodeDataManager, and answer plays the system's reply to
 * whatever the screen started for a result. After each flow the tests check that no loading dialog
 * is left. Background Drive work is waited for with await on a toast or on the stored file,
 * because a fixed idle may be too short.
 */
package com.apps.authenticator.authie

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.apps.authenticator.authie.Acitivites.CloudBackupActivity
import com.apps.authenticator.authie.Acitivites.ImportExportActivity
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Helpers.CryptoUtils
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.Gson
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class BackupTest : AppTest() {

    /**
     * The fourth TokenInfo argument is left empty, and every token uses SECRET unless another
     * secret is given.
     */
    private fun add(issuer: String, account: String, secret: String = SECRET) =
        QRCodeDataManager.addOrUpdateTokenInfo(TokenInfo(account, issuer, secret, ""), app)

    private fun saved() = QRCodeDataManager.tokenInfoList.map { "${it.issuer}/${it.account}" }

    /**
     * Takes the intent the activity last started for a result, answers it with result and data,
     * and lets the screen handle the answer. It returns the request so callers can check its
     * action.
     */
    private fun Activity.answer(result: Int, data: Intent?): Intent {
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, result, data)
        idle()
        return request.intent
    }

    /**
     * The screens show their loading dialog under the tag loadingDialog, and it must be gone once
     * a flow ends.
     */
    private fun AppCompatActivity.loadingGone() = assertNull(supportFragmentManager.findFragmentByTag("loadingDialog"))

    @Test
    fun exportThenImportMergesWithoutDuplicates() {
        add("GitHub", "dev")
        add("Google", "me@mail.test")
        val screen = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        val backup = File.createTempFile("qr_data_export", ".backup")

        screen.findViewById<View>(R.id.exportButton).performClick()
        // A cancelled save picker writes nothing, so the temp file stays at zero bytes.
        screen.answer(Activity.RESULT_CANCELED, null)
        assertEquals(0L, backup.length())
        screen.findViewById<View>(R.id.exportButton).performClick()
        val create = screen.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        assertEquals("qr_data_export.backup", create.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("text/plain", create.type)
        assertEquals("File saved successfully.", toast())
        // The file holds the token list as encrypted JSON; decrypting it shows both accounts with
        // their secrets.
        val inFile = Gson().fromJson(CryptoUtils.decrypt(backup.readText()), Array<TokenInfo>::class.java)
        assertEquals(listOf("dev", "me@mail.test"), inFile.map { it.account })
        assertEquals(listOf(SECRET, SECRET), inFile.map { it.secretKey })
        screen.loadingGone()

        // Import merges the backup into the saved list. Saved tokens keep their place, a missing
        // one is appended, and duplicates are not added again: after removing the first token and
        // adding a third, the list holds three.
        QRCodeDataManager.removeTokenInfo(QRCodeDataManager.tokenInfoList[0], app)
        add("Discord", "gamer")
        screen.findViewById<View>(R.id.importButton).performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, screen.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup))).action)
        assertEquals("File imported successfully", toast())
        assertEquals(listOf("Google/me@mail.test", "Discord/gamer", "GitHub/dev"), saved())
        // A successful import opens the main screen.
        follow(screen, MainActivity::class.java)
        screen.loadingGone()

        // A file that is not a backup gives the error toast and leaves the three tokens untouched.
        val notABackup = File.createTempFile("notes", ".txt").apply { writeText("my notes") }
        screen.findViewById<View>(R.id.importButton).performClick()
        screen.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(notABackup)))
        assertTrue(toast()!!.startsWith("Failed to import file: "))
        assertEquals(3, saved().size)
        screen.loadingGone()
        screen.findViewById<View>(R.id.backButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun driveBackupRestoreAutoBackupAndLogOut() {
        subscribe()
        val prefs = SharedPreferencesManager.getInstance(app)
        val controller = Robolectric.buildActivity(CloudBackupActivity::class.java).setup()
        val screen = controller.get()
        val online = screen.findViewById<View>(R.id.onlineContainer)
        val offline = screen.findViewById<View>(R.id.offlineContainer)
        assertEquals(View.GONE, offline.visibility)
        // idle(1) advances the main looper by one second so that delayed work posted by the toggle
        // runs.
        screen.findViewById<SwitchButton>(R.id.googleDriveSwitch).toggle(); idle(1)
        assertTrue(prefs.getBoolean("isGoogleDriveSync"))
        assertEquals(View.VISIBLE, offline.visibility)

        // A sign-in that ends with an error leaves the account unconnected
        screen.findViewById<View>(R.id.googleAccountConnect).performClick()
        screen.answer(Activity.RESULT_OK, Intent())
        assertEquals(View.VISIBLE, offline.visibility)
        screen.loadingGone()
        screen.findViewById<View>(R.id.googleAccountConnect).performClick()
        // With KEY_ACCOUNT_NAME set, the screen switches to the online container and shows the
        // account name.
        screen.answer(Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.test"))
        assertEquals(View.VISIBLE, online.visibility)
        assertEquals(View.GONE, offline.visibility)
        assertEquals("me@gmail.test", screen.findViewById<android.widget.TextView>(R.id.accountName).text.toString())
        screen.loadingGone()

        // The account's backups are kept under drive/<account> in the app's files directory.
        // Entries ending in .name are left out so that only backup files are counted.
        val drive = File(app.filesDir, "drive/me@gmail.test")
        fun driveFiles() = drive.listFiles { file -> !file.name.endsWith(".name") }.orEmpty()
        fun backedUp() = runCatching { // the upload may still be writing
            // single() throws unless exactly one backup file exists, and runCatching turns that
            // into an empty list.
            Gson().fromJson(driveFiles().single().readText(), Array<TokenInfo>::class.java)!!.map { it.account }
        }.getOrDefault(emptyList())

        // With no tokens, backup refuses. Restore with nothing stored reports that no data was
        // found; that answer comes from background work, hence await.
        screen.findViewById<View>(R.id.backupButton).performClick(); idle(2)
        assertTrue(toast()!!.endsWith("QR code list empty, unable to backup."))
        screen.findViewById<View>(R.id.restoreButton).performClick(); idle(2)
        await { toast()!!.endsWith("Backed up data not found.") }

        add("GitHub", "dev")
        add("Google", "me@mail.test")
        // Backing up again keeps one file, overwritten with the latest list: three accounts after
        // the second run.
        screen.findViewById<View>(R.id.backupButton).performClick(); idle(2)
        await { toast()!!.endsWith("QR code list successfully backed up.") }
        assertEquals(1, driveFiles().size)
        assertEquals(listOf("dev", "me@mail.test"), backedUp())
        add("Discord", "gamer")
        screen.findViewById<View>(R.id.backupButton).performClick(); idle(2)
        await { backedUp().size == 3 }
        assertEquals(1, driveFiles().size)

        // Restore merges like import: the removed first token returns at the end of the list.
        QRCodeDataManager.removeTokenInfo(QRCodeDataManager.tokenInfoList[0], app)
        screen.findViewById<View>(R.id.restoreButton).performClick(); idle(2)
        await { toast()!!.endsWith("QR code data has been successfully restored.") }
        assertEquals(listOf("Google/me@mail.test", "Discord/gamer", "GitHub/dev"), saved())

        // With auto backup on, adding a token is enough to upload the new list.
        screen.findViewById<SwitchButton>(R.id.autoBackupSwitch).toggle(); idle(1)
        assertTrue(prefs.getBoolean("isAutoBackup"))
        add("Twitter", "bird")
        await { backedUp().contains("bird") }

        // Leaving the screen while a backup waits, then coming back
        screen.findViewById<View>(R.id.backupButton).performClick()
        // The pending backup still finishes and toasts while the screen is stopped; after
        // resuming, no loading dialog remains.
        controller.pause().saveInstanceState(Bundle()).stop()
        idle(2)
        await { toast()!!.endsWith("QR code list successfully backed up.") }
        controller.start().resume()
        screen.loadingGone()

        // Signed out elsewhere: nothing is backed up or found, and the screen says so
        GoogleSignIn.getClient(screen, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
        // Once signed out, backup reports failure and restore finds nothing.
        screen.findViewById<View>(R.id.backupButton).performClick(); idle(2)
        assertTrue(toast()!!.endsWith("QR code list could not be backed up."))
        screen.findViewById<View>(R.id.restoreButton).performClick(); idle(2)
        assertTrue(toast()!!.endsWith("Backed up data not found."))
        screen.loadingGone()
        // ... and a screen closed while its backup waits
        val closed = Robolectric.buildActivity(CloudBackupActivity::class.java).setup()
        closed.get().findViewById<View>(R.id.backupButton).performClick()
        // The test only requires that the pending work of a destroyed screen runs without
        // throwing.
        closed.pause().stop().destroy()
        idle(2)

        // Logging out asks for confirmation. After the positive button no account is signed in,
        // and the offline container shows again.
        screen.findViewById<View>(R.id.logOutAccount).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.GONE, online.visibility)
    }
}
