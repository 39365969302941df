package com.lantalia.mediaplayer.ttml;

import org.xmlpull.v1.XmlPullParser;

class Util {
    
    static String getAttributeValue(XmlPullParser xpp,String attrName) {
        return getAttributeValue(xpp, attrName, null);
    }
    
    static String getAttributeValue(XmlPullParser xpp,String attrName,String nameSpace) {
        String retValue = null;
        int attrCount = xpp.getAttributeCount();
        
        for (int attrCountCnt = 0; attrCountCnt < attrCount; attrCountCnt++){
            String name = xpp.getAttributeName(attrCountCnt);
            String values = xpp.getAttributeNamespace(attrCountCnt);
            if (attrName == null) {
                if(nameSpace == null) {
                    return retValue;
                } else if (values != null && values.equals(nameSpace)) {
                    retValue = xpp.getAttributeValue(attrCountCnt);
                    return retValue;
                }
            } else {
                if (name != null && name.equals(attrName)) {
                    if (nameSpace == null || values == null) {
                        retValue = xpp.getAttributeValue(attrCountCnt);
                        return retValue;
                    } else if (values.equals(nameSpace)) {
                        retValue = xpp.getAttributeValue(attrCountCnt);
                        return retValue;
                    }
                }
            }
        }
        
        return retValue;
    }
    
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
            for (int attrCountCnt = 0; attrCountCnt < attrCount; attrCountCnt++){
                String name = xpp.getAttributeName(attrCountCnt);
                String values = xpp.getAttributeNamespace(attrCountCnt);
                if (values.equals(nameSpace)){
                    table.add(name,xpp.getAttributeValue(attrCountCnt));
                }
            }
            if(table.size() == 0) {
                table = null; 
            }
        }
        
        return table;
    }
}
