/*
 * Runs one QR payment inside a host activity: it lists the client's active pay mode mappings after
 * filtering them, and a tap on a mode or on the QR area asks the activity's card controller to
 * build and submit a payment request. A successful response with a bank URL is opened in an
 * embedded WebView. Each time a page finishes loading, or once a 10 second fallback fires with no
 * page finished, the page HTML is read through JavaScript and its base64 image is decoded as a QR
 * code, redrawn and shown with a six minute countdown. When a loaded URL contains the gateway's
 * dynamic QR marker, the redirect is decrypted through the activity, which then finishes with a
 * result code and the transaction response. The fragment has to be built through newInstance and
 * hosted by FinalCheckOutPageActivity, because the details come from its arguments and the
 * activity is hard cast throughout.
 */
package app.checkout.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.WriterException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.sabpaisa.gateway.android.sdk.R
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.CreditCardResponse
import com.sabpaisa.gateway.android.sdk.models.EncryptModel
import com.sabpaisa.gateway.android.sdk.models.EncryptModelResponse
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import callback.ResponseCallback
import utils.FeeCalculator
import utils.Logger
import adapters.ModeAdapter
import java.io.ByteArrayOutputStream
import java.util.stream.Collectors

class CheckoutFragment : Fragment() {
    /**
     * Read from the arguments in onCreate; when null, setupContent shows no modes and startPayment
     * sends no request.
     */
    private var clientDetails : PaymentDetailsModel? = null

    private var modesAdapter: ModeAdapter? = null
    private var modesRecycler: RecyclerView? = null
    private var qrContainer: ConstraintLayout? = null
    private var qrImage: ImageView? = null
    private var qrAnimation: LottieAnimationView? = null
    private var statusText: TextView? = null
    private var timerText: TextView? = null
    private var timerContainer: View? = null
    private var webView: WebView? = null
    private var cancelButton: Button? = null
    /**
     * The adapter gets this same list instance, so a position held in a view tag indexes the
     * matching mapping; a QR area tap uses the first entry.
     */
    private var activeMappings = arrayListOf<ActiveMapping>()

    private var countdownTimer: CountDownTimer? = null

    /**
     * Set by the first onPageFinished and never reset, so the timeout only forces an HTML scan
     * when no page at all finished within 10 seconds.
     */
    private var pageLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key has to match the one written in newInstance.
        clientDetails = arguments?.getParcelable("client_details")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout, container, false)
        // Views must be bound before setupContent, which attaches listeners and the adapter
        // through safe calls that would silently do nothing on unbound views.
        bindViews(view)
        setupContent(clientDetails)
        return view
    }

    private fun bindViews(view: View) {
        modesRecycler = view.findViewById(R.id.payment_modes_recycler)
        qrContainer = view.findViewById(R.id.qr_container)
        statusText = view.findViewById(R.id.status_text)
        qrAnimation = view.findViewById(R.id.qr_animation)
        timerText = view.findViewById(R.id.timer_text)
        timerContainer = view.findViewById(R.id.timer_container)
        cancelButton = view.findViewById(R.id.cancel_button)
        webView = view.findViewById(R.id.web_view)
        qrImage = view.findViewById(R.id.qr_image)

        // The Lottie animation is loaded by asset file name and set to 30% progress so a still
        // frame shows before it plays.
        qrAnimation?.setAnimation("qrcode_lottie.json")
        qrAnimation?.repeatCount = 100
        qrAnimation?.speed = 1f
        qrAnimation?.setProgress(.3f)
    }

    private fun setupContent(clientDetails: PaymentDetailsModel?) {
        // Only an explicit false hides the button; null details or a null flag keep it visible.
        if (clientDetails?.chkoutCancelBtn == false) {
            cancelButton?.visibility = View.GONE
        }

        cancelButton?.setOnClickListener(::goBack)

        // Only the UPI QR pay mode (id 8) is offered here
        activeMappings = clientDetails?.activeMapping?.stream()
            ?.filter { it?.paymode?.paymodeId == 8 }
            ?.collect(Collectors.toList()) as? ArrayList<ActiveMapping> ?: arrayListOf()

        // The safe cast and elvis give an empty list when the mappings are null or the collected
        // list is not an ArrayList, so the adapter never receives null.
        modesAdapter = ModeAdapter(activeMappings, ::onModeClicked)
        // Four modes per row.
        modesRecycler?.layoutManager = GridLayoutManager(activity, 4)
        modesRecycler?.setAdapter(modesAdapter)

        qrContainer?.setOnClickListener(::onQrContainerClicked)

        qrAnimation?.setOnClickListener(::onAnimationClicked)
    }

    /**
     * Closes the checkout through the host activity's back handling; the hard cast throws if
     * another activity hosts the fragment.
     */
    private fun goBack(view: View) {
        ((activity) as FinalCheckOutPageActivity).onBackPressed()
    }

    private fun onModeClicked(view: View) {
        // The tag carries the position as text, so a tag of "2" starts the payment for
        // activeMappings[2]; a missing or non-numeric tag throws NumberFormatException.
        val position = view.tag.toString().toInt()
        startPayment(activeMappings[position])
    }

    /**
     * startPayment runs before the loading text and animation are set, so the modes grid is
     * already hidden when the loading state appears.
     */
    private fun onQrContainerClicked(view: View) {
        // Without a matching mapping the tap does nothing.
        startPayment(activeMappings.firstOrNull() ?: return)
        statusText?.text = context?.getString(R.string.qr_loading)
        qrAnimation?.playAnimation()
    }

    private fun onAnimationClicked(view: View) {

    }

    /**
     * The status text is shown and the modes grid hidden before anything else, even when
     * clientDetails is null and no request follows.
     */
    private fun startPayment(activeMapping: ActiveMapping) {
        statusText?.visibility = View.VISIBLE
        modesRecycler?.visibility = View.GONE
        clientDetails?.let {
            // The controller builds the request from the client details plus the chosen mapping; a
            // null controller or request means nothing is submitted.
            val request = (activity as FinalCheckOutPageActivity).getCreditCardController()?.createCreditCardRequest(it, activeMapping)
            request?.let {
                ((activity) as FinalCheckOutPageActivity).getCreditCardController()
                    ?.submitCreditCardRequest(request, object : ResponseCallback<CreditCardResponse> {
                override fun onSuccess(response: CreditCardResponse) {
                    var bankUrl: String? = response.bankUrl
                    // An empty or null bank URL is ignored, leaving the loading state on screen.
                    if (!bankUrl.isNullOrEmpty()) {
                    loadBankPage(bankUrl)
                    }
                }

                override fun onFailure(errorMessage: String?, error: Throwable?) {
                    qrAnimation?.pauseAnimation()
                        // A non-empty error message is shown as an alert titled "Error"; a null or
                        // empty one falls through to the activity's failure screen instead.
                        errorMessage?.takeUnless { it.isEmpty() }
                            ?.let {(activity as? SabPaisaActivity)?.showAlert("Error", it, false) }
                            ?: (activity as? SabPaisaActivity)?.showFailure(activity!!, clientDetails, null)
                    }
                })
            }
        }
    }

    private fun startCountdown() {
        timerContainer?.visibility = View.VISIBLE

        ((activity) as FinalCheckOutPageActivity).getScrollView()?.smoothScrollTo(0, 400)
        // 360 * 1000 ms gives a 6 minute countdown that ticks once per second. A running one is
        // stopped first, so only the newest writes the text.
        countdownTimer?.cancel()
        // The base class calls onTick every 1000 ms until the 360000 ms run out.
        countdownTimer = PaymentCountdownTimer(timerText, 360L * 1000)
        countdownTimer?.start()
    }

    /**
     * The page's image is only a carrier: its QR text is read, shown as a toast and re-encoded at
     * 1024 px. If no QR is found, the image is cleared, but the layout changes and the countdown
     * still happen.
     */
    private fun showQrImage(qrView:ImageView,htmlEncoded:String){
        // An empty payload, or one that is no image, leaves the screen unchanged.
        if (htmlEncoded.length > 0) {
            val imageAsBytes: ByteArray = Base64.decode(htmlEncoded, Base64.DEFAULT)
            val bmp: Bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size) ?: return
            decodeQrText(bmp)?.let { Toast.makeText(requireContext().applicationContext, it, Toast.LENGTH_LONG).show() }
            qrView.setImageBitmap(decodeQrText(bmp)?.let { createQrBitmap(it) })
            // The animation and container are hidden by alpha rather than visibility, and the
            // container is disabled so a further tap cannot start a second payment.
            qrAnimation?.alpha = 0f
            qrImage?.visibility = View.VISIBLE
            qrImage?.alpha =1f
            qrContainer?.alpha = 0f
            qrContainer?.isEnabled = false

            // Layout params hold pixels, so the container shrinks to 220 px while the cancel
            // button shows and to 10 px otherwise.
            qrContainer?.layoutParams?.height = if (cancelButton?.visibility == View.VISIBLE) 220 else 10
            qrContainer?.requestLayout()
            startCountdown()
            statusText?.text = this.getString(R.string.qr_scan_prompt)
        }
    }
    /**
     * Each cell of the 1024 by 1024 matrix becomes one black or white pixel; RGB_565 is enough
     * since no alpha is needed. Returns null when ZXing cannot encode the text.
     */
    private fun createQrBitmap(qrCodeData: String): Bitmap? {
        val writer = QRCodeWriter()
        try {
            //setting size of qr code
            val bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, 1024, 1024)
            val width = bitMatrix.width
            val height = bitMatrix.height
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            for (i in 0 until width) {
                for (j in 0 until height) {
                    bmp.setPixel(i, j, if (bitMatrix.get(i, j)) Color.BLACK else Color.WHITE)
                }
            }
            return bmp
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The pixels are copied into an ARGB int array for ZXing, binarized with HybridBinarizer and
     * read as a QR code. Returns the decoded text, or null when no code is found or its checksum
     * or format fails.
     */
    private fun decodeQrText(bmp: Bitmap): String? {
        val bos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos)
        val intArray = IntArray(bmp.width * bmp.height)
        //copy pixel data from the Bitmap into the 'intArray' array
        bmp.getPixels(intArray, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val source = RGBLuminanceSource(bmp.width, bmp.height, intArray)
        val qrCodeReader = QRCodeReader()
        return try {
            qrCodeReader.decode(BinaryBitmap(HybridBinarizer(source))).text
        }catch (e: ChecksumException){
            e.printStackTrace()
            null
        }catch (e: FormatException){
            e.printStackTrace()
            null
        }
        catch (e: NotFoundException){
            e.printStackTrace()
            null
        }


    }

    /**
     * JavaScript and DOM storage are enabled so the bank page can run its scripts. Each call also
     * schedules another 10 second fallback.
     */
    fun loadBankPage(bankUrl: String) {
        webView?.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }

        webView?.webViewClient = object: WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                Logger.debug("Load Resource: $url")
            }

            // Runs for every finished page, including each redirect, so handlePageUrl may run many
            // times in one payment.
            override fun onPageFinished(view: WebView?, url: String) {
                pageLoaded = true
                Logger.debug("ON Page Finished: $url")
                handlePageUrl(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Logger.debug("URl: " + request?.url)
                // Every navigation, including redirects, is loaded again in this same WebView, and
                // returning true stops the default handling.
                view?.loadUrl(request?.url.toString())
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.debug("URl: $url")
                view.loadUrl(url)
                return true
            }
        }
        webView?.loadUrl(bankUrl)
        scheduleForceUrl()
    }

    /**
     * Main looper, so the timeout runs on the UI thread and may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun scheduleForceUrl() {
        handler.postDelayed({ onPageTimeout() }, 10000)
    }

    private fun onPageTimeout() {
        if (!pageLoaded) {
            // A label is passed instead of a page URL, so the scan runs on whatever the WebView
            // currently holds.
            handlePageUrl(webView, "Force url")
        }
    }

    /**
     * Two independent steps: an asynchronous read of the page HTML for a QR image, and a
     * synchronous check of the URL for the gateway's completion marker.
     */
    fun handlePageUrl(view: WebView?, url: String) {
        try {
            view?.evaluateJavascript("document.documentElement.outerHTML", ValueCallback<String> { html ->
                Logger.debug("Evaluating Javascript: $url")
                var modifiedHTML = html.replace("\\u003C", "<")
                if (modifiedHTML.contains("base64,")) {
                    // Only the first embedded image is used: the text after the first "base64," up
                    // to the next double quote.
                    modifiedHTML = modifiedHTML.split("base64,")[1].split("\"")[0]
                    Logger.log("HTMl..........." + modifiedHTML, false)
                    qrImage?.let {
                        showQrImage(it,modifiedHTML)
                    }
                }
            })

            // FeeCalculator parses the redirect and passes back three values, which fill the last
            // three fields of the decryption request.
            if (url.contains(SabPaisaGateway.getDynamicQrMsgFromSabpaisa())) {
                FeeCalculator.handleRedirectUrl(
                    url,
                    (activity as FinalCheckOutPageActivity),
                    clientDetails,
                    { relDetail, response, clientResponse ->
                        var encryptModel =
                            EncryptModel(null, null, null, null, null, response, clientResponse, relDetail)
                        (activity as SabPaisaActivity).requestDecryption(
                            encryptModel,
                            object : ResponseCallback<EncryptModelResponse> {
                                override fun onSuccess(response: EncryptModelResponse) {
                                    // The decrypted value is parsed into the transaction response,
                                    // which travels in the intent under
                                    // "TransactionResponsesModel".
                                    var transactionResponse = FeeCalculator.parseTransactionResponse(response.value)
                                    val myIntent = Intent()
                                    myIntent.putExtra(
                                        "TransactionResponsesModel",
                                        transactionResponse
                                    )
                                    // "FAILED" and every other status, null included, set result
                                    // 903 and finish; only "SUCCESS" goes through
                                    // finishWithTransactionResult with 902.
                                    if (transactionResponse?.status == "FAILED") {
                                        ((activity) as FinalCheckOutPageActivity).setResult(
                                            903,
                                            myIntent
                                        )
                                        (activity as FinalCheckOutPageActivity).finish()
                                    } else if (transactionResponse?.status == "SUCCESS") {
                                        if (transactionResponse != null) {
                                            (activity as FinalCheckOutPageActivity).finishWithTransactionResult(
                                                (activity as FinalCheckOutPageActivity),
                                                902,
                                                myIntent,
                                                transactionResponse
                                            )
                                        }
                                    } else {
                                        (activity as FinalCheckOutPageActivity).setResult(
                                            903,
                                            myIntent
                                        )
                                        (activity as FinalCheckOutPageActivity).finish()
                                    }
                                }

                                override fun onFailure(message: String?, error: Throwable?) {
                                    TODO("Not yet implemented")
                                }
                            },
                        )
                    }
                )
            }

        } catch (e: Exception) {
            // Exceptions from the activity casts or the redirect handling are logged here, and the
            // screen stays as it is.
            e.printStackTrace()
        }
    }



    /**
     * Keeps its own second count starting at 360 instead of reading millisUntilFinished, one less
     * per tick; after 75 ticks, 285 seconds show as minute 4 and second 45, joined with a colon.
     */
    private inner class PaymentCountdownTimer(private val textView: TextView?, millis: Long) :
        CountDownTimer(millis, 1000) {
        private var remainingSeconds = 360L

        override fun onTick(millisUntilFinished: Long) {
            textView?.let {
                val minute = (activity as SabPaisaActivity).formatTwoDigits((remainingSeconds / 60).toInt())
                val second = (activity as SabPaisaActivity).formatTwoDigits((remainingSeconds % 60).toInt())
                it.text = "$minute:$second"
            }
            remainingSeconds--
        }

        /**
         * When time runs out only a toast appears; the WebView and the pending payment are left as
         * they are.
         */
        override fun onFinish() {
            Toast.makeText(activity, "Something Went Wrong. Please try again.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and the page timeout so neither touches views after the fragment is gone.
        countdownTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    companion object Factory {
        /**
         * Stores the details under the key onCreate reads back; null is accepted and leads to an
         * empty modes list.
         */
        fun newInstance(clientDetails: PaymentDetailsModel?): CheckoutFragment {
            val fragment = CheckoutFragment()

            val bundle = Bundle()
            bundle.putParcelable("client_details", clientDetails)
            fragment.arguments = bundle

            return fragment
        }
    }
}
