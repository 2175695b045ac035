/*
 * SabPaisaUpiPayment pins its Intent to a non-null packageName, so launching then needs that app
 * to be installed.
 */
package upi

/** The UPI apps the checkout can open; ALL lets Android pick any app that takes the link. */
enum class UpiApp(val packageName: String?) {
    ALL(null),
    GOOGLE_PAY("com.google.android.apps.nbu.paisa.user"),
    PHONE_PE("com.phonepe.app"),
    PAYTM("net.one97.paytm"),
    BHIM_UPI("in.org.npci.upiapp")
}
