/*
 * Carries the incident location: the typed address parts, whether the user is at the scene, a
 * latitude and longitude, and a description. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, with the boolean sent as the int 1 or 0. fromJson reads only the
 * address, the at-the-scene flag and the coordinates, so desc stays null after it.
 */
package uk.co.selrarex.claimapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Where the incident happened: the address the user typed and the location fix.
 */
public class Where implements Parcelable {

	private String street;
	private String town;
	private String postcode;
	/**
	 * Read from the "AreYouAtTheAccident" JSON key.
	 */
	private boolean inIncident;
	/**
	 * Both coordinates default to 0 and stay 0 when fromJson finds no usable "Location" value.
	 */
	private double lat;
	private double lon;
	private String desc;

	public Where() {
	}

	private Where(Parcel in) {
		street = in.readString();
		town = in.readString();
		postcode = in.readString();
		// Any int other than 1 reads as false; writeToParcel writes only 1 or 0.
		inIncident = in.readInt() == 1;
		lat = in.readDouble();
		lon = in.readDouble();
		desc = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(street);
		dest.writeString(town);
		dest.writeString(postcode);
		dest.writeInt(inIncident ? 1 : 0);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(desc);
	}

	public static final Parcelable.Creator<Where> CREATOR = new Parcelable.Creator<Where>() {
		public Where createFromParcel(Parcel in) {
			return new Where(in);
		}

		public Where[] newArray(int size) {
			return new Where[size];
		}
	};

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public boolean isInIncident() {
		return inIncident;
	}

	public void setInIncident(boolean inIncident) {
		this.inIncident = inIncident;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "Where: [" + street + ", " + town + ", " + postcode + ", " + lat + "," + lon + "]";
	}

	/** Reads the location keys that Claim.toJson writes; "Location" is "lat,lon". */
	public static Where fromJson(JSONObject json) {
		// Each optString below gives an empty string, not null, for an absent key, and optBoolean
		// gives false.
		Where where = new Where();
		where.street = json.optString("AccidentStreet");
		where.town = json.optString("AccidentCity");
		where.postcode = json.optString("AccidentPostcode");
		where.inIncident = json.optBoolean("AreYouAtTheAccident");
		// An absent "Location" becomes "", which splits into one element, so the coordinates are
		// skipped. A value such as "51.5,-0.14" splits into two parts and is parsed.
		String[] location = json.optString("Location").split(",");
		// A value with any other number of parts, such as "1,2,3", leaves both coordinates at 0.
		if (location.length == 2) {
			// If either part is not a number, both are reset to 0, so a parsed latitude is never
			// kept with an unparsed longitude.
			try {
				where.lat = Double.parseDouble(location[0]);
				where.lon = Double.parseDouble(location[1]);
			} catch (NumberFormatException e) {
				where.lat = 0;
				where.lon = 0;
			}
		}
		return where;
	}
}
