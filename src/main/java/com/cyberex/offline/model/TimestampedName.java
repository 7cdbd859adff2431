/*
 * Serializable name paired with a timestamp, ordered so that later timestamps sort first.
 */
package com.cyberex.offline.model;

import java.io.Serializable;

public class TimestampedName implements Serializable, Comparable {

    private long timestamp;
    private String name;

    public TimestampedName(String name, String signature, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof TimestampedName) {
            // The arguments are swapped, which makes the order descending: with this at 5 and o at
            // 9, Long.compare(9, 5) gives 1, so this sorts after o.
            return Long.compare(((TimestampedName) o).getTimestamp(), this.timestamp);
        }
        // Any object that is not a TimestampedName, null included, yields -1 and places this
        // first.
        return -1;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
