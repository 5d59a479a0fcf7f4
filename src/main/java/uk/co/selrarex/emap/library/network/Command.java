/*
 * Base for commands that travel inside an Intent as a Parcelable and report back through a
 * ResultReceiver. Each command starts as a success with an empty payload. Its execute replaces
 * that status through updateCommandStatus, and notifyListeners sends resultData with result code
 * 0.
 */
package uk.co.selrarex.emap.library.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

public abstract class Command implements Parcelable {
    public static final String COMMAND = "COMMAND";
    public static final String RECEIVER = "RECEIVER";

    protected Bundle resultData = new Bundle();
    protected Context context;

    protected ResultReceiver resultReceiver;

    /**
     * Seeds resultData, so a command that never records a failure is delivered as a success with
     * an empty PAYLOAD bundle.
     */
    public Command() {
        updateCommandStatus(true, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract void execute(Context context);

    public void setReceiver(ResultReceiver receiver) {
        this.resultReceiver = receiver;
    }

    /**
     * Hands this command and its receiver to NetworkService for execution
     */
    public void start(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, NetworkService.class);
        intent.putExtra(Command.COMMAND, this);
        intent.putExtra(Command.RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * Overwrites both keys on each call, so the last status set before notifyListeners wins. A
     * null data becomes an empty Bundle, so receivers can always read PAYLOAD.
     */
    protected void updateCommandStatus(boolean success, Bundle data) {
        resultData.putBoolean(BundleContract.SUCCESS, success);
        resultData.putBundle(BundleContract.PAYLOAD, data == null ? new Bundle() : data);
    }

    /**
     * Sends the command result to the receiver, if one is set
     */
    protected void notifyListeners() {
        if (resultReceiver != null) {
            resultReceiver.send(0, resultData);
        }
    }

}
