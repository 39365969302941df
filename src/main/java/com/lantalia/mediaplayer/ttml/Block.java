package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Block extends ExtraXML {

    enum BlockType {
        DIV
    }

    protected BlockType blockType;
    protected Vector<Metadata> metadataTable;
    protected Vector<Animation> animationTable;

    public static Block parse(XmlPullParser p) throws XmlPullParserException, IOException {
        return new Div(p);
    }

    public static boolean isBlock(String tagName) {
        return tagName.equals("div");
    }
}
