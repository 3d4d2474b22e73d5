package net.torvavan.p3.fileutilities;

public class Sites
{

	public static void main(String[] args) 
	{
		boolean bFileGiven = false;
		String sFile = "";
		// With no arguments bFileGiven stays false and sFile stays empty. Arguments are rejoined
		// with single spaces.
		if (args.length > 0)
		{
			sFile = args[0];
			bFileGiven = true;

			// in case the filename has spaces in it
			for (int i = 1; i < args.length; i ++)
				sFile = sFile + " " + args[i];
		}
		
		Sites3Form S3F = new Sites3Form(bFileGiven, sFile);
	}
}
