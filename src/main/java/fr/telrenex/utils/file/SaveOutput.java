/*
 * start swaps System.out and System.err for one auto-flushing UTF-8 stream on fileName, keeping
 * the console streams; stop puts them back and closes the file, and does nothing if no file is
 * open.
 */
package fr.telrenex.utils.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Envoie System.out et System.err dans un fichier, jusqu'à stop().
 */
public class SaveOutput
{
	static PrintStream console_out,console_err,file;

	public static void start( String fileName ) throws IOException
	{
		file= new PrintStream( new FileOutputStream(fileName),true,"UTF-8" );
		console_out= System.out;
		console_err= System.err;
		System.setOut( file );
		System.setErr( file );
	}

	public static void stop()
	{
		if( file==null )return;
		System.setOut( console_out );
		System.setErr( console_err );
		file.close();
		file= null;
	}
}
