/*
 * Empty serializable type that AccountDetail holds as its extra part.
 */
package com.cyberex.offline.model.detail;

import java.io.Serializable;

public class Extra implements Serializable {
}
