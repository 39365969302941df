/*
 * Static helpers that read attributes of the parser's current tag. One returns the first attribute
 * value matching a name, a namespace or both; the other copies the attributes of one known TTML
 * namespace into the table subclass chosen for that namespace.
 */
package com.lantalia.mediaplayer.ttml;

import org.xmlpull.v1.XmlPullParser;

class Util {
    
    static String getAttributeValue(XmlPullParser xpp,String attrName) {
        return getAttributeValue(xpp, attrName, null);
    }
    
    /**
     * Returns null when nothing matches or when both name and namespace are null.
     */
    static String getAttributeValue(XmlPullParser xpp,String attrName,String nameSpace) {
        int attrCount = xpp.getAttributeCount();
        
        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++){
            String name = xpp.getAttributeName(attrIndex);
            String attrNamespace = xpp.getAttributeNamespace(attrIndex);
            // With no name given, the first attribute in the requested namespace wins, whatever it
            // is called.
            if (attrName == null) {
                if(nameSpace == null) {
                    return null;
                } else if (attrNamespace != null && attrNamespace.equals(nameSpace)) {
                    return xpp.getAttributeValue(attrIndex);
                }
            } else {
                if (name != null && name.equals(attrName)) {
                    // A null namespace on either side counts as a match, so a name-only query
                    // takes the first attribute of that name in any namespace.
                    if (nameSpace == null || attrNamespace == null) {
                        return xpp.getAttributeValue(attrIndex);
                    } else if (attrNamespace.equals(nameSpace)) {
                        return xpp.getAttributeValue(attrIndex);
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gives null for a null or unknown namespace, and also when no attribute is in it, so callers
     * never get an empty table.
     */
    static AtributeTable getAttributeValues(XmlPullParser xpp,String nameSpace) {
        AtributeTable table = null;
        
        if (nameSpace==null){
            return table;
        } else if (nameSpace.equals("http://www.w3.org/ns/ttml")){
            table = new TTAtribute();
        } 
        if(nameSpace.equals("http://www.w3.org/ns/ttml#metadata")) {
            table = new TTMAtribute();
        } else if(nameSpace.equals("http://www.w3.org/ns/ttml#styling")) {
            table = new TTSAtribute();
        } 
        
        if(table != null) {
            int attrCount = xpp.getAttributeCount();
            for (int attrIndex = 0; attrIndex < attrCount; attrIndex++){
                String name = xpp.getAttributeName(attrIndex);
                String attrNamespace = xpp.getAttributeNamespace(attrIndex);
                if (attrNamespace.equals(nameSpace)){
                    table.add(name,xpp.getAttributeValue(attrIndex));
                }
            }
            if(table.size() == 0) {
                table = null; 
            }
        }
        
        return table;
    }
}
