/*
 * Content kinds of an ad; full-screen ads of kind Image have their image cached as type 10.
 */
package com.cyrelix.adlivo.type;

public enum ContentType {
	None, LinkURL, Image
}
