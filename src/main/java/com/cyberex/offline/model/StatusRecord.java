/*
 * Plain holder for a status code with a name and a value; the fields are package-private, so
 * same-package code can set them without the setters.
 */
package com.cyberex.offline.model;

public class StatusRecord {
    int code;
    String name;
    String value;

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
