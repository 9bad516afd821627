package obvalin.model;

import obvalin.appdata.Constants;

/**
 * The recording of an audio custom field: its URL (or local path before upload) and what is
 * happening to it now.
 */
public class AddAudioItem {

    private String audio;
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public String getaudio() {
        return audio;
    }

    public void setaudio(String audio) {
        this.audio = audio;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
