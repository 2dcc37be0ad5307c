/*
 * Pulls single text values out of XML strings: the central config's link and interval tags, and
 * the fields of a message. Every getter parses its whole argument again with getDomElement, takes
 * the first element with its tag name and returns the value of that element's first child node.
 * The parse result and lookups are kept in the shared fields doc, nl and nd, which each call
 * overwrites, so one instance should not serve calls from several threads at once.
 */
package com.bit.uniondaily.messaging;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParserForLink {

    private Document doc;
    private Node nd;
    private NodeList nl;

    /**
     * The argument is the central config as XML text, read through a StringReader. Three cases
     * throw NullPointerException: unparseable input, a missing tag, or an empty element with no
     * child node.
     */
    public String getLinkFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("news_link_android");
        // Only the first element with this tag counts, and later duplicates are ignored; item(0)
        // is null when the tag is absent.
        nd = nl.item(0);
        // For <url>abc</url> this returns the text node's value abc, with any whitespace kept
        // exactly as written.
        return nd.getFirstChild().getNodeValue();
    }

    public String getMessageFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("message_link");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    /**
     * Interval tags come back as raw text, so callers must convert them to numbers themselves.
     */
    public String getIntervalFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("message_interval");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    public String getPingIntervalFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("message_ping_interval");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    public String getAdvFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("ads_link");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    public String getConfigLinkFromCentral(String centralXml) {
        doc = getDomElement(centralXml);
        nl = doc.getElementsByTagName("config_link");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    /**
     * Swallows configuration, parse and read errors and returns null, so a failure surfaces only
     * later, as a NullPointerException when a getter calls getElementsByTagName.
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities from being resolved; ignored where the parser lacks these features
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The input is already decoded text read through a StringReader, so the parser does
            // not choose a byte encoding here.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        }
        return doc;
    }

    /**
     * The message getters from here on apply the same first-tag lookup to one message document
     * instead of the central config.
     */
    public String getMessageDes(String message) {
        doc = getDomElement(message);
        nl = doc.getElementsByTagName("message_decr");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }


    public String getMessageType(String message) {
        doc = getDomElement(message);
        nl = doc.getElementsByTagName("message_type");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    public String getMessageActionType(String message) {
        doc = getDomElement(message);
        nl = doc.getElementsByTagName("action_type");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }


    public String getMessageLanguage(String message) {
        doc = getDomElement(message);
        nl = doc.getElementsByTagName("language");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }

    public String getMessageUrl(String message) {
        doc = getDomElement(message);
        nl = doc.getElementsByTagName("url");
        nd = nl.item(0);
        return nd.getFirstChild().getNodeValue();
    }


}
