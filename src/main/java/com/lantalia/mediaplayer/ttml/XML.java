package com.lantalia.mediaplayer.ttml;

import org.xmlpull.v1.XmlPullParser;

class XML {

    static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    protected String id;
    protected String lang;
    protected String space;

    protected void parseXML(XmlPullParser p) {
        id = Util.getAttributeValue(p, "id", XML_NAMESPACE);
        lang = Util.getAttributeValue(p, "lang", XML_NAMESPACE);
        space = Util.getAttributeValue(p, "space", XML_NAMESPACE);
    }
}
