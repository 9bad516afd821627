/*
 * Exposes the rate-the-rider dialog's views as typed fields: mapBindings fills a 10-slot array
 * from the root, and the private constructor casts slots 1 to 9. Nothing binds data either way, so
 * the hooks are empty and the values shown or entered move only through these fields.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import product.clicklabs.jugnoo.driver.R;

/** The rate-the-rider dialog (layout dialog_shuttle_feedback_layout): its views by id; it binds no variables. */
public class DialogShuttleFeedbackLayoutBinding extends ViewDataBinding {

	/**
	 * Layout id to slot, 1 to 9; the 10 passed below must stay one above the largest slot.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.ivCancel, 1);
		sViewsWithIds.put(R.id.ivCustomerImageFeedback, 2);
		sViewsWithIds.put(R.id.tvCustomerName, 3);
		sViewsWithIds.put(R.id.tvCustomerTrip, 4);
		sViewsWithIds.put(R.id.tvRateCustomer, 5);
		sViewsWithIds.put(R.id.ratingBar, 6);
		sViewsWithIds.put(R.id.tvFeedbackText, 7);
		sViewsWithIds.put(R.id.etFeedbackText, 8);
		sViewsWithIds.put(R.id.btnSubmit, 9);
	}

	public final android.widget.ImageView ivCancel;
	public final android.widget.ImageView ivCustomerImageFeedback;
	public final android.widget.TextView tvCustomerName;
	public final android.widget.TextView tvCustomerTrip;
	public final android.widget.TextView tvRateCustomer;
	public final android.widget.RatingBar ratingBar;
	public final android.widget.TextView tvFeedbackText;
	public final android.widget.EditText etFeedbackText;
	public final android.widget.Button btnSubmit;

	public DialogShuttleFeedbackLayoutBinding(DataBindingComponent bindingComponent, View root) {
		// null means no included layouts are mapped.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
	}

	private DialogShuttleFeedbackLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// No observable fields.
		super(bindingComponent, root, 0);
		this.ivCancel = (android.widget.ImageView) bindings[1];
		this.ivCustomerImageFeedback = (android.widget.ImageView) bindings[2];
		this.tvCustomerName = (android.widget.TextView) bindings[3];
		this.tvCustomerTrip = (android.widget.TextView) bindings[4];
		this.tvRateCustomer = (android.widget.TextView) bindings[5];
		// The binding writes nothing back, so the chosen rating and typed text are read straight
		// from ratingBar and etFeedbackText.
		this.ratingBar = (android.widget.RatingBar) bindings[6];
		this.tvFeedbackText = (android.widget.TextView) bindings[7];
		this.etFeedbackText = (android.widget.EditText) bindings[8];
		this.btnSubmit = (android.widget.Button) bindings[9];
		// Lets the binding be found again from its root view.
		setRootTag(root);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Every variable id is refused.
		return false;
	}

	@Override
	public void invalidateAll() {
	}

	@Override
	public boolean hasPendingBindings() {
		// Never pending; executePendingBindings does nothing.
		return false;
	}

	@Override
	protected void executeBindings() {
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
