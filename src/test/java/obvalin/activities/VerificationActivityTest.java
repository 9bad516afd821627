/*
 * Drives the sign-up form with a template passed as a parcelable list under the signup_template
 * extra, then reads each field back through getSignupTemplate. The checks are that typed text, a
 * checkbox tap and a confirmed image delete are written into the matching template entry. Fields
 * are reached by child index in llSignupFields, so the order of the views is expected to follow
 * the order of the template list.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.CustomField;

/** The sign-up form builds one field view per template field, and each writes what the agent enters into its field. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VerificationActivityTest {

    @Test
    public void typedTextAndATickedCheckboxLandInTheirTemplateFields() {
        ArrayList<CustomField> template = new ArrayList<>();
        // Each entry is parsed from JSON so that its keys match the model's serialized names; this
        // one is a text field whose data starts empty.
        template.add(new Gson().fromJson("{\"label\":\"Licence\",\"data_type\":\"Text\",\"app_side\":\"1\",\"data\":\"\"}", CustomField.class));
        // The checkbox data starts as the text false, and one tap on its row is expected to store
        // the text true rather than a boolean.
        template.add(new Gson().fromJson("{\"label\":\"Adult\",\"data_type\":\"Checkbox\",\"app_side\":\"1\",\"data\":\"false\"}", CustomField.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putParcelableArrayListExtra("signup_template", template);
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        ViewGroup fields = activity.findViewById(R.id.llSignupFields);
        assertEquals(2, fields.getChildCount());

        ((TextView) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("DL-0420");
        // The click goes to the row container rlParent, not to a checkbox view.
        fields.getChildAt(1).findViewById(R.id.rlParent).performClick();
        assertEquals("DL-0420", activity.getSignupTemplate().get(0).getFleet_data());
        assertEquals("true", activity.getSignupTemplate().get(1).getFleet_data());
    }

    @Test
    public void anImageFieldListsItsImagesAndADeleteTakesOneOutOfTheField() {
        // Picasso takes its context from this provider, so the provider is registered before the
        // screen can load image thumbnails.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        ArrayList<CustomField> template = new ArrayList<>();
        // An image field's data is a JSON array of paths held as one string, so this field starts
        // with two images.
        template.add(new Gson().fromJson("{\"label\":\"Licence photo\",\"data_type\":\"Image\",\"app_side\":\"1\","
                + "\"data\":\"[\\\"/photos/front.png\\\",\\\"/photos/back.png\\\"]\"}", CustomField.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putParcelableArrayListExtra("signup_template", template);
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        RecyclerView images = ((ViewGroup) activity.findViewById(R.id.llSignupFields)).getChildAt(0).findViewById(R.id.rvImages);
        // A RecyclerView creates no child views until it is measured and laid out, and
        // getChildAt(0) below needs the first row to exist.
        images.measure(0, 0);
        images.layout(0, 0, 1000, 1000);
        assertEquals(2, images.getAdapter().getItemCount());

        images.getChildAt(0).findViewById(R.id.llDeleteImage).performClick();
        // The delete asks for confirmation first, and only the positive button removes the image;
        // idling the main looper then runs the work that the click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first path leaves the other path re-encoded as a one-element JSON array.
        assertEquals("[\"/photos/back.png\"]", activity.getSignupTemplate().get(0).getFleet_data());
    }
}
