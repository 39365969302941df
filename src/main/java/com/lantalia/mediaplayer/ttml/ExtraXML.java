package com.lantalia.mediaplayer.ttml;

import org.xmlpull.v1.XmlPullParser;

class ExtraXML extends XML {

    protected TTMAtribute ttmAtribute;
    protected TTSAtribute ttsAtribute;

    protected void parseExtraXML(XmlPullParser p) {
        parseXML(p);
        ttsAtribute = (TTSAtribute)Util.getAttributeValues(p, "http://www.w3.org/ns/ttml#styling");
    }
}
