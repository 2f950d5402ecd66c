/*
 * Writes the whole document in one pass into a StringBuilder: a fixed XML declaration, then the
 * three sections in a fixed order, each a run of leaf elements written by addElement. Element
 * names go in as they are, and only the values are escaped, so the model never has to supply
 * markup.
 */
package com.jallalia.ftalk.util;

/**
 * Builds the login_request document sent to the customer server. Device details go under
 * system_info, this build under client_info and the user under user_info; a null value gives an
 * empty element.
 */
public class CreateXML {

	public String createXMLFromModel(XMLModel model) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<" + XMLServerConstant.LOGIN_REQUEST + ">");

		xml.append("<" + XMLServerConstant.SYSTEM_INFO + ">");
		addElement(xml, XMLServerConstant.OS_VERSION, model.getOsVersion());
		addElement(xml, XMLServerConstant.COUNTRY, model.getCountry());
		addElement(xml, XMLServerConstant.LANGUAGE, model.getLanguage());
		xml.append("</" + XMLServerConstant.SYSTEM_INFO + ">");

		xml.append("<" + XMLServerConstant.CLIENT_INFO + ">");
		addElement(xml, XMLServerConstant.CLIENT_ID, model.getClientID());
		addElement(xml, XMLServerConstant.CLIENT_VERSION, model.getClientVersion());
		addElement(xml, XMLServerConstant.BRAND, model.getBrand());
		addElement(xml, XMLServerConstant.ORIGIN, model.getOrigin());
		addElement(xml, XMLServerConstant.REFERAL, model.getReferral());
		xml.append("</" + XMLServerConstant.CLIENT_INFO + ">");

		xml.append("<" + XMLServerConstant.USER_INFO + ">");
		addElement(xml, XMLServerConstant.USER_ID, model.getUserId());
		addElement(xml, XMLServerConstant.BROWSER_TYPE, model.getBrowserType());
		addElement(xml, XMLServerConstant.BROWSER_VERSION, model.getBrowserVersion());
		xml.append("</" + XMLServerConstant.USER_INFO + ">");

		xml.append("</" + XMLServerConstant.LOGIN_REQUEST + ">");
		return xml.toString();
	}

	private void addElement(StringBuilder xml, String name, String value) {
		xml.append("<" + name + ">");
		if (value != null) {
			// The ampersand must be replaced first, or the entities made by the later replacements
			// would be escaped again: "a<b" gives "a&lt;b", but with the ampersand replaced last
			// it would end up as "a&amp;lt;b".
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;")
					.replace("'", "&apos;"));
		}
		xml.append("</" + name + ">");
	}
}
