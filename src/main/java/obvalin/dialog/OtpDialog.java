/*
 * Shows a modal dialog with four single-character input fields. The nested Builder fills in
 * defaults and then calls init(), which inflates the layout and wires the views. Text watchers and
 * key listeners on the four fields move focus forward as characters arrive and back on deletion.
 * Once all four fields hold text, the joined code goes to the listener's positive callback. The
 * caller then answers with clearOtp() for a rejected code or hide() to close; the cancel button,
 * the error label and cancellation all go through onDialogCancel() to the negative callback.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * <p>
 * A dialog that asks the user for a four digit verification code.
 * </p>
 */

@SuppressWarnings({"unused", "CanBeFinal"})
public final class OtpDialog {

    // Holds the key text "message", the same key that onOtpCompleted uses when it puts the entered
    // code into the backpack bundle.
    public static final String MESSAGE = "message";

    private final String TAG = OtpDialog.class.getSimpleName();
    // Context for the dialog and for Restring lookups; set by either Builder constructor.
    private Activity activity;
    private String positiveButton, negativeButton;
    private String message, hint, errorMessage;
    // Passed back unchanged in both listener callbacks, so one listener can tell several dialogs
    // apart.
    private int purposeCode;
    // Caller-supplied bundle returned in both callbacks; the positive path creates one if none was
    // given and adds the code to it.
    private Bundle backpack;
    // Receives the positive and negative callbacks; it may stay null, in which case completion and
    // cancellation act only on the views.
    private Listener listener;
    private MaterialEditText etOTP1, etOTP2, etOTP3, etOTP4;
    private TextView btnError;
    private ProgressBar progressOtp;
    private Button btnCancel;
    private Dialog dialog;

    @SuppressWarnings({"NullableProblems"})
    public static class Builder {

        // Each Builder owns one OtpDialog, which build() initializes and returns, so a second
        // build() would run init() again on the same instance.
        private OtpDialog otpDialog = new OtpDialog();

        // If the activity itself implements Listener it becomes the default listener; a later
        // listener(...) call replaces it.
        public Builder(@NonNull Activity activity) {
            otpDialog.activity = activity;
            if (activity instanceof OtpDialog.Listener)
                otpDialog.listener = (OtpDialog.Listener) activity;
        }

        // Uses the fragment's host activity for the views and strings, and the fragment as the
        // default listener when it implements Listener.
        public Builder(@NonNull Fragment fragment) {
            otpDialog.activity = fragment.getActivity();
            if (fragment instanceof OtpDialog.Listener)
                otpDialog.listener = (OtpDialog.Listener) fragment;
        }

        public Builder purpose(int purposeCode) {
            otpDialog.purposeCode = purposeCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            otpDialog.errorMessage = errorMessage;
            return this;
        }

        public Builder listener(OtpDialog.Listener listener) {
            otpDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            otpDialog.backpack = backpack;
            return this;
        }

        public Builder hint(String hintMessage) {
            otpDialog.hint = hintMessage;
            return this;
        }

        public Builder message(String message) {
            otpDialog.message = message;
            return this;
        }

        public Builder positiveButton(String buttonText) {
            otpDialog.positiveButton = buttonText;
            return this;
        }

        public Builder negativeButton(String cancel) {
            otpDialog.negativeButton = cancel;
            return this;
        }

        public OtpDialog build() {

            // Each text field is passed to Utils.assign together with a localized default looked
            // up through Restring.
            otpDialog.hint = Utils.assign(otpDialog.hint, getString(R.string.add_text_here_text));

            otpDialog.message = Utils.assign(otpDialog.message, getString(R.string.empty));

            otpDialog.errorMessage = Utils.assign(otpDialog.errorMessage, getString(R.string.field_cannot_be_left_blank));

            otpDialog.positiveButton = Utils.assign(otpDialog.positiveButton, getString(R.string.ok_text));

            otpDialog.negativeButton = Utils.assign(otpDialog.negativeButton, getString(R.string.cancel_text));

            // init() builds the Dialog now, so the views exist before show() is called.
            return otpDialog.init();
        }

        // Resolves strings against the dialog's activity, so it relies on the activity set by the
        // constructor.
        private String getString(int resourceId) {
            return Restring.getString(otpDialog.activity, resourceId);
        }
    }

    private OtpDialog init() {

        try {
            // On any exception below, the catch only logs and the partly built instance is still
            // returned; show() and isShowing() check dialog for null.
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_tkn_otp);
            etOTP1 = dialog.findViewById(R.id.etOTP1);
            etOTP2 = dialog.findViewById(R.id.etOTP2);
            etOTP3 = dialog.findViewById(R.id.etOTP3);
            etOTP4 = dialog.findViewById(R.id.etOTP4);
            btnError = dialog.findViewById(R.id.otp_dialog_tv_error);
            progressOtp = dialog.findViewById(R.id.otp_dialog_progress);

            // Must run after the four fields are looked up, since it attaches listeners to them.
            setFilters();

            Window dialogWindow = dialog.getWindow();
            // A dim amount of 0.6 for the content behind the dialog; it takes effect together with
            // FLAG_DIM_BEHIND added below.
            dialogWindow.getAttributes().dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches do not close the dialog; it closes through the
            // cancel button, the error label, hide() or onDialogCancel().
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Resizes the window when the soft keyboard opens, so the layout shrinks instead of
            // sitting under the keyboard.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Routes any cancellation of the dialog into onDialogCancel, so the listener still
            // gets its negative callback.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancel();
                }
            });

            TextView tvOtpTitle, tvOtpMessage;
            btnCancel = dialog.findViewById(R.id.btnCancel);

            // Starts hidden; onOtpCompleted shows it while the caller checks the code, and
            // clearOtp hides it again.
            progressOtp.setVisibility(View.GONE);
            btnCancel.setText(negativeButton);
            tvOtpTitle = dialog.findViewById(R.id.tv_otp_title);
            tvOtpMessage = dialog.findViewById(R.id.tv_otp_label);
            tvOtpTitle.setText(Restring.getString(activity, R.string.customer_otp_title));
            tvOtpMessage.setText(Restring.getString(activity, R.string.customer_otp_message));
            btnError.setText(Restring.getString(activity, R.string.wrong_otp));
            // This replaces the negativeButton text set above with the fixed localized cancel
            // label.
            btnCancel.setText(Restring.getString(activity, R.string.cancel_text));

            // The error label is clickable and behaves like the cancel button.
            btnError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogCancel();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * <p>
     * A helper method to know whether dialog is visible to user or not.
     * </p>
     *
     * @return true dialog visible to user else false.
     */
    public boolean isShowing() {
        // The null check covers an init() that failed before the Dialog was created.
        return dialog != null && dialog.isShowing();
    }

    /**
     * <p>
     * A helper method to handle cancel button, error label or dialog cancellation.
     * </p>
     */
    public void onDialogCancel() {
        // Dismisses first and then notifies, so the listener sees the dialog already closed.
        dialog.dismiss();
        if (listener != null)
            listener.performNegativeAction(purposeCode, backpack);
    }

    // The text is not trimmed, so a single space counts as filled.
    private boolean isNotEmpty(EditText editText) {
        return !editText.getText().toString().isEmpty();


    }

    private void onOtpCompleted() {
        // Locks all four fields while the code is being handled; only clearOtp enables them again.
        etOTP1.setEnabled(false);
        etOTP2.setEnabled(false);
        etOTP3.setEnabled(false);
        etOTP4.setEnabled(false);
        // validate() returns true when a field is missing, hence the negation; when called from
        // the text watcher, all four fields are already non-empty here.
        if (!validate()) {
            // Joins the fields in order; for example "4", "0", "7", "1" gives "4071".
            final String otp = etOTP1.getText().toString() + etOTP2.getText().toString() + etOTP3.getText().toString() + etOTP4.getText().toString();
            if (listener != null) {
                if (backpack == null)
                    backpack = new Bundle();
                // The key matches MESSAGE; when the caller passed a backpack, that same bundle
                // receives the code.
                backpack.putString("message", otp);
                listener.performPositiveAction(purposeCode, backpack);
                // Progress is shown and cancel hidden only once a listener has been told; without
                // a listener the fields simply stay disabled.
                progressOtp.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    private boolean validate() {
        // Becomes true once any field is empty and is returned as is, so true means invalid.
        boolean cancel = false;
        View focusView = null;

        // Fields are checked from last to first so that focusView ends on the first empty one;
        // with fields 2 and 4 empty, focus goes to etOTP2. Each empty field shows its own
        // snackbar.
        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP4;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP3;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP2;
            cancel = true;
        }

        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP1;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because the two are always set together.
        if (cancel) {
            focusView.requestFocus();
        }
        return cancel;
    }

    private void setFilters() {
        // Each field gets its own watcher and key listener holding that field, so one class can
        // branch on the field's id.
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));
        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));

    }


    /**
     * <p>
     * A helper method to show the dialog on screen.
     * </p>
     */
    public void show() {
        // Does nothing if no activity was given or init() failed before creating the Dialog.
        if (activity != null)
            if (dialog != null)
                dialog.show();
    }

    /**
     * <p>
     * Clears the entered code, re-enables input and briefly shows the error label.
     * </p>
     */

    public void clearOtp() {
        // Each setText fires the text watchers, which move focus backward as fields empty; the
        // requestFocus below then puts focus on the first field.
        etOTP1.setText("");
        etOTP2.setText("");
        etOTP3.setText("");
        etOTP4.setText("");
        etOTP1.setEnabled(true);
        etOTP2.setEnabled(true);
        etOTP3.setEnabled(true);
        etOTP4.setEnabled(true);
        etOTP1.requestFocus();
        progressOtp.setVisibility(View.GONE);
        // Made visible only after the fields are cleared, because the watchers hide the error
        // label on every text change and would otherwise hide it at once.
        btnError.setVisibility(View.VISIBLE);
        // After 1500 ms the label hides and the cancel button returns, unless typing has already
        // done so.
        btnError.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    /**
     * <p>
     * A helper method to dismiss the dialog.
     * </p>
     */
    public void hide() {
        // Closes the dialog without calling either listener callback, unlike onDialogCancel.
        if (activity != null)
            if (dialog != null)
                dialog.dismiss();
    }

    /**
     * <p>
     * A callback interface. Informs user about his dialog click.
     * </p>
     */
    public interface Listener {
        /**
         * <p>
         * A positive callback.
         * </p>
         *
         * @param purposeCode purpose of the dialog.
         * @param backpack    A carrier bundle with data.
         */
        void performPositiveAction(int purposeCode, Bundle backpack);

        /**
         * <p>
         * A negative callback.
         * </p>
         *
         * @param purposeCode purpose of dialog.
         * @param backpack    A carrier bundle with data.
         */
        void performNegativeAction(int purposeCode, Bundle backpack);
    }

    // A delete key in an empty field does not change its text, so the text watcher never fires;
    // this listener catches that case and moves focus back instead.
    private class GenericKeyListener implements View.OnKeyListener {

        private EditText editText;

        private GenericKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int id = editText.getId();
            // For the first field, any key only moves the cursor to the end of its text; there is
            // no earlier field to go back to.
            if (id == R.id.etOTP1) {
                if (isNotEmpty(etOTP1))
                    etOTP1.setSelection(etOTP1.getText().length());

            } else if (id == R.id.etOTP2) {
                // Acts only when this field is already empty; deleting a present character is left
                // to the text watcher.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP2.getText().toString().trim().length() == 0) {
                        etOTP1.requestFocus();
                        if (isNotEmpty(etOTP1))
                            etOTP1.setSelection(etOTP1.getText().length());
                    }
                }

            } else if (id == R.id.etOTP3) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP3.getText().toString().trim().length() == 0) {
                        etOTP2.requestFocus();
                        if (isNotEmpty(etOTP2))
                            etOTP2.setSelection(etOTP2.getText().length());
                    }
                }

            } else if (id == R.id.etOTP4) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP4.getText().toString().trim().length() == 0) {
                        etOTP3.requestFocus();
                        if (isNotEmpty(etOTP3))
                            etOTP3.setSelection(etOTP3.getText().length());
                    }
                }
            }
            // Returning false lets the EditText still process the key normally after the focus
            // handling.
            return false;
        }
    }

    // Moves focus by the new length of a field's text and starts completion once all four fields
    // hold text.
    private class GenericTextWatcher implements TextWatcher {

        private EditText editText;

        private GenericTextWatcher(EditText editText) {
            this.editText = editText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit hides a visible error label and brings the cancel button back.
            if (btnError.getVisibility() == View.VISIBLE) {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
            // A field that became empty sends focus to the field before it, with the cursor at the
            // end of its text.
            if (s.length() == 0) {
                int id = editText.getId();
                if (id == R.id.etOTP2) {
                    etOTP1.requestFocus();
                    etOTP1.setSelection(etOTP1.getText().length());

                } else if (id == R.id.etOTP3) {
                    etOTP2.requestFocus();
                    etOTP2.setSelection(etOTP2.getText().length());

                } else if (id == R.id.etOTP4) {
                    etOTP3.requestFocus();
                    etOTP3.setSelection(etOTP3.getText().length());
                }
            } else if (s.length() == 1) {
                // One character sends focus to the next field; the fourth field keeps focus.
                int id = editText.getId();
                if (id == R.id.etOTP1) {
                    etOTP2.requestFocus();
                    etOTP2.setSelection(etOTP2.getText().length());

                } else if (id == R.id.etOTP2) {
                    etOTP3.requestFocus();
                    etOTP3.setSelection(etOTP3.getText().length());

                } else if (id == R.id.etOTP3) {
                    etOTP4.requestFocus();
                    etOTP4.setSelection(etOTP4.getText().length());
                }
            } else if (s.length() > 1) {
                // A second character typed into a filled field leaves only the character at index
                // 1; "3" plus a typed "7" gives "37", and the field becomes "7". The nested
                // setText runs this watcher again with length 1.
                int id = editText.getId();
                if (id == R.id.etOTP1) {
                    etOTP1.setText(String.valueOf(s.charAt(1)));
                    etOTP2.requestFocus();
                    etOTP2.setSelection(etOTP2.getText().length());

                } else if (id == R.id.etOTP2) {
                    etOTP2.setText(String.valueOf(s.charAt(1)));
                    etOTP3.requestFocus();
                    etOTP3.setSelection(etOTP3.getText().length());

                } else if (id == R.id.etOTP3) {
                    etOTP3.setText(String.valueOf(s.charAt(1)));
                    etOTP4.requestFocus();
                    etOTP4.setSelection(etOTP4.getText().length());

                } else if (id == R.id.etOTP4) {
                    // Returns right after setText because the nested watcher call for the new
                    // one-character text has already run the completion check below.
                    etOTP4.requestFocus();
                    etOTP4.setText(String.valueOf(s.charAt(1)));
                    return;
                }
            }

            // Runs on every change, but calls onOtpCompleted only when all four fields are
            // non-empty.
            if (isNotEmpty(etOTP1)) {
                if (isNotEmpty(etOTP2)) {
                    if (isNotEmpty(etOTP3)) {
                        if (isNotEmpty(etOTP4)) {
                            // All four digits entered
                            onOtpCompleted();
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
