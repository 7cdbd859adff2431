/*
 * Wraps a single address string that Gson reads from the JSON key "Value".
 */
package com.cyberex.offline.model.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    @SerializedName("Value")
    private String value;

    public String getValue() {
        return this.value;
    }
}
