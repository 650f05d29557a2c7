/*
 * Turns a Transaction into a byte array once, at construction, and rebuilds a new Transaction from
 * those bytes on each toTransaction call. Each direction uses its own object stream, so the bytes
 * carry their own stream header and decode apart from any surrounding stream.
 */
package com.draritra.cimiql.log.transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds one Transaction as standalone Java-serialized bytes, so a reader can read past an entry
 * without deserializing its transaction.
 */
final class Entry implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Its length is what TransactionStreamWriter records as the Key's numBytes.
	 */
	public final byte[] data;

	private static byte[] serializeBytes( final Serializable data ) {
		ObjectOutput objectOutput = null;
		ByteArrayOutputStream byteStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
	        objectOutput = new ObjectOutputStream(byteStream);
	        objectOutput.writeObject(data);
		}
		catch ( final IOException e ) {
			// Wrapped unchecked so the constructor throws no checked exception.
			throw new RuntimeException(e);
		}
        finally {
        	try { if ( objectOutput != null ) { objectOutput.close(); } } catch ( final IOException e ) { }
        	try { if ( byteStream != null ) { byteStream.close(); } } catch ( final IOException e ) { }
        }
		// Read after the finally block has closed the object stream, since closing flushes its
		// buffered bytes into byteStream; a closed ByteArrayOutputStream still returns its
		// contents.
		return byteStream.toByteArray();		
	}
	
	Entry( final Transaction data ) {
		this.data = serializeBytes(data);
	}
	
	Transaction toTransaction() {
		final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
	    ObjectInput objectInput = null;
	    try {
	      objectInput = new ObjectInputStream(byteStream);
	      return (Transaction) objectInput.readObject();
	    } 
	    catch ( final IOException e ) {
			throw new RuntimeException(e);
	    }
	    catch ( final ClassNotFoundException e ) {
			throw new RuntimeException(e);
	    }
	    finally{
	      try { byteStream.close(); } catch ( final IOException e ) { }
	      try { if ( objectInput != null ) { objectInput.close(); } } catch ( final IOException e ) { }
	    }		
	}
	
}
