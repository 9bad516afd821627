/*
 * Shows the riders of a shuttle ride as a list and lets the driver open a rider or rate them.
 * setList stores the list and redraws every row, and onBindViewHolder passes the rider at each
 * position to ViewHolderCustomer.bind. Each row is filled through data binding, then its image,
 * status label, rating bar and Rate Now button are set by the rider's status and rating. Click
 * listeners are attached once per holder and look up the row's rider at click time through
 * bindingAdapterPosition, then report to the Callback.
 */
package product.clicklabs.jugnoo.driver.fixedroutes.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.databinding.ListItemShuttleRideCustomerBinding
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.ShuttleRideStatus
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gradientText

class FRRideCustomersAdapter(val callback: Callback) : RecyclerView.Adapter<FRRideCustomersAdapter.ViewHolderCustomer>() {

    /**
     * Stays null until setList is called; while null, getItemCount returns 0 and onBindViewHolder
     * binds nothing.
     */
    private var riders: ArrayList<Riders>? = null

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made by the caller
     * appear only after another notify call.
     */
    fun setList(riders: ArrayList<Riders>?) {
        this.riders = riders
        // Rebinds every visible row without item animations, because nothing here tracks which
        // riders changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCustomer {
        return ViewHolderCustomer(DataBindingUtil.inflate(LayoutInflater.from(parent.context),
            R.layout.list_item_shuttle_ride_customer, parent, false))
    }

    override fun getItemCount() = riders?.size?:0

    override fun onBindViewHolder(holder: ViewHolderCustomer, position: Int) {
        riders?.run {
            holder.bind(get(position))
        }
    }

    inner class ViewHolderCustomer(val binding: ListItemShuttleRideCustomerBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set once per holder instead of in bind, so each click reads the position
         * the row holds at that moment.
         */
        init {
            with(binding){
                with(tvCustomerName){setTypeface(Fonts.mavenMedium(context),Typeface.BOLD)}
                with(tvCustomerID){setTypeface(Fonts.mavenMedium(context))}
                // The font is loaded through tvCustomerID's context, which belongs to the same row
                // as the button.
                with(btnRateNow){setTypeface(Fonts.mavenMedium(binding.tvCustomerID.context), Typeface.BOLD)
                    setText(R.string.shuttle_ride_details_screen_btn_rate_now)
                    gradientText(this, R.color.button_start_color_newui,R.color.button_end_color_newui)
                    setOnClickListener {
                        // getOrNull gives null for NO_POSITION (-1) or an index past the end, so a
                        // tap during a list change is dropped.
                        riders?.let {
                            it.getOrNull(bindingAdapterPosition)?.let { rider -> callback.onRateCustomerClicked(rider) } }
                    } }
                with(vBgClick){
                    setOnClickListener {
                        // Taps on riders rejected by the driver are ignored; binding.rider is the
                        // rider last set in bind, and only the position is sent on.
                        if(riders!= null && binding.rider!!.status != ShuttleRideStatus.REJECTED_BY_DRIVER.type){
                            callback.onCustomerClicked(bindingAdapterPosition)
                        }
                    }
                }

            }

        }

        fun bind(rider: Riders) {
            binding.rider = rider
            // Applies the binding at once instead of on the next frame, so the row's fields are
            // filled before it is drawn.
            binding.executePendingBindings()

            // TextUtils.isEmpty is true for null or an empty string; either case sets the
            // placeholder directly.
            if (!TextUtils.isEmpty(rider.userImage)) {
                val profileSize = Utils.dpToPx(binding.ivCustomerImage.context, 41f)
                // The same placeholder shows while loading and on error; the image is cropped to a
                // circle and resized to a 41 dp square.
                Picasso.get().load(rider.userImage)
                    .placeholder(R.drawable.ic_profile_img_placeholder)
                    .error(R.drawable.ic_profile_img_placeholder)
                    .transform(CircleTransform())
                    .resize(profileSize,profileSize)
                    .into(binding.ivCustomerImage)
            } else {
                binding.ivCustomerImage.setImageResource(R.drawable.ic_profile_img_placeholder)
            }
            // Each branch sets the status label, rating bar and button explicitly because holders
            // are reused. For example, a rider who was not rejected with userRating 4.0 shows the
            // rating bar, one with 0.0 shows Rate Now, and a rejected rider shows only the
            // cancelled label.
            if(rider.status != ShuttleRideStatus.REJECTED_BY_DRIVER.type){
                binding.tvStatus.visibility = View.GONE
                if(rider.userRating > 0.0){
                    binding.btnRateNow.visibility = View.GONE
                    binding.ratingBar.visibility = View.VISIBLE

                }else{
                    binding.btnRateNow.visibility = View.VISIBLE
                    binding.ratingBar.visibility = View.GONE
                }
            }else{
                binding.tvStatus.setText(R.string.shuttle_ride_details_screen_tv_cancelled)
                binding.tvStatus.visibility = View.VISIBLE
                binding.btnRateNow.visibility = View.GONE
                binding.ratingBar.visibility = View.GONE
            }
        }

    }

    /**
     * onCustomerClicked receives the adapter position, while onRateCustomerClicked receives the
     * Riders object itself.
     */
    interface Callback {
        fun onCustomerClicked(clickedPosition: Int)

        fun onRateCustomerClicked(rider: Riders)
    }

}
