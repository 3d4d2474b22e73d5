/*
 * Reads a text file into one string and writes a string to a file, recording failures instead of
 * throwing them. Each failure sets bError and a message naming the failed step and the file.
 * Callers check getError after a call, since ReadFile returns "" both on failure and for an empty
 * file.
 */
package net.torvavan.p3.fileutilities;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtility 
{
	/**
	 * Only ever set, never cleared, so they report any failure since this object was created.
	 */
	boolean bError = false;
	String sMessage = "";

	public boolean getError()
	{
		return this.bError;
	}
	public String getMessage()
	{
		return this.sMessage;
	}

	public String ReadFile(String sFile)
	{

		StringBuffer sbRead = new StringBuffer();

		boolean bEOF = false;
		boolean bFirst = true;

		RandomAccessFile fFile;

		try
		{
			fFile = new RandomAccessFile(sFile, "r");
			while (!bEOF)
			{
				try
				{
					// RandomAccessFile.readLine turns each byte into one char and strips the line
					// terminator.
					String sLine = fFile.readLine();
					if (sLine != null)
					{
						// Lines are joined with "\n" and get no trailing newline, so lines a and b
						// give "a\nb".
						if (bFirst)
						{
							sbRead.append(sLine);
							bFirst = false;
						}
						else
							sbRead.append("\n" + sLine);
					}
					else
						bEOF = true;
				}
				catch (Exception exRead)
				{

					this.bError = true;
					this.sMessage = "*** ERROR: Cannot read "+ sFile;
					try { fFile.close(); } catch (Exception exClose) { }

					return "";
				}

			}

			try
			{
				fFile.close();
			}
			catch (Exception exClose)
			{
				this.bError = true;
				this.sMessage = "*** ERROR: Cannot close "+ sFile;


				return "";
			}

		}
		catch (Exception exOpen)
		{

			this.bError = true;
			this.sMessage = "*** ERROR: Cannot open "+ sFile;


			return "";
		}

		return sbRead.toString();

	}

	public void WriteFile(String sFile, String sContents)
	{
		FileOutputStream fOut;
		try 
		{
			fOut = new FileOutputStream(sFile);

			// One byte per char: this getBytes overload keeps the low eight bits of each char, so
			// the file is exactly sContents.length() bytes, and FileOutputStream replaces any
			// earlier content.
			byte [] ByteArr = new byte [sContents.length()];

			sContents.getBytes(0, sContents.length(), ByteArr, 0);


			try {

				fOut.write(ByteArr);

				try {


					fOut.close();

				} catch (Exception eFileString) 

				{
					this.bError = true;
					this.sMessage = "*** ERROR: Cannot close "+ sFile;

				}
			}

			catch (Exception eFileString) 

			{
				this.bError = true;
				this.sMessage = "*** ERROR: Cannot write to file "+ sFile;
				try { fOut.close(); } catch (Exception exClose) { }

			}

		} catch (Exception eFileString) 
		{
			this.bError = true;
			this.sMessage = "*** ERROR: Cannot write to file "+ sFile;

		}
	}
}
