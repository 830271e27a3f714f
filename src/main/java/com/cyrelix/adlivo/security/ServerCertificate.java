/*
 * Empty type of the server certificate arrays passed to AppContext.initialize.
 */
package com.cyrelix.adlivo.security;

public class ServerCertificate {
}
