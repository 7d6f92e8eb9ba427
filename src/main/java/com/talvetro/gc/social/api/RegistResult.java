/*
 * Holds the registration and token values SinaRegistResultParser reads from XML.
 */
package com.talvetro.gc.social.api;

public class RegistResult {
	public String register;
	public String activate;
	
	public String oauth_token;
	public String oauth_token_secret;
	
	public String weibo_token;

}
