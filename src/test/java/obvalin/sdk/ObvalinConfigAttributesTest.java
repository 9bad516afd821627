/*
 * Tests that ObvalinConfigAttributes.Builder refuses to build without a device token or with a
 * blank template, and that a good build fills defaults: three images and an empty branded cancel
 * message. The second test shows that build returns the same config object each time, so a later
 * change and rebuild shows up in a config already handed out.
 */
package obvalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ObvalinConfigAttributesTest {

    @Test
    public void buildNeedsDeviceTokenAndTemplate() {
        assertThrows(IllegalArgumentException.class,
                () -> new ObvalinConfigAttributes.Builder().setTemplate("Parcel").build());
        assertThrows(IllegalArgumentException.class,
                () -> new ObvalinConfigAttributes.Builder().setDeviceToken("device-1").setTemplate(" ").build());
    }

    @Test
    public void buildKeepsDefaultsAndReturnsTheSharedInstance() {
        ObvalinConfigAttributes.Builder builder = new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-1").setTemplate("Parcel");
        ObvalinConfigAttributes config = builder.build();

        assertEquals(3, config.getImageCount());
        assertEquals("", config.getBrandedCancelMessage());
        // After the template changes and build runs again, the first config reads "Groceries",
        // because both builds return one object, as the assertSame checks.
        builder.setTemplate("Groceries");
        assertSame(config, builder.build());
        assertEquals("Groceries", config.getTemplate());
    }
}
