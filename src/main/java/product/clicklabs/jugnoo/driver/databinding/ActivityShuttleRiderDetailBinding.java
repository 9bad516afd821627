/*
 * Gives the rider detail screen's views as typed public fields. mapBindings fills a 19-entry array
 * from the inflated root, using the slot numbers in the id table, and the private constructor
 * casts slots 1 to 18 into the fields. Nothing is bound to these views, so every rebinding hook is
 * empty or returns false.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.R;

/** One rider of a past shuttle ride (layout activity_shuttle_rider_detail): its views by id; it binds no variables. */
public class ActivityShuttleRiderDetailBinding extends ViewDataBinding {

	/**
	 * Layout id to slot, 1 to 18; the 19 passed below is the largest slot plus one and must grow
	 * with this table.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.backBtn, 1);
		sViewsWithIds.put(R.id.title, 2);
		sViewsWithIds.put(R.id.ivRiderImage, 3);
		sViewsWithIds.put(R.id.tvRiderName, 4);
		sViewsWithIds.put(R.id.tvRiderMobile, 5);
		sViewsWithIds.put(R.id.tvRideDate, 6);
		sViewsWithIds.put(R.id.tvRideFare, 7);
		sViewsWithIds.put(R.id.tvBusNumberText, 8);
		sViewsWithIds.put(R.id.tvBusNumber, 9);
		sViewsWithIds.put(R.id.tvSeatNumberText, 10);
		sViewsWithIds.put(R.id.tvSeatNumber, 11);
		sViewsWithIds.put(R.id.tvDurationText, 12);
		sViewsWithIds.put(R.id.tvDuration, 13);
		sViewsWithIds.put(R.id.tvStartTime, 14);
		sViewsWithIds.put(R.id.tvStartAddress, 15);
		sViewsWithIds.put(R.id.tvEndTime, 16);
		sViewsWithIds.put(R.id.tvDropAddress, 17);
		sViewsWithIds.put(R.id.btnOk, 18);
	}

	public final android.widget.ImageView backBtn;
	public final android.widget.TextView title;
	public final android.widget.ImageView ivRiderImage;
	public final android.widget.TextView tvRiderName;
	public final android.widget.TextView tvRiderMobile;
	public final android.widget.TextView tvRideDate;
	public final android.widget.TextView tvRideFare;
	public final android.widget.TextView tvBusNumberText;
	public final android.widget.TextView tvBusNumber;
	public final android.widget.TextView tvSeatNumberText;
	public final android.widget.TextView tvSeatNumber;
	public final android.widget.TextView tvDurationText;
	public final android.widget.TextView tvDuration;
	public final android.widget.TextView tvStartTime;
	public final android.widget.TextView tvStartAddress;
	public final android.widget.TextView tvEndTime;
	public final android.widget.TextView tvDropAddress;
	public final android.widget.Button btnOk;

	public ActivityShuttleRiderDetailBinding(DataBindingComponent bindingComponent, View root) {
		// null stands for included layouts; none are mapped here.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
	}

	private ActivityShuttleRiderDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// No local observable fields to track.
		super(bindingComponent, root, 0);
		// Casts follow the view types in the layout; a wrong type throws ClassCastException while
		// the binding is being built.
		this.backBtn = (android.widget.ImageView) bindings[1];
		this.title = (android.widget.TextView) bindings[2];
		this.ivRiderImage = (android.widget.ImageView) bindings[3];
		this.tvRiderName = (android.widget.TextView) bindings[4];
		this.tvRiderMobile = (android.widget.TextView) bindings[5];
		this.tvRideDate = (android.widget.TextView) bindings[6];
		this.tvRideFare = (android.widget.TextView) bindings[7];
		this.tvBusNumberText = (android.widget.TextView) bindings[8];
		this.tvBusNumber = (android.widget.TextView) bindings[9];
		this.tvSeatNumberText = (android.widget.TextView) bindings[10];
		this.tvSeatNumber = (android.widget.TextView) bindings[11];
		this.tvDurationText = (android.widget.TextView) bindings[12];
		this.tvDuration = (android.widget.TextView) bindings[13];
		this.tvStartTime = (android.widget.TextView) bindings[14];
		this.tvStartAddress = (android.widget.TextView) bindings[15];
		this.tvEndTime = (android.widget.TextView) bindings[16];
		this.tvDropAddress = (android.widget.TextView) bindings[17];
		// btnOk is the only Button in the table; this class sets no click listener on it.
		this.btnOk = (android.widget.Button) bindings[18];
		// Tags the root so the binding can be recovered from the view.
		setRootTag(root);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Refuses every variable id, since the layout declares none.
		return false;
	}

	@Override
	public void invalidateAll() {
	}

	@Override
	public boolean hasPendingBindings() {
		// Always false: with no bindings, executePendingBindings does nothing.
		return false;
	}

	@Override
	protected void executeBindings() {
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No fields are observed, so no change ever triggers a rebind.
		return false;
	}
}
