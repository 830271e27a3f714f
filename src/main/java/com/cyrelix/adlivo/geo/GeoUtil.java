package com.cyrelix.adlivo.geo;

public final class GeoUtil {
	private static final double METRES_PER_DEGREE = 111320.0;

	// degrees of latitude per metre
	public static double latitudeFactor(double latitude) {
		return 1.0 / METRES_PER_DEGREE;
	}

	// degrees of longitude per metre at that latitude
	public static double longitudeFactor(double latitude) {
		return 1.0 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
	}
}
