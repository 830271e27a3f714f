/*
 * Ways an ad is shown; AdInfo and AdListRequest default to HTMLBanner.
 */
package com.cyrelix.adlivo.type;

public enum ShowType {
	HTMLBanner, Full, Arounders, CityNews
}
