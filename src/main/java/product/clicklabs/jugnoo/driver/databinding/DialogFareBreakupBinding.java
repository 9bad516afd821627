/*
 * Binds a single variable, the trip extras, into the break-up list. Setting it marks the binding
 * dirty and requests a rebind; executeBindings then hands the extras' ride parameters and
 * rvFareBreakup to FareBreakUpDialog.setAdapter. The dirty flag is read and written under the
 * binding's lock.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.driver.BR;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.dialogs.FareBreakUpDialog;
import product.clicklabs.jugnoo.driver.retrofit.model.Tile;

/** The fare break-up dialog (layout dialog_fare_breakup): its list shows the trip's fare parts. */
public class DialogFareBreakupBinding extends ViewDataBinding {

	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.ivCloseDialog, 1);
		sViewsWithIds.put(R.id.rvFareBreakup, 2);
		sViewsWithIds.put(R.id.btOkFareBreakUp, 3);
	}

	public final ImageView ivCloseDialog;
	public final RecyclerView rvFareBreakup;
	public final Button btOkFareBreakUp;

	private Tile.Extras mFareBreakup;
	/**
	 * Starts true, so the first pass sets the adapter even before any extras arrive.
	 */
	private boolean dirty = true;

	public DialogFareBreakupBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
	}

	private DialogFareBreakupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0);
		this.ivCloseDialog = (ImageView) bindings[1];
		this.rvFareBreakup = (RecyclerView) bindings[2];
		this.btOkFareBreakUp = (Button) bindings[3];
		setRootTag(root);
		// Schedules the first bind, with null extras if none have been set yet.
		invalidateAll();
	}

	public Tile.Extras getFareBreakup() {
		return mFareBreakup;
	}

	public void setFareBreakup(Tile.Extras fareBreakup) {
		mFareBreakup = fareBreakup;
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Only the fareBreakup id is accepted; a value of any other type fails the cast.
		if (variableId != BR.fareBreakup) {
			return false;
		}
		setFareBreakup((Tile.Extras) value);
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
			// Cleared before the extras are read, so a set that arrives during binding marks the
			// binding dirty again and is picked up on the next pass.
			dirty = false;
		}
		// With no extras, null is passed on as the ride parameters.
		FareBreakUpDialog.setAdapter(rvFareBreakup, mFareBreakup == null ? null : mFareBreakup.getRideParam());
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
