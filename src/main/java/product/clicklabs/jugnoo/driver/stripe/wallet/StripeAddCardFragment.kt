package product.clicklabs.jugnoo.driver.stripe.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.driver.R

/** Adding a card: no card payment is wired in this build, so it tells so. */
class StripeAddCardFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(inflater.context).apply {
            setBackgroundColor(0xFFFFFFFF.toInt())
            text = getString(R.string.wallet_screen_alert_no_payment_methods_available)
        }
    }
}
