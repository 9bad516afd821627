/*
 * Shows the details of one rider on a fixed-route shuttle ride. A caller builds the launch intent
 * with createIntent, which packs the whole ride under "extras" and the chosen rider's index under
 * "key_clicked_position". onCreate reads these back into fields, styles the text views, wires the
 * close buttons and then fills the views. The rider's pickup and drop stop ids are matched against
 * the ride's stops to show their times and addresses and to work out the trip duration.
 */
package product.clicklabs.jugnoo.driver.fixedroutes

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import androidx.databinding.DataBindingUtil
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.databinding.ActivityShuttleRiderDetailBinding
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.FixedRouteRideDetails
import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gradientText

class ShuttleRiderDetailsActivity : BaseFragmentActivity() {

    /**
     * Holds the inflated layout; every view access goes through it with a safe call.
     */
    private var binding: ActivityShuttleRiderDetailBinding? = null

    private var fixedRouteRideDetails: FixedRouteRideDetails? = null
    /**
     * Index into the ride's riders list; it stays 0 when the extra is absent.
     */
    private var clickedPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_shuttle_rider_detail, null, false)
        setContentView(binding?.root)
        // Must run before setDataToViews, which reads the fields set here; in the other order the
        // views would stay empty.
        parseIntentData(intent)
        setFonts()
        setClickListeners()
        setDataToViews()
    }

    private fun parseIntentData(intent: Intent) {
        // The nullable cast turns a missing extra into null, and then setDataToViews skips the
        // rider section; an extra of another type would throw ClassCastException.
        fixedRouteRideDetails = intent.getSerializableExtra("extras") as FixedRouteRideDetails?
        clickedPosition = intent.getIntExtra("key_clicked_position", 0)
    }

    private fun setFonts() {
        binding?.run {
            title.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvRiderName.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvRiderMobile.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvBusNumber.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvSeatNumber.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvDuration.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvBusNumberText.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvSeatNumberText.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvDurationText.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)

            tvRideDate.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvRideFare.setTypeface(Fonts.mavenMedium(this@ShuttleRiderDetailsActivity), Typeface.BOLD)
            tvStartTime.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvEndTime.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvStartAddress.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
            tvDropAddress.typeface = Fonts.mavenMedium(this@ShuttleRiderDetailsActivity)
        }
    }

    private fun setClickListeners() {
        binding?.run {
            // The back arrow and the OK button both just close the screen.
            backBtn.setOnClickListener { onBackPressed() }
            btnOk.setOnClickListener { onBackPressed() }
        }
    }

    private fun setDataToViews() {
        binding?.run {
            // Defaults of 0 stand in for a stop that is not found, so that stop adds nothing to
            // the duration.
            var startTimeToReach = 0
            var endTimeToReach = 0
            fixedRouteRideDetails?.session?.let { session ->
                val date = DateOperations.convertTimeStampToDateMonthDay(session.journeyDate, true)
                tvRideDate.text = date
                tvBusNumber.text = session.vehicleNo ?: ""
            }
            if (fixedRouteRideDetails != null && fixedRouteRideDetails?.riders != null) {
                // clickedPosition must be within the bounds of riders, or the lookup throws.
                val rider: Riders = fixedRouteRideDetails?.riders!![clickedPosition]
                // find returns the first stop whose id matches, or null when none does.
                val pickupStop = fixedRouteRideDetails?.stops?.find {
                    it.stopId == rider.pickupStopId
                }
                val dropStop = fixedRouteRideDetails?.stops?.find {
                    it.stopId == rider.dropStopId
                }
                pickupStop?.run {
                    tvStartTime.text = this.pickupTime
                    startTimeToReach = timeToReach
                    tvStartAddress.text = this.stopName
                }
                dropStop?.run {
                    // The drop row also reads the stop's pickupTime field.
                    tvEndTime.text = this.pickupTime
                    endTimeToReach = timeToReach
                    tvDropAddress.text = this.stopName
                }
                // For example, a pickup timeToReach of 15 and a drop timeToReach of 40 give
                // "25mins".
                val timeDiffToReach = endTimeToReach - startTimeToReach
                tvDuration.text = "${timeDiffToReach}mins"
                rider.apply {
                    // A null or empty URL sets the placeholder directly. Otherwise Picasso loads a
                    // circle-cropped image and shows the placeholder while loading and on failure.
                    if (!TextUtils.isEmpty(this.userImage)) {
                        Picasso.get().load(this.userImage).transform(CircleTransform())
                            .placeholder(R.drawable.ic_profile_img_placeholder)
                            .error(R.drawable.ic_profile_img_placeholder)
                            .into(ivRiderImage)
                    } else {
                        ivRiderImage.setImageResource(R.drawable.ic_profile_img_placeholder)
                    }
                    tvRiderName.text = this.userName
                    tvRiderMobile.text = this.phoneNo
                    tvSeatNumber.text = this.seat_numbers
                    // A null amount is formatted as 0.0 in the currency from Data.
                    tvRideFare.text = Utils.formatCurrencyValue(Data.getCurrencyNullSafety(null), this.amount ?: 0.0)
                    tvRideFare.gradientText(R.color.button_start_color_newui, R.color.button_end_color_newui)
                }
            }
        }
    }

    companion object {
        /**
         * The two extra keys here must match the ones parseIntentData reads.
         */
        fun createIntent(context: Context, extras: FixedRouteRideDetails, clickedPosition: Int): Intent {
            // putExtra returns the same Intent, so the run block yields the finished intent.
            return Intent(context, ShuttleRiderDetailsActivity::class.java).putExtra("extras", extras).run {
                putExtra("key_clicked_position", clickedPosition)
            }
        }

    }
}
