package viewmodel

import androidx.lifecycle.ViewModel

/** The checkout form's ViewModel. */
class CheckoutViewModel : ViewModel()
