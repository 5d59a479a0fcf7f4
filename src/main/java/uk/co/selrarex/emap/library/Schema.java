package uk.co.selrarex.emap.library;

/**
 * Holds constants shared across the library; TAG is the log tag every library class should use.
 */
public class Schema {

    /**
     * Log tag used across the library
     */
    public static final String TAG = "eMap";

}
