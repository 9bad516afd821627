/*
 * Checks that starting a video call through HippoConfig, with the call stub's listener registered
 * on a bare Robolectric activity, leaves the stub holding one ongoing call. Each argument must
 * land in the matching field of that call, and a toast must name the callee.
 */
package com.sydedex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.HippoCallStub;

@RunWith(RobolectricTestRunner.class)
public class HippoCallTest {

    /** The call buttons' path in HippoCallDialog: register the listener, then start the call. */
    @Test
    public void callButtonPlacesTheCallOnTheDriverAndUserChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> userUniqueKeys = new ArrayList<>();
        userUniqueKeys.add("u9");
        HippoCallStub.setCallBackListener(activity);
        // The channel key joins a fixed prefix, the caller id and the callee id with underscores:
        // "toleka_" + "d1" + "_" + "u9" gives "toleka_d1_u9", which the assertion below expects.
        HippoConfig.getInstance().startCall(activity, "video", "toleka_" + "d1" + "_" + "u9",
                "d1", "Ravi", userUniqueKeys, "", "Driver One", "driver.png");

        HippoCallStub.Call call = HippoCallStub.getOngoingCall();
        assertEquals("video", call.callType);
        assertEquals("toleka_d1_u9", call.channelKey);
        assertEquals("d1", call.callerId);
        assertEquals("Driver One", call.callerName);
        // The callee list is compared with List.equals, so the stub's list must hold the same keys
        // in the same order.
        assertEquals(userUniqueKeys, call.calleeIds);
        assertEquals("Ravi", call.calleeName);
        assertEquals("Calling Ravi…", ShadowToast.getTextOfLatestToast());
    }
}
