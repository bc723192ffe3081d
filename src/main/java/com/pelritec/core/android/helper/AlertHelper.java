/*
 * Maps a numeric alert code to what a notification needs: a string resource for its reason, a
 * title that includes the car's plate, and a notification channel. The codes form two groups.
 * Small values stand for single events such as connection changes, battery or engine state. Alarm
 * codes are built as 2 plus any mix of sensor flag bits. Each public method is its own switch over
 * the same constants, so a new code must be added to every switch, or it falls to that method's
 * default: -1, the unknown title, or the USER channel.
 */
package com.pelritec.core.android.helper;

import android.content.Context;

import com.pelritec.core.R;
import com.pelritec.core.constants.EnumConstants;

public class AlertHelper {

    /**
     * The only negative code. getReason and getTitle map it to the car-unlocked strings, but
     * getChannel has no case for it.
     */
    public static final int NOT_ALARM = -1;
    /**
     * Codes 0 to 7 are plain event codes, not flag combinations; of these, only 2 also serves as
     * the base of every sensor alarm code below.
     */
    private static final int ALERT_CONNECTION_LOST = 0;
    private static final int ALERT_CONNECTION_ESTABLISHED = 1;
    private static final int ALERT_ALARM_ACTIVATED = 2;
    private static final int ALERT_LOW_BATTERY = 3;
    private static final int ALERT_SPEED_CAMERA = 4;
    private static final int ALERT_ALARM_DEACTIVATED = 5;
    private static final int ALERT_ENGINE_BLOCKED = 6;
    private static final int ALERT_ENGINE_UNBLOCKED = 7;
    /**
     * Sensor alarm codes are 2 plus flag bits: 8 impact, 16 external, 32 tilt, 128 ignition and 64
     * original, as the names of the combined codes show. For example, impact plus external plus
     * tilt is 2 + 8 + 16 + 32 = 58.
     */
    private static final int ALERT_IMPACT_SENSOR = 10;         // 8+2
    private static final int ALERT_EXTERNAL_SENSOR = 18;
    private static final int ALERT_IMPACT_EXTERNAL_SENSORS = 26;
    private static final int ALERT_TILT_SENSOR = 34;
    private static final int ALERT_IMPACT_TILT_SENSORS = 42;
    private static final int ALERT_EXTERNAL_TILT_SENSORS = 50;
    private static final int ALERT_IMPACT_EXTERNAL_TILT_SENSORS = 58;
    private static final int ALERT_IGNITION_SENSOR = 130;       // 128+2
    private static final int ALERT_IMPACT_IGNITION_SENSORS = 138;
    private static final int ALERT_EXTERNAL_IGNITION_SENSORS = 146;
    private static final int ALERT_IMPACT_EXTERNAL_IGNITION_SENSORS = 154;
    private static final int ALERT_TILT_IGNITION_SENSORS = 162;
    private static final int ALERT_IMPACT_TILT_IGNITION_SENSORS = 170;
    private static final int ALERT_EXTERNAL_TILT_IGNITION_SENSORS = 178;
    private static final int ALERT_IMPACT_EXTERNAL_TILT_IGNITION_SENSORS = 186;
    /**
     * With the 64 flag set, the same sensor sets repeat, each value 64 higher than its counterpart
     * above. For example, ALERT_IMPACT_SENSOR 10 becomes 74, and ALERT_IGNITION_SENSOR 130 becomes
     * 194.
     */
    private static final int ALERT_ORIGINAL_ALARM = 66;         // 64+2
    private static final int ALERT_ORIGINAL_IMPACT_SENSOR = 74;
    private static final int ALERT_ORIGINAL_EXTERNAL_SENSOR = 82;
    private static final int ALERT_ORIGINAL_IMPACT_EXTERNAL_SENSORS = 90;
    private static final int ALERT_ORIGINAL_TILT_SENSORS = 98;
    private static final int ALERT_ORIGINAL_IMPACT_TILT_SENSORS = 106;
    private static final int ALERT_ORIGINAL_EXTERNAL_TILT_SENSORS = 114;
    private static final int ALERT_ORIGINAL_IMPACT_EXTERNAL_TILT_SENSORS = 122;
    private static final int ALERT_ORIGINAL_IGNITION_SENSORS = 194;
    private static final int ALERT_ORIGINAL_IMPACT_IGNITION_SENSORS = 202;
    private static final int ALERT_ORIGINAL_EXTERNAL_IGNITION_SENSORS = 210;
    private static final int ALERT_ORIGINAL_IMPACT_EXTERNAL_IGNITION_SENSORS = 218;
    private static final int ALERT_ORIGINAL_TILT_IGNITION_SENSORS = 226;
    private static final int ALERT_ORIGINAL_IMPACT_TILT_IGNITION_SENSORS = 234;
    private static final int ALERT_ORIGINAL_EXTERNAL_TILT_IGNITION_SENSORS = 242;
    /**
     * Every flag set at once: 2 + 8 + 16 + 32 + 64 + 128 = 250, the largest code. Together with 2
     * alone as ALERT_ALARM_ACTIVATED, the constants cover each of the 32 subsets of the five flags
     * exactly once.
     */
    private static final int ALERT_ORIGINAL_ALL_SENSORS = 250;

    /**
     * Returns the string resource id that describes why the alert fired, or -1 when the code
     * matches no case. Each of the 32 alarm codes has its own message, unlike getTitle, which
     * collapses them into one title. A value that uses a bit outside the five flags does not
     * decode as a sensor alarm: 12 (8 + 4) matches nothing and yields -1.
     */
    public static int getReason(int alert) {
        switch (alert) {
            // Connection lost or established or car unlocked
            case ALERT_CONNECTION_LOST:
                return R.string.alert_connection_lost;
            case ALERT_CONNECTION_ESTABLISHED:
                return R.string.alert_connection_established;
            case NOT_ALARM:
                return R.string.alert_car_unlocked;

            // Other
            case ALERT_ALARM_ACTIVATED:
                return R.string.alert_alarm_activated;
            case ALERT_ALARM_DEACTIVATED:
                return R.string.alert_alarm_deactivated;
            case ALERT_LOW_BATTERY:
                return R.string.alert_low_battery;
            case ALERT_SPEED_CAMERA:
                return R.string.alert_speed_camera;

            // Engine blocked or unblocked
            case ALERT_ENGINE_BLOCKED:
                return R.string.alert_engine_blocked;
            case ALERT_ENGINE_UNBLOCKED:
                return R.string.alert_engine_unblocked;

            // Impact and external sensors
            case ALERT_IMPACT_SENSOR:
                return R.string.alert_impact_sensor;
            case ALERT_EXTERNAL_SENSOR:
                return R.string.alert_external_sensor;
            case ALERT_IMPACT_EXTERNAL_SENSORS:
                return R.string.alert_impact_external_sensors;

            // Tilt sensors
            case ALERT_TILT_SENSOR:
                return R.string.alert_tilt_sensor;
            case ALERT_IMPACT_TILT_SENSORS:
                return R.string.alert_impact_tilt_sensors;
            case ALERT_EXTERNAL_TILT_SENSORS:
                return R.string.alert_external_tilt_sensors;
            case ALERT_IMPACT_EXTERNAL_TILT_SENSORS:
                return R.string.alert_impact_external_tilt_sensors;

            // Ignition sensors
            case ALERT_IGNITION_SENSOR:
                return R.string.alert_ignition_sensor;
            case ALERT_IMPACT_IGNITION_SENSORS:
                return R.string.alert_impact_ignition_sensors;
            case ALERT_EXTERNAL_IGNITION_SENSORS:
                return R.string.alert_external_ignition_sensors;
            case ALERT_IMPACT_EXTERNAL_IGNITION_SENSORS:
                return R.string.alert_impact_external_ignition_sensors;

            case ALERT_TILT_IGNITION_SENSORS:
                return R.string.alert_tilt_ignition_sensors;
            case ALERT_IMPACT_TILT_IGNITION_SENSORS:
                return R.string.alert_impact_tilt_ignition_sensors;
            case ALERT_EXTERNAL_TILT_IGNITION_SENSORS:
                return R.string.alert_external_tilt_ignition_sensors;
            case ALERT_IMPACT_EXTERNAL_TILT_IGNITION_SENSORS:
                return R.string.alert_impact_external_tilt_ignition_sensors;

            // Original alarms
            case ALERT_ORIGINAL_ALARM:
                return R.string.alert_original_alarm;

            case ALERT_ORIGINAL_IMPACT_SENSOR:
                return R.string.alert_original_impact_sensor;
            case ALERT_ORIGINAL_EXTERNAL_SENSOR:
                return R.string.alert_original_external_sensor;
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_SENSORS:
                return R.string.alert_original_impact_external_sensors;

            case ALERT_ORIGINAL_TILT_SENSORS:
                return R.string.alert_original_tilt_sensors;
            case ALERT_ORIGINAL_IMPACT_TILT_SENSORS:
                return R.string.alert_original_impact_tilt_sensors;
            case ALERT_ORIGINAL_EXTERNAL_TILT_SENSORS:
                return R.string.alert_original_external_tilt_sensors;
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_TILT_SENSORS:
                return R.string.alert_original_impact_external_tilt_sensors;

            case ALERT_ORIGINAL_IGNITION_SENSORS:
                return R.string.alert_original_ignition_sensors;
            case ALERT_ORIGINAL_IMPACT_IGNITION_SENSORS:
                return R.string.alert_original_impact_ignition_sensors;
            case ALERT_ORIGINAL_EXTERNAL_IGNITION_SENSORS:
                return R.string.alert_original_external_ignition_sensors;
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_IGNITION_SENSORS:
                return R.string.alert_original_impact_external_ignition_sensors;

            case ALERT_ORIGINAL_TILT_IGNITION_SENSORS:
                return R.string.alert_original_tilt_ignition_sensors;
            case ALERT_ORIGINAL_IMPACT_TILT_IGNITION_SENSORS:
                return R.string.alert_original_impact_tilt_ignition_sensors;
            case ALERT_ORIGINAL_EXTERNAL_TILT_IGNITION_SENSORS:
                return R.string.alert_original_external_tilt_ignition_sensors;

            case ALERT_ORIGINAL_ALL_SENSORS:
                return R.string.alert_original_all_sensors;

            // -1 is not a valid resource id, so a caller has to test for it before resolving the
            // string; passing it to Context.getString would throw Resources.NotFoundException.
            default:
                return -1;
        }
    }

    /**
     * Builds the notification title by resolving the chosen string resource with plate as its
     * single format argument, so every code, known or not, produces some text.
     */
    public static String getTitle(Context context, int alert, String plate) {
        int resId;
        switch (alert) {
            // Connection lost or established or car unlocked
            case ALERT_CONNECTION_LOST:
                resId = R.string.alert_title_connection_lost;
                break;
            case ALERT_CONNECTION_ESTABLISHED:
                resId = R.string.alert_title_connection_established;
                break;
            case NOT_ALARM:
                resId = R.string.alert_title_car_unlocked;
                break;

            // Alarms
            case ALERT_ALARM_ACTIVATED:
            case ALERT_IMPACT_SENSOR:
            case ALERT_EXTERNAL_SENSOR:
            case ALERT_IMPACT_EXTERNAL_SENSORS:
            case ALERT_TILT_SENSOR:
            case ALERT_IMPACT_TILT_SENSORS:
            case ALERT_EXTERNAL_TILT_SENSORS:
            case ALERT_IMPACT_EXTERNAL_TILT_SENSORS:
            case ALERT_IGNITION_SENSOR:
            case ALERT_IMPACT_IGNITION_SENSORS:
            case ALERT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_IMPACT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_TILT_IGNITION_SENSORS:
            case ALERT_IMPACT_TILT_IGNITION_SENSORS:
            case ALERT_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_IMPACT_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_ALARM:
            case ALERT_ORIGINAL_IMPACT_SENSOR:
            case ALERT_ORIGINAL_EXTERNAL_SENSOR:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_SENSORS:
            case ALERT_ORIGINAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IMPACT_TILT_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_ALL_SENSORS:
                // All 32 alarm codes above share one title: the plain activation code and every
                // sensor flag combination. The detail of which sensors fired is available only
                // from getReason, and the same list appears in getChannel, so a new alarm code
                // must be added to both.
                resId = R.string.alert_title_alarm_activated;
                break;
            case ALERT_ALARM_DEACTIVATED:
                resId = R.string.alert_title_alarm_deactivated;
                break;
            case ALERT_ENGINE_BLOCKED:
                resId = R.string.alert_title_engine_blocked;
                break;
            case ALERT_ENGINE_UNBLOCKED:
                resId = R.string.alert_title_engine_unblocked;
                break;
            case ALERT_LOW_BATTERY:
                resId = R.string.alert_title_low_battery;
                break;
            case ALERT_SPEED_CAMERA:
                resId = R.string.alert_title_speed_camera;
                break;
            // Unknown codes still get a title here, whereas getReason returns -1 for them.
            default:
                resId = R.string.alert_title_unknown;
        }

        // Java's formatter ignores extra arguments, so a title resource without a placeholder
        // still resolves. Where a resource does use %s, a null plate is printed as the text null.
        return context.getString(resId, plate);
    }

    /**
     * Picks the notification channel for a code. Sensor alarms and activation go to ALARMS, low
     * battery goes to BATTERY_LOW, and connection, speed camera, deactivation and engine events go
     * to OTHER.
     */
    public static EnumConstants.NOTIFICATION_CHANNEL getChannel(int alert) {
        switch (alert) {
            // Connection notifications, speed camera, alarm deactivated or engine changed
            case ALERT_CONNECTION_LOST:
            case ALERT_CONNECTION_ESTABLISHED:
            case ALERT_SPEED_CAMERA:
            case ALERT_ALARM_DEACTIVATED:
            case ALERT_ENGINE_BLOCKED:
            case ALERT_ENGINE_UNBLOCKED:
                return EnumConstants.NOTIFICATION_CHANNEL.OTHER;

            // Alarms
            case ALERT_ALARM_ACTIVATED:
            case ALERT_IMPACT_SENSOR:
            case ALERT_EXTERNAL_SENSOR:
            case ALERT_IMPACT_EXTERNAL_SENSORS:
            case ALERT_TILT_SENSOR:
            case ALERT_IMPACT_TILT_SENSORS:
            case ALERT_EXTERNAL_TILT_SENSORS:
            case ALERT_IMPACT_EXTERNAL_TILT_SENSORS:
            case ALERT_IGNITION_SENSOR:
            case ALERT_IMPACT_IGNITION_SENSORS:
            case ALERT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_IMPACT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_TILT_IGNITION_SENSORS:
            case ALERT_IMPACT_TILT_IGNITION_SENSORS:
            case ALERT_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_IMPACT_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_ALARM:
            case ALERT_ORIGINAL_IMPACT_SENSOR:
            case ALERT_ORIGINAL_EXTERNAL_SENSOR:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_SENSORS:
            case ALERT_ORIGINAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IMPACT_TILT_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_TILT_SENSORS:
            case ALERT_ORIGINAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_EXTERNAL_IGNITION_SENSORS:
            case ALERT_ORIGINAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_IMPACT_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_EXTERNAL_TILT_IGNITION_SENSORS:
            case ALERT_ORIGINAL_ALL_SENSORS:
                return EnumConstants.NOTIFICATION_CHANNEL.ALARMS;

            // Battery
            case ALERT_LOW_BATTERY:
                return EnumConstants.NOTIFICATION_CHANNEL.BATTERY_LOW;

            // Everything else
            default:
                return EnumConstants.NOTIFICATION_CHANNEL.USER;
        }
    }

}
