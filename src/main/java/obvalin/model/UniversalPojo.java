package obvalin.model;

import com.google.gson.annotations.SerializedName;

/**
 * The small answers of several endpoints read through one model: the id of an added task
 * detail, a job id, an uploaded file's URL, the support e-mail, and whether the job was removed.
 */
public class UniversalPojo {

    @SerializedName(value = "inserted_id", alternate = {"id"})
    private String inserted_id;
    private String job_id;
    private String image_url;
    private String ref_doc;
    private String support_email;
    private int is_job_removed;

    public String getInsertedID() {
        return inserted_id;
    }

    public String getJob_id() {
        return job_id;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getRef_doc() {
        return ref_doc;
    }

    public String getSupportEmail() {
        return support_email;
    }

    public boolean isJobRemoved() {
        return is_job_removed == 1;
    }
}
