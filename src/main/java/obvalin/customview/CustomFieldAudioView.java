/*
 * Binds one audio custom field of a task to a record, play and delete widget, and keeps the
 * field's stored value in step with what the user does. render decodes the stored value and shows
 * the player if there is a clip, or the recorder if there is none. A finished recording is
 * stopped, checked for size, and then uploaded in one of two ways: to storage with the returned
 * URL sent to the API, or written to the local Realm cache when caching is required. Deleting
 * follows the same two ways. Before acting, every user handler reports this field's position to
 * the CustomViewListener, either as a top-level index or as a parent, child and item triple.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OnAudioListener;
import obvalin.listener.OnRecordListener;
import obvalin.model.AddAudioItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.plugin.AudioPlayer;
import obvalin.plugin.AudioRecorder;
import obvalin.plugin.RecordButton;
import obvalin.plugin.RecordView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

public class CustomFieldAudioView implements CustomField.Listener {

  private final String TAG = CustomFieldAudioView.class.getName();
  /**
   * Upper bound on the recording size in KB, checked with a strict less-than, so a 4500 KB file is
   * rejected.
   */
  private static final int AUDIO_SIZE = 4500;
  private final Activity mActivity;
  private CustomViewListener customViewListener;
  private View view;
  private RecordView mRecordView;
  private RelativeLayout rlAudioPlayer, rlAudioRecorder;
  private RecordButton mRecordButton;
  private ImageView ivDeleteAudio;
  private AudioRecorder mAudioRecorder;
  private AudioPlayer mAudioPlayer;
  private ImageButton ibStartPlayer;
  private SeekBar sbAudioProgress;
  private Handler handler;
  private Runnable mRunnable;
  private TextView tvAudioTimer, tvRequired;
  private RelativeLayout rlAudioUploading;
  private CustomField mInstance;
  private AddAudioItem addAudioItem;
  private TextView tvCustomFieldLabel;
  private RelativeLayout llAudio;
  private LinearLayout llParentLayout;

  private Task mCurrentTask;
  /**
   * Retry counter for apiUploadAudioField; it is set back to 0 whenever an upload finally
   * succeeds, fails or is cached.
   */
  private int checkCustomField = 0;
  /**
   * Playback offset in milliseconds that startAudioPlayer resumes from; a pause saves it and a
   * reset clears it.
   */
  private int playerCurrentPosition = 0;
  /**
   * Both positions are written as a side effect of getConditionalItemPosition and are read right
   * after it returns.
   */
  private int parentItemPosition;
  private int childItemposition;
  private boolean isEditTask = false;

  /**
   * The listener must also be the hosting Activity, because it is cast here. isEditTask is set
   * before init because init reads it, and init must run before setDefault because setDefault
   * touches the views it looks up.
   */
  public CustomFieldAudioView(CustomViewListener customViewListener) {
    mActivity = (Activity) customViewListener;
    mCurrentTask = customViewListener.getCurrentTask();
    this.customViewListener = customViewListener;
    if (customViewListener instanceof EditTaskActivity)
      isEditTask = true;
    view = LayoutInflater.from(mActivity).inflate(R.layout.layout_tkn_custom_field_audio, null);
    init();
    setDefault();
  }

  /**
   * Must run only after mInstance is set, because the record listener's field initializer calls
   * getConditionalItemPosition at once, so tempPosition is fixed when the listener is built and
   * not on each event.
   */
  private void setListener() {
    mRecordView.setOnRecordListener(new OnRecordListener() {
      int tempPosition = getConditionalItemPosition();

      @Override
      public void onStart() {
        Log.e("RecordView", "onStart");
        if (tempPosition == -1) {
          customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
        } else {
          customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
        }
        startRecording();
        customViewListener.stopPlayer();
      }

      @Override
      public void onCancel() {
        Log.e("RecordView", "onCancel");
        if (tempPosition == -1) {
          customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
        } else {
          customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
        }
        stopRecording(false);
        showRecorder();
      }

      // recordTime is only formatted for logging. The player is shown before saveRecorder so the
      // upload spinner appears inside the visible player row.
      @Override
      public void onFinish(long recordTime) {
        if (tempPosition == -1) {
          customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
        } else {
          customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
        }
        String time = getHumanTimeText(recordTime);
        Log.e("RecordView", "onFinish");

        Log.e("RecordTime", time);
        showPlayer();
        saveRecorder();
      }

      // A recording under one second is thrown away: stopRecording(true) releases the recorder
      // instead of finishing the file, and the recorder view comes back.
      @Override
      public void onLessThanSecond() {
        if (tempPosition == -1) {
          customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
        } else {
          customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
        }
        Log.e("RecordView", "onLessThanSecond");
        stopRecording(true);
        showRecorder();
      }
    });


    // The dialog's positive action shows the recorder first and then deletes. deleteAudio can
    // still restore the player if the server refuses.
    ivDeleteAudio.setOnClickListener(v -> {
      int tempPosition = getConditionalItemPosition();
      if (tempPosition == -1) {
        customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
      } else {
        customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
      }
      new OptionsDialog.Builder(mActivity)
          .message(R.string.delete_this_audio_text)
          .listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
              showRecorder();
              deleteAudio();
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {

            }
          })
          .build().show();
    });

    ibStartPlayer.setOnClickListener(v -> {
      int tempPosition = getConditionalItemPosition();
      if (tempPosition == -1) {
        customViewListener.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
      } else {
        customViewListener.setConditionalItemPosition(parentItemPosition, childItemposition, tempPosition);
      }
      // The tag, not the image, tells play and pause apart. It always holds an int because
      // stopAudioPlayer sets it during setDefault in the constructor, before any click can happen.
      if ((int) ibStartPlayer.getTag() == R.drawable.ic_pause) {
        stopAudioPlayer(false);
      } else {
        // Stops playback in other audio fields through the listener before this one starts, so
        // only one clip plays at a time.
        customViewListener.stopPlayer();
        startAudioPlayer();
      }
    });

  }

  /**
   * When no network and no cache is available, the recording is still finished under its unique id
   * but not uploaded. Otherwise the player is reset to the start and the new file is uploaded from
   * getAudioFilePath.
   */
  private void saveRecorder() {
    if (!checkPermission()) {
      return;
    }

    if (!AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
      getAudioRecorder().stopRecording(getUniqueId());
      return;
    }

    getAudioRecorder().stopRecording(getUniqueId());
    stopAudioPlayer(true);
    uploadCustomFieldAudio(getAudioFilePath());
  }

  private void startRecording() {
    if (!checkPermission()) {
      return;
    }
    getAudioRecorder().startRecording(getUniqueId());
  }

  /**
   * lessthanOneSecond picks between finishing the recording normally and simply releasing the
   * media recorder.
   */
  private void stopRecording(boolean lessthanOneSecond) {
    if (!checkPermission()) {
      return;
    }
    if (!lessthanOneSecond) {
      getAudioRecorder().stopRecording(getUniqueId());
    } else {
      getAudioRecorder().releaseMediaRecorder();
    }
  }

  /**
   * Passes both the field's stored value and the local file path to the player, with
   * playerCurrentPosition as the start offset. On completion, or on a false status, playback stops
   * with its progress reset.
   */
  private void startAudioPlayer() {
    if (!checkPermission()) {
      return;
    }
    Log.e(TAG, "Start Player");
    getAudioPlayer().startPlayAudio(playerCurrentPosition, mInstance.getFleet_data(), getAudioFilePath(), mp -> stopAudioPlayer(true), new OnAudioListener() {
      @Override
      public void onStartListener() {
        // Callbacks may come off the main thread, so every view change is posted with
        // runOnUiThread. This one shows the loading spinner in place of the play button while the
        // media prepares.
        mActivity.runOnUiThread(() -> {
          rlAudioUploading.setVisibility(View.VISIBLE);
          ibStartPlayer.setVisibility(View.GONE);
        });
      }

      @Override
      public void onMediaPlayerStarted() {
        mActivity.runOnUiThread(() -> {
          // Swapping to the pause icon and tag makes the next tap pause. The progress loop starts
          // only now, so getDuration is read from a prepared player.
          ibStartPlayer.setImageResource(R.drawable.ic_pause);
          ibStartPlayer.setTag(R.drawable.ic_pause);
          ibStartPlayer.setVisibility(View.VISIBLE);
          rlAudioUploading.setVisibility(View.GONE);
          setAudioProgess();
        });
      }

      @Override
      public void onStatusListener(boolean status) {
        if (!status) {
          mActivity.runOnUiThread(() -> stopAudioPlayer(true));
        }
      }
    });
  }

  /**
   * isResetProgress true rewinds to 0 and shows the initial timer text. False records the current
   * position, so a later start resumes there, and shows it, for example 65000 ms as "01:05". The
   * progress callbacks are removed first so the seek bar stops moving.
   */
  public void stopAudioPlayer(boolean isResetProgress) {
    Log.e(TAG, "Stop Player");
    rlAudioUploading.setVisibility(View.GONE);
    ibStartPlayer.setVisibility(View.VISIBLE);
    ibStartPlayer.setImageResource(R.drawable.ic_play);
    ibStartPlayer.setTag(R.drawable.ic_play);
    if (handler != null) {
      handler.removeCallbacks(mRunnable);
    }
    getAudioPlayer().stopPlay();
    if (isResetProgress) {
      sbAudioProgress.setProgress(0);
      playerCurrentPosition = 0;
      tvAudioTimer.setText(R.string.initial_timer_state);
    } else {
      playerCurrentPosition = getAudioPlayer().getCurrentPosition();
      tvAudioTimer.setText(this.getHumanTimeText(playerCurrentPosition));
    }
  }

  @Override
  public View render(CustomField mInstance) {
    this.mInstance = mInstance;
    this.mInstance.setListener(this);

    setListener();
    String entryUrl = Utils.assign(mInstance.getFleet_data(), mInstance.getData());

    tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
    tvCustomFieldLabel.setText(mInstance.getLabelName(mActivity));
    tvRequired.setText(Restring.getString(mActivity, R.string.required));


    ArrayList<String> audioUrlList;
    // A stored JSON array such as ["u1","u2"] decodes to a list and only u1 is used. Any value
    // that is not a JSON array throws, and then the whole string is treated as the single entry.
    try {
      audioUrlList = new Gson().fromJson(entryUrl, new TypeToken<ArrayList<String>>() {
      }.getType());
    } catch (Exception e) {
      audioUrlList = new ArrayList<>();
      audioUrlList.add(entryUrl);
    }
    addAudioItem = new AddAudioItem();
    if (audioUrlList != null && !audioUrlList.isEmpty()) {
      addAudioItem.setaudio(audioUrlList.get(0));
      addAudioItem.setEvent(ActionEvent.NONE);
      mInstance.setFleet_data(addAudioItem.getaudio());
      mInstance.setData(addAudioItem.getaudio());
      showPlayer();
    } else {
      mInstance.setFleet_data("");
      showRecorder();
    }

    // Editable: the block is visible, and the delete icon too when a clip exists. Read-only: an
    // existing clip stays playable with the delete icon INVISIBLE so the layout keeps its space,
    // while an empty read-only field hides the whole block.
    if (mCurrentTask.isEditable(mInstance, isEditTask)) {
      llAudio.setVisibility(View.VISIBLE);
      if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
        ivDeleteAudio.setVisibility(View.VISIBLE);
      }
    } else {
      if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
        ivDeleteAudio.setVisibility(View.INVISIBLE);
      } else {
        llAudio.setVisibility(View.GONE);
      }
    }

    // With the audio block gone, a 16 dp bottom padding keeps spacing under the label.
    if (llAudio.getVisibility() == View.GONE) {
      llParentLayout.setPadding(0, 0, 0, Utils.dpToPx(mActivity, 16));
    }
    setListener();
    return view;
  }

  @Override
  public Object getView() {
    return this;
  }

  @Override
  public ActionEvent getStatus() {
    if (addAudioItem != null) {
      return addAudioItem.getEvent();
    }
    return ActionEvent.NONE;
  }

  @Override
  public void reflect(CustomField instance) {
    this.mInstance = instance;
  }

  private void showPlayer() {
    mActivity.runOnUiThread(() -> {
      rlAudioPlayer.setVisibility(View.VISIBLE);
      rlAudioRecorder.setVisibility(View.GONE);
    });
  }

  private void showRecorder() {
    mActivity.runOnUiThread(() -> {
      rlAudioPlayer.setVisibility(View.GONE);
      rlAudioRecorder.setVisibility(View.VISIBLE);
    });
  }

  private void init() {
    mRecordView = view.findViewById(R.id.record_view);
    rlAudioPlayer = view.findViewById(R.id.rlAudioPlayer);
    rlAudioRecorder = view.findViewById(R.id.rlAudioRecorder);
    mRecordButton = view.findViewById(R.id.recordBtn);
    ivDeleteAudio = view.findViewById(R.id.ivDeleteAudio);
    ibStartPlayer = view.findViewById(R.id.ibStartPlayer);
    sbAudioProgress = view.findViewById(R.id.sbAudioProgress);
    tvAudioTimer = view.findViewById(R.id.tvAudioTimer);
    tvRequired = view.findViewById(R.id.tvRequired);
    rlAudioUploading = view.findViewById(R.id.rlAudioUpload);
    tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
    llAudio = view.findViewById(R.id.llAudio);
    llParentLayout = view.findViewById(R.id.llParentLayout);
    mRecordButton.setRecordView(mRecordView);
    if (isEditTask) {
      ivDeleteAudio.setVisibility(View.INVISIBLE);
    }
  }

  private void setDefault() {
    stopAudioPlayer(true);
    Utils.setVisibility(View.GONE, rlAudioUploading);
    Utils.setVisibility(View.VISIBLE, ibStartPlayer);
  }

  /**
   * Does nothing offline without cache. The current URL is captured before the field is cleared,
   * because the cache record, the API request and a failed-delete restore all need it. The field
   * is cleared optimistically before the outcome is known.
   */
  private void deleteAudio() {
    if (!AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
      return;
    }
    AppManager.getInstance().logFirebaseEvent("delete_custom_field_audio");
    String entryUrl = Utils.assign(mInstance.getFleet_data()); // Get Entry Url
    updateCustomField("");
    stopAudioPlayer(true);
    tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
    // In cache mode the delete is recorded locally, the task is written to Realm, and no request
    // is sent.
    if (AppManager.getInstance().isCachingRequired(mActivity)) {
      Log.e(TAG, "Delete" + entryUrl + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
      RealmOperations.deleteAudio(mActivity, entryUrl, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), entryUrl);
      RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
      return;
    }

    MultipartParams params = new MultipartParams.Builder()
        .add("access_token", Dependencies.getAccessToken(mActivity))
        .add("custom_field_label", Utils.assign(mInstance.getParentLabel(), mInstance.getLabel()))
        .add("job_id", mCurrentTask.getJob_id())
        .add("status", "delete")
        .add("data", entryUrl)
        .add("child_label", mInstance.getChildLabel())
        .add("item_label", mInstance.getLabel())
        .build();
    RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(mActivity, false, true) {
      @Override
      public void success(CommonResponse commonResponse) {
        RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
        Utils.deleteFile(new File(getAudioFilePath()));
      }

      @Override
      public void failure(APIError error) {
        // When the error status calls for caching, the delete is queued locally as in cache mode.
        // Otherwise the old URL is written back and the player returns, undoing the optimistic
        // clear.
        if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
          updateCustomField("");
          RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
          Log.e(TAG, "Delete" + entryUrl + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
          RealmOperations.deleteAudio(mActivity, entryUrl, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), entryUrl);
        } else {
          updateCustomField(entryUrl);
          tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
          showPlayer();
          UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
          // If the error body marks the job as removed, the host is told so it can handle the
          // deleted task.
          if (universalPojo != null && mActivity != null && universalPojo.isJobRemoved()) {
            customViewListener.onTaskDeleted(error.getMessage());
          }
        }
      }
    });
  }

  private void updateCustomField(String entryUrl) {
    mInstance.setFleet_data(entryUrl);
    mInstance.setData(entryUrl);
  }

  /**
   * Splits into whole minutes and leftover seconds; 125000 ms gives 2 and 125 - 120 = 5, so
   * "02:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
   */
  private String getHumanTimeText(long milliseconds) {
    return String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(milliseconds),
        TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
    );
  }

  /**
   * Oversized files show the size snackbar and stop here. Otherwise delete is disabled and the
   * spinner is shown until an outcome re-enables them. The event becomes UPLOADING so getStatus
   * reflects a pending upload.
   */
  private void uploadCustomFieldAudio(String audioFilePath) {
    File mAudioFile = new File(audioFilePath);
    Log.e(TAG, "File Size :: " + Utils.getFileSizeinKB(mAudioFile));
    if (!isFileSizeValid(mAudioFile)) {
      startSnackbar();
      return;
    }

    ivDeleteAudio.setEnabled(false);
    AppManager.getInstance().logFirebaseEvent("add_custom_field_audio");
    rlAudioUploading.setVisibility(View.VISIBLE);
    ibStartPlayer.setVisibility(View.GONE);
    tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
    addAudioItem.setEvent(ActionEvent.UPLOADING);
    if (AppManager.getInstance().isCachingRequired(mActivity)) {
      cacheUploadAudioField(audioFilePath);
    } else {
      // The file goes to storage under "task_images" first. Only the resulting URL is sent to the
      // API in apiUploadAudioField.
      AppManager.getInstance().updateImage(mActivity, audioFilePath, "task_images", new AWSUploadListener() {
        @Override
        public void onUploaded(String audioUrl) {
          apiUploadAudioField(audioUrl);
        }

        @Override
        public void onError(String message) {
          // A storage failure still falls back to the local cache when caching is required.
          // Otherwise the widgets are restored and a failure snackbar is shown.
          if (AppManager.getInstance().isCachingRequired(mActivity)) {
            cacheUploadAudioField(audioFilePath);
          } else {
            checkCustomField = 0;
            rlAudioUploading.setVisibility(View.GONE);
            ibStartPlayer.setVisibility(View.VISIBLE);
            ivDeleteAudio.setEnabled(true);
            Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), 0);
            tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
          }
        }
      });
    }
  }

  /**
   * Despite its name, audioFilePath here holds the uploaded URL from onUploaded. On success the
   * field stores the value the server returns in data, not the URL that was sent.
   */
  private void apiUploadAudioField(String audioFilePath) {
    MultipartParams params = new MultipartParams.Builder()
        .add("access_token", Dependencies.getAccessToken(mActivity))
        .add("custom_field_label", Utils.assign(mInstance.getParentLabel(), mInstance.getLabel()))
        .add("job_id", mCurrentTask.getJob_id())
        .add("custom_url", audioFilePath)
        .add("child_label", mInstance.getChildLabel())
        .add("item_label", mInstance.getLabel())
        .build();
    Call<CommonResponse> call = RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap());
    call.enqueue(new ResponseResolver<CommonResponse>(mActivity, false, false) {
      @Override
      public void success(final CommonResponse commonResponse) {
        checkCustomField = 0;
        updateCustomField(commonResponse.getData());
        AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded");
        rlAudioUploading.setVisibility(View.GONE);
        ibStartPlayer.setVisibility(View.VISIBLE);
        addAudioItem.setaudio(commonResponse.getData());
        addAudioItem.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
        ivDeleteAudio.setEnabled(true);
        RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
        tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
      }


      @Override
      public void failure(APIError error) {
        // Some error statuses call for caching; in that case the URL is stored locally as a
        // pending insert instead of failing.
        if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
          cacheUploadAudioField(audioFilePath);
        } else {
          // Status 900 or REQUEST_ERROR is retried through apiUploadAudioField while
          // checkCustomField is below 3. That allows at most 3 retries, or 4 attempts in all. The
          // counter returns to 0 on every final outcome.
          if (checkCustomField < 3 && (error.getStatusCode() == 900 || error.getStatusCode() == Codes.StatusCode.REQUEST_ERROR.getStatusCode())) {
            AppManager.getInstance().logFirebaseEvent("audio_upload_failed");
            checkCustomField++;
            apiUploadAudioField(audioFilePath);
            return;
          } else {
            checkCustomField = 0;
            rlAudioUploading.setVisibility(View.GONE);
            ibStartPlayer.setVisibility(View.VISIBLE);
            ivDeleteAudio.setEnabled(true);
            Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), 0);
            tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
          }
        }
        // This job-removed check runs after a cached or final failure. The retry branch returns
        // early and skips it.
        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
        if (universalPojo != null && mActivity != null && universalPojo.isJobRemoved()) {
          customViewListener.onTaskDeleted(error.getMessage());
        }
      }
    });

  }

  /**
   * Treats the upload as done locally: the field stores audioFilePath, which is a local path or,
   * on an API failure, an uploaded URL. It also writes the task to Realm and queues an
   * "audio_added" record holding that value.
   */
  private void cacheUploadAudioField(String audioFilePath) {
    mInstance.setNeedsUpdate(false);
    addAudioItem.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
    Log.e(TAG, "Insert" + audioFilePath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
    checkCustomField = 0;
    updateCustomField(audioFilePath);
    RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
    RealmOperations.insertAudio(mActivity, mInstance, "audio_added", mCurrentTask.getJob_id(), audioFilePath, audioFilePath);
    rlAudioUploading.setVisibility(View.GONE);
    ibStartPlayer.setVisibility(View.VISIBLE);
    ivDeleteAudio.setEnabled(true);
    tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance, isEditTask) ? View.VISIBLE : View.GONE);
  }

  /**
   * Custom error snackbar anchored to this field's view. It shows for 2000 ms, with centred white
   * text on up to three lines and an error background.
   */
  private void startSnackbar() {

    Snackbar mSnackbar = Snackbar.make(view, Restring.getString(mActivity, R.string.file_size_is_too_large), Snackbar.LENGTH_SHORT)
        .setDuration(2000);
    View snackBarView = mSnackbar.getView();
    TextView snackTextView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
    snackTextView.setMaxLines(3);
    snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    snackTextView.setTextAppearance(mActivity, R.style.CustomTextAppearance_Light);
    snackTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
    snackBarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_bg_color_error));
    mSnackbar.show();
  }

  /**
   * The file name comes from getUniqueId, so a field labelled "voice" on job 42 records to
   * voice_42.mp3 in the audio directory. Recording, upload and local delete all use this same
   * path.
   */
  private String getAudioFilePath() {
    return Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + getUniqueId() + ".mp3";
  }

  /**
   * Created lazily, so only fields that are actually used hold a recorder.
   */
  private AudioRecorder getAudioRecorder() {
    if (mAudioRecorder == null) {
      mAudioRecorder = new AudioRecorder(mActivity);
    }
    return mAudioRecorder;
  }


  private boolean isFileSizeValid(File imageFile) {
    return Utils.getFileSizeinKB(imageFile) < AUDIO_SIZE;
  }

  /**
   * Asks AppManager to check or request storage and microphone permissions, with request code 7.
   * Callers do nothing when it returns false.
   */
  private boolean checkPermission() {
    String[] permissionsRequired = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO};
    return AppManager.getInstance().askUserToGrantPermission(mActivity, permissionsRequired, null, 7);
  }

  /**
   * Requires render to have set mInstance, because the id combines the field label and the job id.
   */
  private String getUniqueId() {
    return mInstance.getLabel() + "_" + mCurrentTask.getJob_id();
  }

  /**
   * Created and reset lazily on first use. stopAudioPlayer calls it from the constructor through
   * setDefault, so a player exists before render.
   */
  public AudioPlayer getAudioPlayer() {
    if (mAudioPlayer == null) {
      mAudioPlayer = new AudioPlayer(mActivity);
      mAudioPlayer.reset();
    }
    return mAudioPlayer;
  }

  /**
   * Sizes the seek bar to the clip duration. Any earlier update loop is removed before the handler
   * is replaced, so two loops never run at once.
   */
  private void setAudioProgess() {
    Log.e(TAG, "Duration :: " + getAudioPlayer().getDuration());
    sbAudioProgress.setMax(getAudioPlayer().getDuration());
    if (handler != null && mRunnable != null) {
      handler.removeCallbacks(mRunnable);
    }
    handler = new Handler();
    // Reposts itself with zero delay, so the bar and timer refresh on each pass of the main looper
    // until stopAudioPlayer removes the callback.
    mRunnable = () -> {
      sbAudioProgress.setProgress(getAudioPlayer().getCurrentPosition());
      tvAudioTimer.setText(getHumanTimeText(getAudioPlayer().getCurrentPosition()));
      handler.postDelayed(mRunnable, 0);
    };
    handler.postDelayed(mRunnable, 0);
    sbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player. Progress set by the update loop passes fromUser
        // false and is ignored.
        if (fromUser) {
          getAudioPlayer().setCurrentPosition(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  @Override
  public View getItemView() {
    return view;
  }

  /**
   * Finds this field inside a conditional parent. It matches a top-level field with child items
   * whose label equals this field's parent label, ignoring case, then a child whose value equals
   * this field's child label. Along the way it stores both indexes and returns this field's index
   * in that child's items. The result is -1 when the field is not nested or not found, and when
   * several entries match, the last one wins.
   */
  private int getConditionalItemPosition() {
    int templatePosition = -1;
    CustomField templateField;
    for (int i = 0; i < mCurrentTask.getFields().getCustom_field().size(); i++) {
      templateField = mCurrentTask.getFields().getCustom_field().get(i);
      if (Utils.hasData(templateField.getChildItemList()) && mInstance.getParentLabel() != null) {
        if (templateField.getLabel().equalsIgnoreCase(mInstance.getParentLabel())) {
          parentItemPosition = i;
          for (int j = 0; j < templateField.getChildItemList().size(); j++) {
            if(!Utils.isEmpty(mInstance.getChildLabel())) {
              if (templateField.getChildItemList().get(j).getValue().equalsIgnoreCase(mInstance.getChildLabel())) {
                childItemposition = j;
                templatePosition = templateField.getChildItemList().get(j).getItems().indexOf(mInstance);
              }
            }
          }
        }
      }
    }
    return templatePosition;
  }
}
