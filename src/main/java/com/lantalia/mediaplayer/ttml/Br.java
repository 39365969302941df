/*
 * Parses a br element. The constructor reads the element's own attributes, then walks the pull
 * parser forward. It collects metadata and animation children into lists created on first use, and
 * stops at the closing tag with the same name. Callers read the lists afterwards through the two
 * getters, which return null when no such child appeared.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Br extends Inline {
    
    protected Vector<Metadata> metadataTable;
    protected Vector<Animation> animationTable;
    
    protected Br(XmlPullParser p) throws XmlPullParserException, IOException {
    	super(p);
        inlineType = Inline.InlineType.BR;
        // Kept so the loop can stop at the matching end tag; for <br><metadata/></br> the inner
        // end tag differs, so only </br> returns.
        String start = p.getName();
        
        parseExtraXML(p);
        ttmAtribute = (TTMAtribute)Util.getAttributeValues(p, "http://www.w3.org/ns/ttml#metadata");
        
    	int event = p.next();
    	// Tags other than metadata and animation are skipped, but the loop still visits their
    	// children.
    	while (event != XmlPullParser.END_DOCUMENT) {
    		
    		switch (event) {
    			case XmlPullParser.START_TAG:
    				String tag = p.getName();
    				if (tag != null) {
    					if (Metadata.isMetaData(tag)) {
    			    		if (metadataTable == null)
    			    			metadataTable = new Vector<Metadata>();
                    		Metadata metadata = Metadata.parse(p);
                    		if (metadataTable != null && metadata != null)
                    			metadataTable.add(metadata);
    					} else if (Animation.isAnimation(tag)) {
    			    		if (animationTable == null)
    			    			animationTable = new Vector<Animation>();
    	            		Animation animation = Animation.parse(p);
    	            		if (animationTable != null && animation != null)
    	            			animationTable.add(animation);
    					}
    				}
    				break;
    			case XmlPullParser.END_TAG:
    				String endTag = p.getName();
            		if (endTag != null && endTag.equals(start))
            			return;
    				break;
    		}
    		event = p.next();
    	}
    }
    
    public Vector<Metadata> getMetadataTable() {
    	return metadataTable;
    }
    
    public Vector<Animation> getAnimationTable() {
    	return animationTable;
    }
}
