/*
 * Exposes the drop-off confirmation dialog's views as typed fields. The public constructor maps
 * the dialog's root into a 16-slot array using the id table, and the private constructor casts
 * slots 1 to 15 into the fields. No variables or observable fields exist, so the binding hooks
 * return false or do nothing, and callers fill the views themselves.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.R;

/** The drop-off confirmation dialog (layout dialog_fixed_route_offboard_customer): its views by id; it binds no variables. */
public class DialogFixedRouteOffboardCustomerBinding extends ViewDataBinding {

	/**
	 * Layout id to slot, 1 to 15; keep the 16 passed to mapBindings one above the highest slot
	 * when adding views.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.ivCancel, 1);
		sViewsWithIds.put(R.id.ivCustomerImage, 2);
		sViewsWithIds.put(R.id.tvCustomerName, 3);
		sViewsWithIds.put(R.id.tvTakeFare, 4);
		sViewsWithIds.put(R.id.tvFareAmount, 5);
		sViewsWithIds.put(R.id.tvFareAmountValue, 6);
		sViewsWithIds.put(R.id.tvCashFareAmout, 7);
		sViewsWithIds.put(R.id.tvCashFareValue, 8);
		sViewsWithIds.put(R.id.tvPickupTime, 9);
		sViewsWithIds.put(R.id.tvPickup, 10);
		sViewsWithIds.put(R.id.tvDropoffTime, 11);
		sViewsWithIds.put(R.id.tvDropoff, 12);
		sViewsWithIds.put(R.id.tvDropTime, 13);
		sViewsWithIds.put(R.id.btnCancel, 14);
		sViewsWithIds.put(R.id.btnConfirm, 15);
	}

	public final android.widget.ImageView ivCancel;
	public final android.widget.ImageView ivCustomerImage;
	public final android.widget.TextView tvCustomerName;
	public final android.widget.TextView tvTakeFare;
	public final android.widget.TextView tvFareAmount;
	public final android.widget.TextView tvFareAmountValue;
	public final android.widget.TextView tvCashFareAmout;
	public final android.widget.TextView tvCashFareValue;
	public final android.widget.TextView tvPickupTime;
	public final android.widget.TextView tvPickup;
	public final android.widget.TextView tvDropoffTime;
	public final android.widget.TextView tvDropoff;
	public final android.widget.TextView tvDropTime;
	public final android.widget.Button btnCancel;
	public final android.widget.Button btnConfirm;

	public DialogFixedRouteOffboardCustomerBinding(DataBindingComponent bindingComponent, View root) {
		// No included layouts are mapped, hence the null.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
	}

	private DialogFixedRouteOffboardCustomerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Zero observable fields.
		super(bindingComponent, root, 0);
		// A view whose type differs from its cast throws ClassCastException at construction.
		this.ivCancel = (android.widget.ImageView) bindings[1];
		this.ivCustomerImage = (android.widget.ImageView) bindings[2];
		this.tvCustomerName = (android.widget.TextView) bindings[3];
		this.tvTakeFare = (android.widget.TextView) bindings[4];
		this.tvFareAmount = (android.widget.TextView) bindings[5];
		this.tvFareAmountValue = (android.widget.TextView) bindings[6];
		this.tvCashFareAmout = (android.widget.TextView) bindings[7];
		this.tvCashFareValue = (android.widget.TextView) bindings[8];
		this.tvPickupTime = (android.widget.TextView) bindings[9];
		this.tvPickup = (android.widget.TextView) bindings[10];
		this.tvDropoffTime = (android.widget.TextView) bindings[11];
		this.tvDropoff = (android.widget.TextView) bindings[12];
		this.tvDropTime = (android.widget.TextView) bindings[13];
		this.btnCancel = (android.widget.Button) bindings[14];
		// The two buttons and ivCancel come with no listeners; this class attaches none.
		this.btnConfirm = (android.widget.Button) bindings[15];
		// Links the root view back to this binding.
		setRootTag(root);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// No variable id is accepted.
		return false;
	}

	@Override
	public void invalidateAll() {
	}

	@Override
	public boolean hasPendingBindings() {
		// Never pending, so executePendingBindings has no effect.
		return false;
	}

	@Override
	protected void executeBindings() {
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Nothing is observed, so no change leads to a rebind.
		return false;
	}
}
