/*
 * Parses a div element into a block. It reads its own attributes, then steps through child events,
 * sending metadata, animation and nested block tags to their parsers. The results go into lists
 * created on first use. Parsing ends at the first end tag whose name matches the div's own, or at
 * end of document.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Div extends Block {

    protected Vector<Block> blockTable;

    public Div(XmlPullParser p) throws XmlPullParserException, IOException {
        blockType = BlockType.DIV;
        // Name of the opening tag, compared against each end tag to find where this div closes.
        String start = p.getName();
        parseExtraXML(p);
        ttmAtribute = (TTMAtribute)Util.getAttributeValues(p, "http://www.w3.org/ns/ttml#metadata");

    	int event = p.next();
    	while (event != XmlPullParser.END_DOCUMENT) {
    		
    		switch (event) {
    			case XmlPullParser.START_TAG:
    				String tag = p.getName();
    				
    				if (tag != null) {
    					if (Metadata.isMetaData(tag)) {
    			    		if (metadataTable == null)
    			    			metadataTable = new Vector<Metadata>();
                    		Metadata metadata = Metadata.parse(p);
                    		metadataTable.add(metadata);
    					} else if (Animation.isAnimation(tag)) {
    			    		if (animationTable == null)
    			    			animationTable = new Vector<Animation>();
    	            		Animation animation = Animation.parse(p);
    	            		animationTable.add(animation);
    					} else if (Block.isBlock(tag)) {
    			    		if (blockTable == null)
    			    			blockTable = new Vector<Block>();
    	            		Block block = Block.parse(p);
    	            		blockTable.add(block);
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
    
    public Vector<Block> getBlockTable() {
    	return blockTable;
    }
}
