/*
 * Shows one shuttle-ride customer row from a Riders object: the name, the user id as "#id", a
 * rating bar and a rate-now button. setRider stores the rider, sets dirty bit 0x1 and asks for a
 * rebind; invalidateAll sets bit 0x2 instead. executeBindings later copies and clears mDirtyFlags,
 * then writes every view when either bit is set. mDirtyFlags is shared between these methods and
 * is read and written only inside synchronized(this).
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;

import androidx.databinding.adapters.RatingBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import product.clicklabs.jugnoo.driver.R;

public class ListItemShuttleRideCustomerBindingImpl extends ListItemShuttleRideCustomerBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers here match the casts in the private constructor: slots 5 to 8 hold views that
     * get no bound values, while slots 0 to 4 are written in executeBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vBgClick, 5);
        sViewsWithIds.put(R.id.ivCustomerImage, 6);
        sViewsWithIds.put(R.id.tvStatus, 7);
        sViewsWithIds.put(R.id.vSepBottom, 8);
    }

    public ListItemShuttleRideCustomerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 9 is the size of the bindings array, which covers slots 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ListItemShuttleRideCustomerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatRatingBar) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[8]
            );
        this.btnRateNow.setTag(null);
        this.clRoot.setTag(null);
        this.ratingBar.setTag(null);
        this.tvCustomerID.setTag(null);
        this.tvCustomerName.setTag(null);
        setRootTag(root);
        // Sets the invalidate bit so the first pass fills the views, even if setRider is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits 0x1 (rider) and 0x2 (invalidate all) together form the 0x3 mask that
                // executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 8 is the same id setRider passes to notifyPropertyChanged; any other id leaves
        // nothing changed and returns false.
        if (8 == variableId) {
            setRider((product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRider(product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders Rider) {
        this.mRider = Rider;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The copy and the reset happen under one lock, so a setRider call during binding sets
            // a fresh bit and causes another pass.
            mDirtyFlags = 0;
        }
        product.clicklabs.jugnoo.driver.retrofit.model.fixedroutes.Riders rider = mRider;
        int riderUserId = 0;
        int viewGONEViewVISIBLE = 0;
        java.lang.String riderUserName = null;
        double riderUserRating = 0.0;
        int riderUserRatingInt = 0;
        int viewVISIBLEViewGONE = 0;
        java.lang.String riderUserIdText = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null rider the defaults stay: the id text is "#0", the name is null and
                // the rating is 0, so the row counts as unrated.
                if (rider != null) {
                    // read rider.userId
                    riderUserId = rider.getUserId();
                    // read rider.userName
                    riderUserName = rider.getUserName();
                    // read rider.userRating
                    riderUserRating = rider.getUserRating();
                    // read rider.userRatingInt
                    riderUserRatingInt = rider.getUserRatingInt();
                }

                // For a userId of 42 the id text is "#42".
                riderUserIdText = "#" + riderUserId;
                // read rider.userRating > 0
                boolean riderIsRated = riderUserRating > 0.0;
            if((dirtyFlags & 0x3L) != 0) {
                if(riderIsRated) {
                        // The 0x4 to 0x20 bits go only into the local copy and are not read again
                        // later in this method.
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }
                // read rider.userRating > 0 ? View.GONE : View.VISIBLE
                viewGONEViewVISIBLE = (riderIsRated) ? (View.GONE) : (View.VISIBLE);
                // read rider.userRating > 0 ? View.VISIBLE : View.GONE
                viewVISIBLEViewGONE = (riderIsRated) ? (View.VISIBLE) : (View.GONE);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The button and the rating bar get opposite visibility: rated riders see the bar,
            // unrated riders see the button.
            this.btnRateNow.setVisibility(viewGONEViewVISIBLE);
            // The bar gets the integer rating, while the choice of visibility uses the double
            // userRating.
            RatingBarBindingAdapter.setRating(this.ratingBar, riderUserRatingInt);
            this.ratingBar.setVisibility(viewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvCustomerID, riderUserIdText);
            TextViewBindingAdapter.setText(this.tvCustomerName, riderUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
