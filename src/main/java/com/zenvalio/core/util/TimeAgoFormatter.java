/*
 * Formats how long ago a Unix timestamp in seconds was, as a count with a unit letter. It tries
 * year, week, day, hour and minute thresholds from the largest down and floors the quotient.
 */
package com.zenvalio.core.util;

public abstract class TimeAgoFormatter {
    public static String timeAgo(long timestamp) {
        double now = System.currentTimeMillis()/1000;
        double seconds = now - timestamp;

        // Example: 90,000 seconds is under a week but at least a day, so floor(1.04) gives 1d.
        if(seconds >= 3.1556925993600003E07) {
            return (int) Math.floor(seconds/3.1556925993600003E07) + "y";
        } else if(seconds >= 7*24*60*60) {
            return (int) Math.floor(seconds/(7*24*60*60)) + "w";
        } else if(seconds >= 24*60*60) {
            return (int) Math.floor(seconds/(24*60*60)) + "d";
        } else if(seconds >= 60*60) {
            return (int) Math.floor(seconds/(60*60)) + "h";
        } else if(seconds >= 60) {
            return (int) Math.floor(seconds/(60)) + "m";
        } else {
            // Anything under a minute, including a timestamp in the future, shows 1m.
            return "1m";
        }
    }
}
