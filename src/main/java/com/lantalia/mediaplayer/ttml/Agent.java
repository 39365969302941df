package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Agent extends Metadata {

    protected String agentType;
    protected Vector<PCDATA> names = new Vector<PCDATA>();

    public static Agent parse(XmlPullParser p) throws XmlPullParserException, IOException {
        Agent agent = new Agent();
        String start = p.getName();
        agent.parseXML(p);
        agent.type = MetaDataType.AGENT;
        agent.agentType = Util.getAttributeValue(p, "type");

        int event = p.next();
        while (event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && start.equals(p.getName()))) {
            if (event == XmlPullParser.START_TAG && "name".equals(p.getName())
                    && p.next() == XmlPullParser.TEXT) {
                agent.names.add(new PCDATA(p.getText()));
            }
            event = p.next();
        }
        return agent;
    }
}
