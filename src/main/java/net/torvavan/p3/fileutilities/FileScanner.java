/*
 * Command-line entry point that hands all program arguments to a new FileScan kept in scan.
 */
package net.torvavan.p3.fileutilities;

public class FileScanner 
{

	static FileScan scan;
	public static void main(String[] args)
	{
		scan = new FileScan(args);	
	}
}
