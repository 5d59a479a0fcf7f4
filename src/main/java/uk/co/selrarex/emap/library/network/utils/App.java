/*
 * Holds shared string constants: a log tag and a set of keys, each built by appending a suffix to
 * this class's fully qualified name, so all keys carry the same namespace prefix.
 */
package uk.co.selrarex.emap.library.network.utils;

/**
 * App global constants
 *
 */
public class App {
    // Used for debug tag
    public static final String TAG = "eTouch";
	
    // Fully qualified class name, used as prefix for the keys below
    public static final String PREFIX = App.class.getName();
    // Constants for our intent's actions			
    public static final String ACTION = PREFIX.concat("ACTION");
    /**
     * Each key is PREFIX with the suffix appended directly, with no separator; for example SUCCESS
     * is uk.co.selrarex.emap.library.network.utils.AppSuccess. Suffixes must stay distinct or two
     * keys become equal.
     */
    public static final String SUCCESS = PREFIX.concat("Success");
    public static final String ERROR_CODE = PREFIX.concat("ErrorCode");
    public static final String ERROR_MESSAGE = PREFIX.concat("ErrorMessage");
    public static final String TOKEN = PREFIX.concat("Token");
    public static final String UPDATE_TOKEN = PREFIX.concat("Update_Token");
    public static final String END = PREFIX.concat("End_journey");
    public static final String UUID = PREFIX.concat("UUID");
    public static final String SECRET = PREFIX.concat("Secret");
    public static final String HAS_CAR = PREFIX.concat("HasCar");
    public static final String ACCELLERATION_SCORE = PREFIX.concat("ACCELLERATION_SCORE");
    public static final String BRAKING_SCORE = PREFIX.concat("BRAKING_SCORE");
    public static final String SPEED_SCORE = PREFIX.concat("SPEED_SCORE");
    public static final String TOTAL_SCORE = PREFIX.concat("TOTAL_SCORE");
    public static final String RESET_PASSWORD = PREFIX.concat("RESET_PASSWORD");
    /**
     * The suffix here is STOP, not the constant's name, so code must use this constant rather than
     * its name.
     */
    public static final String SERVICE_CAN_BE_STOPPED = PREFIX.concat("STOP");
    public static final String REBOOT_DEVICE = PREFIX.concat("REBOOT_DEVICE");
}
