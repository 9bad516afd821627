package obvalin.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.Locale;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.FleetInfo;
import obvalin.model.PathHistoryData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Screen that hosts the map, the travelled path for a chosen date and a six-step swipe tutorial
 * overlay whose current step is kept in tutorialSwitch.
 */
public class HomeActivity extends BaseActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        TaskNotificationDialog.Listener,
        CompoundButton.OnCheckedChangeListener,
        CalenderListener {

    private FloatingActionButton fabCurrentLocation;

    private CoordinatorLayout.LayoutParams locationFabParams;
    private Boolean isHistoryScreen = false;
    private FleetInfo fleetInfo;
    private String currentDate;
    private TextView tvTutorialFilter, tvTutorialCalender, tvTutorialMenu, tvTutorialSwipe,
            tvTutorialsNext, tvTutorialTaskDetail, tvTutorialNewTask, tvDateTutorials;
    private ImageView imgTutorialFilter, imgTutorialMenuArrow, imgTutorialNewTaskArrow,
            imgTutorialFilterArrow, imgTutorialCalenderArrow, imgTutorialSlideArrow,
            imgTutorialTaskArrow, imgTutorialMenu;
    private RelativeLayout rlTutorialParent;
    private LinearLayout llTutorialSlide;
    private LinearLayout llIndicators;
    private Button btnTutorialNewOrder;
    private RelativeLayout rlTask, rlBottomTutorial;
    private RelativeLayout llFilter;
    private View layoutSideMenu;
    /**
     * Current tutorial step, 0 to 5, used as the index of the filled dot in llIndicators; only
     * manageTutorialUi and startTutorial assign it.
     */
    private int tutorialSwitch = 0;
    private FloatingActionButton createTaskFAB;
    private ProgressBar pbTravelSummary;
    private TextView tvDistanceLabel;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the chosen date under "current_date" and the fleet info under the FleetInfo class
        // name, so a restore has to read these same keys.
        outState.putString("current_date", currentDate);
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * This method switch to the next button of tutorial
     * and set the different tutorial screen step by step <br>
     * when swipe is done
     */
    private void swipeRightTutorials() {
        // Each branch animates from step N to step N+1; slideInLeftAnim sets tutorialSwitch to
        // position + 1 once its chain reaches the next top view.
        if (tutorialSwitch == 0) {
            // Swipes stay blocked while the animation chain runs and are allowed again when the
            // next text has finished sliding in.
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, tutorialSwitch);
        } else if (tutorialSwitch == 1) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, rlTask, imgTutorialTaskArrow, tvTutorialTaskDetail, tutorialSwitch);
        } else if (tutorialSwitch == 2) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialTaskArrow, rlTask, tvTutorialTaskDetail, imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, tutorialSwitch);
        } else if (tutorialSwitch == 3) {
            stopTutorialTouchListener();
            this.slideInLeftAnim(imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, tutorialSwitch);
        } else if (tutorialSwitch == 4) {
            // Moving to the last step lifts the bottom panel 60dp and turns the next button into a
            // done button; swipeLeftTutorials undoes both when leaving step 5.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, Utils.dpToPx(this, 60));
            rlBottomTutorial.setLayoutParams(relativeParams);
            this.slideInLeftAnim(imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, imgTutorialNewTaskArrow, btnTutorialNewOrder, tvTutorialNewTask, tutorialSwitch);
            tvTutorialsNext.setText(Restring.getString(this, R.string.done_text));
        }

    }

    /**
     * This method switch to the previous button of tutorial
     * and set the different tutorial screen step by step <br>
     * when swipe is done
     */
    private void swipeLeftTutorials() {
        // Each branch animates from step N to step N-1, so a left swipe on step 0 does nothing;
        // slideInRightAnim sets tutorialSwitch to position - 1 at the end of its chain.
        if (tutorialSwitch == 5) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, 0);
            tvTutorialsNext.setText(Restring.getString(this, R.string.next_text));
            this.slideInRightAnim(imgTutorialNewTaskArrow, btnTutorialNewOrder, tvTutorialNewTask, imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, tutorialSwitch);
            rlBottomTutorial.setLayoutParams(relativeParams);
        } else if (tutorialSwitch == 4) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialFilterArrow, imgTutorialFilter, tvTutorialFilter, imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, tutorialSwitch);
        } else if (tutorialSwitch == 3) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialSlideArrow, llTutorialSlide, tvTutorialSwipe, rlTask, imgTutorialTaskArrow, tvTutorialTaskDetail, tutorialSwitch);
        } else if (tutorialSwitch == 2) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialTaskArrow, rlTask, tvTutorialTaskDetail, imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, tutorialSwitch);
        } else if (tutorialSwitch == 1) {
            stopTutorialTouchListener();
            this.slideInRightAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender, imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, tutorialSwitch);
        }

    }

    /**
     * this method set the tutorial screen to the start
     * and set the visibility of the screen
     */
    private void startTutorial() {
        // Every tutorial view is hidden first and the overlay parent is shown by the fadeOutAnim
        // with value 1, so the overlay appears with all steps hidden.
        createTaskFAB.hide();
        setTutorialTask();
        fadeOutAnim(imgTutorialFilterArrow, 0);
        fadeOutAnim(imgTutorialNewTaskArrow, 1);
        Utils.setVisibility(View.GONE, imgTutorialSlideArrow, imgTutorialCalenderArrow, imgTutorialTaskArrow,
                imgTutorialFilter, rlTask, llTutorialSlide, tvDateTutorials, tvTutorialFilter, tvTutorialCalender, tvTutorialSwipe, tvTutorialTaskDetail,
                imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu,
                btnTutorialNewOrder, tvTutorialNewTask, imgTutorialNewTaskArrow, imgTutorialFilterArrow);
        // The tutorial opens by playing the backward animation from step 1, which lands on step 0
        // with the menu hint shown and the first indicator filled.
        tutorialSwitch = 1;
        this.setTutorialImageAnimation();
        this.stopTutorialTouchListener();
        this.slideInRightAnim(imgTutorialCalenderArrow, tvDateTutorials, tvTutorialCalender,
                imgTutorialMenuArrow, imgTutorialMenu, tvTutorialMenu, tutorialSwitch);
    }

    /**
     * this method skip the tutorial screen in any case
     * and set the visibility of the screen
     */
    private void skipTutorial() {
        // The create-task button is shown again only outside the history screen.
        if (!isHistoryScreen) {
            createTaskFAB.show();
        }
        this.clearTutorialImageAnimation();
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) rlBottomTutorial.getLayoutParams();
        relativeParams.setMargins(0, 0, 0, 0);
        fadeOutAnim(imgTutorialFilterArrow, 0);
        fadeOutAnim(imgTutorialNewTaskArrow, 0);
        // Resets tutorialSwitch to 0 and fills the first indicator, so the next start begins from
        // a clean state.
        manageTutorialUi(0);
        fadeOutAnim(imgTutorialMenu, 0);
        fadeOutAnim(imgTutorialMenuArrow, 0);
        fadeOutAnim(tvTutorialMenu, 0);
        tvTutorialsNext.setText(Restring.getString(this, R.string.next_text));
        Utils.setVisibility(View.GONE, imgTutorialSlideArrow, imgTutorialCalenderArrow, imgTutorialTaskArrow,
                btnTutorialNewOrder, tvTutorialNewTask, imgTutorialFilterArrow, imgTutorialNewTaskArrow,
                imgTutorialFilter, rlTask, llTutorialSlide, tvDateTutorials, tvTutorialFilter,
                tvTutorialSwipe, tvTutorialCalender, tvTutorialTaskDetail, rlTutorialParent);
    }

    /**
     * this method set all the indicators of the tutorial screen
     * when the swipe is done
     */
    private void manageTutorialUi(int position) {
        // Every indicator is set back to empty before the one at position is filled, so exactly
        // one dot is filled. position must be below the child count, because getChildAt returns
        // null for an index out of range.
        int childCount = llIndicators.getChildCount();
        tutorialSwitch = position;
        for (int i = 0; i < childCount; i++) {
            View view = llIndicators.getChildAt(i);
            view.setBackgroundResource(R.drawable.switcher);
        }
        View view = llIndicators.getChildAt(position);
        view.setBackgroundResource(R.drawable.switcher_filled);
    }

    /**
     * this method animate the tutorial screen
     * when the right swipe is done
     */
    private void slideInLeftAnim(final View previousArrowImage, final View previousTopMenu, final View previousText,
                                 final View nextArrowImage, final View nextTopMenu, final View nextText, final int position) {
        // Sequence for a forward step: the previous top view and arrow fade out (100ms), the
        // previous text slides out left (500ms), the next arrow fades in (100ms), the next top
        // view fades in (100ms) and the next text slides in (500ms), about 1.3s in total. position
        // is the step being left.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousArrowImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).duration(100).playOn(previousArrowImage);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                previousTopMenu.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideOutLeft).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousText.setVisibility(View.GONE);
                        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        // The next top view and arrow become visible only when
                                        // this fade starts, so they do not show while the previous
                                        // step is still leaving.
                                        nextTopMenu.setVisibility(View.VISIBLE);
                                        nextArrowImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        YoYo.with(Techniques.SlideInLeft).withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                nextText.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                // Swipes are allowed again only after the whole
                                                // chain has finished.
                                                startTutorialTouchListener();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {
                                            }
                                        }).duration(500).playOn(nextText);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).duration(100).playOn(nextTopMenu);
                                // The indicator moves as soon as the next top view starts fading
                                // in, before the next text has finished sliding in.
                                manageTutorialUi(position + 1);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).duration(100).playOn(nextArrowImage);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(500).playOn(previousText);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(100).playOn(previousTopMenu);

    }

    /**
     * this method animate the tutorial screen
     * when the left swipe is done
     */
    private void slideInRightAnim(final View previousArrowImage, final View previousTopMenu, final View previousText,
                                  final View nextArrowImage, final View nextTopMenu, final View nextText, final int position) {
        // Sequence for a backward step: the previous arrow and top view fade out (100ms), the
        // previous text slides out right (500ms), the next arrow and top view fade in (100ms) and
        // the next text slides in (500ms). position is the step being left.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The new-task view and its arrow are made INVISIBLE rather than GONE, so
                        // they keep their layout space when the last step is left.
                        if (previousArrowImage == imgTutorialNewTaskArrow)
                            previousTopMenu.setVisibility(View.INVISIBLE);
                        else
                            previousTopMenu.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).duration(100).playOn(previousTopMenu);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (previousArrowImage == imgTutorialNewTaskArrow)
                    previousArrowImage.setVisibility(View.INVISIBLE);
                else
                    previousArrowImage.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideOutRight).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        previousText.setVisibility(View.GONE);
                        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        nextTopMenu.setVisibility(View.VISIBLE);
                                        nextArrowImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).duration(100).playOn(nextTopMenu);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                YoYo.with(Techniques.SlideInRight).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        nextText.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        startTutorialTouchListener();
                                        // Unlike the forward chain, the indicator moves only after
                                        // the next text has finished sliding in.
                                        manageTutorialUi(position - 1);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).duration(500).playOn(nextText);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).duration(100).playOn(nextArrowImage);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(500).playOn(previousText);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(100).playOn(previousArrowImage);
    }

    /**
     * this method animate the any view when fading out
     */
    private void fadeOutAnim(final View view, final int value) {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The view is hidden as soon as the 5ms fade starts, so this acts as an immediate
                // hide rather than a visible fade.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Passing 1 also reveals the tutorial overlay once the fade ends; startTutorial
                // uses this to show the overlay.
                if (value == 1) {
                    rlTutorialParent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(5).playOn(view);
    }

    /**
     * this method fetch the travelled path for a particular date,
     * today when no date is given
     */
    private void getPathFromServer(String selectedDate) {
        // With no date given, today's date string is cut at the first space, so a value in the
        // form "<date> <time>" keeps only "<date>". currentDate and the date text change before
        // the request, so they keep the new date even if the request fails.
        currentDate = selectedDate != null ? selectedDate : DateUtils.getInstance().getTodaysDate().split(" ")[0];
        setDateText(currentDate);
        Log.e("getPathFromServer: ", currentDate);
        // The timezone is sent with its sign flipped: an offset of 330 minutes goes out as -330.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", currentDate)
                .add("fleet_id", Dependencies.getFleetId(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes()).build();
        pbTravelSummary.setVisibility(View.VISIBLE);
        RestClient.getApiInterface(this).
                getPathForDate(commonParams.getMap()).
                enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        PathHistoryData pathHistoryData = commonResponse.toResponseModel(PathHistoryData.class);
                        updatePathHistory(pathHistoryData);
                        // Once a path is shown, the location button moves to 28dp from the left
                        // and 170dp from the bottom.
                        locationFabParams.setMargins(Utils.dpToPx(HomeActivity.this, 28), 0, 0, Utils.dpToPx(HomeActivity.this, 170));
                        fabCurrentLocation.setLayoutParams(locationFabParams);
                        // The location button is shown only when both the side menu and the filter
                        // are gone, so it does not appear over them.
                        if (ViewUtils.isGone(layoutSideMenu) && ViewUtils.isGone(llFilter))
                            fabCurrentLocation.show();
                        // The progress bar is set to INVISIBLE rather than GONE on both success
                        // and failure, so the layout around it does not shift.
                        pbTravelSummary.setVisibility(View.INVISIBLE);
                        tvDistanceLabel.setText(pathHistoryData.getDistanceUnit(HomeActivity.this));
                    }

                    @Override
                    public void failure(APIError error) {
                        pbTravelSummary.setVisibility(View.INVISIBLE);
                    }
                });

    }


    /**
     * this method animate an integer value showing on textview
     */
    private void animateTextView(int initialValue, int finalValue, final TextView textView) {
        // Counts the text from initialValue to finalValue over 1.5s, showing whole numbers only.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1500);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * this method animate a decimal value showing on textview
     */
    private void animateTextView(float initialValue, float finalValue, final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Shows one decimal in the device locale, so 12.34 appears as "12.3", or as "12,3"
                // where a comma is the decimal separator.
                textView.setText(String.format(Locale.getDefault(), "%.1f", animation.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

}
