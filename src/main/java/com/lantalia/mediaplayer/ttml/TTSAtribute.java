/*
 * Empty AtributeTable subclass that Util picks for attributes in the TTML styling namespace.
 */
package com.lantalia.mediaplayer.ttml;

class TTSAtribute extends AtributeTable {
    public TTSAtribute() {
        super();
    }
}
