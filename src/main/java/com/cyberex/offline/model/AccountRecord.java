/*
 * Holds one account entry: an index and a label fixed at construction, plus an active flag that
 * starts true and is the only value that can change afterwards.
 */
package com.cyberex.offline.model;

public class AccountRecord {
    private String label;
    private int index;
    private boolean active;

    public AccountRecord(int index, String label) {
        this.index = index;
        this.label = label;
        this.active = true;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
