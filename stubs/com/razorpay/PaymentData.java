// Stand-in for Razorpay Checkout (com.razorpay:checkout), a billing service: its code needs Play
// services (auth, wallet), which Maven Central does not serve, and it would reach Razorpay's servers:
// what a finished payment reports.
package com.razorpay;

public class PaymentData {
    private final String paymentId;
    private final String orderId;
    private final String signature;

    PaymentData(String paymentId, String orderId, String signature) {
        this.paymentId = paymentId;
        this.orderId = orderId;
        this.signature = signature;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }
}
