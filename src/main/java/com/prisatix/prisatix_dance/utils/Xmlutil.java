/*
 * Returns the text of the first element named code in an XML string, or null when none exists or
 * parsing fails.
 */
package com.prisatix.prisatix_dance.utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml文件的utils功能
 */

public class Xmlutil {

    public static String getcode(String xml) {
        XmlPullParser parser;
        String newcode = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // getName is null for events that are not tags, so only a tag named code matches, and
            // the loop stops at the first one.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                if ("code".equals(tagName)) {
                    // nextText reads the element's text and moves to its end tag; a child element
                    // inside code makes it throw, and the catch turns that into null.
                    newcode = parser.nextText();
                    break;
                } else {
                    eventType = parser.next();
                }
            }
            return newcode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
