package com.lantalia.mediaplayer.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Inline extends ExtraXML {

    enum InlineType {
        BR
    }

    protected InlineType inlineType;

    protected Inline(XmlPullParser p) throws XmlPullParserException, IOException {
        p.require(XmlPullParser.START_TAG, null, null);
    }
}
