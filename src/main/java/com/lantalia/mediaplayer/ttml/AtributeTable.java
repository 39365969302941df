package com.lantalia.mediaplayer.ttml;

import java.util.Hashtable;

class AtributeTable {

    private Hashtable<String, String> values = new Hashtable<String, String>();

    public AtributeTable() {
    }

    public void add(String name, String value) {
        values.put(name, value);
    }

    public int size() {
        return values.size();
    }
}
