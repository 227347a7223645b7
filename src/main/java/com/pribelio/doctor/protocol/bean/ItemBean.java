/*
 * Like IdNamePair but mutable: id and name are set through setters after the default constructor
 * runs.
 */
package com.pribelio.doctor.protocol.bean;

/*
 * 编号/名称组件
 */
public class ItemBean {
    private int id;
    private String name;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
