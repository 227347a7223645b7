/*
 * Serializable holder of one comment with its author's details, a praise flag and count, the text
 * and a creation time, all in public fields.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

public class HotspotComment implements Serializable
{
    public long commentId;
    public long doctorId;
    public String doctorAvatar;
    public String doctorName;

    public String doctorHospital;
    public String doctorDepartmentName;

    public int isPraise;
    public int praiseCount;
    public String commentText;
    public String createTime;
}
