/*
 * Asks the server to start a password reset for one email address and reports the outcome as a
 * Bundle. The email goes through the Parcel and is posted as UserName in a JSON body to
 * api/account/forgotpassword. A parsed reply yields success, message, code and a reset flag.
 */
package uk.co.selrarex.emap.library.network.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.emap.library.network.HttpCommand;
import uk.co.selrarex.emap.library.network.utils.App;
import uk.co.selrarex.emap.library.network.utils.Logger;

public class ResetPasswordCommand extends HttpCommand {
    private String email;
    public static final Parcelable.Creator<ResetPasswordCommand> CREATOR = new Parcelable.Creator<ResetPasswordCommand>() {
        @Override
        public ResetPasswordCommand[] newArray(int size) {
            return new ResetPasswordCommand[size];
        }

        @Override
        public ResetPasswordCommand createFromParcel(Parcel source) {
            // The one string read matches the one string written by writeToParcel.
            return new ResetPasswordCommand(source.readString());
        }
    };

    public ResetPasswordCommand(String email) {
        this.email = email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }

    @Override
    protected void initCommand() {
        String[] url = {"api", "account", "forgotpassword"};
        request = getRequest(context, buildPayload(), false, new HashMap<String, String>(), url);
    }

    private String buildPayload() {
        JSONObject json = new JSONObject();
        try {
            // A null email makes put remove the key, so the body becomes an empty JSON object.
            json.put("UserName", email);
        } catch (JSONException e) {
            Logger.e(e, "Failed it create json", context);
        }
        return json.toString();
    }

    @Override
    protected void processRequest(String json) {
        Bundle result = new Bundle();
        try {
            // The raw reply is logged before parsing.
            Logger.i(json, context);
            JSONObject jObject = new JSONObject(json);
            // A missing Success or ErrorCode jumps to the catch and skips the remaining puts, so
            // RESET_PASSWORD is present only when the reply parsed.
            result.putBoolean(App.SUCCESS, jObject.getBoolean("Success"));
            result.putString(App.ERROR_MESSAGE, jObject.optString("ErrorMessage"));
            result.putInt(App.ERROR_CODE, jObject.getInt("ErrorCode"));
            // Set to true without reading any reply field, so every parsed result from this
            // command carries the flag.
            result.putBoolean(App.RESET_PASSWORD, true);
            updateCommandStatus(true, result);
        } catch (Exception e) {
            Logger.e(e, "Failed to obtain login response", context);
            updateCommandStatus(false, result);
        }
    }

    @Override
    protected void saveCommand() {

    }
}
