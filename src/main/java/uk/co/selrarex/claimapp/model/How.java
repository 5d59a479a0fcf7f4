/*
 * How records the accident description, the number of vehicles and six flags for the road
 * situation. Values go into a Parcel in a fixed order, with flags stored as 1 or 0. toJson writes
 * only the count and the flags, because Claim.toJson puts the description at top level under
 * AccidentDescription. For the same reason fromJson takes two objects: the outer one for the
 * description and the nested AccidentExtraInfo object for everything else.
 */
package uk.co.selrarex.claimapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class How implements Parcelable {
	
	private String description;
	private int numberOfVehicles;
	private boolean isCrossroad;
	private boolean isRoundaround;
	private boolean isTrafficLights;
	private boolean isTjunction;
	private boolean isCarPark;
	private boolean isOncoming;

	public How() {
		
	}
	
	/**
	 * Must read in writeToParcel's order; any flag int other than 1 reads as false.
	 */
	private How(Parcel in) {
		description = in.readString();
		numberOfVehicles = in.readInt();
		isCrossroad = in.readInt() == 1;
		isRoundaround = in.readInt() == 1;
		isTrafficLights = in.readInt() == 1;
		isTjunction = in.readInt() == 1;
		isCarPark = in.readInt() == 1;
		isOncoming = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeInt(numberOfVehicles);
		dest.writeInt(isCrossroad ? 1 : 0);
		dest.writeInt(isRoundaround ? 1 : 0);
		dest.writeInt(isTrafficLights ? 1 : 0);
		dest.writeInt(isTjunction ? 1 : 0);
		dest.writeInt(isCarPark ? 1 : 0);
		dest.writeInt(isOncoming ? 1 : 0);
	}
	
	public static final Parcelable.Creator<How> CREATOR = new Parcelable.Creator<How>() {
		public How createFromParcel(Parcel in) {
			return new How(in);
		}

		public How[] newArray(int size) {
			return new How[size];
		}
	};

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNumberOfVehicles() {
		return numberOfVehicles;
	}

	public void setNumberOfVehicles(int numberOfVehicles) {
		this.numberOfVehicles = numberOfVehicles;
	}

	public boolean isCrossroad() {
		return isCrossroad;
	}

	public void setCrossroad(boolean isCrossroad) {
		this.isCrossroad = isCrossroad;
	}

	public boolean isRoundaround() {
		return isRoundaround;
	}
	
	public void setRoundaround(boolean roundaround) {
		this.isRoundaround = roundaround;
	}

	public boolean isTrafficLights() {
		return isTrafficLights;
	}

	public void setTrafficLights(boolean isTrafficLights) {
		this.isTrafficLights = isTrafficLights;
	}

	public boolean isTjunction() {
		return isTjunction;
	}

	public void setTjunction(boolean isTjunction) {
		this.isTjunction = isTjunction;
	}

	public boolean isCarPark() {
		return isCarPark;
	}

	public void setCarPark(boolean isCarPark) {
		this.isCarPark = isCarPark;
	}

	public boolean isOncoming() {
		return isOncoming;
	}

	public void setOncoming(boolean isOncoming) {
		this.isOncoming = isOncoming;
	}

	@Override
	public String toString() {
		return "How: [" +
				"description: " + description + ", " +
						"numberOfVehicles: " + numberOfVehicles + "," +
						"isCrossroad : " + isCrossroad + ", " +
						"isRoundaround: " + isRoundaround + ", " +
						"isTrafficLights: " + isTrafficLights + ", " +
						"isTjunction: " + isTjunction + ", " +
						"isCarPark: " + isCarPark + ", " +
						"isOncoming: " + isOncoming + "]";
	}

	/**
	 * The description is left out here; the keys, including "Roundaround", must match fromJson
	 * exactly for values to survive a round trip.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("CarCount", numberOfVehicles);
		json.put("Crossroad", isCrossroad);
		json.put("Roundaround", isRoundaround);
		json.put("TrafficLights", isTrafficLights);
		json.put("Tjunction", isTjunction);
		json.put("CarPark", isCarPark);
		json.put("Oncoming", isOncoming);
		
		return json;
	}

	/**
	 * Every read is an opt call, so a missing key gives "" for the description, 0 for the count
	 * and false for a flag, never an exception. For example, a null description is dropped when
	 * Claim.toJson puts it, and it comes back here as "".
	 */
	public synchronized static How fromJson(JSONObject json, JSONObject howJson) {
		How how = new How();
		how.description = json.optString("AccidentDescription");
		how.numberOfVehicles = howJson.optInt("CarCount");
		how.isCrossroad = howJson.optBoolean("Crossroad");
		how.isRoundaround = howJson.optBoolean("Roundaround");
		how.isTrafficLights = howJson.optBoolean("TrafficLights");
		how.isTjunction = howJson.optBoolean("Tjunction");
		how.isCarPark = howJson.optBoolean("CarPark");
		how.isOncoming = howJson.optBoolean("Oncoming");
		
		return how;
	}
}
