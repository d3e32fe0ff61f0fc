/*
 * Typed view of one contract element. Getters read fields of the wrapped JSON object, turn 1/0
 * integer flags into booleans, and compare the system state with the constants here.
 * ContractsResponse builds these from its array and sorts them by the order field through
 * compareTo. Latitude and longitude can be written back into the object. Serialization carries the
 * JSON as text.
 */
package com.taltatix.eclients.model.parser;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;

public class Contract extends BaseResponse implements Serializable, Comparable<Contract> {

	/**
	 * Returned by intituleSite when the label is unusable.
	 */
	public static final String DEFAULT_LABEL = "Non communiqué";
	/**
	 * etatSystem values tested by the systemActivated* methods. Any other value counts as not
	 * activated.
	 */
	public static final int SYSTEM_TOTAL_ACTIVATED = 1;
	public static final int SYSTEM_PARTIAL_ACTIVATED = 6;
	public static final int SYSTEM_DEACTIVATED = 2;

	public String codeContrat() {
		return getString("contract");
	}

	public String etatContrat() {
		return getString("contractState");
	}

	public String prom() {
		return getString("prom");
	}

	/**
	 * A missing field, an empty string and the text "null" (how a JSON null comes back from
	 * getString) are treated alike and give DEFAULT_LABEL.
	 */
	public String intituleSite() {
		String label = getString("label");
		if(label == null || label.isEmpty() || label.equals("null"))
			return DEFAULT_LABEL;
		else
			return getString("label");
	}

	/**
	 * Same checks as intituleSite but returns an empty string, for callers that need to know no
	 * real label exists.
	 */
	public String intituleSiteReel() {
		String label = getString("label");
		if(label == null || label.isEmpty() || label.equals("null"))
			return "";
		else
			return getString("label");
	}

	/**
	 * For example, label "A", postal code "B" and city "C" give "A, B C". A missing postal code or
	 * city is concatenated as "null".
	 */
	public String nameToDisplay() {
		return intituleSite() + ", " + codePostal() + " " + ville();
	}

	public String codePostal() {
		return getString("postalCode");
	}

	public String ville() {
		return getString("city");
	}

	public double latitude() {
		return getDouble("latitude");
	}

	public void setLatitude(double newLatitude) {
		setDouble("latitude", newLatitude);
	}

	public double longitude() {
		return getDouble("longitude");
	}

	public void setLongitude(double newLongitude) {
		setDouble("longitude", newLongitude);
	}

	/**
	 * True only when the field is exactly 1. The other 1/0 flags below follow the same rule, and a
	 * missing field reads 0.
	 */
	public boolean isPro() {
		return getInt("pro") == 1 ? true : false;
	}

	public boolean isIRVideo() {
		return getInt("visioAvailable") == 1 ? true : false;
	}

	public boolean isImageIRVideo() {
		return getInt("visioPicturesAvailable") == 1 ? true : false;
	}

	public double tarifAIS() {
		return getDouble("AISPrice");
	}

	public Date systemStateDate() {
		return getDate("systemStateDate");
	}

	public int optionAIS() {
		return getInt("AISState");
	}

	public int optionACS() {
		return getInt("ACSState");
	}

	public int etatSystem() {
		return getInt("systemState");
	}

	public int etatSecteur() {
		return getInt("electricState");
	}

	public boolean isPartialAvailable() {
		return getInt("partialAvailable") == 1 ? true : false;
	}

	public double tarifACS() {
		return getDouble("ACSPrice");
	}

	public Date dateEtatSecteur() {
		return getDate("electricStateDate");
	}

	public boolean isImageSite() {
		return getInt("sitePictureAvailable") == 1 ? true : false;
	}

	// Nombre d'alarmes en cours
	public int alarmeEnCours() {
		return getInt("alarms");
	}

	public boolean hasAlarmEnCours() {
		// Needs a count of at least 1 and a parsable firstAlarmDate. For example, a count of 2
		// with a missing date gives false.
		return (alarmeEnCours() >= 1) && (dateAlarmeEnCours() != null);
	}

	public Date dateAlarmeEnCours() {
		return getDate("firstAlarmDate");
	}

    public boolean shouldDisplayAlarm() {
        return hasAlarmEnCours();
    }


    public String tel1() {
		return getString("phone1");
	}

	public String tel2() {
		return getString("phone2");
	}

	public String tel3() {
		return getString("phone3");
	}

	public String tel4() {
		return getString("phone4");
	}

	public int order() {
		return getInt("order");
	}

	public boolean isBatteryOnly() {
		return (getInt("batteryOnly") == 1 ? true : false);
	}

	public int videoState() {
		return getInt("videoState");
	}

    public boolean videoOnly() {
		return (getInt("videoOnly") == 1 ? true : false);
	}

    /**
     * True for state 1 (total) or 6 (partial). State 2 or any other value gives false.
     */
    public boolean systemActivated() {
        if(etatSystem() == SYSTEM_TOTAL_ACTIVATED || etatSystem() == SYSTEM_PARTIAL_ACTIVATED)
            return true;
        else
            return false;
    }

    public boolean systemActivatedPartial() {
        if(etatSystem() == SYSTEM_PARTIAL_ACTIVATED)
            return true;
        else
            return false;
    }

    public boolean systemActivatedTotal() {
        if(etatSystem() == SYSTEM_TOTAL_ACTIVATED)
            return true;
        else
            return false;
    }

	/**
	 * Ascending by order: 2 against 5 gives -1. Equal orders give 0, and because Collections.sort
	 * is stable they keep their array order.
	 */
	@Override
	public int compareTo(Contract other) {
		if(this.order() > other.order())
			return 1;
		else if(this.order() < other.order())
			return -1;
		else
			return 0;
	}

	/**
	 * The JSON is held by BaseResponse, which is not Serializable, so a serialized contract carries
	 * it as its text.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The order here must match readObject: first the default fields, then the JSON text.
		out.defaultWriteObject();
		out.writeObject(convertToString());
	}

	/**
	 * During deserialization the no-argument constructor of the non-serializable BaseResponse
	 * runs, so the JSON object is null until the text is parsed here. A JSONException is rethrown
	 * as InvalidObjectException, so reading the stream fails.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			setJsonResponse((String) in.readObject());
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

}
