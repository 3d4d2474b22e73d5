/*
 * Starts the search window; all further work happens in Form's event handlers.
 */
package net.torvavan.p3.fileutilities;

public class FileFinder 
{
	public static void main(String[] args) 
	{
		new Form();
	}

}
