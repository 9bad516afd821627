/*
 * Stand-in for the in-app calling service (audio and video calls between users), which can't be had
 * here. It rings nobody: it remembers the activity registered as the call listener, keeps the call it
 * was asked to place as the ongoing call, and tells the user with a toast.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class HippoCallStub {

    /** A placed call. */
    public static final class Call {
        public final String callType;
        public final String channelKey;
        public final String callerId;
        public final String callerName;
        public final String callerImage;
        public final ArrayList<String> calleeIds;
        public final String calleeName;
        public final String calleeImage;

        Call(String callType, String channelKey, String callerId, String callerName, String callerImage,
             ArrayList<String> calleeIds, String calleeName, String calleeImage) {
            this.callType = callType;
            this.channelKey = channelKey;
            this.callerId = callerId;
            this.callerName = callerName;
            this.callerImage = callerImage;
            this.calleeIds = new ArrayList<>(calleeIds);
            this.calleeName = calleeName;
            this.calleeImage = calleeImage;
        }
    }

    private static WeakReference<Activity> listener = new WeakReference<>(null);
    private static Call ongoingCall;

    private HippoCallStub() {
    }

    /** The activity that hears about the calls placed from now on. */
    public static void setCallBackListener(Activity activity) {
        listener = new WeakReference<>(activity);
    }

    /** Places a call: it becomes the ongoing call, and the user is told who is being called. */
    public static void placeCall(Activity activity, String callType, String channelKey, String callerId,
                                 String callerName, String callerImage, ArrayList<String> calleeIds,
                                 String calleeName, String calleeImage) {
        ongoingCall = new Call(callType, channelKey, callerId, callerName, callerImage, calleeIds,
                calleeName, calleeImage);
        Toast.makeText(activity, activity.getString(com.sydedex.R.string.hippo_calling, calleeName),
                Toast.LENGTH_SHORT).show();
    }

    public static Call getOngoingCall() {
        return ongoingCall;
    }
}
