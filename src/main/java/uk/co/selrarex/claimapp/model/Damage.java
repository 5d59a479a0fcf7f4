/*
 * Damage keeps seven flags: whether the vehicle was damaged, whether someone was injured, and five
 * kinds of damage. They go into a Parcel as ints in a fixed order. fromJson reads the first two
 * flags from the claim's top-level object and the five kinds from the nested car-damage object.
 * checkedAreasFromJson turns the Damages array back into the area-to-image map that Claim stores.
 */
package uk.co.selrarex.claimapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Damage implements Parcelable {

	/**
	 * Claim.toJson writes each damaged area under these keys and checkedAreasFromJson reads them
	 * back, so changing a key breaks the round trip.
	 */
	public static final String KEY_AREA = "Area";
	public static final String KEY_IMAGE = "Image";
	
	private boolean isVehicleDamaged;
	private boolean isPersonalInjury;
	
	private boolean isGlassOny;
	private boolean isAccident;
	private boolean isFire;
	private boolean isTheft;
	private boolean isWeather;

	public Damage() {

	}

	/**
	 * Order must match writeToParcel; only 1 reads as true, and any other int reads as false.
	 */
	private Damage(Parcel in) {
		isVehicleDamaged = in.readInt() == 1;
		isPersonalInjury = in.readInt() == 1;
		isGlassOny = in.readInt() == 1;
		isAccident = in.readInt() == 1;
		isFire = in.readInt() == 1;
		isTheft = in.readInt() == 1;
		isWeather = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isVehicleDamaged ? 1 : 0);
		dest.writeInt(isPersonalInjury ? 1 : 0);
		dest.writeInt(isGlassOny ? 1 : 0);
		dest.writeInt(isAccident ? 1 : 0);
		dest.writeInt(isFire ? 1 : 0);
		dest.writeInt(isTheft ? 1 : 0);
		dest.writeInt(isWeather ? 1 : 0);
	}

	public static final Parcelable.Creator<Damage> CREATOR = new Parcelable.Creator<Damage>() {
		public Damage createFromParcel(Parcel in) {
			return new Damage(in);
		}

		public Damage[] newArray(int size) {
			return new Damage[size];
		}
	};

	public boolean isVehicleDamaged() {
		return isVehicleDamaged;
	}

	public void setVehicleDamaged(boolean isVehicleDamaged) {
		this.isVehicleDamaged = isVehicleDamaged;
	}

	public boolean isPersonalInjury() {
		return isPersonalInjury;
	}

	public void setPersonalInjury(boolean isPersonalInjury) {
		this.isPersonalInjury = isPersonalInjury;
	}

	public boolean isGlassOnly() {
		return isGlassOny;
	}
	
	public void setGlassOny(boolean isGlassOny) {
		this.isGlassOny = isGlassOny;
	}
	
	public boolean isAccident() {
		return isAccident;
	}
	
	public void setAccident(boolean isAccident) {
		this.isAccident = isAccident;
	}
	
	public boolean isFire() {
		return isFire;
	}
	
	public void setFire(boolean isFire) {
		this.isFire = isFire;
	}
	
	public boolean isTheft() {
		return isTheft;
	}
	
	public void setTheft(boolean isTheft) {
		this.isTheft = isTheft;
	}
	
	public boolean isWeather() {
		return isWeather;
	}
	
	public void setWeather(boolean isWeather) {
		this.isWeather = isWeather;
	}

	@Override
	public String toString() {
		return "Damage: [," +
				"isVehicleDamaged : " + isVehicleDamaged + ", " +
				"isPersonalInjury: " + isPersonalInjury + ", " +
				"isGlassOny: " + isGlassOny + ", " +
				"isAccident: " + isAccident + ", " +
				"isFire: " + isFire + ", " +
				"isTheft: " + isTheft + ", " +
				"isWeather: " + isWeather + "]";
	}

	/**
	 * optBoolean gives false for a missing or non-boolean value. The five damage kinds are read
	 * only when IsCarDamaged is true; otherwise they stay false even if carDamageJson holds true
	 * values.
	 */
	public synchronized static Damage fromJson(JSONObject json, JSONObject carDamageJson) throws JSONException {
		Damage damage = new Damage();
		damage.isVehicleDamaged = json.optBoolean("IsCarDamaged");
		damage.isPersonalInjury = json.optBoolean("IsPersonalInjury");
		
		if (damage.isVehicleDamaged) { // car damage info available
			damage.isGlassOny = carDamageJson.optBoolean("AreGlassOnlyDamage");
			damage.isAccident = carDamageJson.optBoolean("Accident");
			damage.isFire = carDamageJson.optBoolean("Fire");
			damage.isTheft = carDamageJson.optBoolean("Theft");
			damage.isWeather = carDamageJson.optBoolean("Weather");
		}
		
		return damage;
	}
	
	/**
	 * Every element must be an object with an Area string, or a JSONException ends the whole
	 * parse. An empty or missing Image maps to null, so {"Area":"Bonnet"} gives Bonnet→null. A
	 * repeated title keeps its last image, and an empty array gives an empty map.
	 */
	public synchronized static Map<String, String> checkedAreasFromJson(JSONArray json) throws JSONException  {
		Map<String, String> result = new HashMap<String, String>();
		int length = json.length();
		for (int i=0; i<length; i++) {
			JSONObject area = json.getJSONObject(i);
			String image = area.optString(KEY_IMAGE);
			String title = area.getString(KEY_AREA);
			result.put(title, TextUtils.isEmpty(image) ? null : image);
		}
		
		return result;
	}
}
