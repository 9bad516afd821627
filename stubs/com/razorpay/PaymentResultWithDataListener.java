// Stand-in for Razorpay Checkout (com.razorpay:checkout), a billing service: its code needs Play
// services (auth, wallet), which Maven Central does not serve, and it would reach Razorpay's servers.
// The activity that opens Checkout implements this to hear how the payment ended.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData data);

    void onPaymentError(int code, String description, PaymentData data);
}
