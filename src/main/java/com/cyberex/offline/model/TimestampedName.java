package com.cyberex.offline.model;

import java.io.Serializable;

public class TimestampedName implements Serializable, Comparable {

    private long timestamp;
    private String name;

    public TimestampedName(String walletName, String version, long latestEventTime) {
        this.name = walletName;
        this.timestamp = latestEventTime;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof TimestampedName) {
            return Long.compare(((TimestampedName) o).getTimestamp(), this.timestamp);
        }
        return -1;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
