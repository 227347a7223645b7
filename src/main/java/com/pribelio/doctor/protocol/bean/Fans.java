/*
 * Serializable holder for one user's int id and two strings, name and headUrl, kept as public
 * fields.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class Fans implements Serializable {
    /**
     * 用户id
     */
    public int userId;
    
    /**
     * 用户姓名
     */
    public String name;
    
    /**
     * 用户头像
     */
    public String headUrl;
    
}
