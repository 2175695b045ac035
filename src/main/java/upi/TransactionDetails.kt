package upi

/** The fields of a UPI app's reply ("txnId=..&responseCode=..&Status=..&txnRef=.."). */
data class TransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val status: String?,
    val transactionRefId: String?
)
