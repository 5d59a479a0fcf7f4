/*
 * Keys under which a command's result Bundle carries its success flag and payload.
 */
package uk.co.selrarex.emap.library.network;

public class BundleContract {
    public static final String CODE = "CODE";
    public static final String SUCCESS = "SUCCESS";
	public static final String PAYLOAD = "PAYLOAD";
}
