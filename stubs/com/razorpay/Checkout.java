// Stand-in for Razorpay Checkout (com.razorpay:checkout), a billing service: its code needs Play
// services (auth, wallet), which Maven Central does not serve, and it would reach Razorpay's servers.
// Nothing is shown or charged: a payment opened here ends as cancelled (unpaid), unless a test has
// called payNext beforehand, which makes the next one end as paid with the test's payment id and
// signature. The answer reaches the activity (a PaymentResultWithDataListener) on the main looper.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private static String nextPaymentId;
    private static String nextSignature;

    /** There is no payment page to load ahead. */
    public static void preload(Context context) {
    }

    /** Stand-in only, for a test: the next payment opened ends as paid with these. */
    public static synchronized void payNext(String paymentId, String signature) {
        nextPaymentId = paymentId;
        nextSignature = signature;
    }

    public void open(Activity activity, JSONObject options) {
        String paymentId, signature;
        synchronized (Checkout.class) {
            paymentId = nextPaymentId;
            signature = nextSignature;
            nextPaymentId = nextSignature = null;
        }
        String orderId = options.optString("order_id", null);
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) {
                listener.onPaymentSuccess(paymentId, new PaymentData(paymentId, orderId, signature));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user", new PaymentData(null, orderId, null));
            }
        });
    }
}
