/*
 * Claim gathers the claim holder's details, four parts (Where, Damage, How, Who) and a map from
 * damaged area to image, and moves them between Android components through a Parcel and to and
 * from one JSON object. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. fromJson builds each part through that part's own fromJson and sets the converted
 * flag, so a later toJson sends the stored area map instead of the one the caller passes. Both
 * JSON methods log a JSONException instead of throwing it, so they may return a partly filled
 * result.
 */
package uk.co.selrarex.claimapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.claimapp.utils.Logger;

public class Claim implements Parcelable {

	private static final Logger LOG = Logger.getLogger("Claims app");

	private String name;
	private String postcode;
	private String vehicleRegNum;
	private String insuransePolicyNum;

	private Where where;
	private Damage damage;
	private How how;
	private Who who;
	
	/**
	 * Set true only by fromJson and read back by imagesAlreadyConverted; while true, toJson writes
	 * checkedAreas and ignores the caller's map.
	 */
	private boolean checkedAreasAsBase64 = false;
	/**
	 * Keyed by area title; values may be null, since checkedAreasFromJson maps an empty image to
	 * null. The field is final, so setDamagedAreas refills it in place and getDamagedAreas hands
	 * out the live map, whose changes go straight into the claim.
	 */
	private final Map<String, String> checkedAreas = new HashMap<String, String>();
	
	public Claim() {
		
	}
	
	/**
	 * Must read in the same order writeToParcel writes; moving one read without the matching write
	 * shifts every later value into the wrong field.
	 */
	private Claim(Parcel in) {
		name = in.readString();
		postcode = in.readString();
		vehicleRegNum = in.readString();
		insuransePolicyNum = in.readString();
		where = in.readParcelable(getClass().getClassLoader());
		damage = in.readParcelable(getClass().getClassLoader());
		how = in.readParcelable(getClass().getClassLoader());
		who = in.readParcelable(getClass().getClassLoader());
		// The flag travels as an int, 1 for true and 0 for false.
		checkedAreasAsBase64 = in.readInt() != 0;
		in.readMap(checkedAreas, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(postcode);
		dest.writeString(vehicleRegNum);
		dest.writeString(insuransePolicyNum);
		dest.writeParcelable(where, 0);
		dest.writeParcelable(damage, 0);
		dest.writeParcelable(how, 0);
		dest.writeParcelable(who, 0);
		dest.writeInt(checkedAreasAsBase64 ? 1 : 0);
		dest.writeMap(checkedAreas);
	}
	
	public static final Parcelable.Creator<Claim> CREATOR = new Parcelable.Creator<Claim>() {
		public Claim createFromParcel(Parcel in) {
			return new Claim(in);
		}

		public Claim[] newArray(int size) {
			return new Claim[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getVehicleRegNum() {
		return vehicleRegNum;
	}

	public void setVehicleRegNum(String vehicleRegNum) {
		this.vehicleRegNum = vehicleRegNum;
	}

	public String getInsuransePolicyNum() {
		return insuransePolicyNum;
	}

	public void setInsuransePolicyNum(String insuransePolicyNum) {
		this.insuransePolicyNum = insuransePolicyNum;
	}

	public Where getWhere() {
		return where;
	}
	
	public void setWhere(Where where) {
		this.where = where;
	}

	public Damage getDamage() {
		return damage;
	}
	
	public void setDamage(Damage damage) {
		this.damage = damage;
	}

	public How getHow() {
		return how;
	}

	public void setHow(How how) {
		this.how = how;
	}

	public Who getWho() {
		return who;
	}

	public void setWho(Who who) {
		this.who = who;
	}

	public Map<String, String> getDamagedAreas() {
		return checkedAreas;
	}

	/**
	 * The map is cleared first, so passing null leaves the claim with no damaged areas.
	 */
	public void setDamagedAreas(Map<String, String> damagedAreas) {
		checkedAreas.clear();
		if (damagedAreas != null) {
			checkedAreas.putAll(damagedAreas);
		}
	}
	
	public boolean imagesAlreadyConverted() {
		return checkedAreasAsBase64;
	}

	@Override
	public String toString() {
		return "Claim: [" + name + "]" + checkedAreas;
	}

	/**
	 * where, damage, how and who are dereferenced without checks, so all four must be set first,
	 * and damageAreaAndImages must be non-null unless the converted flag is set. AccidentLocation
	 * and AccidentStreet both carry the street.
	 */
	public JSONObject toJson(Context ctx, Map<String, String> damageAreaAndImages) {
		JSONObject json = new JSONObject();
		try {
			json.put("HolderName", name);
			json.put("HolderPostcode", postcode);
			json.put("HolderVRN", vehicleRegNum);
			json.put("InsurancePolicyNumber", insuransePolicyNum);
			json.put("AccidentLocation", where.getStreet());
			json.put("AccidentStreet", where.getStreet());
			json.put("AccidentCity", where.getTown());
			json.put("AccidentPostcode", where.getPostcode());
			// Latitude and longitude are joined as text, so 51.5 and -0.1 become "51.5,-0.1".
			json.put("Location", where.getLat() + "," + where.getLon());
			json.put("AreYouAtTheAccident", where.isInIncident());
			
			json.put("IsCarDamaged", damage.isVehicleDamaged());
			json.put("IsPersonalInjury", damage.isPersonalInjury());
			
			JSONObject carDamage = new JSONObject();
			carDamage.put("AreGlassOnlyDamage", damage.isGlassOnly());
			carDamage.put("Accident", damage.isAccident());
			carDamage.put("Fire", damage.isFire());
			carDamage.put("Theft", damage.isTheft());
			carDamage.put("Weather", damage.isWeather());
			
			JSONArray damages = new JSONArray();
			// Each entry becomes {"Area": key, "Image": value}. org.json drops a key put with a
			// null value, so an area with no image is written with no Image key, and
			// checkedAreasFromJson reads it back as null.
			for (Map.Entry<String, String> damagedArea : (checkedAreasAsBase64 ? checkedAreas : damageAreaAndImages).entrySet()) {
				JSONObject area = new JSONObject();
				area.put(Damage.KEY_AREA, damagedArea.getKey());
				area.put(Damage.KEY_IMAGE, damagedArea.getValue());
				damages.put(area);
			}
			carDamage.put("Damages", damages);
			
			json.put("CarDamage", carDamage);
			
			json.put("AccidentDescription", how.getDescription());
			json.put("AccidentExtraInfo", how.toJson());
			
			json.put("Drivers", who.getDriversAsJson());
			json.put("Witnesses", who.getWitnessesAsJson());
			
		} catch (JSONException e) {
			LOG.e(e, "Failed to convert claim to json");
		}
		
		return json;
	}

	/**
	 * HolderName, HolderVRN, AccidentExtraInfo, Drivers, Witnesses, CarDamage and Damages are
	 * required, and a missing one ends parsing; the other keys fall back to empty values. Fields
	 * set before a failure are kept and the rest stay null.
	 */
	public synchronized static Claim fromJson(Context ctx, JSONObject json) {
		Claim claim = new Claim();
		try {
			claim.name = json.getString("HolderName");
			claim.postcode = json.optString("HolderPostcode");
			claim.vehicleRegNum = json.getString("HolderVRN");
			claim.insuransePolicyNum = json.optString("InsurancePolicyNumber");

			claim.where = Where.fromJson(json);

			JSONObject howJson = json.getJSONObject("AccidentExtraInfo");
			claim.how = How.fromJson(json, howJson);

			JSONArray driversJson = json.getJSONArray("Drivers");
			JSONArray witnessesJson = json.getJSONArray("Witnesses");
			claim.who = Who.fromJson(driversJson, witnessesJson);
			
			JSONObject carDamageJson = json.getJSONObject("CarDamage");
			claim.damage = Damage.fromJson(json, carDamageJson);
			
			// The flag is set before Damages is read, so if that array is missing the claim is
			// still marked as converted but has an empty area map.
			claim.checkedAreasAsBase64 = true;
			claim.checkedAreas.putAll(Damage.checkedAreasFromJson(carDamageJson.getJSONArray("Damages")));
		} catch (JSONException e) {
			LOG.e(e, "Failed to restore claim from json");
		}
		
		return claim;
	}
}
