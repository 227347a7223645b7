/*
 * Mutable holder pairing a client id with a patient id and a patient type code. It is not
 * Serializable, and with no SerializedName annotations any Gson mapping uses the field names as
 * keys.
 */
package com.pribelio.doctor.bean;

/**
 * 患者的在线状态
 */
public class PatientStatus {

    private long clientId;
    private long patientId;
    private int patientType;

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public int getPatientType() {
        return patientType;
    }

    public void setPatientType(int patientType) {
        this.patientType = patientType;
    }
}
