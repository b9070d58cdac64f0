/*
 * Lets the user back up and restore the saved QR code list through Google Drive, and sign in to or
 * out of the Google account used for it. onCreate binds the views, builds the sign-in client and
 * wires the click and switch listeners. It then reads stored flags from SharedPreferencesManager
 * to set both switches and to choose which account container is shown. The switch, sign-in result
 * and sign-out paths each write a flag and then call accountConnectStatusView, so the stored
 * flags, not the view state, decide what the screen shows. Backup and restore both show a loading
 * dialog, wait two seconds on the main looper, then call GoogleDriveManager and close the dialog
 * in each callback.
 */
package com.apps.authenticator.authie.Acitivites

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.apps.authenticator.authie.Helpers.LoadingDialog
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.GoogleDriveManager
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Managers.SharedPreferencesManager
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.databinding.ActivityCloudSyncBinding
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.suke.widget.SwitchButton
import www.sanju.motiontoast.MotionToast
import www.sanju.motiontoast.MotionToastStyle

class CloudBackupActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCloudSyncBinding;
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Tags the sign-in intent sent by signIn so that onActivityResult can tell its result apart
     * from any other request; both sides must use this same value.
     */
    private val REQUEST_CODE_SIGN_IN = 100
    private lateinit var googleDriveManager: GoogleDriveManager
    // UI Elements
    private lateinit var onlineContainer: ConstraintLayout
    private lateinit var offlineContainer: ConstraintLayout
    private lateinit var googleAccountConnect: MaterialCardView
    private lateinit var autoBackupSwitch: SwitchButton
    private lateinit var logOutAccount: TextView
    private lateinit var googleDriveSwitch: SwitchButton
    private lateinit var accountName: TextView
    private lateinit var backButton: MaterialButton
    private lateinit var backupButton: MaterialButton
    private lateinit var restoreButton: MaterialButton
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCloudSyncBinding.inflate(layoutInflater);
        setContentView(binding.root)
        // UI Initialization
        bindingUI()
        initializeGoogleSignIn()
        setListeners()
        //loadingdialog
        loadingDialog = LoadingDialog.newInstance()


        // Set switch listeners, then the initial switch states and UI
        googleDriveSyncSwitchStatus() // Set listener of Google Drive switch
        autoBackupSwitchStatus() // Set listener of Auto Backup switch

        googleDriveSwitch.isChecked=checkGoogleDriveSyncSwitch();
        autoBackupSwitch.isChecked=checkAutoBackupSyncEnabled();

        // Runs after both switch states are set, so at launch the containers match the stored
        // flags.
        accountConnectStatusView();

        googleDriveManager = GoogleDriveManager(this)


    }

    private fun bindingUI(){
        onlineContainer = binding.onlineContainer
        offlineContainer = binding.offlineContainer
        googleAccountConnect = binding.googleAccountConnect
        autoBackupSwitch = binding.autoBackupSwitch
        logOutAccount = binding.logOutAccount
        googleDriveSwitch = binding.googleDriveSwitch
        accountName = binding.accountName
        backButton = binding.backButton
        backupButton = binding.backupButton
        restoreButton = binding.restoreButton

    }
    private fun setListeners(){
        backButton.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }
        googleAccountConnect.setOnClickListener {
            signIn()
        }
        logOutAccount.setOnClickListener {
            showAlertDialog() // Call the showAlertDialog method when logOutAccount is clicked
        }
        backupButton.setOnClickListener{
            clickBackupButton()
        }
        restoreButton.setOnClickListener{
            clickRestoreButton()
        }

    }

    /**
     * Waits two seconds, then exports the list as JSON. Each upload callback shows a toast and
     * closes the loading dialog that was opened here.
     */
    private fun clickBackupButton(){
        showLoadingDialog();
        Handler(Looper.getMainLooper()).postDelayed({
            // 2 second delay operation

            val jsonData =QRCodeDataManager.exportQRCodeDriveData();
            var msg: String ="son denemem ${jsonData.length}";
            println(msg);
            // A result that trims to "[]" means an empty list; for example " [] " trims to "[]".
            // It ends with a warning and never reaches Drive.
            if(jsonData.trim()=="[]"){
                errorMotionToast("Warning","QR code list empty, unable to backup.");
                dismissLoadingDialog();
            }else{
                val fileManager = GoogleDriveManager(this);
                fileManager.uploadDataToDrive(jsonData, onUploaded = {
                    successMotionToast("Success","QR code list successfully backed up.")
                    dismissLoadingDialog();
                }, onFailed = {
                    errorMotionToast("Warning","QR code list could not be backed up.")
                    dismissLoadingDialog();
                })
            }
        }, 2000) // Set delay time to 2 seconds (2000 milliseconds)

    }
    /**
     * Waits two seconds, then looks up the file named qrCodeList.json. When it is found, the first
     * callback string is handed to mergeAndImportQRCodeData and the second is ignored. Both
     * branches close the loading dialog.
     */
    private fun clickRestoreButton(){
        showLoadingDialog();
        Handler(Looper.getMainLooper()).postDelayed({
            // 2 second delay operation
            val fileManager = GoogleDriveManager(this);
            // Arama işlemini başlatmak ve sonuçları işlemek için
            fileManager.searchFileByName(
                "qrCodeList.json",
                onDataFound = { jsonData: String, _: String ->

                    QRCodeDataManager.mergeAndImportQRCodeData(this,jsonData);
                    successMotionToast("Success","QR code data has been successfully restored.")
                    dismissLoadingDialog();

                },

                onDataNotFound = {
                   errorMotionToast("Warning","Backed up data not found.")
                    dismissLoadingDialog();
                }
            )

        }, 2000)



    }

    /**
     * Picks one of three states. With the Drive switch off, both containers are hidden. With it on
     * but no completed sign-in, only the offline container shows. With it on and signed in, the
     * online container shows the stored mail.
     */
    private fun accountConnectStatusView(){
        val googleDriveSync =checkGoogleDriveSyncSwitch()
        if(googleDriveSync){
            val cloudSync =checkCloudSyncEnabled()
            if(cloudSync){
                onlineContainer.visibility= View.VISIBLE;
                offlineContainer.visibility= View.GONE;
                val account = getAccountMail();
                accountName.text=account;

            }else{
                onlineContainer.visibility= View.GONE;
                offlineContainer.visibility= View.VISIBLE;
            }

        }else{
            onlineContainer.visibility= View.GONE;
            offlineContainer.visibility= View.GONE;
        }

    }
    /**
     * A null BillingManager instance counts as not premium, so the method returns false.
     */
    private fun checkUserPremiumStatus(): Boolean{
        var billingManager=BillingManager.getInstance(this)
        return billingManager?.userIsPremium ?: false
    }

    /**
     * For premium users, stores the new switch state under isGoogleDriveSync and redraws the
     * containers. For other users nothing is saved or redrawn, so the stored flag and the
     * containers keep their old values.
     */
    private fun googleDriveSyncSwitchStatus(){
        googleDriveSwitch.setOnCheckedChangeListener { _, isChecked ->
            val premium =checkUserPremiumStatus();
            if(premium){
                if (isChecked) {
                    // Switch is ON, perform actions when switch is toggled ON
                    saveAndUpdateGoogleDriveSyncSwitch(true)
                    checkGoogleDriveSyncSwitch();
                    accountConnectStatusView();
                } else {
                    // Switch is OFF, perform actions when switch is toggled OFF
                    saveAndUpdateGoogleDriveSyncSwitch(false)
                    checkGoogleDriveSyncSwitch();
                    accountConnectStatusView();
                }

            }


        }

    }
    private fun autoBackupSwitchStatus(){

        // Writes isAutoBackup on every change, with no premium check, and confirms the new state
        // with a short Toast.
        autoBackupSwitch.setOnCheckedChangeListener { _, isChecked ->
            val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
            sharedPreferences.setBoolean("isAutoBackup",isChecked)
            if(isChecked){
                Toast.makeText(this@CloudBackupActivity, "Auto backup is enabled.", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this@CloudBackupActivity, "Auto backup is disabled.", Toast.LENGTH_SHORT).show()
            }

        }
    }
    /**
     * isEnabledCloudSync is cleared and the view redrawn only once sign-out completes. With the
     * Drive switch on, this brings back the offline container. The stored account mail is not
     * cleared here.
     */
    private fun stopDriveSync() {
        googleSignInClient.signOut().addOnCompleteListener(this) {
            updateCloudSyncPreference(false)

            accountConnectStatusView();
        }
    }



    /**
     * Requests the drive.file scope, which limits Drive access to files this app creates or opens.
     * It also requests the email address that onActivityResult stores and shows.
     */
    private fun initializeGoogleSignIn() {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, signInOptions)
    }


    // Initiate Google Sign-In

    private fun signIn() {
        // Shows the loading dialog before the sign-in screen opens; onActivityResult closes it for
        // every result carrying REQUEST_CODE_SIGN_IN.
        showLoadingDialog();
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN)
    }

    // Handle Sign-In Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code pass through untouched and leave the loading dialog
        // open.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // A cancelled flow or a missing Intent takes the else branch and is handled like a
            // failed sign-in.
            if (resultCode == Activity.RESULT_OK && data != null) {//Google hesaplarının kontrolü
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    // getResult(ApiException) throws a failed sign-in as the ApiException caught below.
                    val account = task.getResult(ApiException::class.java)

                    // The mail is stored only when both the account and its email are non-null;
                    // otherwise any earlier stored mail stays.
                    account?.email?.let { this.saveAccountMail(it) }

                    // When the Drive switch is on, accountConnectStatusView below replaces this
                    // text with the stored mail from getAccountMail.
                    updateUIWithAccountName(account?.email)
                    updateCloudSyncPreference(true)
                    accountConnectStatusView();
                } catch (e: ApiException) {
                    Log.w("CloudBackupActivity", "signInResult:failed code=" + e.statusCode)
                    // Hata durumunda bir SnackBar veya Toast gösterilebilir
                    updateCloudSyncPreference(false)

                    updateUIWithAccountName(null)
                }
            } else {
                updateCloudSyncPreference(false)
                var msg: String ="${requestCode} + ${resultCode} + ${data} ";
                println(msg);
                updateUIWithAccountName(null)
            }
            // Reached on both the success and the failure paths for this request code.
            dismissLoadingDialog();
        }
    }

    /**
     * A null name shows the fallback text instead.
     */
    private fun updateUIWithAccountName(accountName: String?) {
        // Update UI with the Google account name
        // This could be a TextView in your layout
        this.accountName.text=accountName ?: "Unkown"
    }
    /**
     * The tag lookup keeps a single instance on screen, because showing a DialogFragment that is
     * already added throws IllegalStateException.
     */
    private fun showLoadingDialog() {
        val manager = supportFragmentManager
        val fragment = manager.findFragmentByTag("loadingDialog")
        if (fragment == null) {
            loadingDialog.show(manager, "loadingDialog")
        }
    }
    fun dismissLoadingDialog() {
        // The delayed backup or restore may end after the screen saved its state, or closed.
        if (!isDestroyed) loadingDialog.dismissAllowingStateLoss()
    }

    /**
     * isEnabledCloudSync records a completed Google sign-in. It is set true only by a successful
     * result in onActivityResult, and false on a failed sign-in or a sign-out.
     */
    private fun updateCloudSyncPreference(enabled: Boolean) {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext);
        sharedPreferences.setBoolean("isEnabledCloudSync",enabled)
    }
    private fun checkCloudSyncEnabled(): Boolean {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(applicationContext);
        return sharedPreferences.getBoolean("isEnabledCloudSync",false)
    }
    /**
     * isGoogleDriveSync holds the Drive switch state. Its default is false, which hides both
     * containers.
     */
    private fun saveAndUpdateGoogleDriveSyncSwitch(enabled: Boolean) {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        sharedPreferences.setBoolean("isGoogleDriveSync",enabled)
    }
    private fun checkGoogleDriveSyncSwitch(): Boolean {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
         return sharedPreferences.getBoolean("isGoogleDriveSync",false)
    }

    /**
     * Stored under the key saveAccountMail. getAccountMail returns null when nothing was saved,
     * and the online container then shows empty text.
     */
    private fun saveAccountMail(accountMail :String) {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        sharedPreferences.setString("saveAccountMail",accountMail)
    }
    private fun getAccountMail(): String? {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        return sharedPreferences.getString("saveAccountMail",null)
    }

    private fun saveAndUpdateAutoBackupSyncSwitch(enabled: Boolean) {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        sharedPreferences.setBoolean("isAutoBackup",true)
    }
    /**
     * Defaults to false, so auto backup starts off until the switch writes isAutoBackup.
     */
    private fun checkAutoBackupSyncEnabled(): Boolean {
        val sharedPreferences: SharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        return sharedPreferences.getBoolean("isAutoBackup",false)
    }



   /**
    * Uses the SUCCESS style. errorMotionToast below differs only in using the INFO style, with the
    * same bottom gravity, long duration and bold font.
    */
   fun successMotionToast(title: String , message :String){
       MotionToast.darkToast(this@CloudBackupActivity,
           title,
           message,

           MotionToastStyle.SUCCESS,
           MotionToast.GRAVITY_BOTTOM,
           MotionToast.LONG_DURATION,
           ResourcesCompat.getFont(this, R.font.opensans_bold))
    }
  fun errorMotionToast(title: String , message :String){
      MotionToast.darkToast(this@CloudBackupActivity,
          title,
          message,
          MotionToastStyle.INFO,
          MotionToast.GRAVITY_BOTTOM,
          MotionToast.LONG_DURATION,
          ResourcesCompat.getFont(this, R.font.opensans_bold))
  }

    /**
     * Asks for confirmation before signing out. Only Yes leads on to stopDriveSync; No just closes
     * the dialog.
     */
    private fun showAlertDialog() {
        // Builder nesnesi oluşturuluyor
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Info")
        builder.setMessage("Are you sure you want to log out of your Google account?")


        // "Evet" butonu ekleniyor ve basıldığında yapılacak işlem belirleniyor
        builder.setPositiveButton("Yes") { dialog, which ->
            // "Evet" butonuna basıldığında yapılacak işlemler
            onPositiveClick()
        }

        // "Hayır" butonu ekleniyor ve basıldığında yapılacak işlem belirleniyor
        builder.setNegativeButton("No") { dialog, which ->
            // "Hayır" butonuna basıldığında yapılacak işlemler
            dialog.dismiss() // Dialog kapatılıyor
        }

        // Dialog oluşturuluyor ve ekranda gösteriliyor
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    // "Evet" butonuna basıldığında yapılacak işlemler
    private fun onPositiveClick() {
        stopDriveSync()
    }


}
