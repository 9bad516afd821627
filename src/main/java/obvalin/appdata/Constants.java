/*
 * Server integer codes and strings become typed enum values here, each carrying its resources.
 * Every by-code lookup walks values(), compares the stored code, and returns a fixed fallback when
 * nothing matches instead of throwing or returning null. TaskStatus and ActionEvent turn their
 * string resource ids into text through Restring. TaskType and RelatedTaskType only expose the
 * ids.
 */
package obvalin.appdata;

import android.content.Context;

import obvalin.agent.sdk.R;

/**
 * The SDK's enumerated values: task statuses and types, filters, modes and upload events.
 * Sibling of {@link Codes}, which holds the numeric request, permission and status codes.
 */
public interface Constants {

    enum AppStatus {
        IN_FOREGROUND, IN_BACKGROUND
    }

    enum StateChange {
        GPS_STATE_CHANGED, NETWORK_STATE_CHANGED
    }

    /**
     * How locations are tracked: only while a screen is open, or in the background at a given
     * refresh rate. The fleet sends the mode as an int (locationModeType); 1 is the default.
     */
    enum LocationMode {
        /**
         * The codes are 0 to 2 in declaration order; the two numbers after the GPS flag fill
         * refreshFrequency and minRefreshRate. FOREGROUND_MODE is the only mode that does not
         * require GPS.
         */
        FOREGROUND_MODE(0, false, 10000, 5000),
        BACKGROUND_MODE(1, true, 10000, 5000),
        HIGH_ACCURACY_MODE(2, true, 5000, 2000);

        public final int code;
        private final boolean gpsRequired;
        private final long refreshFrequency;
        private final long minRefreshRate;

        LocationMode(int code, boolean gpsRequired, long refreshFrequency, long minRefreshRate) {
            this.code = code;
            this.gpsRequired = gpsRequired;
            this.refreshFrequency = refreshFrequency;
            this.minRefreshRate = minRefreshRate;
        }

        /**
         * This is a linear scan over values(); an unknown code such as 5 gets BACKGROUND_MODE, the
         * same result as code 1.
         */
        public static LocationMode getLocationMode(int code) {
            for (LocationMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return BACKGROUND_MODE;
        }

        public boolean requireGps() {
            return gpsRequired;
        }

        public long getLocationRefreshFrequency() {
            return refreshFrequency;
        }

        public long getMinRefreshRate() {
            return minRefreshRate;
        }
    }

    /**
     * A task's status. value is what the server sends as job_status; NONE (-1) means "no such
     * status", e.g. no next status for a completed task.
     */
    enum TaskStatus {
        /**
         * value runs 0 to 12 in declaration order, so it equals the ordinal for every constant
         * except NONE, which has value -1 and ordinal 13.
         */
        UNASSIGNED(0, R.color.status_unassigned, R.string.status_action_unassign, R.string.status_unassigned),
        ASSIGNED(1, R.color.status_assigned, R.string.status_action_assign, R.string.assigned_text),
        ACKNOWLEDGED(2, R.color.status_accepted, R.string.status_action_acknowledge, R.string.status_acknowledged),
        ACCEPTED(3, R.color.status_accepted, R.string.status_action_accept, R.string.status_accepted),
        STARTED(4, R.color.status_started, R.string.status_action_start, R.string.started_text),
        ARRIVED(5, R.color.status_arrived, R.string.status_action_arrive, R.string.arrived_text),
        /**
         * FAILED, PARTIAL and DECLINED share one colour; CANCELED and DELETED share another;
         * ACKNOWLEDGED, ACCEPTED and OK share a third.
         */
        SUCCESSFUL(6, R.color.status_successful, R.string.status_action_complete, R.string.successful_text),
        FAILED(7, R.color.status_failed, R.string.status_action_fail, R.string.failed_text),
        PARTIAL(8, R.color.status_failed, R.string.status_action_partial, R.string.status_partial),
        DECLINED(9, R.color.status_failed, R.string.decline_text, R.string.status_declined),
        CANCELED(10, R.color.status_canceled, R.string.cancel_text, R.string.canceled_text),
        DELETED(11, R.color.status_canceled, R.string.status_action_delete, R.string.status_deleted),
        /**
         * OK uses ok_text for both the action and the state label.
         */
        OK(12, R.color.status_accepted, R.string.ok_text, R.string.ok_text),
        /**
         * NONE borrows the unassigned colour and uses status_none for both labels.
         */
        NONE(-1, R.color.status_unassigned, R.string.status_none, R.string.status_none);

        public final int value;
        public final int colorResourceId;
        public final int activeResourceId;
        public final int passiveResourceId;
        /**
         * The constructor gives every status the same marker and selected-marker drawables, so of
         * the two colour and drawable kinds only colorResourceId varies between statuses.
         */
        public final int markerResourceId;
        public final int selectedMarkerResourceId;

        TaskStatus(int value, int colorResourceId, int activeResourceId, int passiveResourceId) {
            this.value = value;
            this.colorResourceId = colorResourceId;
            this.activeResourceId = activeResourceId;
            this.passiveResourceId = passiveResourceId;
            this.markerResourceId = R.drawable.ic_task_marker;
            this.selectedMarkerResourceId = R.drawable.ic_task_marker_selected;
        }

        /**
         * Unknown values such as 13 or -5 give NONE; -1 also gives NONE, but by matching it.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return NONE;
        }

        /** The action's label, e.g. "Start" for STARTED. */
        public String getActive(Context context) {
            return Restring.getString(context, activeResourceId);
        }
    }

    enum TaskType {
        /**
         * The values run 0 to 3 in declaration order; resourceId is the label used, for example,
         * in the created-task list.
         */
        PICK_UP(0, R.string.pickup),
        DELIVERY(1, R.string.delivery_text),
        APPOINTMENT(2, R.string.task_type_appointment),
        MOBILE_WORKFORCE(3, R.string.task_type_field_workforce);

        public final int value;
        public final int resourceId;

        TaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * An unknown value such as 4 falls back to PICK_UP rather than failing.
         */
        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PICK_UP;
        }
    }

    /** related_job_type: one task, or a pickup/delivery chain. */
    enum RelatedTaskType {
        /**
         * Only codes 0 and 3 exist, so 1 and 2 have no constant.
         */
        SINGLE(0, R.string.related_task),
        MULTIPLE(3, R.string.related_tasks);

        public final int value;
        public final int resourceId;

        RelatedTaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        @SuppressWarnings("MethodNameSameAsClassName")
        public static RelatedTaskType RelatedTaskType(int value) {
            for (RelatedTaskType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return SINGLE;
        }
    }

    /** Where a task stands in a linked pickup/delivery group (Task.getLinkedStatus). */
    enum TASK_LINKING_STATUS {
        /**
         * status equals ordinal for all four constants.
         */
        NONE(0), ONLY_TASK(1), FIRST_TASK(2), LAST_TASK(3);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        /**
         * An unknown status such as 4 gives NONE, the same as 0.
         */
        public static TASK_LINKING_STATUS getLinkingStatusByValue(int status) {
            for (TASK_LINKING_STATUS linking : values()) {
                if (linking.status == status) {
                    return linking;
                }
            }
            return NONE;
        }
    }

    enum TaskSortingFilter {
        DEFAULT(0), TIME(1), DISTANCE(2);

        public final int code;

        TaskSortingFilter(int code) {
            this.code = code;
        }

        /**
         * An unknown code such as 3 gives DEFAULT.
         */
        public static TaskSortingFilter getTaskFilterByCode(int code) {
            for (TaskSortingFilter filter : values()) {
                if (filter.code == code) {
                    return filter;
                }
            }
            return DEFAULT;
        }
    }

    /** The fleet's transport_type code. */
    enum TransportType {
        /**
         * Codes start at 1, so 0 has no constant and, like any unknown code, falls back to CAR.
         */
        CAR(1), MOTOR_CYCLE(2), BICYCLE(3), SCOOTER(4), FOOT(5), TRUCK(6);

        public final int code;

        TransportType(int code) {
            this.code = code;
        }

        public static TransportType getTransportTypeByCode(int code) {
            for (TransportType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return CAR;
        }
    }

    /** An hour's state in the agent's schedule. */
    enum AvailableStatus {
        UNAVAILABLE(0), AVAILABLE(1), BUSY(2);

        public final int code;

        AvailableStatus(int code) {
            this.code = code;
        }

        /**
         * An unknown code such as 3 falls back to UNAVAILABLE, the same as 0.
         */
        public static AvailableStatus getStatusByCode(int code) {
            for (AvailableStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return UNAVAILABLE;
        }
    }

    /** What is happening to an uploaded item (image, document, audio). */
    enum ActionEvent {
        /**
         * The argument is a string resource id, not a code; NONE and SUCCESSFUL pass 0 to mean no
         * message.
         */
        NONE(0),
        LOADING(R.string.loading_text),
        UPLOADING(R.string.event_uploading),
        UPDATING(R.string.event_updating),
        DELETING(R.string.event_deleting),
        SUCCESSFUL(0),
        SUCCESSFULLY_UPLOADED(R.string.event_uploaded),
        SUCCESSFULLY_DELETED(R.string.event_deleted),
        FAILED(R.string.failed_to_upload),
        FAILED_TO_DELETE(R.string.event_failed_to_delete);

        private final int messageResourceId;

        ActionEvent(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        /** True while a request for the item is on its way. */
        public boolean isProcessing() {
            // Only these three count; LOADING and the result events are not processing, so isIdle
            // is true for them.
            return this == UPLOADING || this == UPDATING || this == DELETING;
        }

        /** True when no request for the item is on its way. */
        public boolean isIdle() {
            return !isProcessing();
        }

        public String getMessage(Context context) {
            // A 0 id gives an empty string without a resource lookup.
            return messageResourceId == 0 ? "" : Restring.getString(context, messageResourceId);
        }
    }

    /** Folders under the SDK's data directory. */
    enum FileType {
        DOCUMENTS("Documents"), AUDIO_FILE("Audio");

        public final String directory;

        FileType(String directory) {
            this.directory = directory;
        }
    }

    /** Stripe document purposes; the fourth one is the default choice. */
    enum StripeDocumentType {
        BUSINESS_LOGO("business_logo", R.string.stripe_business_logo),
        CUSTOMER_SIGNATURE("customer_signature", R.string.stripe_customer_signature),
        IDENTITY_DOCUMENT("identity_document", R.string.stripe_identity_document),
        DISPUTE_EVIDENCE("dispute_evidence", R.string.stripe_dispute_evidence),
        TAX_DOCUMENT_USER_UPLOAD("tax_document_user_upload", R.string.stripe_tax_document),
        PCI_DOCUMENT("pci_document", R.string.stripe_pci_document);

        public final String id;
        public final int label;

        StripeDocumentType(String id, int label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Each id is the constant's name in lower case.
     */
    enum StripeField {
        DOCUMENT("document"), SSN_LAST_4("ssn_last_4"), PERSONAL_ID_NUMBER("personal_id_number");

        public final String id;

        StripeField(String id) {
            this.id = id;
        }
    }
}
