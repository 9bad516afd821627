/*
 * Binds one trip's details, a bank-deposit visibility flag and driver-wide values from Data onto
 * the views of a trip details screen held in a ScrollView. The constructor resolves the inflated
 * views by index, hands them to the superclass and calls invalidateAll, which sets bit 0x8 so the
 * first pass reads every input. Each setter stores its value, ORs in its own dirty bit (0x2 for
 * the bank-deposit flag, 0x4 for trip data) and requests a rebind. executeBindings then takes and
 * clears those bits under the object lock, derives texts and visibilities, and writes only the
 * views whose inputs were marked. Many derived choices also set local branch bits that decide
 * which extra fields are read later in the same pass.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import java.util.List;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.TripDetailsActivity;
import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.retrofit.model.Tile;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * Dirty bits in use: 0x2 bank-deposit flag, 0x4 trip data, 0x8 full refresh. Bits from 0x10 up are
 * never stored in mDirtyFlags; executeBindings sets them only in its local copy, in pairs, to
 * record which side of a condition was taken.
 */
public class ActivityTripDetailsBindingImpl extends ActivityTripDetailsBinding {

    /**
     * Stays null because the layout pulls no other binding layouts in through includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no bound expression to slots 24 to 40 of the bindings array, so
     * mapBindings can still find those views by index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 0 to 23 are left to views that carry binding tags. Slot 0 is the root ScrollView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clMainLayout, 24);
        sViewsWithIds.put(product.driver.toleka.R.id.topBar, 25);
        sViewsWithIds.put(R.id.ivBackIcon, 26);
        sViewsWithIds.put(product.driver.toleka.R.id.textViewTitle, 27);
        sViewsWithIds.put(R.id.tvYourIncome, 28);
        sViewsWithIds.put(R.id.tvPickUpDrop, 29);
        sViewsWithIds.put(R.id.ivPickUpDrop, 30);
        sViewsWithIds.put(product.driver.toleka.R.id.ivDotted, 31);
        sViewsWithIds.put(R.id.tvLabelDistance, 32);
        sViewsWithIds.put(R.id.tvLabelDuration, 33);
        sViewsWithIds.put(R.id.viewFirst, 34);
        sViewsWithIds.put(R.id.viewSecond, 35);
        sViewsWithIds.put(R.id.tvYourIncomeLabel, 36);
        sViewsWithIds.put(R.id.ivIncome, 37);
        sViewsWithIds.put(R.id.tvCashPaidByCustomerLabel, 38);
        sViewsWithIds.put(R.id.tvIncludingTax, 39);
        sViewsWithIds.put(R.id.ivInfoFare, 40);
    }

    @NonNull
    private final android.widget.ScrollView mboundView0;

    /**
     * Builds the array of 41 view slots from the inflated root and passes it to the private
     * constructor, which casts each slot to its view type.
     */
    public ActivityTripDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }

    /**
     * The order of the casts must match the superclass constructor's parameter list, and each
     * index must match the slot that mapBindings filled. A wrong index gives a ClassCastException
     * or binds the wrong view.
     */
    private ActivityTripDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatButton) bindings[22]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
                , (androidx.constraintlayout.widget.Group) bindings[23]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
                , (android.view.View) bindings[31]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[37]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[40]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
                , (product.clicklabs.jugnoo.driver.utils.NonScrollListView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[38]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[33]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[36]
                , (android.view.View) bindings[34]
                , (android.view.View) bindings[35]
                , (android.view.View) bindings[18]
        );
        // Clears the binding tags on the bound views once they have been mapped, so the tags are
        // not left as view tags.
        this.btSendInvoice.setTag(null);
        this.clAmount.setTag(null);
        this.clBankDeposit.setTag(null);
        this.groupViewYourIncome.setTag(null);
        this.listViewDeliveryAddresses.setTag(null);
        // The root ScrollView has no field in the superclass, so it is kept here.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvBankDeposit.setTag(null);
        this.tvBankDepositLabel.setTag(null);
        this.tvCashPaidByCustomer.setTag(null);
        this.tvExtraLabel.setTag(null);
        this.tvFareLabel.setTag(null);
        this.tvLabelWaitTime.setTag(null);
        this.tvTripAmount.setTag(null);
        this.tvTripDateTime.setTag(null);
        this.tvTripDistance.setTag(null);
        this.tvTripDuration.setTag(null);
        this.tvTripEngId.setTag(null);
        this.tvTripExtra.setTag(null);
        this.tvTripFare.setTag(null);
        this.tvTripPickup.setTag(null);
        this.tvTripWaitTime.setTag(null);
        this.tvViewBreakUp.setTag(null);
        this.tvYourIncomeBottom.setTag(null);
        this.viewThird.setTag(null);
        // setRootTag ties the root view to this binding. invalidateAll then replaces the all-ones
        // initial flags with just 0x8, so the first pass reads Data and trip data and fills every
        // bound view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only 0x8. Every condition in executeBindings tests 0x8 together with a more specific
     * bit (0xa or 0xc), so this one bit is enough to refresh everything.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is still waiting for the next executeBindings pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the generated variable ids: 2 for the activity, 5 for the bank-deposit flag
     * and 1 for trip data. It returns false for any other id, and a wrong object type throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((product.clicklabs.jugnoo.driver.TripDetailsActivity) variable);
        } else if (5 == variableId) {
            setIsBankDepositVisible((java.lang.Boolean) variable);
        } else if (1 == variableId) {
            setTripData((product.clicklabs.jugnoo.driver.retrofit.model.Tile.Extras) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Only stores the reference. No dirty bit is set and no rebind is requested, because
     * executeBindings calls only static TripDetailsActivity methods and never reads mActivity.
     */
    @Override
    public void setActivity(@Nullable product.clicklabs.jugnoo.driver.TripDetailsActivity Activity) {
        this.mActivity = Activity;
    }

    /**
     * A null value is kept as is, and safeUnbox later turns it into false, so the bank-deposit
     * section is bound as hidden.
     */
    @Override
    public void setIsBankDepositVisible(@Nullable java.lang.Boolean IsBankDepositVisible) {
        this.mIsBankDepositVisible = IsBankDepositVisible;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of variable id 5 before the rebind request, so listeners see the new
        // value even though the views update on the next pass.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Setting null still marks 0x4. On the next pass every trip field then stays null or zero, and
     * the views receive null texts or zero-value amounts.
     */
    @Override
    public void setTripData(@Nullable product.clicklabs.jugnoo.driver.retrofit.model.Tile.Extras TripData) {
        this.mTripData = TripData;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No observable field is registered, so no field change ever makes the binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    /**
     * Reads each input only when its dirty bit or branch bit is set, computes every value first,
     * and then writes the views in one block at the end.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and resets them under the same lock the setters use. A
        // setter that runs during this pass sets its bit again and causes another rebind rather
        // than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String tripDataFrom = null;
        Double tripDataCollectCash = null;
        Double tripDataPaidUsingCash = null;
        String tripDataTime = null;
        String engagementIdText = null;
        int sendInvoiceVisibility = 0;
        String bankDepositLabelText = null;
        String firstRideParamCurrencyUnit = null;
        boolean collectCashPositive = false;
        Integer tripDataWaitTime = null;
        int resendEmailInvoiceEnabled = 0;
        Integer tripDataSessionAddnInfoOrderId = null;
        String orderIdText = null;
        String firstRideParamInfo = null;
        // The fields are copied into locals once, so the whole pass works on one consistent value
        // even if a setter replaces the field in the meantime.
        java.lang.Boolean IsBankDepositVisible = mIsBankDepositVisible;
        String tripEngIdText = null;
        double firstRideParamValue = 0.0;
        boolean isBankDepositVisible = false;
        boolean rideParamNotEmpty = false;
        String tripDataCurrencyUnit = null;
        boolean hasOrderId = false;
        Tile.SessionAddnInfo tripDataSessionAddnInfo = null;
        String tripDataCurrencyUnit1 = null;
        double tripDataDistance = 0.0;
        String tripDataDistanceUnit = null;
        FareStructureInfo firstRideParam = null;
        String earningText = null;
        Integer tripDataRideTime = null;
        double tripDataEarning = 0.0;
        List<FareStructureInfo> tripDataRideParam = null;
        String bankDepositText = null;
        String zeroFareText = null;
        int tripDataRideParamSize = 0;
        String cashPaidText = null;
        int tripDataRideParamSize1 = 0;
        Tile.Extras tripData = mTripData;
        String tripFareText = null;
        int breakUpVisibility = 0;
        List<String> tripDataTo = null;
        String fareLabelText = null;
        Double tripDataAccount = null;
        int waitTimeVisibility = 0;
        String waitTimeText = null;
        String rideTimeText = null;
        String firstRideParamFareText = null;
        boolean singleRideParam = false;
        Integer tripDataEngagementId = null;
        Double tripDataEarning1 = null;
        String tripDataDate = null;
        String distanceText = null;
        Double tripDataEarning2 = null;
        int captiveVisibility = 0;

        // Runs on 0x2 or 0x8. safeUnbox maps a null Boolean to false.
        if ((dirtyFlags & 0xaL) != 0) {
            // read androidx.databinding.ViewDataBinding.safeUnbox(isBankDepositVisible)
            isBankDepositVisible = ViewDataBinding.safeUnbox(IsBankDepositVisible);
        }
        // Data.isCaptive() and Data.userData are static state with no change notification. A
        // change there shows on screen only after invalidateAll, because only 0x8 re-reads them.
        if ((dirtyFlags & 0x8L) != 0) {
            boolean isCaptive = Data.isCaptive();
            UserData dataUserData = Data.userData;
            // Records the captive branch (0x200000 captive, 0x100000 not). In the shown code
            // nothing reads these bits later in the pass.
            if ((dirtyFlags & 0x8L) != 0) {
                if (isCaptive) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            // read Data.isCaptive() ? View.GONE : View.VISIBLE
            captiveVisibility = isCaptive ? View.GONE : View.VISIBLE;
            // With no user data the flag stays 0, so the send-invoice button is hidden. Only the
            // exact value 1 shows it.
            if (dataUserData != null) {
                resendEmailInvoiceEnabled = dataUserData.getResendEmailInvoiceEnabled();
            }
            boolean resendEnabled = resendEmailInvoiceEnabled == 1;
            if ((dirtyFlags & 0x8L) != 0) {
                if (resendEnabled) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // read Data.userData.getResendEmailInvoiceEnabled() == 1 ? View.VISIBLE : View.GONE
            sendInvoiceVisibility = resendEnabled ? View.VISIBLE : View.GONE;
        }
        // Runs on 0x4 or 0x8. With null trip data, every getter is skipped, and the derived values
        // use null strings and 0 numbers.
        if ((dirtyFlags & 0xcL) != 0) {
            if (tripData != null) {
                tripDataFrom = tripData.getFrom();
                tripDataCollectCash = tripData.getCollectCash();
                tripDataTime = tripData.getTime();
                tripDataWaitTime = tripData.getWaitTime();
                tripDataCurrencyUnit = tripData.getCurrencyUnit();
                tripDataSessionAddnInfo = tripData.getSessionAddnInfo();
                tripDataCurrencyUnit1 = tripData.getCurrencyUnit();
                tripDataDistance = tripData.getDistance();
                tripDataDistanceUnit = tripData.getDistanceUnit();
                tripDataRideTime = tripData.getRideTime();
                tripDataRideParam = tripData.getRideParam();
                tripDataTo = tripData.getTo();
                tripDataAccount = tripData.getAccount();
                tripDataEarning1 = tripData.getEarning();
                tripDataDate = tripData.getDate();
                tripDataEarning2 = tripData.getEarning();
            }
            // safeUnbox turns null Double, Integer and Boolean values into 0.0, 0 and false, so
            // each later comparison always has a number to work with.
            double collectCash = ViewDataBinding.safeUnbox(tripDataCollectCash);
            // read TripData.waitTime + tvTripWaitTime.getResources().getString(R.string.min)
            waitTimeText = tripDataWaitTime + tvTripWaitTime.getResources().getString(R.string.min);
            // The text above concatenates the boxed value, so a null wait time becomes "null"
            // followed by the min string. This unboxed copy, by contrast, is 0, and that hides the
            // wait-time views.
            int waitTime = ViewDataBinding.safeUnbox(tripDataWaitTime);
            distanceText = Utils.getKilometersWithOutSpace(tripDataDistance, tripDataDistanceUnit);
            // read TripData.rideTime + tvTripDuration.getResources().getString(R.string.min)
            rideTimeText = tripDataRideTime + tvTripDuration.getResources().getString(R.string.min);
            double account = ViewDataBinding.safeUnbox(tripDataAccount);
            double earning = ViewDataBinding.safeUnbox(tripDataEarning1);
            // The earning is read twice. One value is formatted as text, and this one is passed
            // unformatted to breakupFareIncome.
            tripDataEarning = ViewDataBinding.safeUnbox(tripDataEarning2);
            // A missing session info leaves the order id null, and it unboxes to 0, so the
            // engagement id is shown instead.
            if (tripDataSessionAddnInfo != null) {
                tripDataSessionAddnInfoOrderId = tripDataSessionAddnInfo.getOrderId();
            }
            // A null list counts as size 0. That gives the zero fare text, no single-item label
            // and a hidden break-up.
            if (tripDataRideParam != null) {
                tripDataRideParamSize = tripDataRideParam.size();
                tripDataRideParamSize1 = tripDataRideParam.size();
            }
            // Example with collectCash 50.0: the value is positive, so bit 0x800 is set,
            // paidUsingCash is never read, and the cash text is formatted from 50.0. With 0.0, bit
            // 0x400 is set and paidUsingCash is read instead.
            collectCashPositive = collectCash > 0.0;
            boolean waitTimePositive = waitTime > 0;
            boolean accountNegative = account < 0.0;
            bankDepositText = Utils.formatCurrencyValue(tripDataCurrencyUnit1, account, false);
            earningText = Utils.formatCurrencyValue(tripDataCurrencyUnit1, earning, false);
            int orderId = ViewDataBinding.safeUnbox(tripDataSessionAddnInfoOrderId);
            // Example list sizes: 0 gives the zero fare text and the default label. 1 gives the
            // first item's fare and its info as the label. 3 gives the first item's fare, the
            // default label and visible break-up views.
            rideParamNotEmpty = tripDataRideParamSize > 0;
            singleRideParam = tripDataRideParamSize == 1;
            boolean multipleRideParams = tripDataRideParamSize1 > 1;
            // Each pair of branch bits is set only in the local copy. The blocks after this one
            // use those bits to fetch values that exactly one branch needs.
            if ((dirtyFlags & 0xcL) != 0) {
                if (collectCashPositive) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (waitTimePositive) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (accountNegative) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (rideParamNotEmpty) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (singleRideParam) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (multipleRideParams) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            // read (TripData.waitTime > 0) ? View.VISIBLE : View.GONE
            waitTimeVisibility = waitTimePositive ? View.VISIBLE : View.GONE;

            // read (TripData.account < 0) ? negative label : positive label
            if (accountNegative) {
                // A negative account, for example -20.0, takes the negative label, while the
                // amount text is still formatted from -20.0 itself. Zero and positive values use
                // the positive label.
                bankDepositLabelText = tvBankDepositLabel.getResources()
                        .getString(R.string.trip_details_screen_tv_bank_deposit_negative);
            } else {
                bankDepositLabelText = tvBankDepositLabel.getResources()
                        .getString(R.string.trip_details_screen_tv_bank_deposit_positive);
            }
            // A non-zero order id wins: for example, order 77 shows "#77" even when an engagement
            // id exists.
            hasOrderId = orderId != 0;
            // read (TripData.rideParam.size() > 1) ? View.VISIBLE : View.GONE
            breakUpVisibility = multipleRideParams ? View.VISIBLE : View.GONE;
            if ((dirtyFlags & 0xcL) != 0) {
                if (hasOrderId) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
        }
        // Read only when collectCash was not positive (bit 0x400), so paidUsingCash serves as the
        // fallback cash amount.
        if ((dirtyFlags & 0x400L) != 0) {
            if (tripData != null) {
                // read TripData.paidUsingCash
                tripDataPaidUsingCash = tripData.getPaidUsingCash();
            }
        }
        // Concatenation of the boxed id. This block runs only when the id was non-zero, so the
        // result is never "#null" or "#0".
        if ((dirtyFlags & 0x200L) != 0) {
            // read "#" + TripData.sessionAddnInfo.orderId
            orderIdText = "#" + tripDataSessionAddnInfoOrderId;
        }
        // Bits 0x2000 and 0x20000 are set only when the list holds at least one item, so get(0)
        // runs only on a non-empty list.
        if ((dirtyFlags & 0x22000L) != 0) {
            if (tripDataRideParam != null) {
                firstRideParam = tripDataRideParam.get(0);
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                if (firstRideParam != null) {
                    firstRideParamCurrencyUnit = firstRideParam.getCurrencyUnit();
                    firstRideParamValue = firstRideParam.getValue();
                }
                // If the first item is null, the currency stays null and the value stays 0.0
                // before formatting.
                firstRideParamFareText = Utils.formatCurrencyValue(firstRideParamCurrencyUnit, firstRideParamValue, false);
            }
            if ((dirtyFlags & 0x20000L) != 0) {
                if (firstRideParam != null) {
                    firstRideParamInfo = firstRideParam.getInfo();
                }
            }
        }
        // With no ride params, the fare shows 0.0 formatted in the trip's own currency unit.
        if ((dirtyFlags & 0x1000L) != 0) {
            // read Utils.formatCurrencyValue(TripData.currencyUnit,0.0,false)
            zeroFareText = Utils.formatCurrencyValue(tripDataCurrencyUnit, 0.0, false);
        }
        // Reached only when no order id was found. A null engagement id gives the text "#null".
        if ((dirtyFlags & 0x100L) != 0) {
            if (tripData != null) {
                // read TripData.engagementId
                tripDataEngagementId = tripData.getEngagementId();
            }
            engagementIdText = "#" + tripDataEngagementId;
        }

        // Choices that depend on more than one branch are made here, after the lazy reads above
        // have filled both candidates.
        if ((dirtyFlags & 0xcL) != 0) {
            if (hasOrderId) {
                tripEngIdText = orderIdText;
            } else {
                tripEngIdText = engagementIdText;
            }
            // read (TripData.collectCash > 0) ? TripData.collectCash : TripData.paidUsingCash
            Double cashPaid = collectCashPositive ? tripDataCollectCash : tripDataPaidUsingCash;
            // Both candidates come from blocks gated by the same size check, so the chosen text is
            // always the one that was actually computed.
            tripFareText = rideParamNotEmpty ? firstRideParamFareText : zeroFareText;
            fareLabelText = singleRideParam
                    ? firstRideParamInfo
                    : tvFareLabel.getResources().getString(R.string.trip_details_screen_tv_fare);
            // A null paidUsingCash on the fallback path is formatted as 0.0.
            double cashPaidValue = ViewDataBinding.safeUnbox(cashPaid);
            cashPaidText = Utils.formatCurrencyValue(tripDataCurrencyUnit1, cashPaidValue, false);
        }

        // Captive mode hides the amount container, the income group and viewThird together, all
        // three sharing one computed visibility.
        if ((dirtyFlags & 0x8L) != 0) {
            btSendInvoice.setVisibility(sendInvoiceVisibility);
            clAmount.setVisibility(captiveVisibility);
            groupViewYourIncome.setVisibility(captiveVisibility);
            viewThird.setVisibility(captiveVisibility);
        }
        // The visibility of the bank-deposit container is applied by a static TripDetailsActivity
        // method rather than directly here.
        if ((dirtyFlags & 0xaL) != 0) {
            TripDetailsActivity.bankDepositVisibility(clBankDeposit, isBankDepositVisible);
        }
        // All trip-driven views are written together on 0x4 or 0x8, including those whose values
        // come from branch-only reads.
        if ((dirtyFlags & 0xcL) != 0) {
            // The drop addresses, the combined date and time, and the fare break-up are handed to
            // static TripDetailsActivity helpers along with the raw list, date, time and earning
            // values.
            TripDetailsActivity.setDropAddress(listViewDeliveryAddresses, tripDataTo);
            TextViewBindingAdapter.setText(tvBankDeposit, bankDepositText);
            TextViewBindingAdapter.setText(tvBankDepositLabel, bankDepositLabelText);
            TextViewBindingAdapter.setText(tvCashPaidByCustomer, cashPaidText);
            tvExtraLabel.setVisibility(breakUpVisibility);
            TextViewBindingAdapter.setText(tvFareLabel, fareLabelText);
            tvLabelWaitTime.setVisibility(waitTimeVisibility);
            TextViewBindingAdapter.setText(tvTripAmount, earningText);
            TripDetailsActivity.setDateTime(tvTripDateTime, tripDataDate, tripDataTime);
            TextViewBindingAdapter.setText(tvTripDistance, distanceText);
            TextViewBindingAdapter.setText(tvTripDuration, rideTimeText);
            TextViewBindingAdapter.setText(tvTripEngId, tripEngIdText);
            tvTripExtra.setVisibility(breakUpVisibility);
            // The break-up view is filled even when the list has one item or none. In those cases
            // breakUpVisibility has already hidden it.
            TripDetailsActivity.breakupFareIncome(this.tvTripExtra, tripDataEarning, tripDataRideParam, tripDataCurrencyUnit);
            TextViewBindingAdapter.setText(tvTripFare, tripFareText);
            TextViewBindingAdapter.setText(tvTripPickup, tripDataFrom);
            TextViewBindingAdapter.setText(tvTripWaitTime, waitTimeText);
            tvTripWaitTime.setVisibility(waitTimeVisibility);
            tvViewBreakUp.setVisibility(breakUpVisibility);
            TextViewBindingAdapter.setText(tvYourIncomeBottom, earningText);
        }
    }

    /**
     * Starts with every bit set. The constructor's invalidateAll narrows this to 0x8 before any
     * binding pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
