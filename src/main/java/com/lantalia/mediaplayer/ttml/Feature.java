package com.lantalia.mediaplayer.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Feature extends XML {

    protected String value;
    protected PCDATA designator;

    public static Feature parse(XmlPullParser p) throws XmlPullParserException, IOException {
        Feature feature = new Feature();
        feature.parseXML(p);
        feature.value = Util.getAttributeValue(p, "value");
        if (p.next() == XmlPullParser.TEXT) {
            feature.designator = new PCDATA(p.getText().trim());
        }
        return feature;
    }
}
