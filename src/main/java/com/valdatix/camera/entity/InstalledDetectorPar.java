/*
 * Holds the state reported for one installed detector: identity, type and timing values, the last
 * event, online, alarm, status and low-power values, an associated camera's serial number, a
 * picture address and three more flag values. Every field is a String, even those named as flags
 * or times, so callers compare or parse them as text and a missing value is null. The getters and
 * setters only copy references and make no checks. It implements Parcelable, but the parcel
 * methods carry only name and detectorId, so every other field is null in an instance rebuilt from
 * a parcel.
 */
package com.valdatix.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InstalledDetectorPar implements Parcelable {
    private String name;
    private String detectorId;
    private String detectorSerialNumber;
    private String detectorType;
    private String detectorDebounceTime;
    /**
     * Named as a UTC time but kept as plain text; nothing here parses or checks it.
     */
    private String detectorLastTimeGotEventUTC;
    private String detectorLastTypeOfEvent;
    private String detectorAlarm;
    private String detectorOnline;
    private String detectorStatus;
    private String detectorLowPower;
    /**
     * Unlike most fields here, this one has no matching key in Constant; it is filled only through
     * its setter.
     */
    private String associatedCameraSerialNumber;
    private String detectorUrlPicture;

    /**
     * The b-prefixed fields hold flag values as text, so a check that compares them with a given
     * string depends on the exact spelling the sender used.
     */
    private String detectorBShowArmedConfiguration;
    private String detectorBSirenAlarm;
    private String detectorBDeleted;




    public InstalledDetectorPar() {

    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetectorId() {
        return detectorId;
    }

    public void setDetectorId(String detectorId) {
        this.detectorId = detectorId;
    }

    public String getDetectorSerialNumber() {
        return detectorSerialNumber;
    }

    public void setDetectorSerialNumber(String detectorSerialNumber) {
        this.detectorSerialNumber = detectorSerialNumber;
    }

    public String getDetectorType() {
        return detectorType;
    }

    public void setDetectorType(String detectorType) {
        this.detectorType = detectorType;
    }
    public String getDetectorDebounceTime() {
        return detectorDebounceTime;
    }

    public void setDetectorDebounceTime(String detectorDebounceTime) {
        this.detectorDebounceTime = detectorDebounceTime;
    }

    public String getDetectorLastTimeGotEventUTC() {
        return detectorLastTimeGotEventUTC;
    }

    public void setDetectorLastTimeGotEventUTC(String detectorLastTimeGotEventUTC) {
        this.detectorLastTimeGotEventUTC = detectorLastTimeGotEventUTC;
    }

    public String getDetectorLastTypeOfEvent() {
        return detectorLastTypeOfEvent;
    }

    public void setDetectorLastTypeOfEvent(String detectorLastTypeOfEvent) {
        this.detectorLastTypeOfEvent = detectorLastTypeOfEvent;
    }

    public String getDetectorOnline() {
        return detectorOnline;
    }

    public void setDetectorOnline(String detectorOnline) {
        this.detectorOnline = detectorOnline;
    }

    public String getDetectorAlarm() {
        return detectorAlarm;
    }

    public void setDetectorAlarm(String detectorAlarm) {
        this.detectorAlarm = detectorAlarm;
    }


    public String getDetectorStatus() {
        return detectorStatus;
    }

    public void setDetectorStatus(String detectorStatus) {
        this.detectorStatus = detectorStatus;
    }


    public String getDetectorLowPower() {
        return detectorLowPower;
    }

    public void setDetectorLowPower(String detectorLowPower) {
        this.detectorLowPower = detectorLowPower;
    }


    public String getAssociatedCameraSerialNumber() {
        return associatedCameraSerialNumber;
    }

    public void setAssociatedCameraSerialNumber(String associatedCameraSerialNumber) {
        this.associatedCameraSerialNumber = associatedCameraSerialNumber;
    }

    public String getDetectorUrlPicture() {
        return detectorUrlPicture;
    }

    public void setDetectorUrlPicture(String detectorUrlPicture) {
        this.detectorUrlPicture = detectorUrlPicture;
    }
    public String getDetectorBShowArmedConfiguration() {
        return detectorBShowArmedConfiguration;
    }

    public void setDetectorBShowArmedConfiguration(String detectorBShowArmedConfiguration) {
        this.detectorBShowArmedConfiguration = detectorBShowArmedConfiguration;
    }

    public String getDetectorBSirenAlarm() {
        return detectorBSirenAlarm;
    }

    public void setDetectorBSirenAlarm(String detectorBSirenAlarm) {
        this.detectorBSirenAlarm = detectorBSirenAlarm;
    }

    public String getDetectorBDeleted() {
        return detectorBDeleted;
    }

    public void setDetectorBDeleted(String detectorBDeleted) {
        this.detectorBDeleted = detectorBDeleted;
    }

    ////////
    // Parcelling part
    public InstalledDetectorPar(Parcel in) {
        // Delegates to readFromParcel, so building from a parcel follows the same two-field order.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes name and then detectorId; readFromParcel must read them in this order, and a
        // field added here must be added there at the same position.
        dest.writeString(name);
        dest.writeString(detectorId);

    }

    public void readFromParcel(Parcel in) {

        // Fields not read here keep Java's default of null, even if the sending instance had them
        // set.
        name = in.readString();
        detectorId = in.readString();

    }

    public static final Creator<DetectorPar> CREATOR = new Creator<DetectorPar>() {
        public DetectorPar createFromParcel(Parcel in) {
            return new DetectorPar(in);
        }

        public DetectorPar[] newArray(int size) {
            return new DetectorPar[size];
        }
    };
}
