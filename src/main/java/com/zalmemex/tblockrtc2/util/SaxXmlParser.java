/*
 * Process-wide singleton that parses an XML string with one shared LicenseXmlHandler. When each
 * document ends, that handler sends a LICENSE_RESPONSE message to whatever Handler was last set
 * here.
 */
package com.zalmemex.tblockrtc2.util;

import android.os.Handler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxXmlParser {
    private final String isErrorTag = "isError";
    private final String errorCodeTag = "errorCode";
    private final String errorMessageTag = "errorMessage";

    private final String codeTag = "Code";
    private final String messageTag = "Message";

    private static SaxXmlParser instance = null;

    /**
     * When null, replies are still parsed but no message is sent.
     */
    Handler handler = null;

    /**
     * One handler instance serves every parse, so its response object and current tag carry over
     * from one document to the next unless they are overwritten.
     */
    DefaultHandler saxHandler = new LicenseXmlHandler(this);

    public SaxXmlParser() {

    }

    public static SaxXmlParser getInstance() {
        if (instance == null) {
            instance = new SaxXmlParser();
        }
        return instance;
    }

    /**
     * A new factory and parser are built on each call. Parse and configuration exceptions are only
     * printed, and nothing here signals the failure to the caller.
     */
    public void parserXml(String xml) {
        SAXParserFactory factory;

        try {
            factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            try {
                parser.parse(new InputSource(new StringReader(xml)), saxHandler);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException saxe) {
            saxe.printStackTrace();
        }
    }

    /**
     * Replaces any previous target; LicenseClient's constructor calls this with its result
     * handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
