package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Server event about a file transfer (only logged).
 */
public class GetFileTransferInfoPacket extends BasePacket {
}
