/*
 * Round-trips the model objects through JSON, which is used for postponed claims, and through
 * Parcel, then compares their fields. Person is written and read both ways on its own. Where goes
 * through JSON only inside a whole Claim, and through a parcel on its own. witness() leaves some
 * Person fields unset, so the tests also check that unset fields come back unset.
 */
package uk.co.selrarex.claimapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.selrarex.claimapp.PersonType;

/** Person and Where through JSON (postponed claims) and parcels (broadcasts, saved state). */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * Builds a witness with the alternative phone number and the vehicle registration left unset.
     */
    private static Person witness() {
        Person person = new Person();
        person.setType(PersonType.WITNESS);
        person.setName("Ann Smith");
        person.setPhoneNum("01632 960001");
        person.setComments("saw it");
        return person;
    }

    @Test
    public void personJsonRoundTrip() throws Exception {
        // The JSON is turned into text and parsed again, so fromJson reads a new object built from
        // the serialised form.
        Person back = Person.fromJson(new JSONObject(witness().toJson().toString()));
        assertEquals(PersonType.WITNESS, back.getType());
        assertEquals("Ann Smith", back.getName());
        assertEquals("01632 960001", back.getPhoneNum());
        // Fields that were never set come back as null and not as empty strings.
        assertNull(back.getAltPhoneNum());
        assertNull(back.getVehicleReg());
        assertEquals("saw it", back.getComments());
    }

    @Test
    public void personParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        witness().writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise the read would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        Person back = Person.CREATOR.createFromParcel(parcel);
        assertEquals(PersonType.WITNESS, back.getType());
        assertEquals("Ann Smith", back.getName());
        assertEquals("saw it", back.getComments());
    }

    @Test
    public void whereReadsBackWhatClaimWrites() throws Exception {
        Where where = new Where();
        where.setStreet("High Street");
        where.setTown("Leeds");
        where.setPostcode("LS1 1AA");
        where.setInIncident(true);
        where.setLat(53.8);
        where.setLon(-1.55);
        // Where is wrapped in a Claim because its JSON round trip goes through Claim.toJson and
        // Claim.fromJson; the other sections hold empty objects, so only Where carries data.
        Claim claim = new Claim();
        claim.setName("Bob");
        claim.setVehicleRegNum("AB12 CDE");
        claim.setWhere(where);
        claim.setDamage(new Damage());
        claim.setHow(new How());
        claim.setWho(new Who());
        JSONObject json = claim.toJson(RuntimeEnvironment.getApplication(), new HashMap<String, String>());

        Where back = Claim.fromJson(RuntimeEnvironment.getApplication(), json).getWhere();
        assertEquals("High Street", back.getStreet());
        assertEquals("Leeds", back.getTown());
        assertEquals("LS1 1AA", back.getPostcode());
        assertTrue(back.isInIncident());
        // A delta of 0 means the coordinates must come back as exactly the doubles that were set.
        assertEquals(53.8, back.getLat(), 0);
        assertEquals(-1.55, back.getLon(), 0);
    }

    @Test
    public void whereParcelKeepsTheFixAndItsDescription() {
        Where where = new Where();
        where.setStreet("High Street");
        where.setLat(51.5);
        where.setLon(-0.12);
        where.setDesc("51.50000, -0.12000");
        // The description is set apart from the coordinates, so the parcel must carry its text as
        // given and not remake it from lat and lon.
        Parcel parcel = Parcel.obtain();
        where.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Where back = Where.CREATOR.createFromParcel(parcel);
        assertEquals("High Street", back.getStreet());
        assertEquals(51.5, back.getLat(), 0);
        assertEquals(-0.12, back.getLon(), 0);
        assertEquals("51.50000, -0.12000", back.getDesc());
    }
}
