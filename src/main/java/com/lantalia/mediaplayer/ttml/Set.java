/*
 * Parses a set element from an XML pull parser, reading past its children and keeping those the
 * metadata helper recognizes in a vector that the getter exposes.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Set extends Animation {
    /**
     * Stays null until the first recognized metadata child, so the getter returns null rather than
     * an empty vector when there were none.
     */
    protected Vector<Metadata> metadataTable;
    
    /**
     * The parser must sit on the element's start tag, because that name is the stop marker;
     * returns at the matching end tag or at end of document.
     */
    protected Set(XmlPullParser xpp)throws XmlPullParserException,IOException {
        String startName = xpp.getName();
        parseExtraXML(xpp);
        
        // Collect metadata children until the matching end tag is reached
        int eventType = xpp.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = xpp.getName();
                    if (name != null && Metadata.isMetaData(name)) {
                        if (metadataTable == null) {
                            metadataTable = new Vector<Metadata>();
                        }
                        Metadata metadata = Metadata.parse(xpp);
                        metadataTable.add(metadata);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = xpp.getName();
                    if (name != null && name.equals(startName)) {
                        // Returning here leaves the parser on this end tag for the caller to
                        // continue from.
                        return;
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }
    
    public Vector<Metadata> getMetadataTable() {
        return metadataTable;
    }
}
