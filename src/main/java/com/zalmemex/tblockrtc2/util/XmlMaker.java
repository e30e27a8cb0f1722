/*
 * Concatenates the four licence fields into one fixed-order XML document with a UTF-8 declaration.
 */
package com.zalmemex.tblockrtc2.util;

/**
 * Builds the XML body LicenseClient posts to the licence server.
 */
public class XmlMaker {
    public static String makeLicenseXML(String accessToken, String packageName, String macAddress, String tbleToken) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<license>");
        // Each value is written verbatim between its tags, so it must already be valid XML text; a
        // null value becomes the text null.
        xml.append("<accessToken>").append(accessToken).append("</accessToken>");
        xml.append("<packageName>").append(packageName).append("</packageName>");
        xml.append("<macAddress>").append(macAddress).append("</macAddress>");
        xml.append("<tbleToken>").append(tbleToken).append("</tbleToken>");
        xml.append("</license>");
        return xml.toString();
    }
}
