/*
 * Carries the input and output int arrays TFT passes to its native configure call.
 */
package com.zalmemex.tblock.tools;

class ToolConfig {
    public int[] inputs;
    public int[] outputs;
    final TFT owner;
    ToolConfig(TFT owner)
    {
        this.owner = owner;
    }
}
