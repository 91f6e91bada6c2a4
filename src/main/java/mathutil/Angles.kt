package mathutil

/** This angle, given in degrees, in radians. */
fun Double.toRadians(): Double = Math.toRadians(this)

/** This angle, given in radians, in degrees. */
fun Double.toDegrees(): Double = Math.toDegrees(this)
