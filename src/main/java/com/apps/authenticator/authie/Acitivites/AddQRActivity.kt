package com.apps.authenticator.authie.Acitivites

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Helpers.OtpGenerator
import com.apps.authenticator.authie.Interface.TokenInfoListener
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityAddQractivityBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

class AddQRActivity : AppCompatActivity(), TokenInfoListener {
    private lateinit var previewView: PreviewView
    private lateinit var howToUseButton: Button
    private lateinit var closeButton: MaterialButton
    private lateinit var binding: ActivityAddQractivityBinding
    private lateinit var chooseAnotherButton: MaterialButton
    private var bottomSheetDialog: BottomSheetDialog? = null
    private lateinit var imageAnalysis: ImageAnalysis
    /**
     * The camera analyzer writes this through the onQRCodeDetected callback before it calls
     * onTokenInfoReceived. The gallery path never sets it, so there it stays null unless the
     * camera filled it first, and onTokenInfoReceived then only finishes instead of opening
     * MainActivity.
     */
    var qrCodeData: String? = null
    /**
     * Guards onTokenInfoReceived so that repeated detections add a single token. The analyzer
     * receives this value once at construction, false on first start, and keeps its own flag from
     * then on.
     */
    private var isQRCodeProcessed = false
    /**
     * Request code sent with the gallery pick intent and matched in onActivityResult to recognise
     * that result.
     */
    private val IMAGE_PICK_CODE = 1000



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddQractivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Views must be bound before startCamera, whose provider callback reads previewView, and
        // before setListeners attaches to the buttons.
        bindingUI()
        startCamera()
        setListeners()
        QRCodeDataManager.loadFromSharedPrefs(this) // Load previously saved scan data



    }
    private fun bindingUI(){
        previewView = binding.previewView
        howToUseButton = binding.howToUseButton
        closeButton = binding.closeButton
        chooseAnotherButton = binding.chooseAnotherButton
    }
    private fun setListeners(){
        howToUseButton.setOnClickListener { clickHowToUse() }
        closeButton.setOnClickListener { clickCloseButton() }
        chooseAnotherButton.setOnClickListener { clickChooseAnotherButton() }
    }




    /**
     * Builds a new bottom sheet on every click and keeps it in bottomSheetDialog so onPause can
     * dismiss it.
     */
    private fun clickChooseAnotherButton() {
        // Initialize the BottomSheetDialog
        bottomSheetDialog = BottomSheetDialog(this)

        // Inflate the bottom sheet layout
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_layout, null)
        bottomSheetDialog?.setContentView(bottomSheetView)

        // Set up the close button and options
        val closeSheetButton = bottomSheetView.findViewById<MaterialButton>(R.id.closeBottomSheet)
        val enterManuallyButton = bottomSheetView.findViewById<LinearLayout>(R.id.enterManuallyButton)
        val importGalleryButton = bottomSheetView.findViewById<LinearLayout>(R.id.importGallery)

        // Set click listeners for options
        importGalleryButton.setOnClickListener {
            val galleryIntent = Intent(Intent.ACTION_PICK)
            galleryIntent.type = "image/*"
            // The picked image comes back in onActivityResult under IMAGE_PICK_CODE and is decoded
            // by readQRCode.
            startActivityForResult(galleryIntent, IMAGE_PICK_CODE)
        }

        closeSheetButton.setOnClickListener { bottomSheetDialog?.dismiss() }
        enterManuallyButton.setOnClickListener { PageManager.navigateToActivity(this, ActivityRouter.enterManually) }

        // Show the bottom sheet dialog
        bottomSheetDialog?.show()
    }




    /**
     * Receives tokens from both readQRCode and the camera analyzer. Only the first call per
     * activity instance stores anything. Later calls, such as for a second otpauth code in the
     * same gallery image, do nothing.
     */
    override fun onTokenInfoReceived(tokenInfo: TokenInfo) {
        if (!isQRCodeProcessed) {
            isQRCodeProcessed = true
            QRCodeDataManager.addOrUpdateTokenInfo(tokenInfo, this) // Pass the context here
            Toast.makeText(this, "Token Added", Toast.LENGTH_SHORT).show()
            // Navigate back to MainActivity when `qrCodeData` is set
            qrCodeData?.let {
                val intent = Intent(this, MainActivity::class.java).apply {
                    // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                    // stacking a new one.
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
                startActivity(intent)
            } ?: run {
                println("qrCodeData is null")
            }
            // Runs whether or not MainActivity was started, so on the gallery path with no camera
            // data the user returns to the previous screen.
            finish() // Close the AddQRActivity
        }
    }



    override fun onStart() {
        super.onStart()
        // Registers this activity as its own listener each time it becomes visible.
        setTokenInfoListener(this)
    }






    // In AddQRActivity, set up a method to receive the listener
    private var tokenInfoListener: TokenInfoListener? = null
    fun setTokenInfoListener(listener: TokenInfoListener) {
        tokenInfoListener = listener
    }

    override fun onPause() {
        super.onPause()
        // Dismissing here keeps the sheet's window from outliving the foreground activity, and
        // clearing the reference makes the next click build a fresh sheet.
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

    private fun clickCloseButton(){
        // Behaves like the system back action, so any registered back callbacks run before the
        // activity closes.
        onBackPressedDispatcher.onBackPressed()
    }

    private fun clickHowToUse(){
        PageManager.navigateToActivity(this, ActivityRouter.howToUse)
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The provider future completes asynchronously. The listener runs on the main executor,
        // where the use cases are then bound to this activity's lifecycle.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // Initialize and bind imageAnalysis
            imageAnalysis = ImageAnalysis.Builder().build().also {
                // Pass the context as the first parameter
                it.setAnalyzer(ContextCompat.getMainExecutor(this), YourImageAnalyzer(this, isQRCodeProcessed) { qrCodeData ->
                    this.qrCodeData = qrCodeData
                    // The analyzer runs on the main executor, so barcode callbacks and the UI
                    // calls they make share the main thread.
                    println("QR Code Received in Activity: ${qrCodeData.substringBefore("?")}")
                })
            }
            // Clears use cases bound earlier so that binding again does not conflict with them.
            cameraProvider.unbindAll()
            // Bind the use cases to the lifecycle
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)
        }, ContextCompat.getMainExecutor(this))
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result for another request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PICK_CODE) {
            val uri = data?.data
            if (uri != null) {
                try {
                    val image = InputImage.fromFilePath(applicationContext, uri)
                    readQRCode(image)
                } catch (e: IOException) {
                    // An image that cannot be opened is only logged, and no message reaches the
                    // user.
                    e.printStackTrace()
                }
            }
        }
    }
    private fun readQRCode(image: InputImage) {
        val scanner = BarcodeScanning.getClient()
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isEmpty()) {
                    Toast.makeText(this, "QR code could not be read.", Toast.LENGTH_LONG).show()
                } else {
                    // Variable to track if a valid QR code was found
                    var validQRCodeFound = false
                    for (barcode in barcodes) {
                        val url = barcode.rawValue
                        if (url != null && url.startsWith("otpauth://")) {
                            // Check if the user can scan QR codes before proceeding
                            if (!QRCodeDataManager.canScanQR(this)) {
                                if(AppConfig.paywallDesignSelector){
                                    PageManager.navigateToActivity(this, ActivityRouter.paywall)


                                }else{
                                    PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)

                                }
                                // If not, navigate to paywall and return immediately without further processing
                                return@addOnSuccessListener // Exit the success listener
                            }
                            // Set before parsing, so the no-valid-code toast is skipped even when
                            // the parsed fields are empty.
                            validQRCodeFound = true
                            // Process the valid QR code if scanning is allowed
                            val params = parseUriParams(url)
                            val name = params["account"] ?: ""
                            val secret = params["secret"] ?: ""
                            val issuer = params["issuer"] ?: ""
                            // Locale.ROOT makes the uppercasing independent of the device
                            // language, so the same letters are stored on every device.
                            val secretUpperCase = secret.uppercase(Locale.ROOT)
                            val otp = OtpGenerator.generateOtp(secretUpperCase)
                            val addingDate = System.currentTimeMillis()
                            // The code counts as valid for 30 seconds from now. For example, a
                            // token added at 1,000 ms gets an untilDate of 31,000 ms.
                            val untilDate = addingDate + TimeUnit.SECONDS.toMillis(30)

                            val tokenInfo = TokenInfo(name, issuer, secretUpperCase, otp, untilDate, addingDate)
                            // Every otpauth code in the image is counted here, including those
                            // after the first that onTokenInfoReceived then ignores.
                            QRCodeDataManager.recordQRScan(this) // Increment the QR scan count
                            onTokenInfoReceived(tokenInfo)
                        }
                    }
                    if (!validQRCodeFound) {
                        Toast.makeText(this, "No valid QR code found.", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "An error occurred while reading the QR code.", Toast.LENGTH_SHORT).show()
            }
    }


    private fun parseUriParams(uri: String): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        val parts = uri.split("/", "?")
        if (parts.size > 3) {
            val issuerParts = parts[3].split(":")
            if (issuerParts.size > 1) {
                params["issuer"] = issuerParts[0]
                params["account"] = issuerParts[1]
            } else {
                // A label without an issuer prefix is the account name alone.
                params["account"] = issuerParts[0]
            }
        }
        // Query pairs are written after the label, so an issuer parameter overrides the label
        // prefix. When a key appears twice, its last value wins.
        if (uri.contains("?")) {
            val queryParams = uri.substringAfter("?").split("&")
            queryParams.forEach { param ->
                val keyValue = param.split("=")
                // A pair without a value (or an empty one after a trailing "&") reads as empty.
                params.put(keyValue[0], keyValue.getOrElse(1) { "" })
            }
        }
        return params
    }




    // Nested class YourImageAnalyzer
     class YourImageAnalyzer(
        private val context: AppCompatActivity,
        private var isQRCodeProcessed: Boolean,
        private val onQRCodeDetected: (String) -> Unit
    ) : ImageAnalysis.Analyzer {
        /**
         * Holds the last non-otpauth raw value that was reported. The invalid-code toast then
         * shows once per code while it stays in view, instead of on every frame.
         */
        private var invalidQRCode: String? = null
        /**
         * Restricted to the QR format, unlike the gallery client, so each frame is searched only
         * for QR codes.
         */
        private val scanner: BarcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )

        /**
         * imageProxy.image is an experimental CameraX API, so reading it needs this opt-in.
         */
        @androidx.annotation.OptIn(androidx.camera.core.ExperimentalGetImage::class)
        override fun analyze(imageProxy: ImageProxy) {
            // Once a token has been handled or the paywall reached, each later frame is closed at
            // once. CameraX then keeps delivering frames, but no scanning happens.
            if (isQRCodeProcessed) {
                // QR Code is already processed, no need for further analysis
                imageProxy.close()
                return
            }

            val mediaImage = imageProxy.image ?: return
            // The rotation from the frame metadata lets the scanner read codes whatever the device
            // orientation.
            val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    for (barcode in barcodes) {
                        val url = barcode.rawValue
                        println("URL: ${url?.substringBefore("?")}")

                        if (url != null && url.startsWith("otpauth://")) {
                            // Check if the user can scan QR codes before proceeding
                            if (!QRCodeDataManager.canScanQR(context)) {
                                // If not, stop analysis and navigate to paywall
                                isQRCodeProcessed = true
                                println("Scan limit reached, navigating to paywall.")
                                if(AppConfig.paywallDesignSelector){
                                    PageManager.navigateToActivity(context, ActivityRouter.paywall)

                                }else{
                                    PageManager.navigateToActivity(context, ActivityRouter.secondPaywall)
                                }
                                // Finishing the activity ends analysis, because the camera is
                                // bound to the activity's lifecycle.
                                context.finish()
                                continue // Continue the loop for next reads, but don't process the current one
                            }

                            // If allowed, proceed with processing and increment the scan count
                            QRCodeDataManager.recordQRScan(context)
                            val params = parseUriParams(url)
                            val name = params["account"].orEmpty()
                            val secret = params["secret"].orEmpty()
                            val issuer = params["issuer"].orEmpty()
                            val secretUpperCase = secret.uppercase(Locale.ROOT)
                            val otp = OtpGenerator.generateOtp(secretUpperCase)
                            val addingDate = System.currentTimeMillis()
                            val untilDate = addingDate + TimeUnit.SECONDS.toMillis(30) // OTP validity duration

                            val tokenInfo = TokenInfo(name, issuer, secretUpperCase, otp, untilDate, addingDate)

                            // Proceed with your existing logic to handle the valid QR code
                            onQRCodeDetected(url)
                            (context as? TokenInfoListener)?.onTokenInfoReceived(tokenInfo)
                            (context as? AddQRActivity)?.qrCodeData = url
                            isQRCodeProcessed = true
                            break // Successfully processed a valid QR code
                        } else if (url != invalidQRCode) {
                            // Handle invalid QR code case
                            showInvalidQRCodeMessage()
                            // Scanning goes on; the message shows once for each such code in view.
                            invalidQRCode = url
                            // Stops at the first invalid code. Any later barcodes in the same
                            // frame wait for the next frame.
                            break
                        }
                    }
                }
                .addOnCompleteListener {
                    // Closing in the complete listener releases the frame after either success or
                    // failure. ImageAnalysis does not deliver another frame until the current one
                    // is closed.
                    imageProxy.close()
                }
        }


        private fun showInvalidQRCodeMessage() {
            // Analysis already runs on the main executor, so runOnUiThread shows the toast right
            // away.
            context.runOnUiThread {
                Toast.makeText(
                    context,
                    "Scanned QR code is not a valid TOTP token.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }




        /**
         * Parses the same way as the activity's parseUriParams. Index 3 of the slash and
         * question-mark split is the label, and query pairs written after it override label
         * values.
         */
        private fun parseUriParams(url: String): Map<String, String> {
            val params = mutableMapOf<String, String>()
            val parts = url.split("/", "?")
            if (parts.size > 3) {
                val issuerParts = parts[3].split(":")
                if (issuerParts.size > 1) {
                    params["issuer"] = issuerParts[0]
                    params["account"] = issuerParts[1]
                } else {
                    // A label without an issuer prefix is the account name alone.
                    params["account"] = issuerParts[0]
                }
            }
            if (url.contains("?")) {
                val queryParams = url.substringAfter("?").split("&")
                queryParams.forEach { param ->
                    val keyValue = param.split("=")
                    params[keyValue[0]] = keyValue.getOrElse(1) { "" }
                }
            }
            return params
        }

        private fun showInvalidQRCodeDialog() {
            context.runOnUiThread {
                AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage("QR Code could not be understood. Please try again.")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                        context.finish()
                    }
                    .show()
            }
        }

    }
}
