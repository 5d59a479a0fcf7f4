/*
 * Sends a registration request for a new account and reports the server's answer as a Bundle. The
 * seven strings given to the constructor are written to and read from a Parcel in a fixed order,
 * put into a JSON body, and posted to the api/account/register path. The reply's success flag,
 * error message and error code go into the result passed to updateCommandStatus.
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

public class RegistrationCommand extends HttpCommand {
    private String firstName;
    private String lastName;
    private String carRegNumber;
    private String carName;
    private String postCode;
    private String email;
    private String activationCode;
    public static final Parcelable.Creator<RegistrationCommand> CREATOR = new Parcelable.Creator<RegistrationCommand>() {
        @Override
        public RegistrationCommand[] newArray(int size) {
            return new RegistrationCommand[size];
        }

        @Override
        public RegistrationCommand createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the seven reads fill the constructor
            // parameters in the order writeToParcel writes them; reordering either side silently
            // swaps fields.
            return new RegistrationCommand(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString());
        }
    };

    /**
     * The carReqNumber parameter is stored as carRegNumber and sent under the VRN key.
     */
    public RegistrationCommand(String firstName, String lastName, String carReqNumber, String carName, String postCode, String email, String activationCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.carRegNumber = carReqNumber;
        this.carName = carName;
        this.postCode = postCode;
        this.email = email;
        this.activationCode = activationCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(carRegNumber);
        dest.writeString(carName);
        dest.writeString(postCode);
        dest.writeString(email);
        dest.writeString(activationCode);
    }

    @Override
    protected void initCommand() {
        String[] url = {"api", "account", "register"};
        // Same request shape as the other commands: JSON body, false, an empty map, and the
        // register path parts.
        request = getRequest(context, buildPayload(), false, new HashMap<String, String>(), url);
    }

    private String buildPayload() {
        JSONObject result = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // body rather than sent as null.
            result.put("firstName", firstName);
            result.put("lastName", lastName);
            result.put("VRN", carRegNumber);
            result.put("carName", carName);
            result.put("postCode", postCode);
            result.put("email", email);
            result.put("AutoConfirmationCode", activationCode);
        } catch (JSONException e) {
            // On failure the error is logged and the partly filled object is still returned as the
            // body.
            Logger.e(e, "Failed to create Json obj for registration request", context);
        }
        return result.toString();
    }


    @Override
    protected void processRequest(String json) {
        Bundle result = new Bundle();
        try {
            // Logs the raw reply before parsing, so it is recorded even when parsing fails.
            Logger.i(json, context);
            JSONObject jObject = new JSONObject(json);
            // A missing Success or ErrorCode throws to the catch; an absent ErrorMessage becomes
            // an empty string through optString.
            result.putBoolean(App.SUCCESS, jObject.getBoolean("Success"));
            result.putString(App.ERROR_MESSAGE, jObject.optString("ErrorMessage"));
            result.putInt(App.ERROR_CODE, jObject.getInt("ErrorCode"));
            updateCommandStatus(true, result);
        } catch (Exception e) {
            Logger.e(e, "Failed to obtain login response", context);
            // The failure bundle may already hold Success and ErrorMessage if the exception came
            // at ErrorCode.
            updateCommandStatus(false, result);
        }
    }

    @Override
    protected void saveCommand() {

    }
}
