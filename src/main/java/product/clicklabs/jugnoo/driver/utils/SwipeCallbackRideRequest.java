package product.clicklabs.jugnoo.driver.utils;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sideways swipes on the ride-request rows. A row held pulled to one side shows that side
 * (LEFT_VISIBLE when pulled right, RIGHT_VISIBLE when pulled left) until it is let go; a row is
 * never swiped away. The request list waits with its refresh while a side shows.
 */
public class SwipeCallbackRideRequest extends ItemTouchHelper.Callback {

	public enum ButtonsState {
		GONE,
		LEFT_VISIBLE,
		RIGHT_VISIBLE
	}

	private ButtonsState buttonShowedState = ButtonsState.GONE;

	public ButtonsState getButtonShowedState() {
		return buttonShowedState;
	}

	@Override
	public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
						  @NonNull RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		// not reached: the threshold below is past the row's width
	}

	@Override
	public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
		return 2f;
	}

	@Override
	public float getSwipeEscapeVelocity(float defaultValue) {
		return Float.MAX_VALUE;
	}

	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
							float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			buttonShowedState = !isCurrentlyActive || dX == 0 ? ButtonsState.GONE
					: dX > 0 ? ButtonsState.LEFT_VISIBLE : ButtonsState.RIGHT_VISIBLE;
		}
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		buttonShowedState = ButtonsState.GONE;
	}
}
