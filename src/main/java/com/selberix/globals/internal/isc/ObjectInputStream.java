package com.selberix.globals.internal.isc;

import java.io.IOException;
import java.io.StreamCorruptedException;

public class ObjectInputStream extends java.io.ObjectInputStream {
	InputStream globalsIs = null;

	public ObjectInputStream(InputStream is) throws IOException {
		super(is);
		this.globalsIs = is;
		}

	// We do not write the Stream header, so we override this...
	@Override
	protected void readStreamHeader() throws IOException, StreamCorruptedException {
		}

	public void setBytes(byte[] bytes) {
		this.globalsIs.setBytes(bytes);
		}
}
