/*
 * Parses a features element the same way extensions are parsed. parse builds an instance and calls
 * parseFeatures with the parser on the opening tag. That method reads the element's attributes,
 * then walks forward, collecting metadata children and feature tags into lists created lazily.
 * Other tags are ignored, and a list stays null if nothing was added.
 */
package com.lantalia.mediaplayer.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Features extends XML {
    
    protected Vector<Metadata> metadataTable;
    protected Vector<Feature> featureTable;
    	
    private Features() {
    }
    
    public void parseFeatures(XmlPullParser p) throws XmlPullParserException, IOException {
        String start = p.getName();
        
    	parseXML(p);
    	
    	// The loop ends at the first end tag matching the opening name, leaving the parser on it,
    	// or at end of document.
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
    					} else {
    						// Only the exact name "feature" is collected; other names fall through
    						// without effect.
    						if (tag.equals("feature")) {
    				    		if (featureTable == null)
    				    			featureTable = new Vector<Feature>();
        	            		Feature feature = Feature.parse(p);
        	            		if (feature != null && featureTable != null)
        	            			featureTable.add(feature);
    						}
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
    
    public static Features parse(XmlPullParser p) throws XmlPullParserException, IOException {
    	Features features = new Features();
    	
    	features.parseFeatures(p);
    	
    	return features;
    }
    
    public Vector<Metadata> getMetadataTable() {
    	return metadataTable;
    }
    
    public Vector<Feature> getFeatureTable() {
    	return featureTable;
    }
}
