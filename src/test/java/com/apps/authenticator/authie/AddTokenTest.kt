/*
 * Drives the token-adding screens end to end under Robolectric: typing a key by hand, scanning a
 * camera frame after the permission request, and picking a gallery image. Each test then checks
 * what the token list holds and what the main list shows. qrFrame and galleryImage use ZXing to
 * draw QR codes into a camera frame and a PNG file. pick walks the bottom sheet to the gallery
 * result. The tests rely on AppTest's teardown to empty the token list and reset the free limit to
 * one.
 */
package com.apps.authenticator.authie

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.Image
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Acitivites.AddQRActivity
import com.apps.authenticator.authie.Acitivites.EnterManuallyActivity
import com.apps.authenticator.authie.Acitivites.HowToUseActivity
import com.apps.authenticator.authie.Acitivites.MainActivity
import com.apps.authenticator.authie.Acitivites.SecondPaywallActivity
import com.apps.authenticator.authie.Adapters.TokenAdapter
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.ByteBuffer

/**
 * The label carries an issuer prefix and the query an issuer parameter. The lowercase secret is
 * expected to be saved upper-cased, as SECRET.
 */
const val OTPAUTH = "otpauth://totp/GitHub:dev@mail.test?secret=jbakq3syrdoz7pza&issuer=GitHub"

/** A camera frame (YUV_420_888: its Y plane) that shows a QR code of the text. */
fun qrFrame(text: String): ImageProxy {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    // matrix[x, y] is true for dark modules, so it % 240 is the column and it / 240 the row. For
    // example, byte 241 is column 1, row 1; dark bytes are 0 and light bytes are -1, the brightest
    // value.
    val luminance = ByteArray(240 * 240) { if (matrix[it % 240, it / 240]) 0 else -1 }
    // With row stride 240 and pixel stride 1, the Y byte for (x, y) sits at y * 240 + x, matching
    // the array's layout.
    val plane = object : Image.Plane() {
        override fun getRowStride() = 240
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
    }
    // The image reports the same 240 by 240 size as its single plane.
    val image = object : Image() {
        override fun getFormat() = 35
        override fun getWidth() = 240
        override fun getHeight() = 240
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() {}
    }
    return object : ImageProxy {
        override val image = image
        /**
         * Reports a 90 degree rotation, as portrait camera frames do; a QR code decodes the same
         * in any orientation.
         */
        override val imageInfo = object : ImageInfo { override val rotationDegrees = 90 }
        override fun close() {}
    }
}

/** A PNG file in the gallery: a QR code of the text, or a blank picture when text is null. */
fun galleryImage(text: String?): Uri {
    // With null text there is no matrix, so every pixel takes the light branch and the picture is
    // blank.
    val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 240, 240) }
    // Dark modules become opaque black; every other pixel is -1, which as ARGB is opaque white.
    val pixels = IntArray(240 * 240) { if (matrix?.get(it % 240, it / 240) == true) 0xFF000000.toInt() else -1 }
    val file = File.createTempFile("picked", ".png")
    // PNG is lossless, so the quality argument of 100 has no effect.
    file.outputStream().use { Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

class AddTokenTest : AppTest() {
    /**
     * setup() runs create, start and resume; idle then runs the work posted during them.
     */
    private fun openAddQR(): AddQRActivity = Robolectric.buildActivity(AddQRActivity::class.java).setup().get().also { idle() }

    /**
     * Goes through the UI: the sheet's gallery button must start ACTION_PICK for a result, and the
     * picked URI returns as RESULT_OK data.
     */
    private fun AddQRActivity.pick(uri: Uri) {
        findViewById<View>(R.id.chooseAnotherButton).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.importGallery)!!.performClick()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /**
     * One issuer/account/secret string per saved token, in list order, so assertions also check
     * the order.
     */
    private fun savedAccounts() = QRCodeDataManager.tokenInfoList.map { "${it.issuer}/${it.account}/${it.secretKey}" }

    /** What main shows first: the account and the code. */
    private fun mainShows(main: MainActivity): String {
        // Laying the list out at 1080 by 1920 makes it bind row 0. Spaces are removed from the
        // shown code so it compares with totp's six plain digits.
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as TokenAdapter.MyViewHolder
        return "${row.account.text} ${row.otpCode.text.toString().replace(" ", "")}"
    }

    @Test
    fun addByHand() {
        val form = Robolectric.buildActivity(EnterManuallyActivity::class.java).setup().get()
        val add = form.findViewById<View>(R.id.addQRButton)
        form.findViewById<EditText>(R.id.serviceName).setText("GitHub")
        form.findViewById<EditText>(R.id.enterKey).setText("jbakq3syrdoz7pza")
        // Three spaces count as an empty account: the click shows the required-fields toast and
        // saves nothing.
        form.findViewById<EditText>(R.id.accountName).setText("   ")
        add.performClick()
        assertTrue(toast()!!.endsWith("Please fill in the required fields."))
        assertEquals(emptyList<String>(), savedAccounts())
        form.findViewById<EditText>(R.id.accountName).setText("dev@mail.test")
        add.performClick()
        // The lowercase key typed in is saved upper-cased, as SECRET.
        assertEquals(listOf("GitHub/dev@mail.test/$SECRET"), savedAccounts())
        assertEquals("dev@mail.test ${totp(SECRET)}", mainShows(follow(form, MainActivity::class.java)))
    }

    @Test
    fun addByScanAfterTheCameraPermission() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.addQRButton).performClick()
        // 100 is PermissionManager.CAMERA_REQUEST_CODE. The test answers the request twice, first
        // denied and then granted, to cover both branches.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(100, request.requestCode)
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        main.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera permission required.", toast())
        main.onRequestPermissionsResult(100, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Only the grant opens the scan screen.
        val scan = follow(main, AddQRActivity::class.java)
        idle()

        // The camera provider hands the frame to the scan screen's analysis; idle runs what that
        // analysis posts.
        ProcessCameraProvider.instance.deliverFrame(qrFrame(OTPAUTH))
        idle()
        assertEquals("Token Added", toast())
        assertEquals(listOf("GitHub/dev@mail.test/$SECRET"), savedAccounts())
        assertTrue(scan.isFinishing)
        assertEquals("dev@mail.test ${totp(SECRET)}", mainShows(follow(scan, MainActivity::class.java)))

        // On a fresh scan screen, a QR code that is not an otpauth link gets its own toast.
        val other = openAddQR()
        ProcessCameraProvider.instance.deliverFrame(qrFrame("https://example.test/"))
        idle()
        assertEquals("Scanned QR code is not a valid TOTP token.", toast())
    }

    @Test
    fun addFromAGalleryImageAndTheFreeLimit() {
        val scan = openAddQR()
        // A blank image holds no QR code at all, while a URL code is readable but not a TOTP link;
        // each case has its own message.
        scan.pick(galleryImage(null))
        assertEquals("QR code could not be read.", toast())
        scan.pick(galleryImage("https://example.test/"))
        assertEquals("No valid QR code found.", toast())
        scan.pick(galleryImage(OTPAUTH))
        assertEquals("Token Added", toast())
        assertEquals(listOf("GitHub/dev@mail.test/$SECRET"), savedAccounts())
        // It closes, back to main below it
        assertTrue(scan.isFinishing)
        // A main screen opened afresh shows the saved token in row 0.
        assertEquals("dev@mail.test ${totp(SECRET)}", mainShows(Robolectric.buildActivity(MainActivity::class.java).setup().get()))

        // The free limit is one token: the next, however it comes, opens the paywall and saves nothing
        val second = openAddQR()
        second.pick(galleryImage("otpauth://totp/Google:me@mail.test?secret=GEZDGNBVGY3TQOJQ&issuer=Google"))
        // follow asserts that the paywall was started.
        follow(second, SecondPaywallActivity::class.java)
        val camera = openAddQR()
        // This link has no issuer parameter, and the camera path reaches the same paywall.
        ProcessCameraProvider.instance.deliverFrame(qrFrame("otpauth://totp/Google:me@mail.test?secret=GEZDGNBVGY3TQOJQ"))
        idle()
        follow(camera, SecondPaywallActivity::class.java)
        val form = Robolectric.buildActivity(EnterManuallyActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.serviceName).setText("Google")
        form.findViewById<EditText>(R.id.enterKey).setText("GEZDGNBVGY3TQOJQ")
        form.findViewById<EditText>(R.id.accountName).setText("me@mail.test")
        form.findViewById<View>(R.id.addQRButton).performClick()
        follow(form, SecondPaywallActivity::class.java)
        // None of the three routes added the second token.
        assertEquals(listOf("GitHub/dev@mail.test/$SECRET"), savedAccounts())
    }

    @Test
    fun linksWithoutAnIssuerPrefixOrWithEmptyPairsAndAScanAfterAnOrdinaryCode() {
        // With a subscription the free limit no longer applies, so a second token can be saved.
        subscribe()
        // The label has no issuer prefix and the link ends with an empty pair: the issuer comes
        // from the query and the account from the label.
        openAddQR().pick(galleryImage("otpauth://totp/dev@mail.test?secret=jbakq3syrdoz7pza&issuer=GitHub&"))
        assertEquals("Token Added", toast())
        val camera = openAddQR()
        // An ordinary code first must not end scanning: the next frame, whose period pair has no
        // value, is still added.
        ProcessCameraProvider.instance.deliverFrame(qrFrame("https://example.test/"))
        idle()
        ProcessCameraProvider.instance.deliverFrame(qrFrame("otpauth://totp/me@mail.test?secret=GEZDGNBVGY3TQOJQ&issuer=Google&period"))
        idle()
        assertTrue(camera.isFinishing)
        // New tokens are appended after the existing ones.
        assertEquals(listOf("GitHub/dev@mail.test/$SECRET", "Google/me@mail.test/GEZDGNBVGY3TQOJQ"), savedAccounts())
    }

    @Test
    fun sheetGuideAndClose() {
        // Each button leads where expected: the sheet's manual entry, the guide and its back
        // button, and close.
        val scan = openAddQR()
        scan.findViewById<View>(R.id.chooseAnotherButton).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.enterManuallyButton)!!.performClick()
        follow(scan, EnterManuallyActivity::class.java)
        scan.findViewById<View>(R.id.howToUseButton).performClick()
        val guide = follow(scan, HowToUseActivity::class.java)
        guide.findViewById<View>(R.id.backButton).performClick()
        assertTrue(guide.isFinishing)
        scan.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(scan.isFinishing)
    }
}
