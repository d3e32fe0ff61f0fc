package com.valdatix.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One camera of a user, as the camera server lists it (ArcFct/getListCamera). Every value is a string, as the server
 * sends it.
 */
public class CameraPar implements Parcelable {
    private String name;
    private String cameraId;
    private String cameraStatus;
    private String cameraAlarmMode;
    private String cameraSerialNumber;
    private String cameraSubscriptionId;
    private String cameraCaptorEnable;
    private String cameraPTZEnable;
    private String cameraModel;


    public CameraPar() {

    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(String cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public String getCameraAlarmMode() {
        return cameraAlarmMode;
    }

    public void setCameraAlarmMode(String cameraAlarmMode) {
        this.cameraAlarmMode = cameraAlarmMode;
    }

    public String getCameraSerialNumber() {
        return cameraSerialNumber;
    }

    public void setCameraSerialNumber(String cameraSerialNumber) {
        this.cameraSerialNumber = cameraSerialNumber;
    }

    public String getCameraSubscriptionId() {
        return cameraSubscriptionId;
    }

    public void setCameraSubscriptionId(String cameraSubscriptionId) {
        this.cameraSubscriptionId = cameraSubscriptionId;
    }

    public String getCameraCaptorEnable() {
        return cameraCaptorEnable;
    }

    public void setCameraCaptorEnable(String cameraCaptorEnable) {
        this.cameraCaptorEnable = cameraCaptorEnable;
    }

    public String getCameraPTZEnable() {
        return cameraPTZEnable;
    }

    public void setCameraPTZEnable(String cameraPTZEnable) {
        this.cameraPTZEnable = cameraPTZEnable;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    ////////
    // Parcelling part
    public CameraPar(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(cameraId);
        dest.writeString(cameraStatus);
        dest.writeString(cameraAlarmMode);
        dest.writeString(cameraSerialNumber);
        dest.writeString(cameraSubscriptionId);
        dest.writeString(cameraCaptorEnable);
        dest.writeString(cameraPTZEnable);
        dest.writeString(cameraModel);

    }

    public void readFromParcel(Parcel in) {

        name = in.readString();
        cameraId = in.readString();
        cameraStatus = in.readString();
        cameraAlarmMode = in.readString();
        cameraSerialNumber = in.readString();
        cameraSubscriptionId = in.readString();
        cameraCaptorEnable = in.readString();
        cameraPTZEnable = in.readString();
        cameraModel = in.readString();

    }

    public static final Creator<CameraPar> CREATOR = new Creator<CameraPar>() {
        public CameraPar createFromParcel(Parcel in) {
            return new CameraPar(in);
        }

        public CameraPar[] newArray(int size) {
            return new CameraPar[size];
        }
    };
}
