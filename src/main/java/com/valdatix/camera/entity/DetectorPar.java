/*
 * Carries one detector's name, id, serial number, panel type, description and picture addresses,
 * and lets Android pass it between components as a Parcelable. writeToParcel and readFromParcel
 * must handle the same fields in the same order, because a parcel holds only the values, not their
 * names. Only name, detectorId and serialNumber travel through a parcel, so the other fields come
 * back null on the receiving side.
 */
package com.valdatix.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectorPar implements Parcelable {
    private String name;
    private String detectorId;
    /**
     * No getter or setter exposes serialNumber; it is only written and read by the parcel methods.
     */
    private String serialNumber;
    private String detectorTypePanel;
    private String detectorDescription;
    private String detectorUrlPicture;
    private String detectorUrlDescriptionPicture;


    public DetectorPar() {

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

    public String getDetectorTypePanel() {
        return detectorTypePanel;
    }

    public void setDetectorTypePanel(String detectorTypePanel) {
        this.detectorTypePanel = detectorTypePanel;
    }

    public String getDetectorDescription() {
        return detectorDescription;
    }

    public void setDetectorDescription(String detectorDescription) {
        this.detectorDescription = detectorDescription;
    }

    public String getDetectorUrlPicture() {
        return detectorUrlPicture;
    }

    public void setDetectorUrlPicture(String detectorUrlPicture) {
        this.detectorUrlPicture = detectorUrlPicture;
    }

    public String getDetectorUrlDescriptionPicture() {
        return detectorUrlDescriptionPicture;
    }

    public void setDetectorUrlDescriptionPicture(String detectorUrlDescriptionPicture) {
        this.detectorUrlDescriptionPicture = detectorUrlDescriptionPicture;
    }

    ////////
    // Parcelling part
    public DetectorPar(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order is name, id, serial number, and readFromParcel reads them back in exactly this
        // order, so a new field has to be appended to both.
        dest.writeString(name);
        dest.writeString(detectorId);
        dest.writeString(serialNumber);

    }

    public void readFromParcel(Parcel in) {

        name = in.readString();
        detectorId = in.readString();
        serialNumber = in.readString();

    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel and to size arrays of them.
     */
    public static final Creator<DetectorPar> CREATOR = new Creator<DetectorPar>() {
        public DetectorPar createFromParcel(Parcel in) {
            return new DetectorPar(in);
        }

        public DetectorPar[] newArray(int size) {
            return new DetectorPar[size];
        }
    };
}
