/*
 * Serializable record of one wallet in the saved wallet list: an address, a private key and a
 * mnemonic as given by the caller, plus a display name. WalletManager fills the secret fields with
 * Base64 ciphertext from KeyStoreCipher, not with plain values.
 */
package com.cyberex.offline.model;

import java.io.Serializable;

public class WalletInfo implements Serializable {
    /**
     * New wallets are named "FilWallet" until setWalletName is called. WalletManager copies the
     * existing name when the address is already listed.
     */
    private String walletName = "FilWallet";
    private String address;
    private String privateKey;

    private String mnemonic;

    public WalletInfo() {
    }

    public WalletInfo(String privateKey, String publicKey, String address) {
        this.privateKey = privateKey;
        this.address = address;
    }

    public WalletInfo(String mnemonic, String privateKey, String publicKey, String address) {
        this.mnemonic = mnemonic;
        this.privateKey = privateKey;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getWalletName() {
        return walletName;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }
}
