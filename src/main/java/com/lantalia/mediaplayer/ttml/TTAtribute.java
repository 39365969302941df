/*
 * Empty AtributeTable subclass that Util picks for attributes in the base TTML namespace.
 */
package com.lantalia.mediaplayer.ttml;

class TTAtribute extends AtributeTable {
    public TTAtribute() {
        super();
    }
}
