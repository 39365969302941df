package com.lantalia.mediaplayer.ttml;

class PCDATA {

    protected String text;

    public PCDATA(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
