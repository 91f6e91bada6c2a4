/*
 * Two length levels, SHORT and MEDIUM, with no attached data.
 */
package com.zenvalio.core.util;

public enum LengthLevel {
    SHORT,
    MEDIUM
}
