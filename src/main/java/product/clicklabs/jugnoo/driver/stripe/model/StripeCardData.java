package product.clicklabs.jugnoo.driver.stripe.model;

import java.io.Serializable;

/** A saved card, handed to the card screen. */
public class StripeCardData implements Serializable {
}
