/*
 * Holds one person's details for a claim and converts them to and from an Android Parcel and a
 * JSON object. The Parcel constructor reads the six values in the same order that writeToParcel
 * writes them, with the type first as its enum name, so changing one side without the other shifts
 * every later field. toJson and fromJson use the same key names, and fromJson fills every key
 * except "Name" with a default when it is absent.
 */
package uk.co.selrarex.claimapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.claimapp.PersonType;

/**
 * A driver or witness of the incident.
 */
public class Person implements Parcelable {

	/**
	 * Starts as NONE, so writeToParcel and toJson have an enum name to write when setType is never
	 * called.
	 */
	private PersonType type = PersonType.NONE;
	private String name;
	private String phoneNum;
	private String altPhoneNum;
	private String vehicleReg;
	private String comments;

	public Person() {
	}

	private Person(Parcel in) {
		// valueOf throws IllegalArgumentException if the parcelled string is not a PersonType
		// constant name, so it depends on writeToParcel having written type.name().
		type = PersonType.valueOf(in.readString());
		name = in.readString();
		phoneNum = in.readString();
		altPhoneNum = in.readString();
		vehicleReg = in.readString();
		comments = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeString(name);
		dest.writeString(phoneNum);
		dest.writeString(altPhoneNum);
		dest.writeString(vehicleReg);
		dest.writeString(comments);
	}

	/**
	 * Android uses CREATOR to rebuild a Person, or an array of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
		public Person createFromParcel(Parcel in) {
			return new Person(in);
		}

		public Person[] newArray(int size) {
			return new Person[size];
		}
	};

	public PersonType getType() {
		return type;
	}

	public void setType(PersonType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAltPhoneNum() {
		return altPhoneNum;
	}

	public void setAltPhoneNum(String altPhoneNum) {
		this.altPhoneNum = altPhoneNum;
	}

	public String getVehicleReg() {
		return vehicleReg;
	}

	public void setVehicleReg(String vehicleReg) {
		this.vehicleReg = vehicleReg;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public String toString() {
		// The phone numbers, registration and comments are left out of this text.
		return "Person: [" + type + ", " + name + "]";
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// These keys must match the ones fromJson reads. A null field is left out of the object,
		// because JSONObject.put with a null value removes the key.
		json.put("Type", type.name());
		json.put("Name", name);
		json.put("PhoneNumber", phoneNum);
		json.put("AlternativePhoneNumber", altPhoneNum);
		json.put("VRN", vehicleReg);
		json.put("Comments", comments);
		return json;
	}

	/** Name is required; the other fields are optional. */
	public static Person fromJson(JSONObject json) throws JSONException {
		Person person = new Person();
		// A missing "Type" falls back to NONE, but a value that names no PersonType makes valueOf
		// throw IllegalArgumentException.
		person.type = PersonType.valueOf(json.optString("Type", PersonType.NONE.name()));
		// getString throws JSONException when "Name" is absent, and that is what makes the name
		// required.
		person.name = json.getString("Name");
		// The null fallback keeps an absent key as null rather than an empty string, which matches
		// what toJson omits.
		person.phoneNum = json.optString("PhoneNumber", null);
		person.altPhoneNum = json.optString("AlternativePhoneNumber", null);
		person.vehicleReg = json.optString("VRN", null);
		person.comments = json.optString("Comments", null);
		return person;
	}
}
