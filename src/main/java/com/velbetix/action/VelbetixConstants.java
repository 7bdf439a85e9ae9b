package com.velbetix.action;

public class VelbetixConstants {
	
	public final static String url_gethost = "http://napi.adservice.example/Hosts";
	
}
