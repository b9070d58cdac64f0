/*
 * Shows authenticator tokens as a list or a grid, each with its code, account label, service icon
 * and countdown ring, and lets the user copy a code. dataList is the visible, filtered list.
 * originalDataList holds the full set that filter and updateDataSet rebuild dataList from. A
 * background Timer started in init checks every second for expired codes, regenerates them through
 * OtpGenerator and posts a full refresh to the main thread. onBindViewHolder then aligns each code
 * to 30-second windows for display. stopTimer ends that background thread.
 */
package com.apps.authenticator.authie.Adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.apps.authenticator.authie.Helpers.OtpGenerator
import com.apps.authenticator.authie.Managers.BillingManager
import com.apps.authenticator.authie.Models.TokenInfo
import com.apps.authenticator.authie.R
import com.view.circulartimerview.CircularTimerListener
import com.view.circulartimerview.CircularTimerView
import com.view.circulartimerview.TimeFormatEnum
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class TokenAdapter(
    private val context: Context,
    private val dataList: MutableList<TokenInfo>,
    private var isListView: Boolean
) :
    RecyclerView.Adapter<TokenAdapter.MyViewHolder>() {

    /**
     * Asked at every bind, so a change in premium status shows on the next refresh; a missing
     * BillingManager instance counts as not premium.
     */
    private fun isUserPremium(): Boolean {
        return BillingManager.getInstance(context)?.userIsPremium ?: false
    }

    /**
     * Full, unfiltered token set; dataList is only ever a filtered view of it, so a search never
     * loses items.
     */
    private var originalDataList: MutableList<TokenInfo> = mutableListOf()
    /**
     * Holds the repeating refresh task; replaced by startTimer and cancelled by stopTimer.
     */
    private var timer: Timer? = null

    init {
        // Copied before any filter runs, because filter later clears and refills dataList in
        // place.
        originalDataList = dataList.toMutableList()
        startTimer()
    }

    fun updateViewType(isListView: Boolean) {
        this.isListView = isListView
        // The full refresh makes RecyclerView ask getItemViewType again, so every row is
        // re-created with the new layout at once.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The same type for every position: 0 selects item_list_layout and 1 selects
        // item_grid_layout in onCreateViewHolder.
        return if (isListView) 0 else 1
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val otpCode: TextView = view.findViewById(R.id.code)
        val copy: LinearLayout = view.findViewById(R.id.copy)
        val circularTimer: CircularTimerView = view.findViewById(R.id.circularTimer)
        val serviceImage: ImageView = view.findViewById(R.id.serviceImage)
        val account: TextView = view.findViewById(R.id.account)
        val copyContainer: ConstraintLayout = view.findViewById(R.id.copyContainer)
        val copiedText: TextView = view.findViewById(R.id.copiedText)

        fun setServiceImage(issuer: String) {
            val context = itemView.context
            val defaultResId = R.drawable.resource_default
            // For example, issuer "Google Drive" becomes the drawable name "google_drive".
            val resourceName = issuer.lowercase(Locale.ROOT).replace(" ", "_")
            // getIdentifier returns 0 when no drawable has that name, which the check below turns
            // into the default icon.
            val resourceId = if (issuer.matches(Regex("\\d+"))) {
                // Sadece sayılardan oluşuyorsa, varsayılan görseli kullan
                defaultResId
            } else {
                // Geçerli ihraç edicilere göre kaynağı al, aksi takdirde varsayılan olanı al.
                context.resources.getIdentifier(resourceName, "drawable", context.packageName)
            }

            // Varsayılan veya belirli görseli yükle
            if (resourceId != 0) {
                serviceImage.setImageResource(resourceId)
            } else {
                serviceImage.setImageResource(defaultResId)
            }
        }
    }

    /**
     * Replaces the full set and drops any active search; filter("") then copies every token into
     * dataList and refreshes.
     */
    fun updateDataSet(newDataList: List<TokenInfo>) {
        originalDataList.clear()
        originalDataList.addAll(newDataList)
        filter("")  // Filtreyi sıfırla ve yeni veri setini göster.
    }

    fun filter(query: String) {
        println(originalDataList)
        println(dataList)
        for (info in originalDataList) {
            println("Kontrol Edilen: Issuer -> " + info.issuer + ", Account -> " + info.account)
        }

        // An empty query keeps every token. Any other query keeps tokens whose issuer or account
        // contains it, ignoring case, and a null account never matches. With query "git", issuer
        // "GitHub" matches.
        val filteredList = if (query.isEmpty()) {
            originalDataList
        } else {
            originalDataList.filter {
                println(
                    "Filtreleme Koşulu: " + (it.issuer.contains(query, ignoreCase = true) ||
                            it.account?.contains(query, ignoreCase = true) == true)
                )
                it.issuer.contains(query, ignoreCase = true) ||
                        it.account?.contains(query, ignoreCase = true) == true
            }.toMutableList()
        }

        println("Filtrelenmiş Liste Boyutu: " + filteredList.size)
        // filteredList is never dataList itself, so clearing dataList first does not lose the
        // items being added. The timer thread copies dataList under the same lock.
        synchronized(dataList) {
            dataList.clear()
            dataList.addAll(filteredList)
        }
        // A full refresh, since the filtered list can differ from the old one in both size and
        // order.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        //list or grid layout
        val view = if (viewType == 0) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_layout, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_grid_layout, parent, false)
        }
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position indexes the filtered dataList, not originalDataList.
        val tokenInfo = dataList[position]
        updateOtpAndTimer(holder, tokenInfo)  // OTP ve zamanlayıcıyı güncelle

        holder.setServiceImage(tokenInfo.issuer)

        // Reads the code the holder is showing at tap time, so the copy always matches the screen.
        holder.copy.setOnClickListener {
            val text = holder.otpCode.text.toString()
            copyTextToClipboard(text, holder.itemView.context)

            // Kopyalama durumu gösterimi
            holder.copyContainer.apply {
                // The row shows "Copied" in place of the code, then postDelayed on the same view
                // restores the background and the code after 300 ms.
                setBackgroundResource(R.drawable.copied_background)
                holder.copiedText.text = "Copied"
                holder.copiedText.visibility = View.VISIBLE
                holder.otpCode.visibility = View.INVISIBLE
                postDelayed({
                    setBackgroundResource(R.drawable.list_view_bg)
                    holder.copiedText.visibility = View.INVISIBLE
                    holder.otpCode.visibility = View.VISIBLE
                }, 300)
            }
        }

        // Sadece premium kullanıcılar veya ilk hesaplar için göster
        if (isUserPremium() || position <= 0) {
            // position counts within the filtered list, so after a search the first matching token
            // is the one treated as first.
            holder.copy.apply {
                background = null
                visibility = View.VISIBLE
            }
        }
    }

    private fun updateOtpAndTimer(holder: MyViewHolder, tokenInfo: TokenInfo) {
        // Aligns codes to 30-second wall-clock windows. With now = 65,000 ms, timeIntoWindow is
        // 5,000, nextOtpTime is 90,000 and 25 seconds remain. A new code is generated only when
        // that boundary differs from the stored one, so repeated binds within a window reuse the
        // same code.
        val now = System.currentTimeMillis()
        val interval = TimeUnit.SECONDS.toMillis(30)
        val timeIntoWindow = now % interval

        // At an exact boundary (timeIntoWindow 0), the current instant itself is taken as the next
        // change.
        val nextOtpTime = if (timeIntoWindow > 0) now + (interval - timeIntoWindow) else now

        if (nextOtpTime != tokenInfo.nextOtpTime) {
            tokenInfo.otp = OtpGenerator.generateOtp(tokenInfo.secretKey)
            tokenInfo.nextOtpTime = nextOtpTime
        }

        val remainingMillis = tokenInfo.nextOtpTime - now
        // Truncates toward zero, so 3,500 ms left shows as 3.
        val remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis).toInt()

        // During the last five seconds the ring turns red; at now = 86,500 ms, 3 seconds remain,
        // so the finish colour is used.
        if (remainingSeconds <= 5) {
            holder.circularTimer.setProgressBackgroundColor(holder.itemView.context.getColor(R.color.main_recycler_view_timer_progress_finish_color))
            holder.circularTimer.setTextColor("#F27070")
        } else {
            holder.circularTimer.setProgressBackgroundColor(holder.itemView.context.getColor(R.color.main_recycler_view_timer_progress_color))
            holder.circularTimer.setTextColor("#1DA1F2")
        }

        holder.otpCode.text = formatNumber(tokenInfo.otp)
        // Falls back to the issuer when the account is null or empty.
        if (tokenInfo.account.isNullOrEmpty()) {
            holder.account.text = tokenInfo.issuer
        } else {
            holder.account.text = tokenInfo.account
        }

        holder.circularTimer.apply {
            setMaxValue(30f)
            // Progress counts elapsed seconds out of 30, so 25 seconds remaining draws 5.
            setProgress((30f - remainingSeconds))
            setText(remainingSeconds.toString())
        }

        if (remainingSeconds == 30) {
            holder.circularTimer.setCircularTimerListener(object : CircularTimerListener {
                override fun updateDataOnTick(remainingTimeInMs: Long): String {
                    return ""
                }

                override fun onTimerFinished() {
                }
            }, 30, TimeFormatEnum.SECONDS, 10)
            holder.circularTimer.startTimer()
        }
    }

    private fun copyTextToClipboard(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("simple text", text))
    }


    /**
     * Splits six-digit codes in half, so "123456" shows as "123 456"; codes of any other length
     * are shown as they are.
     */
    private fun formatNumber(number: String): String {
        return if (number.length == 6) {
            number.substring(0, 3) + " " + number.substring(3)
        } else {
            number
        }
    }

    private fun startTimer() {
        // Cancels any earlier timer first, so each adapter has at most one refresh thread running.
        timer?.cancel()
        timer = Timer()
        // Runs on the Timer's own thread, first at once and then every 1,000 ms.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val currentTime = System.currentTimeMillis()
                var needUpdate = false

                // Only visible (filtered) tokens are refreshed here.
                // A copy taken under filter's lock, so a search meanwhile does not break the loop.
                for (tokenInfo in synchronized(dataList) { dataList.toList() }) {
                    if (currentTime >= tokenInfo.nextOtpTime) {
                        tokenInfo.otp = OtpGenerator.generateOtp(tokenInfo.secretKey)
                        // The new expiry is 30 s after this tick rather than a window boundary;
                        // onBindViewHolder realigns it to the boundary and regenerates the code
                        // when the two differ.
                        tokenInfo.nextOtpTime = currentTime + TimeUnit.SECONDS.toMillis(30)
                        needUpdate = true
                    }
                }

                if (needUpdate) {
                    // Adapter notifications must run on the main thread, so the refresh is posted
                    // there, and only when at least one code expired on this tick.
                    Handler(Looper.getMainLooper()).post {
                        notifyDataSetChanged()
                    }
                }
            }
        }, 0, 1000)
    }

    // Called when the screen that shows the list is destroyed.
    fun stopTimer() {
        // startTimer is called only from init, so after this the adapter no longer refreshes codes
        // in the background.
        timer?.cancel()
    }

    override fun getItemCount(): Int {
        // Counts only the filtered tokens, which matches the indices onBindViewHolder reads from
        // dataList.
        return dataList.size
    }
}
