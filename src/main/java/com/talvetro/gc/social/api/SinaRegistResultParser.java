/*
 * Parses an XML registration response into a RegistResult by scanning the root element's direct
 * children and copying the value of the first child of each recognised element, matched
 * case-insensitively. Any parse or structure error is rethrown as a RuntimeException, so a caller
 * never gets null back.
 */
package com.talvetro.gc.social.api;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SinaRegistResultParser {
	
	public static RegistResult parse(String resp){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
		// refuse DTDs and entity expansion where the parser supports it
		try {
			// A parser without this feature throws ParserConfigurationException, which is ignored
			// so parsing still proceeds.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		dbf.setExpandEntityReferences(false);
	    try {    
	        DocumentBuilder db = dbf.newDocumentBuilder();  

	        Document document = db.parse(new ByteArrayInputStream(resp.getBytes()));   
	     
	        Element root = document.getDocumentElement(); 
	        NodeList nodeList = root.getChildNodes();
	        RegistResult rr = new RegistResult();
	        
	        // Unknown names and nested elements are skipped, leaving their fields null. A repeated
	        // element overwrites the earlier value. An empty element makes getFirstChild null, and
	        // the resulting NullPointerException comes out as the RuntimeException below.
	        for (int i = 0; i < nodeList.getLength(); i++){
	        	Node node = nodeList.item(i);
	        	String nodeName = node.getNodeName();
	        	if (nodeName.equalsIgnoreCase("register")){
	        		rr.register = node.getFirstChild().getNodeValue();
	        		Log.e("", "rr.register:"+rr.register);
	        		
	 	        }else if (nodeName.equalsIgnoreCase("activate")){
	        		rr.activate = node.getFirstChild().getNodeValue();
	        		Log.e("", "rr.activate:"+rr.activate);

	 	        }else if (nodeName.equalsIgnoreCase("oauth_token")){
	 	        	rr.oauth_token = node.getFirstChild().getNodeValue();
	 	        }else if (nodeName.equalsIgnoreCase("oauth_token_secret")){
	 	        	rr.oauth_token_secret = node.getFirstChild().getNodeValue();
	 	        }else if (nodeName.equalsIgnoreCase("weibo_token")){
	 	        	rr.weibo_token = node.getFirstChild().getNodeValue();
	 	        	
	 	        }
	        	
	        }
	        return rr;
	         
	    } catch (Exception e) {    
	    	throw new RuntimeException(e);
	    }
	}

}
