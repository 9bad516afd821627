/*
 * Groups integer constants used across the app: snackbar types, error codes, dialog purposes,
 * image-source choices, permission codes, activity request codes and a notification type. It also
 * holds a StatusCode enum that maps numeric status values to named cases. Interface fields are
 * implicitly public, static and final, so they are read as Codes.Request.OPEN_KYC_ACTIVITY and the
 * like without any instance. StatusCode.get scans all cases in declaration order and returns NONE
 * for any number that none of them uses.
 */
package obvalin.appdata;

/**
 * The interface Codes.
 */
public interface Codes {

    /**
     * The interface Snack bar type.
     */
    interface SnackBarType {
        int ERROR = 0;
        int SUCCESS = 1;
        int MESSAGE = 2;
    }

    /**
     * The interface Error.
     */
    interface Error {
        /**
         * No StatusCode case uses 801 to 803, so passing one of these to StatusCode.get returns
         * NONE.
         */
        int NO_FLEET_INFO = 801;
        int JSON_PARSING = 802;
        int NO_ACCESS_TOKEN = 803;
    }

    /**
     * The enum Status code.
     */
    enum StatusCode {
        NONE(0),
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        STRIPE_ERROR_MESSAGE(202),
        INVALID_ACCESS_TOKEN(101),
        PICK_UP_INCOMPLETE(410),
        BILLING_PLAN_EXPIRED(401),
        PARAMETER_MISSING(100),
        TASK_DELETED(501),
        AVAIBALITY_STATUS_CHANGED(210),
        REQUEST_ERROR(400),
        EXECUTION_ERROR(404),
        NETWORK_ERROR(411),
        PARSING_ERROR(413),
        /**
         * Shares 101 with INVALID_ACCESS_TOKEN. get returns the first match in declaration order,
         * so get(101) yields INVALID_ACCESS_TOKEN and never this constant. Comparing a raw number
         * against SESSION_EXPIRE.getStatusCode() still matches 101.
         */
        SESSION_EXPIRE(101);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Get status code.
         *
         * @param statusCode the status code
         * @return the status code
         */
        public static StatusCode get(int statusCode) {
            // Starting from NONE means an unknown number such as 999 returns NONE rather than
            // null. get(0) also yields NONE, through a real match, because NONE carries 0. The
            // break keeps the earliest match when two cases share a number.
            StatusCode stCode = NONE;
            for (StatusCode sc : StatusCode.values()) {
                if (sc.getStatusCode() == statusCode) {
                    stCode = sc;
                    break;
                }
            }
            return stCode;
        }

        /**
         * Gets status code.
         *
         * @return the status code
         */
        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * The interface Purpose.
     */
    interface Purpose {
        int ASK_UPDATE = 603;
        int FORCE_UPDATE = 604;
        int CHECK_PASSWORD = 605;
        int ASK_USER_CHECK_EMAIL = 606;
    }

    /**
     * The interface Image selection.
     */
    interface ImageSelection {
        int CAPTURE_FROM_CAMERA = 301;
        int PICK_FROM_GALLERY = 302;
    }


    /**
     * The interface Permission.
     */
    interface Permission {

        int LOCATION = 1;
        int CAMERA = 2;
        int READ_FILE = 3;
        int OPEN_GALLERY = 4;
        int SAVE_BITMAP = 5;
        int READ_PHONE_STATE = 6;
        int READ_AUDIO_FILE = 7;
        int READ_WRITE_STORAGE = 9;
        int REQUEST_PERMISSION_DOWNLOAD_FILE = 10;
        int STRIPE_PERMISSION = 11;
        int REQUEST_PERMISSION_CODE_VIDEO_CALL = 72;
    }

    /**
     * The interface Request.
     */
    interface Request {

        /**
         * Every value in Request is distinct from the others in this group, so a returned request
         * code maps back to a single constant. A new entry must avoid all numbers already used
         * here, including 502, 503, 16061 and 900 further down.
         */
        int OPEN_CAMERA_CUSTOM_FIELD_IMAGE = 512;
        int OPEN_GALLERY_CUSTOM_FIELD_IMAGE = 513;
        int OPEN_CAMERA_ADD_IMAGE = 514;
        int OPEN_GALLERY_ADD_IMAGE = 515;
        int OPEN_CHECKLIST_ACTIVITY = 517;
        int OPEN_ADD_TASK_ACTIVITY = 519;
        int OPEN_GET_ADDRESS_ACTIVITY = 520;

        int OPEN_SUBTASK_ACTIVITY = 521;
        /**
         * To open barcode scanner
         */
        int OPEN_SCANNER_ADD_BARCODE = 523;
        int OPEN_SCANNER_CUSTOMFIELD_BARCODE = 525;
        int LOCATION_ACCESS_REQUEST = 502;
        int OPEN_SETTINGS_ACTIVITY = 508;
        int OPEN_TASK_ACTIVITY = 507;
        int OPEN_NOTIFICATION_ACTIVITY = 510;
        int OPEN_PROFILE_ACTIVITY = 530;
        int OPEN_RELATED_TASK_ACTIVITY = 531;
        int OPEN_INVOICE_ACTIVITY = 533;
        int OPEN_EARNING_ACTIVITY = 534;
        int OPEN_EARNINGS_DETAILS_ACTIVITY = 535;
        int OPEN_PRICING_DETAILS_ACTIVITY = 536;
        int OPEN_SEARCH_TEMPLATE_ACTIVITY = 537;
        int OPEN_EDIT_IMAGE_ACTIVITY = 538;
        int OPEN_WEBVIEW_ACTIVITY = 539;
        int OPEN_NEW_TASK_ACTIVITY = 540;
        int OPEN_EDIT_IMAGE_ACTIVITY_CUSTOM_FIELD = 541;
        int OPEN_DOCUMENT_PICKER = 546;
        int OPENED_HISTORY_ACTIVITY = 547;
        int OPEN_KYC_ACTIVITY = 548;
        int OPEN_EDIT_TASK_ACTIVITY = 551;

        /*Request to open agent availability*/
        int OPEN_AVAILABILITY_ACTIVITY = 529;
        int OPEN_EDIT_AVAILABILITY_ACTIVITY = 528;
        int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 527;

        int OPEN_DEVELOPER_SETTINGS = 503;

        int PLACE_AUTOCOMPLETE_REQUEST_CODE = 550;

        int REQ_CODE_PLAY_SERVICES_RESOLUTION = 16061;

        int OPEN_TAXI_ACTIVITY = 552;
        int OPEN_FREELANCER_ACTIVITY = 553;

        int VERIFY_BARCODE_REQUEST = 554;

        /*Exception*/
        int UNEXPECTED_END_OF_STREAM = 900;
    }


    /**
     * The interface Notification type.
     */
    interface NotificationType {

        int METERING_NOTIFICATION = 1450;
    }
}
