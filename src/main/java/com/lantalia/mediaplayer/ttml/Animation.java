/*
 * Recognizes animation child tags and builds animation objects from them; only the tag name "set"
 * counts, and parse always builds a Set from the parser.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Animation extends ExtraXML {
    
    protected Animation() {
    }
    
    public void parseAnimation(XmlPullParser p) {
    }
    
    public static Animation parse(XmlPullParser p)
    		throws XmlPullParserException, IOException {
        return new Set(p);
    }
    
    public static boolean isAnimation(String tagName) {
        return (tagName.equals("set"));
    }

}
