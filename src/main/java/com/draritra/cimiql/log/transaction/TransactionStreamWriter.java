package com.draritra.cimiql.log.transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * A {@link TransactionStreamWriter} writes {@link Transaction}
 * objects to an output stream.
 */
public final class TransactionStreamWriter {

	private final ObjectOutputStream fOutput;
	
	/**
	 * Constructor.
	 * 
	 * @param output Output Stream.
	 */
	public TransactionStreamWriter( final ObjectOutputStream output ) {
		fOutput = output;
	}

	/**
	 * Constructor.
	 * 
	 * @param output Output File.
	 * @throws IOException Unable to open the file output.
	 */
	public TransactionStreamWriter( final File output ) throws IOException {
		fOutput = new ObjectOutputStream(new FileOutputStream(output));
	}

	/**
	 * Writes the input {@link Transaction} to the output stream.
	 * 
	 * @param transaction {@link Transaction} to write.
	 * @throws IOException Unable to write to the output stream.
	 */
	public void write( final Transaction transaction ) throws IOException {
		// The request message must be non-null; its hashCode becomes the lookup key, so it must be
		// stable between writing and later finding.
		final int requestHash = transaction.getRequestMessage().hashCode();
		// The Entry is serialized before taking the lock, so only the two writes run under it.
		final Entry entry = new Entry(transaction);
		final Key key = new Key(transaction.getIp(), transaction.getPort(), requestHash, entry.data.length);
		// Key and entry are written together under the lock so concurrent writers cannot
		// interleave a key with another transaction's entry.
		synchronized ( fOutput ) {
			fOutput.writeObject(key);
			fOutput.writeObject(entry);
		}
	}

	/**
	 * Closes this CIM server log writer.
	 * 
	 * @throws IOException Unable to flush or close the output stream; transactions may be lost.
	 */
	public void close() throws IOException {
		if ( fOutput != null ) {
			fOutput.close();
		}
	}
}
