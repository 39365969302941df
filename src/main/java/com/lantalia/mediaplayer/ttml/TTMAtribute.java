/*
 * Empty AtributeTable subclass that Util picks for attributes in the TTML metadata namespace.
 */
package com.lantalia.mediaplayer.ttml;

class TTMAtribute extends AtributeTable {
    public TTMAtribute() {
        super();
    }
}
