/*
 * Drives a slide-to-go-online control. Dragging a thumb along a track fades in an overlay and
 * hides the prompt text; releasing far enough snaps the thumb to the end and calls the subclass's
 * onOnlineClick. The touch listener moves the thumb by rewriting its layout start margin, while
 * animateSliderButton plays a translate animation and then commits the final margin. paramsF is
 * the thumb's own layout params object, shared by the touch handler, the animations and
 * isSliderInIntialStage. setSlideInitial and fullAnimate let callers reset or complete the slider
 * from code.
 */
package product.clicklabs.jugnoo.driver.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import product.clicklabs.jugnoo.driver.R;

public abstract class DriverOfflineSlider {

    private RelativeLayout rlSliderContainer;
    private TextView sliderText, tvSlide;
    private View viewAlpha;
    private RelativeLayout relativeLayoutSlider;
    private RelativeLayout.LayoutParams paramsF;
    private LinearLayoutCompat llPayViewContainer;
    private Button buttonPlaceOrder;

    /**
     * The view must be a LinearLayoutCompat holding the slider's children; a null view returns
     * before any field is set.
     */
    public DriverOfflineSlider(View view) {

        if (view == null) {
            return;
        }

        llPayViewContainer = (LinearLayoutCompat) view;

        initViews(view);

        llPayViewContainer.setVisibility(View.VISIBLE);
        rlSliderContainer.setVisibility(View.VISIBLE);
        sliderText.setText(R.string.home_screen_btn_go_online);
        setUpPayBar();
        // paramsF is read after setUpPayBar, which only attaches the listener; nothing uses it
        // until a touch arrives.
        paramsF = (RelativeLayout.LayoutParams) tvSlide.getLayoutParams();
    }

    private void initViews(View view) {
        rlSliderContainer = view.findViewById(R.id.rlSliderContainer);
        viewAlpha = view.findViewById(R.id.viewAlpha);
        relativeLayoutSlider = view.findViewById(R.id.relativeLayoutSlider);
        tvSlide = view.findViewById(R.id.tvSlide);
        sliderText = view.findViewById(R.id.sliderText);
        buttonPlaceOrder = view.findViewById(R.id.buttonPlaceOrder);
    }

    protected abstract void onOnlineClick();


    private void setUpPayBar() {
        tvSlide.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The touch position is made relative to the track by subtracting the track's
                    // start margin from the screen coordinate. The thumb moves only while its
                    // centre stays more than half a thumb width from either end.
                    if (motionEvent.getRawX() - getRelativeSliderLeftMargin() > tvSlide.getWidth() / 2 &&
                            motionEvent.getRawX() - getRelativeSliderLeftMargin() < relativeLayoutSlider.getWidth() - tvSlide.getWidth() / 2) {
                        // layoutX shifts by half the thumb's declared width so the thumb is
                        // centred under the finger.
                        paramsF.leftMargin = (int) layoutX(motionEvent.getRawX() - getRelativeSliderLeftMargin());
                        paramsF.setMarginStart((int) layoutX(motionEvent.getRawX() - getRelativeSliderLeftMargin()));
                        relativeLayoutSlider.updateViewLayout(tvSlide, paramsF);
                        sliderText.setVisibility(View.VISIBLE);

                        // Progress along the track: with a 600 track and a 100 thumb, a position
                        // of 350 gives 0.7, which makes the overlay 70% opaque and hides the text.
                        float v = (float) (motionEvent.getRawX() - getRelativeSliderLeftMargin()) / (float) (relativeLayoutSlider.getWidth() - tvSlide.getWidth());

                        viewAlpha.setAlpha(v);
                        if (v > 0.6f) {
                            sliderText.setVisibility(View.GONE);
                        } else {
                            sliderText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Snap back unless the slider was released past 60% of the track
                    if (motionEvent.getRawX() - getRelativeSliderLeftMargin() < (relativeLayoutSlider.getWidth() - tvSlide.getWidth() / 2) * 0.6f) {
                        setSlideInitial();
                    } else {
                        animateSliderButton(paramsF.getMarginStart(), relativeLayoutSlider.getWidth() - tvSlide.getWidth());
                        sliderText.setVisibility(View.GONE);
                        viewAlpha.setAlpha(1);
                        // The callback fires as soon as the end animation starts, not after it
                        // finishes.
                        onOnlineClick();
                    }
                    break;

                default:
                    break;
            }
            return true;
        });

    }

    public void setSlideInitial() {
        animateSliderButton(paramsF.getMarginStart(), 0);
        sliderText.setVisibility(View.VISIBLE);
        viewAlpha.setAlpha(0);
    }

    private void animateSliderButton(final int currMargin, final float newMargin) {

        float v = newMargin - currMargin;
        // All coordinates are absolute pixels and only the x offset changes, so the thumb slides
        // by the distance between the two margins from where it sits.
        Animation transAnim = new TranslateAnimation(0, 0, 0, v, 0, 0, 0, 0);
        long animDuration = 150;
        transAnim.setDuration(animDuration);
        transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The animation does not keep its end state; onAnimationEnd instead writes newMargin into
        // the layout params so the thumb actually stays there.
        transAnim.setFillAfter(false);
        transAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                tvSlide.clearAnimation();
                paramsF.leftMargin = (int) newMargin;
                paramsF.setMarginStart((int) newMargin);
                relativeLayoutSlider.updateViewLayout(tvSlide, paramsF);
                tvSlide.setEnabled(true);
            }
        });
        tvSlide.clearAnimation();
        // Disabling the thumb stops its touch listener from receiving drags while the animation
        // runs; onAnimationEnd re-enables it.
        tvSlide.setEnabled(false);
        tvSlide.startAnimation(transAnim);
    }

    public void fullAnimate() {
        // Reaches the same end state as a successful release but without calling onOnlineClick.
        animateSliderButton(paramsF.getMarginStart(), relativeLayoutSlider.getWidth() - tvSlide.getWidth());
        sliderText.setVisibility(View.GONE);
        viewAlpha.setAlpha(1);
    }


    private float getRelativeSliderLeftMargin() {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayoutSlider.getLayoutParams();
        // Treats the track's start margin as its offset from the screen edge when converting raw
        // touch coordinates.
        return  relativeParams.getMarginStart();
    }

    public boolean isSliderInIntialStage() {
        // Reads the committed margin, so during a reset animation this still reports the old
        // position until onAnimationEnd runs.
        return paramsF.getMarginStart() == 0;
    }
    private float layoutX(float x) {
        return x - sliderButtonWidth() / 2;
    }

    private float sliderButtonWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvSlide.getLayoutParams();
        // Uses the declared layout width, not the measured one.
        return params.width;
    }

    public void setVisibility(int visibility) {
        llPayViewContainer.setVisibility(visibility);
    }
}
