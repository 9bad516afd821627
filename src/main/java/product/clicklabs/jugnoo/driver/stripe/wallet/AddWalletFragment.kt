/*
 * Links a wallet in two steps through AddWalletViewModel. The first button asks the view model to
 * send an OTP and moves focus to the OTP field once the returned LiveData emits. The second button
 * sends the typed code, and on the emitted result it tells the host and leaves the screen. The
 * host hears of the link only if it implements InteractionListener.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.stripe.wallet.viewmodel.AddWalletViewModel

/** Links the Paytm wallet: asks for an OTP, then logs in with the one the user types. */
class AddWalletFragment : Fragment() {

    interface InteractionListener {
        fun onWalletAdded()
    }

    private var listener: InteractionListener? = null
    private lateinit var viewModel: AddWalletViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is a soft cast, so a host that lacks the interface leaves listener null. The
        // completion callback is then skipped, but the screen still closes.
        listener = context as? InteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(AddWalletViewModel::class.java)
        view.findViewById<Button>(R.id.bGenerateOtp).setOnClickListener {
            // A null LiveData from generateOtp means nothing is observed and the focus stays where
            // it is. Observing on viewLifecycleOwner drops the observer once the view is
            // destroyed.
            viewModel.generateOtp(requireActivity())?.observe(viewLifecycleOwner) {
                view.findViewById<EditText>(R.id.etOtp).requestFocus()
            }
        }
        view.findViewById<Button>(R.id.bVerifyOtp).setOnClickListener {
            val otp = view.findViewById<EditText>(R.id.etOtp).text.toString().trim()
            // A blank or whitespace-only code is ignored without a message, and no request is
            // sent.
            if (otp.isEmpty()) {
                return@setOnClickListener
            }
            viewModel.loginWithOtp(requireActivity(), otp)?.observe(viewLifecycleOwner) {
                listener?.onWalletAdded()
                requireActivity().onBackPressed()
            }
        }
    }

    companion object {
        fun newInstance(): Fragment = AddWalletFragment()
    }
}
