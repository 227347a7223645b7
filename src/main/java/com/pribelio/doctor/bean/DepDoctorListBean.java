/*
 * Plain holder for one doctor entry in a department listing, with only plain getters and setters
 * and no checks. The fields are named after snake_case keys, so a mapper that matches on field
 * names, as Gson does by default, can fill it without annotations.
 */
package com.pribelio.doctor.bean;

public class DepDoctorListBean {

    private String doctor_addr;
    private String doctor_dep;
    private String doctor_headimg;
    /**
     * The doctor id is text, not a number, so compare it with equals rather than ==.
     */
    private String doctor_id;
    /**
     * Stays 0 until set; this class counts nothing itself.
     */
    private int doctor_order_num;
    private String doctor_specialty;
    private String doctor_title;
    private String platform_tab;
    private String platform_title;
    /**
     * Stored as an int rather than a boolean. Nothing here limits it to 0 or 1, so code that reads
     * it should handle any value it is given.
     */
    private int today_is_full;
    private String user_name;

    public String getDoctor_addr() {
        return doctor_addr;
    }

    public String getDoctor_dep() {
        return doctor_dep;
    }

    public String getDoctor_headimg() {
        return doctor_headimg;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public int getDoctor_order_num() {
        return doctor_order_num;
    }

    public String getDoctor_specialty() {
        return doctor_specialty;
    }

    public String getDoctor_title() {
        return doctor_title;
    }

    public String getPlatform_tab() {
        return platform_tab;
    }

    public String getPlatform_title() {
        return platform_title;
    }

    public int getToday_is_full() {
        return today_is_full;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setDoctor_addr(String doctor_addr) {
        this.doctor_addr = doctor_addr;
    }

    public void setDoctor_dep(String doctor_dep) {
        this.doctor_dep = doctor_dep;
    }

    public void setDoctor_headimg(String doctor_headimg) {
        this.doctor_headimg = doctor_headimg;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setDoctor_order_num(int doctor_order_num) {
        this.doctor_order_num = doctor_order_num;
    }

    public void setDoctor_specialty(String doctor_specialty) {
        this.doctor_specialty = doctor_specialty;
    }

    public void setDoctor_title(String doctor_title) {
        this.doctor_title = doctor_title;
    }

    public void setPlatform_tab(String platform_tab) {
        this.platform_tab = platform_tab;
    }

    public void setPlatform_title(String platform_title) {
        this.platform_title = platform_title;
    }

    public void setToday_is_full(int today_is_full) {
        this.today_is_full = today_is_full;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
