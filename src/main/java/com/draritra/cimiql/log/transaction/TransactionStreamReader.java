package com.draritra.cimiql.log.transaction;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.request.message.IRequestMessage;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A {@link TransactionStreamReader} reads {@link Transaction} from an input
 * stream.
 */
public final class TransactionStreamReader {

	private final ObjectInputStream fInput;
	
	/**
	 * Constructor.
	 * 
	 * @param input Input Stream.
	 */
	public TransactionStreamReader( final ObjectInputStream input ) {
		fInput = input;
	}

	/**
	 * Constructor.
	 * 
	 * @param input Input File.
	 * @throws IOException Unable to open the input file.
	 */
	public TransactionStreamReader( final File input ) throws IOException {
		fInput = new ObjectInputStream(new FileInputStream(input));
	}
	
	/**
	 * Finds the transaction within the output log whose CIM server connection
	 * parameters and request message are equivalent to the input.
	 * 
	 * @param connectionParameters Connections parameters.
	 * @param requestMessage Request message.
	 * @return {@link Transaction} that corresponds to the input.
	 * @throws IOException Unable to read the input stream.
	 */
	public Transaction find( final CimConnectionParameters connectionParameters, final IRequestMessage requestMessage ) throws IOException {
		final String ip = connectionParameters.getIpAddress();
		final int port = connectionParameters.getPort();
		final int requestMessageHash = requestMessage.hashCode();
		
		// The stream is shared, so the key scan and reading the matched entry run under one lock to
		// keep positions consistent.
		synchronized( fInput ) {
			// An object stream cannot rewind, so a search goes on from where the last one ended.
			// Reads alternate Key then Entry records, the order TransactionStreamWriter writes
			// them.
			for ( Key key = null; (key = nextKey()) != null; ) {
				if (
					
						(ip.equals(key.ip)) &&
						(port == key.port) &&
						(requestMessageHash == key.requestMessageHash)
						
					) {
					final Entry entry = nextEntry();
					return (entry == null) ? null : entry.toTransaction();
				}
				else {
					// The entry is read past as a whole object, so the next key starts where it ends.
					if ( nextEntry() == null ) {
						break;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns the next key within the stream, null if at EOF.
	 * 
	 * @return Next key.
	 * @throws IOException Unable to read the input stream.
	 */
	private Key nextKey() throws IOException {
		try {
			return (Key) fInput.readObject();
		}
		catch ( final EOFException e ) {
			return null;
		}
		catch ( final ClassNotFoundException e ) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the next entry within the stream, null if at EOF.
	 * 
	 * @return Next entry.
	 * @throws IOException Unable to read the input stream.
	 */
	private Entry nextEntry() throws IOException {
		try {
			return (Entry) fInput.readObject();
		}
		catch ( final EOFException e ) {
			return null;
		}
		catch ( final ClassNotFoundException e ) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes this CIM server log reader.
	 * 
	 * @throws IOException Unable to close the input stream.
	 */
	public void close() throws IOException {
		fInput.close();
	}

}
