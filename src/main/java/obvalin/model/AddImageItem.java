package obvalin.model;

import obvalin.appdata.Constants;

/**
 * An image added to a task on the task screen, shown in its image row. It stands for the task
 * history entry "image_added" whose description is the image's URL (or local path until it is
 * uploaded).
 */
public class AddImageItem {

    private String id;
    private String image;
    private String caption;
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public AddImageItem() {
    }

    public AddImageItem(TaskHistory history) {
        this.id = history.getId();
        this.image = history.getDescription();
        this.caption = history.caption;
    }

    /** The history entry for this image. */
    public TaskHistory toTaskHistory() {
        TaskHistory history = new TaskHistory();
        history.setId(id);
        history.setType("image_added");
        history.setDescription(image);
        history.caption = caption;
        return history;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaptions(String caption) {
        this.caption = caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
