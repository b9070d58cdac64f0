/*
 * Keeps the in-memory list of TokenInfo entries, stores it as Gson JSON under "tokenInfoList" in
 * the "QRCodeData" preferences, and keeps each token's otp current with a timer. Every change to
 * the list (add or update, remove, import, merge) writes the whole list back, and all but remove
 * then reschedule one Timer to fire at the earliest nextOtpTime. That timer runs updateTokens,
 * which regenerates due OTPs, moves them to the next 30-second boundary, saves, and reschedules
 * itself. The same preferences file also holds the scan counter that limits scanning for
 * non-premium users. Calling loadFromSharedPrefs fills the list and starts the timer; until then
 * the list is empty.
 */
package com.apps.authenticator.authie.Managers

import android.content.Context
import android.util.Log
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Helpers.CryptoUtils
import com.apps.authenticator.authie.Helpers.OtpGenerator
import com.apps.authenticator.authie.Models.TokenInfo
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.reflect.TypeToken
import com.google.gson.Gson
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object QRCodeDataManager {
    /**
     * The one pending refresh timer that scheduleNextUpdate tracks; it cancels this one before it
     * stores the next.
     */
    private var timer: Timer? = null
    /**
     * Shared between the caller's thread and the timer thread; loadFromSharedPrefs replaces the
     * reference, while the import and merge methods refill the same object.
     */
    var tokenInfoList: MutableList<TokenInfo> = mutableListOf()

    fun canScanQR(context: Context): Boolean {
        
        print("${isUserPremium(context)} Premium check")
        
        if (isUserPremium(context))  // if user is premium, no scan limit
            return true

        val pref = context.getSharedPreferences("QRCodeData", Context.MODE_PRIVATE)
        val QRCodeScans = pref.getInt("qrScans", 0)

        // With freeLimit 3, stored counts 0, 1 and 2 allow a scan and 3 denies it; this check
        // never increments, so recordQRScan has to be called for each scan.
        if(QRCodeScans < AppConfig.freeLimit)       
            return true

        return false
    }

    @Synchronized
    fun removeTokenInfo(tokenInfo: TokenInfo, context: Context) {
        // Removal relies on TokenInfo equality; if nothing matches, the unchanged list is still
        // saved, and the timer is not rescheduled.
        tokenInfoList.remove(tokenInfo)
        saveToSharedPrefs(context)
    }

    fun recordQRScan(context: Context) {
        val sharedPreferences = context.getSharedPreferences("QRCodeData", Context.MODE_PRIVATE)
        var qrScansCurrent = sharedPreferences.getInt("qrScans", 0)

        // A missing key reads as 0, so the first recorded scan stores 1.
        qrScansCurrent += 1

        sharedPreferences.edit().putInt("qrScans", qrScansCurrent).apply()
    }

    private fun isUserPremium(context: Context): Boolean {
        val billingManager = BillingManager.getInstance(context)

        // Without a billing manager instance the user counts as non-premium and falls under the
        // scan limit.
        if (billingManager != null)
            return billingManager.getUserIsPremium();
        else
            return false;
    }

    fun loadFromSharedPrefs(context: Context) {
        val pref = context.getSharedPreferences("QRCodeData", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = pref.getString("tokenInfoList", null)
        val type = object : TypeToken<ArrayList<TokenInfo>>() {}.type
        // When the key is absent, json is null, Gson returns null and the list becomes empty.
        tokenInfoList = gson.fromJson(json, type) ?: mutableListOf()
        scheduleNextUpdate(context)
    }

    @Synchronized
    fun addOrUpdateTokenInfo(tokenInfo: TokenInfo, context: Context) {
        // A token is identified by account plus issuer, so a new secret for the same pair replaces
        // the old entry in place.
        val existingIndex = tokenInfoList.indexOfFirst {
            it.account == tokenInfo.account && it.issuer == tokenInfo.issuer
        }

        if (existingIndex != -1) {
            tokenInfoList[existingIndex] = tokenInfo
            println("Token info updated.")
        } else {
            tokenInfoList.add(tokenInfo)
            println("Token info added.")
        }

        saveToSharedPrefs(context)
        // Restarts the refresh timer, which stops once an update finds nothing to renew.
        scheduleNextUpdate(context)

        // AUTO BACKUP
        val isAutoBackup = SharedPreferencesManager.getInstance(context).getBoolean("isAutoBackup", false);

        if (isAutoBackup) {
            triggerAutoBackup(context)
        }
    }

    private fun triggerAutoBackup(context: Context) {
        val tokenInfoJson = exportQRCodeDriveData() // Listeyi JSON formatına çevir

        // Yedekleme için geçerli bir JSON oluştuğundan emin olun
        if (tokenInfoJson.isNotEmpty()) {
            // The uploaded payload is the plaintext JSON of the full list.
            val googleDriveManager = GoogleDriveManager(context)
            googleDriveManager.uploadDataToDrive(tokenInfoJson)
        } else {
            println("QR code list is empty, no backup needed.")
        }
    }

    fun getNextRefreshTime(currentTime: Long, timeStep: Long): Long {
        // For currentTime 65000 and timeStep 30000 the result is 65000 - 5000 + 30000 = 90000; at
        // exactly 60000 the result is 90000, never the current boundary.
        return currentTime - (currentTime % timeStep) + timeStep
    }

    fun saveToSharedPrefs(context: Context) {
        val pref = context.getSharedPreferences("QRCodeData", Context.MODE_PRIVATE)
        val editor = pref.edit()
        val gson = Gson()
        val json = gson.toJson(tokenInfoList)
        editor.putString("tokenInfoList", json)
        editor.apply()
    }

    private fun scheduleNextUpdate(context: Context) {
        // Cancelling first leaves a single refresh chain running, however often this is called.
        timer?.cancel()
        timer = null

        var closestTokenWithTime = tokenInfoList.minByOrNull { it.nextOtpTime }
        // With an empty list the target is now, so the task fires at once, finds nothing due and
        // stops.
        val nextUpdateTime = closestTokenWithTime?.nextOtpTime ?: System.currentTimeMillis()

        val newTimer = Timer()
        // A java.util.Timer runs a task whose date has already passed right away, on its own
        // background thread.
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                updateTokens(context)
            }
        }, Date(nextUpdateTime))
        timer = newTimer
    }

    @Synchronized
    private fun updateTokens(context: Context) {
        val currentTime = System.currentTimeMillis()
        var isUpdated = false

        tokenInfoList.forEach {
            // Only tokens whose time has come are regenerated; the rest keep their otp.
            if (currentTime >= it.nextOtpTime) {
                it.otp = OtpGenerator.generateOtp(it.secretKey)
                isUpdated = true
                // All tokens due in one run share currentTime, so they line up on the same
                // 30-second boundary.
                it.nextOtpTime = getNextRefreshTime(currentTime, TimeUnit.SECONDS.toMillis(30))
            }
        }

        // If nothing was due, no new timer is scheduled, and refreshing pauses until a later
        // change reschedules it.
        if (isUpdated) {
            saveToSharedPrefs(context)
            scheduleNextUpdate(context)
        }
    }

    fun exportQRCodeData(context: Context): String {
        val gson = Gson()
        val json = gson.toJson(tokenInfoList)
        // This export is encrypted with CryptoUtils, unlike exportQRCodeDriveData, which returns
        // plain JSON.
        return CryptoUtils.encrypt(json) // Şifreleme işlemi
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    @Synchronized
    fun importQRCodeData(context: Context, encryptedData: String) {
        val gson = Gson()
        val decryptedJson = CryptoUtils.decrypt(encryptedData) // Şifre çözme işlemi
        val type = object : TypeToken<ArrayList<TokenInfo>>() {}.type
        // A decrypt or parse failure throws before the list is touched; an empty import leaves
        // both the list and the timer unchanged.
        val importedList: MutableList<TokenInfo> = gson.fromJson(decryptedJson, type)

        if (importedList.isNotEmpty()) {
            val combinedList = mutableListOf<TokenInfo>()
            combinedList.addAll(this.tokenInfoList) // Mevcut listedeki tüm öğeleri ekle

            for (token in importedList) { // İçe aktarılan listeyi kontrol et
                // combinedList grows during the loop, so duplicates inside the imported data are
                // skipped too.
                val exists = combinedList.any {
                    it.account == token.account &&
                            it.secretKey == token.secretKey &&
                            it.issuer == token.issuer
                }
                if (!exists) { // Eğer mevcut listede yoksa ekle
                    combinedList.add(token)
                }
            }

            // Clearing and refilling keeps the same list object instead of assigning a new one.
            this.tokenInfoList.clear()
            this.tokenInfoList.addAll(combinedList)

            saveToSharedPrefs(context)
            scheduleNextUpdate(context)
        }
    }

    // Google Drive'ı yedekleme için şifrelenmemiş veri döndürecek metod
    fun exportQRCodeDriveData(): String {
        println("${tokenInfoList.size} + Listemi al")

        val gson = Gson()

        return gson.toJson(tokenInfoList) // Şifreleme yok
    }

    // Google Drive ile import işlemi
    @Synchronized
    fun mergeAndImportQRCodeData(context: Context, driveDataJson: String) {
        val gson = Gson()
        val type = object : TypeToken<ArrayList<TokenInfo>>() {}.type

        // Google Drive'dan gelen JSON verisini decode et
        val importedList: MutableList<TokenInfo> = gson.fromJson(driveDataJson, type)

        Log.d("SyncDebug", "Drive'dan gelen veri: ${importedList.size}")

        // Yerel veriyi yükle
        loadFromSharedPrefs(context)

        Log.d("SyncDebug", "Yerel veriler yüklendi: ${tokenInfoList.size}")

        val combinedList = mutableListOf<TokenInfo>()
        combinedList.addAll(this.tokenInfoList) // Mevcut listedeki tüm öğeleri ekle

        for (token in importedList) { // İçe aktarılan listeyi kontrol et
            val exists = combinedList.any {
                // Matching here uses only account and secretKey, so an entry differing only in
                // issuer is treated as already present.
                it.account == token.account && it.secretKey == token.secretKey
            }
            if (!exists) { // Eğer mevcut listede yoksa ekle
                combinedList.add(token)
            }
        }

        this.tokenInfoList.clear()
        this.tokenInfoList.addAll(combinedList)

        // Birleşmiş listeyi yerel sharedPrefs'e kaydet
        saveToSharedPrefs(context)
        scheduleNextUpdate(context)
    }
}
