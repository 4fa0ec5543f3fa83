package com.selberix.globals.internal.isc;

import com.selberix.mds.internal.MDSInputStream;

import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * Reads objects from an MDSInputStream without the standard stream header. setBytes changes its
 * source bytes.
 */
public class ObjectInputStream extends java.io.ObjectInputStream {
	MDSInputStream globalsIs = null;

	public ObjectInputStream(MDSInputStream is) throws IOException {
		super(is);
		this.globalsIs = is;
		}

	// We do not write the Stream header, so we override this...
	@Override
	protected void readStreamHeader() throws IOException, StreamCorruptedException {
		}

	/**
	 * Replaces the bytes the wrapped MDSInputStream supplies. They must hold no stream header,
	 * since none is read.
	 */
	public void setBytes(byte[] bytes) {
		this.globalsIs.setBytes(bytes);
		}
}
