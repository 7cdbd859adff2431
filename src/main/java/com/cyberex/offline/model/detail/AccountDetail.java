/*
 * Serializable account detail pairing an AddressInfo with an Extra. It has only getters, so both
 * stay null unless a deserializer fills them.
 */
package com.cyberex.offline.model.detail;

import java.io.Serializable;

public class AccountDetail implements Serializable {
    private AddressInfo address;
    private Extra extra;

    public AddressInfo getAddress() {
        return this.address;
    }

    public Extra getExtra() {
        return this.extra;
    }
}
