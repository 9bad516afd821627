/*
 * Declares the views and variables of the trip details screen, while the binding logic itself
 * lives in a concrete subclass. That subclass finds every view and passes it to the protected
 * constructor, which stores each one in a public final field. The activity, the bank deposit flag
 * and the trip extras reach the subclass through the abstract setters, and getTripData is the only
 * way shown here to read a variable back.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.TripDetailsActivity;
import product.clicklabs.jugnoo.driver.retrofit.model.Tile;
import product.clicklabs.jugnoo.driver.utils.NonScrollListView;

/** The trip details screen (layout activity_trip_details), bound to the trip's extras. */
public abstract class ActivityTripDetailsBinding extends ViewDataBinding {

	/**
	 * Views are public and final: callers use them directly, but each one is fixed once the
	 * binding is built.
	 */
	public final AppCompatButton btSendInvoice;
	public final ConstraintLayout clAmount;
	public final ConstraintLayout clBankDeposit;
	public final ConstraintLayout clMainLayout;
	/**
	 * groupViewYourIncome is a ConstraintLayout Group; its visibility applies to every view it
	 * references.
	 */
	public final Group groupViewYourIncome;
	public final AppCompatImageView ivBackIcon;
	/**
	 * ivDotted and viewFirst to viewThird are typed as plain View, so only View methods are
	 * available on them without a cast.
	 */
	public final View ivDotted;
	public final AppCompatImageView ivIncome;
	public final AppCompatImageView ivInfoFare;
	public final AppCompatImageView ivPickUpDrop;
	public final NonScrollListView listViewDeliveryAddresses;
	public final AppCompatTextView textViewTitle;
	public final ConstraintLayout topBar;
	public final AppCompatTextView tvBankDeposit;
	public final AppCompatTextView tvBankDepositLabel;
	public final AppCompatTextView tvCashPaidByCustomer;
	public final AppCompatTextView tvCashPaidByCustomerLabel;
	public final AppCompatTextView tvExtraLabel;
	public final AppCompatTextView tvFareLabel;
	public final AppCompatTextView tvIncludingTax;
	public final AppCompatTextView tvLabelDistance;
	public final AppCompatTextView tvLabelDuration;
	public final AppCompatTextView tvLabelWaitTime;
	public final AppCompatTextView tvPickUpDrop;
	public final AppCompatTextView tvTripAmount;
	public final AppCompatTextView tvTripDateTime;
	public final AppCompatTextView tvTripDistance;
	public final AppCompatTextView tvTripDuration;
	public final AppCompatTextView tvTripEngId;
	public final AppCompatTextView tvTripExtra;
	public final AppCompatTextView tvTripFare;
	public final AppCompatTextView tvTripPickup;
	public final AppCompatTextView tvTripWaitTime;
	public final AppCompatTextView tvViewBreakUp;
	public final AppCompatTextView tvYourIncome;
	public final AppCompatTextView tvYourIncomeBottom;
	public final AppCompatTextView tvYourIncomeLabel;
	public final View viewFirst;
	public final View viewSecond;
	public final View viewThird;

	/**
	 * Variables for the subclass; each stays null until it is assigned.
	 */
	protected TripDetailsActivity mActivity;
	/**
	 * A boxed Boolean, so it can be null as well as true or false, and code that reads it must
	 * allow for null.
	 */
	protected Boolean mIsBankDepositVisible;
	protected Tile.Extras mTripData;

	/**
	 * Parameters come in the same order as the fields. Most share the type AppCompatTextView, so
	 * swapping two of them still compiles but wires the wrong view.
	 */
	protected ActivityTripDetailsBinding(Object bindingComponent, View root, int localFieldCount,
			AppCompatButton btSendInvoice,
			ConstraintLayout clAmount,
			ConstraintLayout clBankDeposit,
			ConstraintLayout clMainLayout,
			Group groupViewYourIncome,
			AppCompatImageView ivBackIcon,
			View ivDotted,
			AppCompatImageView ivIncome,
			AppCompatImageView ivInfoFare,
			AppCompatImageView ivPickUpDrop,
			NonScrollListView listViewDeliveryAddresses,
			AppCompatTextView textViewTitle,
			ConstraintLayout topBar,
			AppCompatTextView tvBankDeposit,
			AppCompatTextView tvBankDepositLabel,
			AppCompatTextView tvCashPaidByCustomer,
			AppCompatTextView tvCashPaidByCustomerLabel,
			AppCompatTextView tvExtraLabel,
			AppCompatTextView tvFareLabel,
			AppCompatTextView tvIncludingTax,
			AppCompatTextView tvLabelDistance,
			AppCompatTextView tvLabelDuration,
			AppCompatTextView tvLabelWaitTime,
			AppCompatTextView tvPickUpDrop,
			AppCompatTextView tvTripAmount,
			AppCompatTextView tvTripDateTime,
			AppCompatTextView tvTripDistance,
			AppCompatTextView tvTripDuration,
			AppCompatTextView tvTripEngId,
			AppCompatTextView tvTripExtra,
			AppCompatTextView tvTripFare,
			AppCompatTextView tvTripPickup,
			AppCompatTextView tvTripWaitTime,
			AppCompatTextView tvViewBreakUp,
			AppCompatTextView tvYourIncome,
			AppCompatTextView tvYourIncomeBottom,
			AppCompatTextView tvYourIncomeLabel,
			View viewFirst,
			View viewSecond,
			View viewThird) {
		// localFieldCount sets how many observable fields the base class can track for this
		// binding.
		super(bindingComponent, root, localFieldCount);
		this.btSendInvoice = btSendInvoice;
		this.clAmount = clAmount;
		this.clBankDeposit = clBankDeposit;
		this.clMainLayout = clMainLayout;
		this.groupViewYourIncome = groupViewYourIncome;
		this.ivBackIcon = ivBackIcon;
		this.ivDotted = ivDotted;
		this.ivIncome = ivIncome;
		this.ivInfoFare = ivInfoFare;
		this.ivPickUpDrop = ivPickUpDrop;
		this.listViewDeliveryAddresses = listViewDeliveryAddresses;
		this.textViewTitle = textViewTitle;
		this.topBar = topBar;
		this.tvBankDeposit = tvBankDeposit;
		this.tvBankDepositLabel = tvBankDepositLabel;
		this.tvCashPaidByCustomer = tvCashPaidByCustomer;
		this.tvCashPaidByCustomerLabel = tvCashPaidByCustomerLabel;
		this.tvExtraLabel = tvExtraLabel;
		this.tvFareLabel = tvFareLabel;
		this.tvIncludingTax = tvIncludingTax;
		this.tvLabelDistance = tvLabelDistance;
		this.tvLabelDuration = tvLabelDuration;
		this.tvLabelWaitTime = tvLabelWaitTime;
		this.tvPickUpDrop = tvPickUpDrop;
		this.tvTripAmount = tvTripAmount;
		this.tvTripDateTime = tvTripDateTime;
		this.tvTripDistance = tvTripDistance;
		this.tvTripDuration = tvTripDuration;
		this.tvTripEngId = tvTripEngId;
		this.tvTripExtra = tvTripExtra;
		this.tvTripFare = tvTripFare;
		this.tvTripPickup = tvTripPickup;
		this.tvTripWaitTime = tvTripWaitTime;
		this.tvViewBreakUp = tvViewBreakUp;
		this.tvYourIncome = tvYourIncome;
		this.tvYourIncomeBottom = tvYourIncomeBottom;
		this.tvYourIncomeLabel = tvYourIncomeLabel;
		this.viewFirst = viewFirst;
		this.viewSecond = viewSecond;
		this.viewThird = viewThird;
	}

	/**
	 * Implemented by the concrete binding, which decides how the activity reaches the views.
	 */
	public abstract void setActivity(TripDetailsActivity activity);

	/**
	 * Takes a Boolean object, so null can be passed as well as true or false.
	 */
	public abstract void setIsBankDepositVisible(Boolean isBankDepositVisible);

	/**
	 * The subclass's implementation decides when the new extras reach the views.
	 */
	public abstract void setTripData(Tile.Extras tripData);

	public Tile.Extras getTripData() {
		// Returns whatever was last assigned to mTripData, or null before any assignment.
		return mTripData;
	}
}
