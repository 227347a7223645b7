/*
 * Both fields are set only by the constructor and have getters but no setters.
 */
package com.pribelio.doctor.protocol.bean;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
