/*
 * Shows the saved one-time-password tokens as a list or a two-column grid, with search,
 * swipe-to-delete and routes to the scanner, settings and paywall screens. onCreate inflates the
 * layout, wires the listeners and builds the adapter over qrCodeList, which is refilled from
 * QRCodeDataManager.tokenInfoList. A delete goes to the manager first, and the local list is then
 * reloaded from it. While the screen is resumed, a main-thread runnable redraws the adapter once a
 * second; onPause saves the manager's tokens and stops that loop. Premium status from
 * BillingManager decides whether the banner shows and whether a paywall opens one second after
 * start.
 */
package com.apps.authenticator.authie.Acitivites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apps.authenticator.authie.Adapters.TokenAdapter
import com.apps.authenticator.authie.App.AppConfig
import com.apps.authenticator.authie.Helpers.OtpGenerator
import com.apps.authenticator.authie.Interface.TokenInfoListener
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Managers.PermissionManager
import com.apps.authenticator.authie.Managers.QRCodeDataManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.apps.authenticator.authie.R
import com.apps.authenticator.authie.Router.ActivityRouter
import com.apps.authenticator.authie.Router.PageManager
import com.apps.authenticator.authie.databinding.ActivityMainBinding
import com.google.android.material.button.MaterialButton

import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity(), TokenInfoListener {
    /**
     * The list the adapter is built over; updateRecyclerView refills it from QRCodeDataManager,
     * and the delete dialog indexes it by the swiped row's adapter position.
     */
    private lateinit var qrCodeList: MutableList<TokenInfo>

    private lateinit var tokenAdapter: TokenAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerviewModeToggleImage: MaterialButton
    private lateinit var addQRButton: Button
    private lateinit var settingsButton: MaterialButton
    private lateinit var editTextSearch: EditText
    private lateinit var emptyView: LinearLayout
    private lateinit var premiumBanner: ConstraintLayout
    /**
     * Flipped only when the fade-out ends in toggleRecyclerViewLayout, so viewModeToggle picks its
     * icon from the value before the switch.
     */
    private var isListView = true
    /**
     * Both layout managers are built once in setupRecyclerView and swapped on each toggle instead
     * of being recreated.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Bound to the main looper, so the posted runnable can touch the adapter and views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself 1000 ms after each redraw, so one post in onResume keeps it running until
     * onPause removes it; each extra post without a removal would add another parallel loop.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            tokenAdapter.notifyDataSetChanged()
            handler.postDelayed(this, 1000)
        }
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Holds the last token handed in through the TokenInfoListener callback.
     */
    private var recentTokenInfo: TokenInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindingUI()
        setListeners()
        // Created before the adapter because the adapter takes this list as its data; the search
        // watcher registered just above only reaches the adapter once text changes.
        qrCodeList = mutableListOf()

        tokenAdapter = TokenAdapter(this, qrCodeList, isListView)
        setupRecyclerView()
        // Runs after setupRecyclerView because checkIfEmpty reads the item count through
        // recyclerView.adapter; with no adapter attached it would show the list instead of the
        // empty view.
        updateRecyclerView()
        setupSwipeToDelete()

        tokenAdapter.updateDataSet(QRCodeDataManager.tokenInfoList)
        // The screen starts in list mode, so the button shows the grid icon, the mode the first
        // tap switches to.
        recyclerviewModeToggleImage.setBackgroundResource(R.drawable.grid)

        val isPremiumUser = checkUserPremiumStatus()

        if (isPremiumUser) {
            premiumBanner.visibility = View.GONE
        } else {
            premiumBanner.visibility = View.VISIBLE
        }

        isPaywallEnabledAtStart()
    }

    /**
     * Premium users return at once. Otherwise, if AppConfig enables it, a paywall opens 1000 ms
     * later, and paywallDesignSelector picks which paywall screen, the same choice
     * clickPremiumBanner makes.
     */
    private fun isPaywallEnabledAtStart() {
        val isPremiumUser = checkUserPremiumStatus()
        if (isPremiumUser) {
            return
        } else {
            if (AppConfig.isPaywallEnabledAtStart) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (AppConfig.paywallDesignSelector) {
                        PageManager.navigateToActivity(this, ActivityRouter.paywall)
                    } else {
                        PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
                    }
                }, 1000)
            }
        }
    }

    /**
     * The "isFirstTime" key defaults to true and is written false on the first read, so only the
     * first call per preferences file returns true.
     */
    private fun isFirstTime(): Boolean {
        val sharedPreferences = getSharedPreferences("YourAppPreferences", MODE_PRIVATE)
        val isFirstTime = sharedPreferences.getBoolean("isFirstTime", true)

        if (isFirstTime) {
            // Eğer ilk kez çalışıyorsa, bu değeri false olarak ayarla
            sharedPreferences.edit().putBoolean("isFirstTime", false).apply()
        }

        return isFirstTime
    }

    /**
     * Appends the token to the visible list and keeps it as the most recent one.
     */
    override fun onTokenInfoReceived(tokenInfo: TokenInfo) {
        addTokenToRecyclerView(tokenInfo)
        recentTokenInfo = tokenInfo
    }

    private fun addTokenToRecyclerView(tokenInfo: TokenInfo) {
        qrCodeList.add(tokenInfo)
        // The new item sits at the last index; with three tokens before the add, it is inserted at
        // position 3.
        tokenAdapter.notifyItemInserted(qrCodeList.size - 1)
        checkIfEmpty()
    }


    /**
     * Regenerates the OTP of each token whose nextOtpTime has passed and sets the next refresh 30
     * s after the current time; at 100000 ms a due token gets nextOtpTime 130000.
     */
    private fun updateTokens() {
        val currentTime = System.currentTimeMillis()
        for (tokenInfo in qrCodeList) {
            if (currentTime >= tokenInfo.nextOtpTime) {
                tokenInfo.otp = OtpGenerator.generateOtp(tokenInfo.secretKey)
                tokenInfo.lastUpdatedTime = currentTime
                tokenInfo.nextOtpTime =
                    currentTime + TimeUnit.SECONDS.toMillis(30)
            }
        }
    }

    private fun bindingUI() {
        recyclerView = binding.recyclerView
        recyclerviewModeToggleImage = binding.changeRecyclerViewLayout
        addQRButton = binding.addQRButton
        settingsButton = binding.settingsButton
        emptyView = binding.emptyView
        premiumBanner = binding.premiumBanner
        editTextSearch = binding.editTextSearch

    }

    private fun setListeners() {
        settingsButton.setOnClickListener { clickSettingsButton() }
        recyclerviewModeToggleImage.setOnClickListener { viewModeToggle() }
        addQRButton.setOnClickListener { clickAddQRButton() }
        premiumBanner.setOnClickListener { clickPremiumBanner() }

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering is left to the adapter, which gets the whole current text on every
                // change.
                tokenAdapter.filter(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Only the Done action hides the keyboard and consumes the event; other actions return
        // false so the default handling still runs.
        editTextSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editTextSearch.clearFocus()
                closeKeyboard(this, editTextSearch)
                true
            } else {
                false
            }
        }

    }

    /**
     * A missing BillingManager instance counts as not premium.
     */
    private fun checkUserPremiumStatus(): Boolean {
        println("${BillingManager.getInstance(this)?._userIsPremium} Bakalım hele")
        return BillingManager.getInstance(this)?.userIsPremium ?: false
    }

    fun closeKeyboard(context: Context, view: View) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard of the window that holds the given view; flag 0 adds no extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun clickPremiumBanner(){
        if (AppConfig.paywallDesignSelector){
            PageManager.navigateToActivity(this, ActivityRouter.paywall)
        }
        else{
            PageManager.navigateToActivity(this, ActivityRouter.secondPaywall)
        }
    }

    private fun clickSettingsButton() {
        PageManager.navigateToActivity(this, ActivityRouter.settings)
    }

    private fun setupRecyclerView() {
        // Two columns in grid mode; the linear manager is installed first to match isListView
        // starting as true.
        gridLayoutManager = GridLayoutManager(this, 2)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = tokenAdapter
    }

    /**
     * On each return, tokens are refreshed, the list is reloaded from the manager, the
     * once-a-second redraw starts and the banner is shown or hidden by current premium status.
     */
    override fun onResume() {
        super.onResume()
        updateTokens()
        updateRecyclerView()
        handler.post(updateRunnable)
        checkUserPremiumStatus()
        val isPremiumUser = checkUserPremiumStatus()
        if (isPremiumUser) {
            premiumBanner.visibility = View.GONE
        } else {
            premiumBanner.visibility = View.VISIBLE
        }
    }

    private fun updateRecyclerView() {
        // Clearing before addAll keeps qrCodeList an exact copy of the manager's list with no
        // duplicates; the adapter is handed the manager's list itself.
        qrCodeList.clear()
        qrCodeList.addAll(QRCodeDataManager.tokenInfoList)
        tokenAdapter.updateDataSet(QRCodeDataManager.tokenInfoList)
        checkIfEmpty()
    }


    /**
     * Drag flags are 0 and onMove returns false, so rows can only be swiped left, never reordered.
     */
    private fun setupSwipeToDelete() {
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                // The swipe only opens the dialog; nothing is removed until the user confirms.
                showDeleteConfirmationDialog(position)
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Yes removes the token from the manager first, then from the local list with a removal
     * animation, then reloads everything from the manager. No redraws the row.
     */
    private fun showDeleteConfirmationDialog(position: Int) {
        AlertDialog.Builder(this)
            .setTitle("Delete Token?")
            .setMessage("Are you sure you want to delete this token?")
            .setPositiveButton("Yes") { _, _ ->
                val tokenToDelete = qrCodeList[position]
                QRCodeDataManager.removeTokenInfo(tokenToDelete, this)
                qrCodeList.removeAt(position)
                tokenAdapter.notifyItemRemoved(position)
                updateRecyclerView()
            }
            .setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
                // ItemTouchHelper leaves a swiped row moved off screen, so redrawing it brings it
                // back into place.
                tokenAdapter.notifyItemChanged(position)
            }
            .show()
    }

    /**
     * Fades out over 250 ms, swaps the layout manager and the adapter's view type while the list
     * is fully transparent, then fades back in over 250 ms, about 500 ms in all.
     */
    private fun toggleRecyclerViewLayout() {
        val fadeOut = ObjectAnimator.ofFloat(recyclerView, "alpha", 1f, 0f)
        fadeOut.duration = 250

        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isListView = !isListView
                recyclerView.layoutManager = if (isListView) linearLayoutManager else gridLayoutManager

                val adapter = recyclerView.adapter
                if (adapter is TokenAdapter) {
                    // The adapter is told the mode so its rows match the new layout manager.
                    adapter.updateViewType(isListView)
                }

                val fadeIn = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f)
                fadeIn.duration = 250
                fadeIn.start()
            }
        })

        fadeOut.start()
    }

    /**
     * The icon is set to the mode the next tap will switch to; in list mode the list icon appears
     * because the screen is about to become a grid.
     */
    private fun viewModeToggle() {
        if (isListView) {
            recyclerviewModeToggleImage.setBackgroundResource(R.drawable.list_icon)
        } else {
            recyclerviewModeToggleImage.setBackgroundResource(R.drawable.grid)
        }
        toggleRecyclerViewLayout()
    }

    /**
     * An adapter with zero items swaps the list for the empty view, and any other count shows the
     * list again.
     */
    private fun checkIfEmpty() {
        if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount == 0) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    private fun clickAddQRButton() {
        checkPermission()
    }

    /**
     * With camera permission already granted the scanner opens at once; otherwise the request's
     * answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermission() {
        if (!PermissionManager.checkCameraPermission(this)) {
            PermissionManager.requestCameraPermission(this)
        } else {
            PageManager.navigateToActivity(this, ActivityRouter.scanQR)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request is handled; an empty result, as when the request is cancelled,
        // counts as denied.
        if (requestCode == PermissionManager.CAMERA_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PageManager.navigateToActivity(this, ActivityRouter.scanQR)
            } else {
                Toast.makeText(this, "Camera permission required.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Tokens are saved each time the screen leaves the foreground, and the redraw loop stops so it
     * does not run in the background.
     */
    override fun onPause() {
        super.onPause()
        QRCodeDataManager.saveToSharedPrefs(this)
        handler.removeCallbacks(updateRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's own timer is stopped only when the activity is destroyed, not on pause.
        tokenAdapter.stopTimer()
    }
}
