/*
 * SAX handler that turns a document of parameter elements into a name-to-value map and gives it to
 * the application when parsing ends. Each parameter start tag records its name and enc attributes,
 * the characters callback collects text, and each value end tag stores that text under the most
 * recently recorded name, decrypting it first when enc is 1.
 */
package com.jallalia.ftalk.util;

import android.app.Application;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {

	private FTalkApplication fTalkApplication;

	public XmlParser(Application appl){
		fTalkApplication = (FTalkApplication) appl;
	}

	private String parameterName;
	HashMap<String, String> result;
	private String encInfoContent ;

	private StringBuilder content;


		@SuppressWarnings("unchecked")
		public void startDocument() throws SAXException {
			result = new HashMap();
		}


		@SuppressWarnings("unchecked")
		public void endDocument() throws SAXException {
			fTalkApplication.setResponseFromServer(result);
		}


		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Resetting the buffer at every start tag means a value element's text holds only the
			// characters after its own start tag.
			content = new StringBuilder();
			if((qName!= null && qName.equals("parameter")) && (atts.getValue("name") != null)){
				parameterName = atts.getValue("name");
				if (atts.getValue("enc") != null) {
					encInfoContent = atts.getValue("enc");
				}else{
					// A missing enc attribute becomes the text null, so endElement stores that
					// parameter's value as plain text.
					encInfoContent = "null";
				}
			}
		}


		@SuppressWarnings("unchecked")
		@Override
		public void endElement (String uri, String localName, String qName) throws SAXException{
			 if (localName.equalsIgnoreCase("value")) {
		    		// parameters marked enc='1' carry an encrypted value
		    		if (encInfoContent.equals("1")){
		    			result.put(parameterName, CipherFTalk.decrypt(content.toString(), "DECRYPTION_KEY_PLACEHOLDER"));
		    		}else {
		    			result.put(parameterName, content.toString());
		    		}
		      }
		}


		@Override 
		public void characters(char ch[], int start, int length)
			      throws SAXException {
				content.append(ch, start, length);
			    super.characters(ch, start, length);
			  }

}
