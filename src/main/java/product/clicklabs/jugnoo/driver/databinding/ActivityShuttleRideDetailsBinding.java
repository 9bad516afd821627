/*
 * Holds direct references to the views of the past shuttle ride screen, so callers need no
 * findViewById. The public constructor has mapBindings walk the inflated root and put each view
 * with a listed id into its numbered slot of a 24-entry array; the private constructor casts each
 * slot into its final field. No data is bound, so the rebinding hooks all report that there is
 * nothing to do.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.R;

/** The past shuttle ride screen (layout activity_shuttle_ride_details): its views by id; it binds no variables. */
public class ActivityShuttleRideDetailsBinding extends ViewDataBinding {

	/**
	 * Maps each layout id to an array slot. Slots run from 1 to 23, and the size passed to
	 * mapBindings must be at least the largest slot plus one, here 24. Adding a view needs a new
	 * entry, a larger size, and a matching field and cast.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.backBtn, 1);
		sViewsWithIds.put(R.id.title, 2);
		sViewsWithIds.put(R.id.tvRideDate, 3);
		sViewsWithIds.put(R.id.tvRideStatus, 4);
		sViewsWithIds.put(R.id.tvStopDetails, 5);
		sViewsWithIds.put(R.id.tvStartTime, 6);
		sViewsWithIds.put(R.id.tvStartAddress, 7);
		sViewsWithIds.put(R.id.tvEndTime, 8);
		sViewsWithIds.put(R.id.tvDropAddress, 9);
		sViewsWithIds.put(R.id.tvNoOfStops, 10);
		sViewsWithIds.put(R.id.tvNoOfStopsValue, 11);
		sViewsWithIds.put(R.id.tvNoOfCustomers, 12);
		sViewsWithIds.put(R.id.tvNoOfCustomersValue, 13);
		sViewsWithIds.put(R.id.tvFareDetails, 14);
		sViewsWithIds.put(R.id.tvRideFare, 15);
		sViewsWithIds.put(R.id.tvRideFareValue, 16);
		sViewsWithIds.put(R.id.tvTax, 17);
		sViewsWithIds.put(R.id.tvTaxValue, 18);
		sViewsWithIds.put(R.id.groupTax, 19);
		sViewsWithIds.put(R.id.tvTotalAmount, 20);
		sViewsWithIds.put(R.id.tvTotalAmountValue, 21);
		sViewsWithIds.put(R.id.tvCustomerDetails, 22);
		sViewsWithIds.put(R.id.rvCustomerDetails, 23);
	}

	public final android.widget.ImageView backBtn;
	public final android.widget.TextView title;
	public final android.widget.TextView tvRideDate;
	public final android.widget.TextView tvRideStatus;
	public final android.widget.TextView tvStopDetails;
	public final android.widget.TextView tvStartTime;
	public final android.widget.TextView tvStartAddress;
	public final android.widget.TextView tvEndTime;
	public final android.widget.TextView tvDropAddress;
	public final android.widget.TextView tvNoOfStops;
	public final android.widget.TextView tvNoOfStopsValue;
	public final android.widget.TextView tvNoOfCustomers;
	public final android.widget.TextView tvNoOfCustomersValue;
	public final android.widget.TextView tvFareDetails;
	public final android.widget.TextView tvRideFare;
	public final android.widget.TextView tvRideFareValue;
	public final android.widget.TextView tvTax;
	public final android.widget.TextView tvTaxValue;
	public final androidx.constraintlayout.widget.Group groupTax;
	public final android.widget.TextView tvTotalAmount;
	public final android.widget.TextView tvTotalAmountValue;
	public final android.widget.TextView tvCustomerDetails;
	public final androidx.recyclerview.widget.RecyclerView rvCustomerDetails;

	public ActivityShuttleRideDetailsBinding(DataBindingComponent bindingComponent, View root) {
		// null is passed for included layouts, since this binding maps none.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
	}

	private ActivityShuttleRideDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Zero local observable fields: nothing here is watched for changes.
		super(bindingComponent, root, 0);
		// Each cast must match the view's type in the layout; a mismatch fails with
		// ClassCastException when the binding is built. Slot 0 is not read here.
		this.backBtn = (android.widget.ImageView) bindings[1];
		this.title = (android.widget.TextView) bindings[2];
		this.tvRideDate = (android.widget.TextView) bindings[3];
		this.tvRideStatus = (android.widget.TextView) bindings[4];
		this.tvStopDetails = (android.widget.TextView) bindings[5];
		this.tvStartTime = (android.widget.TextView) bindings[6];
		this.tvStartAddress = (android.widget.TextView) bindings[7];
		this.tvEndTime = (android.widget.TextView) bindings[8];
		this.tvDropAddress = (android.widget.TextView) bindings[9];
		this.tvNoOfStops = (android.widget.TextView) bindings[10];
		this.tvNoOfStopsValue = (android.widget.TextView) bindings[11];
		this.tvNoOfCustomers = (android.widget.TextView) bindings[12];
		this.tvNoOfCustomersValue = (android.widget.TextView) bindings[13];
		this.tvFareDetails = (android.widget.TextView) bindings[14];
		this.tvRideFare = (android.widget.TextView) bindings[15];
		this.tvRideFareValue = (android.widget.TextView) bindings[16];
		this.tvTax = (android.widget.TextView) bindings[17];
		this.tvTaxValue = (android.widget.TextView) bindings[18];
		// groupTax is a ConstraintLayout Group, so setting its visibility shows or hides every
		// view it references at once.
		this.groupTax = (androidx.constraintlayout.widget.Group) bindings[19];
		this.tvTotalAmount = (android.widget.TextView) bindings[20];
		this.tvTotalAmountValue = (android.widget.TextView) bindings[21];
		this.tvCustomerDetails = (android.widget.TextView) bindings[22];
		this.rvCustomerDetails = (androidx.recyclerview.widget.RecyclerView) bindings[23];
		// Tags the root view with this binding so the binding can be found again from that view.
		setRootTag(root);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// The layout declares no variables, so every variable id is refused.
		return false;
	}

	@Override
	public void invalidateAll() {
	}

	@Override
	public boolean hasPendingBindings() {
		// Nothing is ever pending, so executePendingBindings has no work to do; the empty
		// invalidateAll and executeBindings follow from the same fact.
		return false;
	}

	@Override
	protected void executeBindings() {
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are registered, so no change can ask for a rebind.
		return false;
	}
}
