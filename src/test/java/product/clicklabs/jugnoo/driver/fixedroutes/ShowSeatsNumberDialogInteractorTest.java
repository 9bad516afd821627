/*
 * Opens the seat-number dialog from ShowSeatsNumberDialogInteractor over a Robolectric activity.
 * It checks that the grid holds one cell per seat passed in, in the given order, and that the
 * close button both dismisses the dialog and calls the callback's onCancelled once.
 */
package product.clicklabs.jugnoo.driver.fixedroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.fixedroutes.dialog.ShowSeatsNumberDialogInteractor;

@RunWith(RobolectricTestRunner.class)
public class ShowSeatsNumberDialogInteractorTest {

    @Test
    public void showsEachBookedSeatAndClosesWithTheCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array, because the anonymous callback may only capture effectively final
        // locals yet has to count its calls.
        final int[] cancelled = {0};
        ArrayList<Integer> seats = new ArrayList<>(Arrays.asList(4, 5, 12));
        new ShowSeatsNumberDialogInteractor(activity, seats, new ShowSeatsNumberDialogInteractor.Callback() {
            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
                cancelled[0]++;
            }
        }).showSeatNumberDialog(seats);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.rvShowSeats);
        // Measuring and laying out the grid creates its cell views; without that,
        // findViewHolderForAdapterPosition would find no holder for the third seat.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 600);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("12", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView).getText().toString());

        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancelled[0]);
    }
}
