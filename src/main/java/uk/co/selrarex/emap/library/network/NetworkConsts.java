/*
 * Integer codes for command results. Codes 50 to 54 lie below any HTTP status, so they can't be
 * confused with the statuses processError stores under the same error-code key. UPGRADE_REQUIRED
 * equals HTTP status 426.
 */
package uk.co.selrarex.emap.library.network;

public class NetworkConsts {
    public final static int SUCCESS = 50;
    public static final int FAILED = 51;
    public static final int NETWORK_IS_NOT_AVAILABLE = 52;
    public static final int TIME_OUT_EXCEPTION = 53;
    public static final int UPGRADE_REQUIRED = 426;
    public static final int CACHE_IS_NOT_EMPTY = 54;
    public static final int JOURNEY_HAS_BEEN_ENDED = 1;
    public static final int JOURNEY_IS_NOT_FOUND = 2;
    public static final int JOURNEY_TRACKS_ARE_DUPLICATED = 3;
    public static final int JOURNEY_IS_EMPTY = 4;
    public static final int SCORE_IS_NOT_CALCULATED = 11;
    public static final int JOURNEY_IS_DUPLICATED = 12;
}
