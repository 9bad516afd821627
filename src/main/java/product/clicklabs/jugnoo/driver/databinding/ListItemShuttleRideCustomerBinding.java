/*
 * Holds the views of one rider row and the rider bound to it. The constructor fills every view
 * field once, and they are final, so the same views serve each rider the row is bound to. setRider
 * is left to the binding subclass, and getRider only reads mRider.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders;

/** A rider row of the past shuttle ride (layout list_item_shuttle_ride_customer), bound to its rider. */
public abstract class ListItemShuttleRideCustomerBinding extends ViewDataBinding {

	public final Button btnRateNow;
	public final ConstraintLayout clRoot;
	public final AppCompatImageView ivCustomerImage;
	public final AppCompatRatingBar ratingBar;
	public final AppCompatTextView tvCustomerID;
	public final AppCompatTextView tvCustomerName;
	public final AppCompatTextView tvStatus;
	public final View vBgClick;
	public final View vSepBottom;

	/**
	 * Read by getRider and never assigned in this class, so it stays null until a subclass stores
	 * a rider in it.
	 */
	protected Riders mRider;

	protected ListItemShuttleRideCustomerBinding(Object bindingComponent, View root, int localFieldCount,
			Button btnRateNow, ConstraintLayout clRoot, AppCompatImageView ivCustomerImage,
			AppCompatRatingBar ratingBar, AppCompatTextView tvCustomerID, AppCompatTextView tvCustomerName,
			AppCompatTextView tvStatus, View vBgClick, View vSepBottom) {
		super(bindingComponent, root, localFieldCount);
		this.btnRateNow = btnRateNow;
		this.clRoot = clRoot;
		this.ivCustomerImage = ivCustomerImage;
		this.ratingBar = ratingBar;
		this.tvCustomerID = tvCustomerID;
		this.tvCustomerName = tvCustomerName;
		this.tvStatus = tvStatus;
		this.vBgClick = vBgClick;
		this.vSepBottom = vSepBottom;
	}

	/**
	 * Implemented by the binding subclass; whatever it stores in mRider is what getRider returns.
	 */
	public abstract void setRider(Riders rider);

	public Riders getRider() {
		return mRider;
	}
}
