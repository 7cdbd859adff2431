package com.cyberex.offline.model.detail;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private String value;

    public String getValue() {
        return this.value;
    }
}
