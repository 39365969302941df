/*
 * Models metadata children of timed-text elements. The static parse picks a kind from the current
 * tag name. It then either fills a fresh instance with namespace attributes, styling attributes
 * and, for leaf kinds, the text that follows, or hands the whole tag to Agent.parse. isMetaData
 * lists the tag names callers check before calling parse.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Metadata extends XML {

	enum MetaDataType {
		TOP,
		ACTOR,
		AGENT,
		COPYRIGHT,
		DESC,
		NAME,
		TITLE
	}

    protected MetaDataType type;
    protected TTSAtribute ttsAtribute;
    protected PCDATA content;

    protected Metadata() {
    }
    
    private void parseMetadata(XmlPullParser p, MetaDataType type)
    		throws XmlPullParserException, IOException {
    	
    	this.parseXML(p);
    	this.ttsAtribute = (TTSAtribute)Util.getAttributeValues(p, "http://www.w3.org/ns/ttml#styling");
    	this.type = type;
    	
    	// A top-level metadata tag reads no text, so the parser stays on its start tag and the
    	// caller's loop then meets the nested tags itself.
    	if (MetaDataType.TOP != type) {
    		// Advances one event; content is set only when that event is text, so an empty title
    		// leaves content null.
    		if (p.next() == XmlPullParser.TEXT) {
            	this.content = new PCDATA(p.getText());
    		}
    	}
    }
    
    public static Metadata parse(XmlPullParser p) throws XmlPullParserException, IOException {
        Metadata metadata = new Metadata();
        
        String metaType = p.getName();
        if (metaType != null) {
	        if (metaType.equals("metadata")) {
	            metadata.parseMetadata(p, MetaDataType.TOP);
	        } else if (metaType.equals("agent"))
	        	metadata = Agent.parse(p);
	        else if (metaType.equals("copyright"))
	        	metadata.parseMetadata(p, MetaDataType.COPYRIGHT);
	        else if (metaType.equals("desc"))
	        	metadata.parseMetadata(p, MetaDataType.DESC);
	        else if (metaType.equals("title"))
	        	metadata.parseMetadata(p, MetaDataType.TITLE);
        }
        
        return metadata;
    }
    
    public static boolean isMetaData(String tagName) {
        return (tagName.equals("metadata") ||
        		tagName.equals("agent") ||
        		tagName.equals("copyright") ||
        		tagName.equals("desc") ||
        		tagName.equals("title"));
    }
    
    public TTSAtribute getTtsAtribute() {
    	return ttsAtribute;
    }
    
    public MetaDataType getType() {
    	return type;
    }
    
    public PCDATA getContent() {
    	return content;
    }
}
