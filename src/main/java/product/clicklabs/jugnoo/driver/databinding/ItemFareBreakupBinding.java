/*
 * Binds one fare part into a list row. Setting either known variable marks the row dirty and
 * requests a rebind; executeBindings then writes the part's info and its currency-formatted value
 * into the two text views. inflate builds a row from item_fare_breakup, and the dirty flag is kept
 * under the binding's lock.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.BR;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo;
import product.clicklabs.jugnoo.driver.utils.Utils;

/** A row of the fare break-up (layout item_fare_breakup): the fare part's name and its amount. */
public class ItemFareBreakupBinding extends ViewDataBinding {

	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.tvFareInfo, 1);
		sViewsWithIds.put(R.id.tvFareValue, 2);
	}

	public final TextView tvFareInfo;
	public final TextView tvFareValue;

	private FareStructureInfo mFareStructureInfo;
	private Integer mPosition;
	/**
	 * True at the start, so a new row binds on its first pass.
	 */
	private boolean dirty = true;

	public ItemFareBreakupBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
	}

	private ItemFareBreakupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0);
		this.tvFareInfo = (TextView) bindings[1];
		this.tvFareValue = (TextView) bindings[2];
		setRootTag(root);
		invalidateAll();
	}

	public static ItemFareBreakupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Inflated without attaching and then added by hand only when asked, so an adapter can
		// pass false and let the list attach the row. No binding component is passed.
		View root = inflater.inflate(R.layout.item_fare_breakup, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return new ItemFareBreakupBinding(null, root);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Known ids store their value and trigger a rebind; any other id returns false and changes
		// nothing.
		if (variableId == BR.fareStructureInfo) {
			mFareStructureInfo = (FareStructureInfo) value;
		} else if (variableId == BR.position) {
			mPosition = (Integer) value;
		} else {
			return false;
		}
		invalidateAll();
		return true;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirty = true;
		}
		requestRebind();
	}

	@Override
	public synchronized boolean hasPendingBindings() {
		return dirty;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Cleared first, so a variable set while binding runs schedules one more pass.
			dirty = false;
		}
		// Read once into a local, so both texts come from the same fare object.
		FareStructureInfo fare = mFareStructureInfo;
		// A null fare sets both texts to null, which clears them instead of keeping a previous
		// row's values.
		tvFareInfo.setText(fare == null ? null : fare.getInfo());
		tvFareValue.setText(fare == null ? null : Utils.formatCurrencyValue(fare.getCurrencyUnit(), fare.getValue(), false));
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
