/*
 * Base contract for wire attributes: report byte size, read from and write to a ByteBuffer, and
 * log.
 */
package com.veldalia.gtwinterface.attrs;

import java.nio.ByteBuffer;

public abstract class Attr {
	abstract public int length();
	abstract public void readBuffer( ByteBuffer buffer );
	abstract public void writeBuffer( ByteBuffer buffer );
	abstract public void msgDump();
}
