/*
 * Mutable pair of a key type and a private key string, filled by WalletManager.parseKeyJson from
 * the "Type" and "PrivateKey" JSON fields.
 */
package com.cyberex.offline.model;

public class KeyData {
    String type;
    String privateKey;

    public String getPrivateKey() {
        return this.privateKey;
    }

    public String getType() {
        return this.type;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setType(String type) {
        this.type = type;
    }
}
