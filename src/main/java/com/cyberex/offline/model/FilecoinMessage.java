/*
 * Gson data object for a Filecoin message, with each field mapped to a capitalized JSON key such
 * as "GasLimit" or "Nonce". The gas limit is a long, and the message is read-only after parsing
 * except for params, which setParams can replace.
 */
package com.cyberex.offline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilecoinMessage implements Serializable {
    @SerializedName("Version")
    private int version;
    @SerializedName("To")
    private String to;
    @SerializedName("From")
    private String from;
    @SerializedName("Nonce")
    private int nonce;
    /**
     * Value, GasFeeCap and GasPremium are kept as text, so Gson copies these amounts as given
     * without converting them to numbers.
     */
    @SerializedName("Value")
    private String value;
    @SerializedName("GasLimit")
    private long gasLimit;
    @SerializedName("GasFeeCap")
    private String gasFeeCap;
    @SerializedName("GasPremium")
    private String gasPremium;
    @SerializedName("Method")
    private int method;
    @SerializedName("Params")
    private String params;


    public String getFrom() {
        return from;
    }

    public String getGasFeeCap() {
        return gasFeeCap;
    }

    public long getGasLimit() {
        return gasLimit;
    }

    public String getGasPremium() {
        return gasPremium;
    }

    public int getMethod() {
        return method;
    }

    public int getNonce() {
        return nonce;
    }

    public String getParams() {
        return params;
    }

    public String getTo() {
        return to;
    }

    public String getValue() {
        return value;
    }

    public int getVersion() {
        return version;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
