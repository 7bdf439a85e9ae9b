/*
 * Holds the host-lookup endpoint URL used by the Velbetix classes.
 */
package com.velbetix.action;

public class VelbetixConstants {
	
	public final static String url_gethost = "https://napi.adservice.example/Hosts";
	
}
