/*
 * Who keeps two ordered lists of Person, drivers and witnesses. They go into a Parcel as typed
 * lists, drivers first. They convert to and from JSON arrays through Person.toJson and
 * Person.fromJson, one element per person.
 */
package uk.co.selrarex.claimapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Who implements Parcelable {

	/**
	 * Both lists are final; the setters refill them in place, and the getters return the live
	 * lists.
	 */
	private final List<Person> drivers = new ArrayList<Person>();
	private final List<Person> witnesses = new ArrayList<Person>();

	public Who() {
		
	}
	
	/**
	 * Fills the lists created above, in writeToParcel's order.
	 */
	private Who(Parcel in) {
		in.readTypedList(drivers, Person.CREATOR);
		in.readTypedList(witnesses, Person.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(drivers);
		dest.writeTypedList(witnesses);
	}

	public static final Parcelable.Creator<Who> CREATOR = new Parcelable.Creator<Who>() {
		public Who createFromParcel(Parcel in) {
			return new Who(in);
		}

		public Who[] newArray(int size) {
			return new Who[size];
		}
	};

	public List<Person> getDrivers() {
		return drivers;
	}

	/**
	 * Copies the entries rather than keeping the caller's list; null simply leaves the list empty.
	 */
	public void setDrivers(List<Person> drivers) {
		this.drivers.clear();
		
		if (drivers != null) {
			this.drivers.addAll(drivers);
		}
	}

	public List<Person> getWitnesses() {
		return witnesses;
	}
	
	public void setWitnesses(List<Person> witnesses) {
		this.witnesses.clear();
		
		if (witnesses != null) {
			this.witnesses.addAll(witnesses);
		}
	}

	@Override
	public String toString() {
		return "Who: [" +
				"drivers: " + Arrays.toString(drivers.toArray()) +
				"witnesses: " + Arrays.toString(witnesses.toArray());
	}

	/**
	 * Elements follow list order, so fromJson restores drivers in the same sequence.
	 */
	public JSONArray getDriversAsJson() throws JSONException {
		JSONArray drivers = new JSONArray();
		
		for (Person person : this.drivers) {
			drivers.put(person.toJson());
		}
		
		return drivers;
	}

	public JSONArray getWitnessesAsJson() throws JSONException {
		JSONArray witnesses = new JSONArray();
		
		for (Person person : this.witnesses) {
			witnesses.put(person.toJson());
		}
		
		return witnesses;
	}

	/**
	 * A non-object element throws and aborts the whole parse; Claim.fromJson then logs the error
	 * and the claim's who stays null.
	 */
	public synchronized static Who fromJson(JSONArray driversJson, JSONArray witnessesJson) throws JSONException {
		Who who = new Who();
		
		int driversCount = driversJson.length();
		for (int i=0; i<driversCount; i++) {
			JSONObject driver = driversJson.getJSONObject(i);
			who.drivers.add(Person.fromJson(driver));
		}
		
		int witnessesCount = witnessesJson.length();
		for (int i=0; i<witnessesCount; i++) {
			JSONObject witness = witnessesJson.getJSONObject(i);
			who.witnesses.add(Person.fromJson(witness));
		}
		
		return who;
	}
}
