package net.torvavan.p3.fileutilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * The constructor performs the whole run: it reads the file list, loads a format file per input,
 * transforms, writes output, and then writes either the trace or the error file. Errors are
 * gathered in bError and sbLog rather than thrown.
 */
public class FileScan
{
	StringBuffer sbLog = new StringBuffer("FileScan v.1.03 - 30-Jun-2005\n" +
		                                  "Copyright (c) 2001-2005 Vesterlund\n" +
		                                  "All rights reserved\n\n"); // The execution trace buffer.
	/**
	 * Sticky: any method may set it, and nothing shown clears it. Later steps test it to skip
	 * work.
	 */
	boolean bError; // Error switch.
	/**
	 * Reset at the start of each record in Transform. When set, the record is left out of the
	 * output.
	 */
	boolean bRecErr; // Input error in record switch.
	FileFormat cFormat;    // The format-file contents.
	String sTransformed;   // The generated output records buffer.
	String sRead;          // The  input records read buffer.

	public FileScan(String[] Args)
	{
		StringBuffer sbInFile = new StringBuffer(); // Input file name.
		StringBuffer sbOutFile = new StringBuffer(); // Output file name.
		StringBuffer sbFormFile = new StringBuffer(); // Format file name.
		boolean bFirstFile = true; // To keep track of putting format OHD-record in place.

		// Initialization
		bError = false;

		// Check input and call
		if (Args.length<4)
			FS_Help(); // Just provide help
		else
			if ( Args[0].equalsIgnoreCase("help") || Args[0].equals("?") )
				FS_Help(); // Provide help

			else
				{
					// Commandline input sanity check will be done later.
					String sInFileList = Args[0];
					System.out.println("IN-FILE:"+sInFileList);
					// From here on at least four arguments must be present.
					String sFormType = Args[1];
					System.out.println("FORMAT-FILE TYPE:"+sFormType);
					String sLogFile = Args[2];
					System.out.println("TRACE-FILE:"+sLogFile);
					String sErrFile = Args[3];
					System.out.println("ERROR-FILE:"+sErrFile);
					StringBuffer sbOptions = new StringBuffer();
					int iK;
					// Options from the fifth argument on are joined with ';' terminators, so
					// "/OT=csv" "/TR" becomes "/OT=csv;/TR;", the form ProcessOptions parses.
					for (iK=4;iK<Args.length;iK++)
						sbOptions.append(Args[iK].trim()+";");
					if (sFormType.length()>0 && sInFileList.length()>0 &&
						sErrFile.length()>0 && sLogFile.length()>0)
						if (ProcessOptions(sbOptions.toString()))
							{
								// Start of scanner process.
								if (bOneOut)
									{
										sbOutFile.setLength(0);
										sbOutFile.append(sOF);
										try
											{
												// Single-output mode: one stream takes every file's
												// output in list order.
												FileOutputStream fOut = new FileOutputStream(sbOutFile.toString());
												String sList = ReadAllFile(sInFileList);
												boolean bEOL;
												if (!bError)
													{
														int iStart = 0;
														// Each list entry is the text up to a newline.
														// ReadAllFile ends every line with '\n', so the last
														// entry is also read. An empty list does nothing.
														iK = sList.indexOf('\n',iStart);
														bEOL = (iK!=-1);
														while (bEOL)
															{
																sbInFile.setLength(0);
																sbInFile.append(sList.substring(iStart,iK));
																sbLog.append("Scanning input file: "+sbInFile.toString()+"\n");
																sbFormFile.setLength(0);
																if (sFF_Path.length()==0)
																	sbFormFile.append(FilePath(sbInFile.toString()));
																else
																	sbFormFile.append(sFF_Path);
																// For example, "C:\data\jan.txt" with format type
																// "fmt" and no /FF gives "C:\data\txt.fmt".
																sbFormFile.append(FileType(sbInFile.toString())+"."+sFormType);
																cFormat = new FileFormat(sbFormFile.toString(),sbInFile.toString());
																// After an error, later files are still logged but
																// neither loaded nor read, because every step tests
																// the sticky flag.
																if (!bError)
																	{
																		cFormat.cFirstTag.List();
																		cFormat.cFirstNode.List();
																		sRead = ReadAllFile(sbInFile.toString());
																		if (!bError) // Scantransform
																			{
																				// The header goes only at the top of the combined
																				// file.
																				if (bFirstFile)
																					{
																						sTransformed = cFormat.OHD()+Transform(sRead);
																						bFirstFile = false; // OHD-record now included
																					} //(if bFirstFile)
																				else
																					sTransformed = Transform(sRead);
																				byte[] ByteArr = new byte[sTransformed.length()];
																				// One byte per char, the low 8 bits only, matching
																				// how ReadAllFile read the input.
																				sTransformed.getBytes(0,sTransformed.length(),ByteArr,0);
																				// Write output file.
																				try
																					{
																						fOut.write(ByteArr);
																					} // try
																				catch (Exception e012)
																					{
																						bError = true;
																						sbLog.append("*** ERROR: Cannot write output-file"+sbOutFile.toString()+"\n");
																					} //catch
																			} // if (!bError)
																	} //if (!bError)
																iStart = iK+1;
																iK = sList.indexOf('\n',iStart);
																bEOL = (iK!=-1);
															} // while
													} // if (!bError)
												fOut.close();
											} // try
										catch (Exception e013)
											{
												bError = true;
												sbLog.append("*** ERROR: Cannot open output-file "+sbOutFile.toString()+"\n");
											} // catch
									} // if (bOneOut)
								else
									{
										String sList = ReadAllFile(sInFileList);
										if (!bError)
											{
												boolean bEOL;
												int iStart = 0;
												iK = sList.indexOf('\n',iStart);
												bEOL = (iK!=-1);
												// Per-file mode stops at the first error.
												while (!bError && bEOL)
													{
														sbInFile.setLength(0);
														sbInFile.append(sList.substring(iStart,iK));
														System.out.println("Scanning input file: "+sbInFile.toString());
														sbLog.append("Scanning input file: "+sbInFile.toString()+"\n");
														sbFormFile.setLength(0);
														if (sFF_Path.length()==0)
															sbFormFile.append(FilePath(sbInFile.toString()));
														else
															sbFormFile.append(sFF_Path);
														sbFormFile.append(FileType(sbInFile.toString())+"."+sFormType);
														cFormat = new FileFormat(sbFormFile.toString(),sbInFile.toString());
														if (!bError)
															{
																cFormat.cFirstTag.List();
																cFormat.cFirstNode.List();
																sRead = ReadAllFile(sbInFile.toString());
																if (!bError) // Scantransform
																	{
																		// Each output file gets its own header.
																		sTransformed = cFormat.OHD()+Transform(sRead);
																		sbOutFile.setLength(0);
																		if (sOF_Path.length()==0)
																			sbOutFile.append(FilePath(sbInFile.toString())+FileName(sbInFile.toString()));
																		else
																			sbOutFile.append(sOF_Path+FileName(sbInFile.toString()));
																		// For example, "C:\data\jan.txt" with /OT=csv gives
																		// "C:\data\jan.csv".
																		sbOutFile.append("."+sOF);
																		// Write output file.
																		WriteAllFile(sTransformed,sbOutFile.toString());
																	} // if (!bError)
															} // if (!bError)
														iStart = iK+1;
														iK = sList.indexOf('\n',iStart);
														bEOL = (iK!=-1);
													} // while
											} // if (!bError)
									} // else if (bOneOut)
								// Exactly one of the two files ends up with the trace. On error,
								// the log file is overwritten with a single blank. On success, an
								// old error file is removed.
								if (bError)
									{
										System.out.println("ERROR EXIT FROM FileScan");
										sbLog.append("ERROR EXIT FROM FileScan\n");
										String sMess = sbLog.toString();
										WriteAllFile(sMess,sErrFile);
										WriteAllFile(" ",sLogFile);
									} // if (bError)
								else
									{
										System.out.println("GRACEFUL EXIT FROM FileScan");
										sbLog.append("GRACEFUL EXIT FROM FileScan\n");
										String sMess = sbLog.toString();
										WriteAllFile(sMess,sLogFile);
										File fDel = new File(sErrFile);
										fDel.delete(); // Remove old error-file if any. No action if none.
									} // else if (bError)
							} // if (ProcessOptions)
						else
							System.out.println("Invalid command line");
					else
						System.out.println("Invalid command line");
				} // if (args)
	}
	/**
	 * Parses the format file. The first line must be a tag "[XXX]=definitions", further '[' lines
	 * are tags, then '<' lines are nodes until end of file. The Tag and Node constructors
	 * recursively read the next line from the shared fFile, so the file is consumed in order and
	 * closed only after both chains are built.
	 */
	class FileFormat
		{
			// Input file name in different variations that may be needed.
			String sIF_Path; // File path only.
			String sIF_Name; // File name only.
			String sIF_Type; // File type only.
			String sFormatFile;
			RandomAccessFile fFile; // Format file.
			Tag cFirstTag;
			Node cFirstNode;

			public FileFormat(String sFile, String sInFile)
			{
				// Extract the path, name and type information.
				int iQ = sInFile.lastIndexOf(File.separatorChar);
				if (iQ!=-1)
					{
						sIF_Path = sInFile.substring(0,iQ+1);
						int iP = sInFile.indexOf('.',iQ+1);
						if (iP!=-1)
							{
								sIF_Name = sInFile.substring(iQ+1,iP);
								sIF_Type = sInFile.substring(iP+1);
							} // if (iP)
						else
							{
								sIF_Name = sInFile.substring(iQ+1);
								sIF_Type = "";
							} // else if (iP)
					} // if (iQ)
				else
					{
						sIF_Path = "";
						int iP = sInFile.indexOf('.');
						if (iP!=-1)
							{
								sIF_Name = sInFile.substring(0,iP);
								sIF_Type = sInFile.substring(iP+1);
							} // if (iP)
						else
							{
								sIF_Name = sInFile;
								sIF_Type = "";
							} // else if (iP)
					} // else if (iQ)
				try // open format file.
					{
						fFile = new RandomAccessFile(sFile,"r");
						try // read first tag and resp. tag definition
							{
								String sLineT = fFile.readLine();
								// An empty first line or an empty file makes charAt or the null
								// line throw. That is caught below as "Cannot read first
								// (tag-)record".
								if (sLineT.charAt(0)=='[')
									{
										// Tag reads the line after its own, and a non-tag line
										// there only ends the chain, so that line is consumed
										// unparsed. The first node must therefore be on the second
										// line after the last tag.
										cFirstTag = new Tag(sLineT); // Scantransform tag definition (next one or null is handled by constructor)
										if (!bError)
											{
												try // Scantransform node (next one or null is handled by constructor)
													{
														String sLineN = fFile.readLine();
														if (sLineN.charAt(0)=='<')
															cFirstNode = new Node(sLineN);
														else
															if (sLineN==null)
																cFirstNode = null;
															else
																{
																	bError = true;
																	sbLog.append("*** ERROR: Invalid (first-)node-record '"+sLineN+"'\n");
																} // else if (sLineN)
													} // try
												catch (Exception e001)
													{
														bError = true;
														sbLog.append("*** ERROR: Cannot read first (node-)record in " + sFile+"\n");
													} // catch
											} // if (!bError)
									} // if (sLineT)
								else
									{
										bError = true;
										sbLog.append("*** ERROR: The first record in the format-file must be a tag:"+sLineT+"\n");
									} // else if (sLineT)
							} // try
						catch (Exception e002)
							{
								bError = true;
								sbLog.append("*** ERROR: Cannot read first (tag-)record in " + sFile + "\n");
							} // catch
						try // close file
							{
								fFile.close();
							} // try
						catch (Exception e003)
							{
								bError = true;
								sbLog.append("*** ERROR: Cannot close format file " + sFile + "\n");
							} // catch
					} // try
				 catch (Exception e004)
					 {
						 bError = true;
						 sbLog.append("*** ERROR: Cannot open format file " + sFile + "\n");
					 } // catch
			} // constructor

			public class Tag
			{
				String sName;
				TagDef cFirstTagDef;
				Tag cNext;

				public Tag(String sLine)
				{
					// The tag name is always characters 1 to 3, so "[INP]=..." gives "INP".
					// Definitions start after the first '='. Without '=', P is -1 and the whole
					// line becomes the definition text.
					int P = sLine.indexOf('=');
					sName = sLine.substring(1,4);
					String sDef = sLine.substring(P+1);
					if (sDef.trim().length()==0)
						cFirstTagDef = null;
					else
						cFirstTagDef = new TagDef(sDef); // Scantransform (next one or null is handled by constructor)
					try // reading next tag
						{
							String sNext = fFile.readLine();
							if (sNext.charAt(0)=='[')
								cNext = new Tag(sNext);
							else // next record is not a tag
								cNext = null;
						} // try
					catch (Exception e004)
						{
							bError = true;
							sbLog.append("*** ERROR: Error in reading tag record in format file\n");
							cNext = null;
						} // catch
				} // constructor

				public void List()
				{
					if (bTR)
						sbLog.append("Tag: " + sName + "\n");
					if (cFirstTagDef != null)
						cFirstTagDef.List();
					if (cNext != null)
						cNext.List();
				} // List

				public class TagDef
				{
					/* All variables below are part of the format-file specification.
					   Various usages see ReadRecord and GenRecord functions.
					*/
					int iType;
					int iPar1 = 0;
					int iPar2 = 0;
					String sText = null;
					TagDef cNext = null;

					/**
					 * Parses one definition token and recursively the rest of the line. The type
					 * numbers are: 1 quoted text, 2 <node>, 3 L, 4 W, 5 WL, 6/7/8
					 * FILENAME/FILEPATH/FILETYPE(p1,p2), 9 Q, 10 EOF. WL must be tested before W,
					 * because W also matches "WL".
					 */
					public TagDef(String sIn)
					{
						String sNext;
						if (sIn.charAt(0)=='"')
							{
								// P is an index within substring(1), so the closing quote sits at
								// P+1 in sIn. "\"ab\" L" gives sText "ab" and rest " L". An empty
								// pair of quotes gives "".
								int P = sIn.substring(1).indexOf('\"');
								if (P==-1)
									{
										sNext = "";
										bError = true;
										sbLog.append("*** ERROR: Unmatched quote in tag definition " + sIn + "\n");
									} // if (P)
								else
									{
										iType = 1;
										if (P==0)
											sText = "";
										else
											sText = sIn.substring(1,P+1);
										if (P+2 < sIn.length())
											sNext = sIn.substring(P+2);
										else
											sNext = "";
									} // else if (P)
							} // if (sIn)
						else

							if (sIn.charAt(0)=='<')
								{
		  							int P = sIn.indexOf('>');
									iType = 2;
									sText = sIn.substring(1,P);
									sNext = sIn.substring(P+1);
								} // (if sIn)
							else
								if (sIn.startsWith("EOF"))
									{
										iType = 10;
										sNext = sIn.substring(3);
									} // if (sIn)
								else
									if (sIn.startsWith("WL"))
										{
											iType = 5;
											sNext = sIn.substring(2);
										} // if (sIn)
									else
										if (sIn.charAt(0)=='L')
											{
												iType = 3;
												sNext = sIn.substring(1);
											} // if (sIn)
										else
											if (sIn.charAt(0)=='W')
												{
													iType = 4;
													sNext = sIn.substring(1);
												} // if (sIn)
											else
												if (sIn.charAt(0)=='Q')
													{
														iType = 9;
														sNext = sIn.substring(1);
													} // if (sIn)
												else
													if (sIn.startsWith("FILE"))
														{
															if (sIn.substring(4,8).startsWith("NAME"))
																iType = 6;
															else
																if (sIn.substring(4,8).startsWith("PATH"))
																	iType = 7;
																else
																	if (sIn.substring(4,8).startsWith("TYPE"))
																		iType = 8;
																	else
																		{
																			bError = true;
																			sbLog.append("*** ERROR: Invalid tag definition " + sIn + "\n");
																		} // else if (sIn)
															if (!bError)
																{
																	// Each parameter is one or two digits. FILENAME(2,5)
																	// gives 2 and 5. An empty or longer parameter leaves
																	// 0.
																	int P = sIn.indexOf('('); // Find parameters
																	int Q = sIn.indexOf(','); // Find parameters
																	if (Q-P==2)
																		iPar1 = Character.digit(sIn.charAt(Q-1),10);
																	else
																		if (Q-P==3)
																			iPar1 = Character.digit(sIn.charAt(Q-2),10)*10 + Character.digit(sIn.charAt(Q-1),10);
																	int R = sIn.indexOf(')'); // Find parameters
																	if (R-Q==2)
																		iPar2 = Character.digit(sIn.charAt(R-1),10);
																	else
																		if (R-Q==3)
																			iPar2 = Character.digit(sIn.charAt(R-2),10)*10 + Character.digit(sIn.charAt(R-1),10);
																	sNext = sIn.substring(R+1); // Locate next tag definition
																} // if (!bError)
															else
																sNext = "";
														} // if (sIn)
													else
														{
															iType = 0;
															sText = "";
															sNext = "";
															bError = true;
															sbLog.append("*** ERROR: Invalid tag definition " + sIn + "\n");
														} // if (sIn)
						// On error the chain stops here, so later definitions on the line are not
						// parsed.
						if (!bError)
							if (sNext.trim().length()>0)
								cNext = new TagDef(sNext.trim());
							else
								cNext = null;

					} // constructor

					public void List()
					{
						if (bTR)
							sbLog.append("Tag def.   " + iType + " " + "(" + iPar1 + "," + iPar2 + ") \"" + sText + "\"\n");
						if (cNext != null)
							cNext.List();
					} // List
				} //Class TagDef
			} // Class Tag

			public class Node
			{
				String sName;
				String sText;
				String sDefault;
				StringBuffer sbValue = new StringBuffer(); // The node value.
				Node cNext;
				/**
				 * The node line has the form "<NAME>=spec/default". The spec is trimmed but the
				 * default is not. "<AMT>= n.2/0.00" gives name "AMT", spec "n.2" and default
				 * "0.00". The first '/' in the whole line is the split point.
				 */
				public Node(String sLine)
				{
					int iP = sLine.indexOf('>');
					sName = sLine.substring(1,iP);
					iP = sLine.indexOf('=');
					if (iP==-1)
						{
							bError = true;
							sbLog.append("*** ERROR: Cannot find '=' in node record: " + sLine + "\n");
						} // if (iP)
					else
						{
							int iQ = sLine.indexOf('/');
							if (iQ==-1)
								{
									sText = sLine.substring(iP+1).trim();
									sDefault = "";
								} // if (iQ)
							else
								{
									sText = sLine.substring(iP+1,iQ).trim();
									sDefault = sLine.substring(iQ+1);
								} // else if (iQ)
							try
								{
									// End of file ends the node chain. Any line not starting with
									// '<' is an error, and an empty line throws and is reported
									// the same way.
									String sNext = fFile.readLine();
									if (sNext==null)
										cNext = null;
									else
										if (sNext.charAt(0)=='<')
											cNext = new Node(sNext);
										else
											{
												bError = true;
												sbLog.append("*** ERROR: Invalid node record: " + sLine + "\n");
											} // if (sNext.charAt)
								} // try
							catch (Exception e005)
								{
									cNext = null;
									bError = true;
									sbLog.append("*** ERROR: Invalid node record: " + sLine + "\n");
								} //catch
						} // else if (iP)
				}// Node constructor

				public void List()
				{
					if (bTR)
						sbLog.append("Node: " + sName + ":" + sText + " {" + sDefault + "}\n");
					if (cNext != null)
						cNext.List();
				} // Node List

			} // class Node

			/**
			 * Joins the quoted texts and L newlines of every OHD tag in file order and ignores
			 * other definitions. Without an OHD tag it returns "".
			 */
			public String OHD()
			{

				// This function generates the optional header record if OHD-tag is found.
				// The record is returned as a string.
				String sOH = "";
				Tag cTag = cFirstTag;
				Tag.TagDef cDef;

				while (cTag!=null) // Try to find OHD tag
					if (cTag.sName.equals("OHD")) // A OHD tag is found.
						{
							cDef = cTag.cFirstTagDef;
							while (cDef!=null) // Scan through the def. and output.
								{
									if (cDef.iType==1)
										sOH = sOH + cDef.sText;
									else
										if (cDef.iType==3)
											sOH = sOH + "\n";
									cDef = cDef.cNext;
								} //while cDef
							cTag=cTag.cNext;
						} // if (sTag)
					else
						cTag=cTag.cNext;
				return sOH;
			} // OHD
		} // class FileFormat


	/**
	 * RandomAccessFile.readLine maps each byte to one char, and every line gets '\n' whatever its
	 * original ending, so CRLF becomes LF. If the open fails, "" is returned with bError set.
	 */
	String ReadAllFile(String sFile)
	{
		// This function reads the entire text file and returns its contents as a string.
		// All records will be separated by the '\n' character (= ends with '\n').

		StringBuffer sbRead = new StringBuffer();
		boolean bEOF = false;
		String sLine;
		RandomAccessFile fFile = null;

		// Open file
		try
			{
				fFile = new RandomAccessFile(sFile,"r");
				while (!bEOF)
					{
						try
							{
								sLine = fFile.readLine();
								if (sLine!=null)
									sbRead.append(sLine+"\n");
								else
									bEOF = true;
							} // try
						catch (Exception e006)
							{
								bError = true;
								sbLog.append("*** ERROR: Cannot read " + sFile + "\n");
							} // catch
					} // while
				try // close file
					{
						fFile.close();
					} // try
				catch (Exception e007)
					{
						bError = true;
						sbLog.append("*** ERROR: Cannot close " + sFile + "\n");
					} // catch
			} // try
		catch (Exception e008)
			{
				bError = true;
				sbLog.append("*** ERROR: Cannot open " + sFile + "\n");
			} // catch
		return sbRead.toString();
    } // ReadAllFile

	/**
	 * Replaces any existing file. getBytes keeps only the low 8 bits of each char, one byte per
	 * char, which is why the array is sized to the string length.
	 */
	void WriteAllFile(String sWrite, String sFile)
	{
		FileOutputStream fFile;
		byte[] ByteArr;

		try
			{
				fFile = new FileOutputStream(sFile);
				ByteArr = new byte[sWrite.length()];
				sWrite.getBytes(0,sWrite.length(),ByteArr,0);
				try
					{
						fFile.write(ByteArr);
						try
							{
								fFile.close();
							} // try
						catch (Exception e009)
							{
								bError = true;
								sbLog.append("*** ERROR: Cannot close " + sFile + "\n");
							} // catch
					} // try
				catch (Exception e010)
					{
						bError = true;
						sbLog.append("*** ERROR: Cannot write " + sFile + "\n");
						try { fFile.close(); } catch (Exception e) { }
					} // catch
			} // try
		catch (Exception e011)
			{
				bError = true;
				sbLog.append("*** ERROR: Cannot open " + sFile + "\n");
			} // catch
	} // WriteAllFile

	/**
	 * For example, "ab(x)cd(y)e" with "(" and ")" gives "abcde". A right bracket before the first
	 * left one stops the scan, so ")a(b)" is returned unchanged.
	 */
	String SkipInBrackets(String sIn, String sLB, String sRB)
	{
		// This procedure/function removes everything between and includeing the supplied brackets.
		// It does not support nested brackets. There is one issue:
		// If sIn=<I <DOG> WAS HERE>, sLB='<', sRB='>', the result will be ' WAS HERE>'. There are no paired brackets in the output.
		// The input is s S string to search in, which contains the brackets as given in the parameters.
		StringBuffer sbT = new StringBuffer(); // The temporary output buffer.
		int iStart = 0; // Start position in input.
		int iP,iQ;

		iP = sIn.indexOf(sLB,iStart); // Left bracket
		iQ = sIn.indexOf(sRB,iStart); // Right bracket

		while (iP!=-1 & iQ!=-1 & iP<iQ) // While a bracket pair remains.
			{
				if (iP==0) ; // Left bracket at start of input. Nothing to copy.
				else
					sbT.append(sIn.substring(iStart,iP)); // Copy from iStart up to iP.
				iStart = iQ+sRB.length(); // Point to char after iQ.
				if (iStart >= sIn.length()) // No more to search for => get out of loop.
					iP = -1;
				else
					{
						iP = sIn.indexOf(sLB,iStart); // Next Left bracket
						iQ = sIn.indexOf(sRB,iStart); // Next Right bracket
					}
			} // while

		if (iStart < sIn.length())
			sbT.append(sIn.substring(iStart));
		return sbT.toString();

	} // SkipinBrackets.

	/**
	 * For example, Substitute("a,b,,c", ",", ";") gives "a;b;;c". Replacements are never
	 * rescanned.
	 */
	String Substitute(String sIn, String sFrom, String sTo)
	{

		// This procedure/function replaces all occurences of sFrom string by sTo string.
		// The resulting string is returned to the main process.
		StringBuffer sbT = new StringBuffer(); // The temporary output buffer.
		int iStart = 0; // Start position in searched input.
		int iP;

		iP = sIn.indexOf(sFrom,iStart);
		while (iP != -1) // While there is an occurence. The first one is found.
			{
				if (iP==0) // It starts at position zero.
					{
						sbT.append(sTo);
						iStart = iStart + sFrom.length();
					}
				else
					{
						sbT.append(sIn.substring(iStart,iP)+sTo); // Copy up-to the string to search and set sTo in place.
						iStart = iP+sFrom.length();
					}
				if (iStart >= sIn.length()) // No more to search for => get out of loop.
					iP = -1;
				else
			    	iP = sIn.indexOf(sFrom,iStart); // Find next occurence of sFrom in searchstring.
			} // while
		if (iStart < sIn.length())
			sbT.append(sIn.substring(iStart));
		return sbT.toString();
	} // Substitute

	/**
	 * Tags are applied in format-file order, each to the result of the previous one, and every
	 * level trims. STA keeps the text after the first occurrence, END keeps the text before it.
	 * SUB and SKB need two definitions. STA "BEGIN" then END "END" on "x BEGIN a b END y" gives "a
	 * b".
	 */
	String PreProcess(String sIn, FileFormat.Tag cTag)
	{

		// This function executes the preprocess tags STA, END, SUB and SKB.
		// The function is recursive calling itself with the next tag.
		// When no more tags, it returns the trimmed input.
		// There are two parameters:
		// 1: The contents of the input file.
		// 2: The first tag in format object.
		String sOut; // The return string.
		int P; // String locator variable
		String sMid; // Intermediate string variable.

		if (cTag!=null) // A tag still to be processed.
			{
				if (cTag.sName.startsWith("STA")) // Pick up string to be processed.
					{
						P = sIn.indexOf(cTag.cFirstTagDef.sText);
						if (P!=-1) // STA found
							{
								sMid = sIn.substring(P+cTag.cFirstTagDef.sText.length()); // Get rest of string
								sOut = PreProcess(sMid,cTag.cNext);
							} // if
						else
							sOut = PreProcess(sIn,cTag.cNext); // No action, no skip.
					} // if
				else

					if (cTag.sName.startsWith("END"))
						{
							P = sIn.indexOf(cTag.cFirstTagDef.sText);
							if (P!=-1)
								{
									sMid = sIn.substring(0,P); // Get first part of string
									sOut = PreProcess(sMid,cTag.cNext);
								} // if (P)
							else
								sOut = PreProcess(sIn,cTag.cNext); // No action.
						} // if (cTag)
					else
						if (cTag.sName.startsWith("SUB"))
							{
								sMid = Substitute(sIn,cTag.cFirstTagDef.sText,cTag.cFirstTagDef.cNext.sText);
								sOut = PreProcess(sMid,cTag.cNext);
							} // if (cTag)
						else
							if (cTag.sName.startsWith("SKB"))
								{
									sMid = SkipInBrackets(sIn,cTag.cFirstTagDef.sText,cTag.cFirstTagDef.cNext.sText);
									sOut = PreProcess(sMid,cTag.cNext);
								} // if (cTag)
							else
								sOut = PreProcess(sIn,cTag.cNext); // Ignore other tag definitions

			} // if (cTag)
		else
			{
				sOut = sIn;
			} // esle
		return sOut.trim(); // Return the result to the previous call.
	} // PreProcess

	/**
	 * Returns the length of a special marker at the start of sIn, or 0 if none matches. NUL
	 * definitions are read as pairs (marker, following text). The following text must come right
	 * after the marker but is not consumed.
	 */
	int FieldSpecialValue(String sIn, FileFormat.Tag cSpecialTag)
	{
		// This function checks if the starting position of the input contains one of the
		// special values: ERR or NUL.
		// The parameters are the input string and the appropriate first tag.
		FileFormat.Tag.TagDef cTagDef;
		FileFormat.Tag.TagDef cTagDefNext;
		int iLen = 0;

		if (cSpecialTag!=null) // A special tag is defined.
			{
				cTagDef = cSpecialTag.cFirstTagDef;
				if (cSpecialTag.sName.equals("NUL"))
					while (!bError && cTagDef!=null && iLen==0) // Loking for the matching quoted values.
						{
							cTagDefNext = cTagDef.cNext;
							if (cTagDefNext==null)
								{
									bError = true;
									sbLog.append("*** ERROR: Unpaired NUL-tag string\n");
								} // if (cTadDefNext)
							else
								if (sIn.startsWith(cTagDef.sText) && sIn.substring(cTagDef.sText.length()).startsWith(cTagDefNext.sText))
									{
										// An empty marker returns -1, so the caller uses the
										// default value but skips nothing. For example, NUL "" ","
										// treats a field that is directly followed by ',' as null.
										if (cTagDef.sText.length()==0)
											iLen=-1;
										else
											iLen = cTagDef.sText.length(); // Type 1 text.
									} // if (sIn)
								else
									cTagDef=cTagDefNext.cNext; // Repeat for the next paired ones if any.
						} // while (!bError && cTadDef)
				else
					while (cTagDef!=null && iLen==0)
						if (sIn.startsWith(cTagDef.sText))
							iLen = cTagDef.sText.length();
						else
							cTagDef=cTagDef.cNext; // Repeat for the next one NULL if none.
			} // if (cSpecialTag)

		return iLen;
	} // FieldSpecialValue

	/**
	 * Reads one field from the start of sIn into cNode.sbValue and returns the rest of the input.
	 * The form is chosen by the node text. The order of the tests matters because each later form
	 * is a prefix of an earlier one: "aN" before "a", "n." and "w." before "n", "dDD_MMM_YYYY"
	 * before "dDD_MMM_YY".
	 */
	String ScanNode(String sIn, FileFormat.Node cNode, FileFormat.Tag.TagDef cNext, FileFormat.Tag cErrTag, FileFormat.Tag cNullTag)
	{
		// This function reads the current input and returns the field value for a node.
		// The input is one start position field.
		// The parameters for the calls is the node object and the _next_ tag.
		// The field will be put into the value part of the node object for later use in generating
		// the output file.
		// If the field contains an error code, it is is skipped (No dbms-number to be loaded).

		int iErr;
		int iNull;

		iErr = FieldSpecialValue(sIn,cErrTag);
		if (!bError)
			{
			// An ERR value is skipped and the record is flagged. The node keeps whatever value it
			// had from the previous record, because sbValue is not reset on this path.
			if (iErr>0)
				{
					bRecErr = true;
					if (iErr > sIn.length())
						{
							System.out.println("ScanNode error 1" + iErr);
							return "";
						} // if (iErr)
					sIn = sIn.substring(iErr); // Skip the error field
				} // if (iErr)
			else
				{
					iNull = FieldSpecialValue(sIn,cNullTag);
					if (!bError)
						{
							if (iNull>0) // It is a null field skip it or use default value.
								{
									if (iNull > sIn.length() || iNull < 0)
										{
											System.out.println("ScanNode error 2:" + iNull);
											return "";
										} // if (iNull)
									sIn = sIn.substring(iNull); // Skip the null field.
								} // if (iNull)

							// Integer forms: "iN"/"iNN" give a fixed width, and a second character
							// of '.', ',' or 'B' names a filler character. A width of 0 or a bare
							// "i" reads sign and digits freely. The value is kept as text, so "i5"
							// on "00123rest" stores "00123" and leaves "rest".
							if (cNode.sText.charAt(0)=='i') // Should only contain digits or BLANK etc.
								{
									if (iNull!=0) // Default value
										{
											cNode.sbValue.setLength(0);
											if (cNode.sDefault.length()==0)
												cNode.sbValue.append("0");
											else
												cNode.sbValue.append(cNode.sDefault);
										}
									else

									{
										// Field length described by node text.
										// There will be no decimal point in input (Ignore . and ,)
										// The characters '.' and ',' define the blank (digitless) character of the input.
										// It will be assumed that if ',', then no ',' is included in the number (i.e. not ',' means .)
										// However if '.', then may contain ','.
										// A 'B' means that the dummy is a blank.
										// The value read is stored.
										boolean bHasDum = false;
										char chDum = ' '; // Dummy character.
										int iLen;
										if (cNode.sText.length()>1 && (cNode.sText.charAt(1)=='.'|| cNode.sText.charAt(1)==',' || cNode.sText.charAt(1)=='B'))
											{
												bHasDum = true;
												if (cNode.sText.charAt(1)=='B')
													chDum = ' ';
												else
													chDum = cNode.sText.charAt(1);
												if (cNode.sText.length()==3)
													iLen = Character.digit(cNode.sText.charAt(2),10);
												else
													if (cNode.sText.length()==4)
														iLen = 10*Character.digit(cNode.sText.charAt(2),10)+Character.digit(cNode.sText.charAt(3),10);
													else
														iLen = 0;
											} // if (cNode.sText)
										else
											{
												bHasDum = false; // No dummy character in number. (A ',' may still be there)
												if (cNode.sText.length()==2)
													iLen = Character.digit(cNode.sText.charAt(1),10);
												else
													if (cNode.sText.length()==3)
														iLen = 10*Character.digit(cNode.sText.charAt(1),10)+Character.digit(cNode.sText.charAt(2),10);
													else
														iLen = 0;
											} // else if (cNode.sText)
										cNode.sbValue.setLength(0);

										// Reading the field.
										if (iLen>0)
											{
												// Explicity specified field length.
												if (!bHasDum || chDum!=',')
													{
														// The input must hold at least iLen characters.
														// Filler characters are dropped and every other
														// character is copied, including signs.
														for (int iP=0;iP < iLen;iP++)
															if (sIn.charAt(iP)!=chDum) // Get only digits and sign.
																cNode.sbValue.append(sIn.substring(iP,iP+1));
													}
												else // Number with ',' as dummy character.
													if (iLen>sIn.length())
														{
															System.out.println("ScanNode error 3:"+iLen);
															return "";
														} // if (iLen)
													else
														cNode.sbValue.append(sIn.substring(0,iLen));
												sIn = sIn.substring(iLen);
											} // if (iLen)
										else
											{
												// Free-form read: an optional leading sign, then
												// digits. The filler is skipped only when it was
												// declared. With "i." the input "1.234.567 " gives
												// 1234567. More than ten digits can overflow int and
												// wrap.
												int iP = 0;
												boolean bComplete = false; // End of integer number in input.
												int iSign = 1;
												int iVal = 0; // Integer value.

												while (!bComplete && iP < sIn.length())
													{
														if (sIn.charAt(iP)=='+')
															{
																if (iP>0)
																	bComplete = true; // The '+' sign is at wrong position, exit !!! Assumed '+nnn...'
															}
														else
															if (sIn.charAt(iP)=='-')
																{
																	if (iP>0)
																		bComplete = true; // The '-' sign is at wrong position, exit !!! Assumed '-nnn...'
																	else
																		iSign = -1;
																}
															else
																if (sIn.charAt(iP)==chDum) // Must This be the end?
																	{
																		if (!bHasDum)
																			bComplete = true; // It was and so it is.
																		// Otherwise the dummy is assumed to be in the middle and is skipped.
																	}
																else
																	if (Character.digit(sIn.charAt(iP),10)!=-1) // This must be a digit.
																		iVal = iVal*10+Character.digit(sIn.charAt(iP),10);
																	else
																		bComplete = true; // It was not, mission completed!!
														if (!bComplete) iP++;
													} // while
												if (!bError)
													{
														iVal = iVal*iSign;
														cNode.sbValue.setLength(0);
														cNode.sbValue.append(iVal); // May convert to Integer var. later.
														if (iP > sIn.length() || iP < 0)
															{
																System.out.println("ScanNode error 4:" + iP);
																return "";
															} // if (iP)
														sIn = sIn.substring(iP);
													} // if (!bError)
											} // if (iP)
									} // not default
								} // Interger
							else

								if (cNode.sText.startsWith("aN"))
									{
										// The aN length is set by the next INP definition: up to
										// any whitespace (WL), space or tab (W), newline (L), or
										// the next quoted text. That terminator is not consumed.
										// For example, "Smith;" before ";" gives "Smith".
										if (cNext==null)
											{
												bError = true;
												sbLog.append("*** ERROR: aN-field cannot be last component in input record\n");
											} // if (cNext)
										else
											if (iNull!=0) // Default value
												{
													cNode.sbValue.setLength(0);
													if (cNode.sDefault.length()!=0)
														cNode.sbValue.append(cNode.sDefault);
												} // if (iNull)
											else
												{
													int iP = 0;
													boolean bEnd = false;
													while (!bError && !bEnd && iP < sIn.length())
														{
															if (cNext.iType==5)
																if (Character.isSpace(sIn.charAt(iP)))
																	bEnd = true;
																else
																	iP++;
															else
																if (cNext.iType==4)
																	if (sIn.charAt(iP)==' ' || sIn.charAt(iP)=='\t')
																		bEnd = true;
																	else
																		iP++;
																else
																	if (cNext.iType==3)
																		if (sIn.charAt(iP)=='\n')
																			bEnd = true;
																		else
																			iP++;
																	else
																		if (cNext.iType==1)
																			if ((iP+cNext.sText.length()) <= sIn.length() && iP >=0)
																				if (sIn.substring(iP,iP+cNext.sText.length()).equals(cNext.sText))
																					bEnd = true;
																				else
																					iP++;
																			else
																				{
																					System.out.println("ScanNode error 5:"+iP);
																					return "";
																				} // if (i.P)
																		else
																			{
																				bError = true;
																				sbLog.append("*** ERROR: aN-field must be followed by a string, W, WL or L field\n");
																			}
														} // while
													cNode.sbValue.setLength(0);
													if (iP > sIn.length())
														{
															System.out.println("ScanNode error 6:"+iP);
															return "";
														} // if (iP)
													cNode.sbValue.append(sIn.substring(0,iP));
													sIn = sIn.substring(iP);
												} // if not defaulr
									} // if aN-field.
								else
									if (cNode.sText.charAt(0)=='a')
										{
											// String of characters
											// May be explicit or implicit length.
											if (iNull!=0) // Default value
												{
													cNode.sbValue.setLength(0);
													if (cNode.sDefault.length()>0)
														cNode.sbValue.append(cNode.sDefault);
												} // if (iNull)
											else
												{
													// Not default value to be used.
													if (cNode.sText.length()==2)
														{
															int iLen = Character.digit(cNode.sText.charAt(1),10);
															if (iLen > sIn.length())
																{
																	bError = true;
																	sbLog.append("*** ERROR: a"+iLen+" node longer than input string '"+sIn+"'\n");
																} // if (iLen)
															else
																{
																	cNode.sbValue.setLength(0);
																	if (iLen > sIn.length() || iLen < 0)
																		{
																			System.out.println("ScanNode error 7:"+iLen);
																			return "";
																		} // if (iLen)
																	cNode.sbValue.append(sIn.substring(0,iLen));
																	sIn = sIn.substring(iLen);
																} // if (iLen)
														} // if (cNode.sTex)
													else
														if (cNode.sText.length()==3)
															{
																int iLen = 10*Character.digit(cNode.sText.charAt(1),10)+Character.digit(cNode.sText.charAt(2),10);
																if (iLen > sIn.length())
																	{
																		bError = true;
																		sbLog.append("*** ERROR: a"+iLen+" node longer than input string '"+sIn+"'\n");
																	} // if (iLen)
																else
																	{
																		cNode.sbValue.setLength(0);
																		if (iLen > sIn.length() || iLen < 0)
																			{
																				System.out.println("ScanNode error 8:"+iLen);
																				return "";
																			} // if (iLen)
																		cNode.sbValue.append(sIn.substring(0,iLen));
																		sIn = sIn.substring(iLen);
																	} // if (iLen)
															} // cNode.sText
														else
															{
																bError = true;
																sbLog.append("*** ERROR: aNN-node exceeding 99 characters\n");
															} // if (cnode.sText)
												} // if (!iNull)
										} // if (cNode.sText)
								else
									if (cNode.sText.startsWith("n.") || cNode.sText.startsWith("w."))
										{
											if (iNull!=0) // Default value
												{
													cNode.sbValue.setLength(0);
													if (cNode.sDefault.length()==0)
														cNode.sbValue.append("0.0");
													else
														cNode.sbValue.append(cNode.sDefault);
												} // if (iNull)
											else
												{
													// n. : the digits up to and after the decimal point are read.
													// n.D and w.D : D decimals after '.' resp. ',' are read (D=0: digits only).
													cNode.sbValue.setLength(0);
													// "n." on "12.5x" stores "12.5" and leaves "x".
													// "n.2" on "12.345x" stores "12.34" and leaves "5x".
													// "w.2" on "12,34;" stores "12.34". "n.0" on "123.4"
													// stores "123" and leaves ".4". D is a single digit.
													if (cNode.sText.length()==2)
														{
															int iP = sIn.indexOf('.');
															if (iP==-1)
																{
																	bError = true;
																	sbLog.append("*** ERROR: n-format without decimal point\n");
																} // if (iP)
															else
																{
																	if (iP >= sIn.length() || iP < -1)
																		{
																			System.out.println("ScanNode error 9:"+iP);
																			return "";
																		} // if (iP)
																	cNode.sbValue.append(sIn.substring(0,iP+1));
																	iP++;
																	boolean bComplete = false; // End of decimals in input.
																	while (!bComplete && iP < sIn.length())
																		if (Character.digit(sIn.charAt(iP),10)!=-1)
																			{
																				if (iP < sIn.length() && iP >= 0)
																					{
																						cNode.sbValue.append(sIn.substring(iP,iP+1));
																						iP++;
																					}
																				else
																					{
																						System.out.println("ScanNode error 10:"+iP);
																						return "";
																					}
																			}
																		else
																			bComplete = true;
																	if (iP < sIn.length())
																		sIn = sIn.substring(iP);
																	else
																		sIn = "";
																} // else if (iP)
														} // if (cNode.sText)
													else
														{
															int iDec = Character.digit(cNode.sText.charAt(2),10);
															if (iDec==0)
																{
																	int iP = 0;
																	boolean bComplete = false; // End of digits in input.
																	while (!bComplete && iP < sIn.length())
																		if (Character.digit(sIn.charAt(iP),10)!=-1)
																			{
																				cNode.sbValue.append(sIn.substring(iP,iP+1));
																				iP++;
																			}
																		else
																			bComplete = true;
																	if (iP < sIn.length())
																		sIn = sIn.substring(iP);
																	else
																		sIn = "";
																} // if (iDec)
															else
																if (cNode.sText.charAt(0)=='n')
																	{
																		int iP = sIn.indexOf('.');
																		if (iP+iDec+1 > sIn.length())
																			{
																				bError = true;
																				sbLog.append("*** ERROR: Decimal part of "+cNode.sText+" longer than string:"+sIn+"\n");
																			}
																		else
																			{
																				cNode.sbValue.append(sIn.substring(0,iP+iDec+1));
																				sIn = sIn.substring(iP+iDec+1);
																			}
																	} // if (cNode.sText)
																else
																	{
																		int iP = sIn.indexOf(',');
																		if (iP+iDec+1 > sIn.length())
																			{
																				bError = true;
																				sbLog.append("*** ERROR: Decimal part of "+cNode.sText+" longer than string:"+sIn+"\n");
																			}
																		else
																			{
																				cNode.sbValue.append(sIn.substring(0,iP) + "." + sIn.substring(iP+1,iP+iDec+1));
																				sIn = sIn.substring(iP+iDec+1);
																			}
																	} // else if (cNode.sText)
														} // else if (cNode.sText)
												} // if (sNulErr)
										} // if (cNode.sText)

								else
									if (cNode.sText.charAt(0)=='n')
										{
											if (iNull!=0) // Default value
												{
													cNode.sbValue.setLength(0);
													if (cNode.sDefault.length()==0)
														cNode.sbValue.append("0.0");
													else
														cNode.sbValue.append(cNode.sDefault);
												} // if (iNull)
											else
												{
													// An optional sign, digits and at most one decimal point are read.
													// A second decimal point ends the number.
													// The value read and stored
													int iP = 0;
													boolean bComplete = false; // End of integer number in input.
													int iSign = 1;
													int iVal = 0; // Integer value.
													boolean bDecPoint = false; // Will be true when part 1 ended.
													String sDecPart = "";

													while (!bComplete && iP < sIn.length())
														{
															if (sIn.charAt(iP)=='+')
																{
																	if (iP>0)
																		bComplete = true; // The '+' sign is at wrong position, exit !!! Assumed '+nnn...'
																}
															else
																if (sIn.charAt(iP)=='-')
																	{
																		if (iP>0)
																			bComplete = true; // The '-' sign is at wrong position, exit !!! Assumed '-nnn...'
																		else
																			iSign = -1;
																	}
																else
																	if (sIn.charAt(iP)=='.')
																		{
																			if (bDecPoint)
																				bComplete = true; // Another '.' sign is a ending.
																			else
																				bDecPoint = true;
																		}
																	else
																		if (Character.digit(sIn.charAt(iP),10)!=-1) // This must be a digit.
																			{
																				if (bDecPoint)
																					sDecPart = sDecPart + sIn.substring(iP,iP+1);
																				else
																					iVal = iVal*10+Character.digit(sIn.charAt(iP),10);
																			}
																		else
																			bComplete = true; // It was not, mission completed!!
															if (!bComplete) iP++;
														} // while
													if (!bError)
														{
															cNode.sbValue.setLength(0);
															if (iSign<0)
																cNode.sbValue.append('-'); // Written apart, as 0*-1 would lose it.
															cNode.sbValue.append(iVal);
															if (bDecPoint && sDecPart!="")
																	cNode.sbValue.append("."+sDecPart);
															else
																cNode.sbValue.append(".0");
															sIn = sIn.substring(iP);
														} // if (!bError)
												} // if (sNulErr)
										} // if (cNode.sText)
									else
										if (cNode.sText.startsWith("dDD_MMM_YYYY"))
											{
												// Date of the format DD_MMM_YYYY.
												if (iNull!=0) // Default value
													{
														cNode.sbValue.setLength(0);
														if (cNode.sDefault.length()==0)
															cNode.sbValue.append("01-JAN-1900");
														else
															cNode.sbValue.append(cNode.sDefault);
													} // if (iNull)
												else
													{
														// Field length fixed.
														// Should be one integer (1 or two digits) followed by two without blanks.
														// The value read and stored.
														// In input file, date in format DD_MMM_YYYY
														if (sIn.length()>=11 || sIn.length()==10 && Character.digit(sIn.charAt(1),10)==-1)
															{
																cNode.sbValue.setLength(0);
																// sbValue always "00-JAN-0000" -> rearrange.
																if (Character.digit(sIn.charAt(1),10)==-1)
																	{
																		cNode.sbValue.append("0" + sIn.substring(0,1) + "-" + sIn.substring(2,5) + "-" + sIn.substring(6,10));
																		sIn = sIn.substring(10);
																	} // if (cNode.sValue)
																else
																	{
																		cNode.sbValue.append(sIn.substring(0,2) + "-" + sIn.substring(3,6) + "-" + sIn.substring(7,11));
																		sIn = sIn.substring(11);
																	} // if (cNode.sValue)
															} // if (sIn)
														else
															{
																bError = true;
																sbLog.append("*** ERROR: Invalid node definition " + cNode.sText + "\n");
															} // if (sIn)
													} // if (sNulErr)
											} // if (cNode.sText)
										else
											if (cNode.sText.startsWith("dDD_MMM_YY"))
												{
													if (iNull!=0) // Default value
														{
															cNode.sbValue.setLength(0);
															if (cNode.sDefault.length()==0)
																cNode.sbValue.append("01-JAN-00");
															else
																cNode.sbValue.append(cNode.sDefault);
														} // if (iNull)
													else
														{
															// Date of the format DD_MMM_YY.
															// Field length fixed.
															// Should be one integer (two digits) followed by two without blanks.
															// The value read and stored.
															// In input file, date in format DD_MMM_YY
															if (sIn.length()>=9 || sIn.length()==8 && Character.digit(sIn.charAt(1),10)==-1)
																{
																	cNode.sbValue.setLength(0); // sbValue always "00-JAN-00" -> rearrange.
																	if (Character.digit(sIn.charAt(1),10)==-1)
																		{
																			cNode.sbValue.append("0" + sIn.substring(0,1) + "-" + sIn.substring(2,5) + "-" + sIn.substring(6,8));
																			sIn = sIn.substring(8);
																		} // if (cNode.sValue)
																	else
																		{
																			cNode.sbValue.append(sIn.substring(0,2) + "-" + sIn.substring(3,6) + "-" + sIn.substring(7,9));
																			sIn = sIn.substring(9);
																		} // if (cNode.sValue)
																} // if (sIn)
															else
																{
																	bError = true;
																	sbLog.append("*** ERROR: Invalid node definition " + cNode.sText + "\n");
																} // if (sIn)
														} // if (sNulErr)
												} // if (cNode.sText)
											else
												if (cNode.sText.startsWith("dDD_MM_YYYY"))
													{
														if (iNull!=0) // Default value
															{
																cNode.sbValue.setLength(0);
																if (cNode.sDefault.length()==0)
																	cNode.sbValue.append("19000101");
																else
																	cNode.sbValue.append(cNode.sDefault);
															} // if (iNull)
														else
															{
																// Date of the format DD_MM_YYYY
																// Field length fixed.
																// Should be one integer (1 or two digits) followed by two without blanks.
																// The value read and stored.
																// In input file, date in format DD_MM_YYYY
																if (sIn.length()>=10 || sIn.length()==9 && Character.digit(sIn.charAt(1),10)==-1)
																	{
																		cNode.sbValue.setLength(0); // sbValue always "00-00-0000" -> rearrange.
																		if (Character.digit(sIn.charAt(1),10)==-1)
																			{
																				cNode.sbValue.append("0" + sIn.substring(0,1) + "-" + sIn.substring(2,4) + "-" + sIn.substring(5,9));
																				sIn = sIn.substring(9);
																			} // if (cNode.sValue)
																		else
																			{
																				cNode.sbValue.append(sIn.substring(0,2) + "-" + sIn.substring(3,5) + "-" + sIn.substring(6,10));
																				sIn = sIn.substring(10);
																			} // if (cNode.sValue)
																	} // if (sIn)
																else
																	{
																		bError = true;
																		sbLog.append("*** ERROR: Invalid node definition " + cNode.sText + "\n");
																	} // if (sIn)
															} // if (sNulErr)
													} // if (cNode.sText)
												else
													if (cNode.sText.startsWith("dDD_MM_YY"))
														{
															if (iNull!=0) // Default value
																{
																	cNode.sbValue.setLength(0);
																	if (cNode.sDefault.length()==0)
																		cNode.sbValue.append("000101");
																	else
																		cNode.sbValue.append(cNode.sDefault);
																} // if (iNull)
															else
																{
																	// Date of the format DD_MM_YY.
																	// Field length fixed.
																	// Should be one integer (two digits) followed by two without blanks.
																	// The value read and stored.
																	// In input file, date in format DD_MM_Yy
																	if (sIn.length()>=8 || sIn.length()==7 && Character.digit(sIn.charAt(1),10)==-1)
																		{
																			cNode.sbValue.setLength(0); // sbValue always "00-00-00" -> rearrange.
																			if (Character.digit(sIn.charAt(1),10)==-1)
																				{
																					cNode.sbValue.append("0" + sIn.substring(0,1) + "-" + sIn.substring(2,4) + "-" + sIn.substring(5,7));
																					sIn = sIn.substring(7);
																				} // if (cNode.sValue)
																			else
																				{
																					cNode.sbValue.append(sIn.substring(0,2) + "-" + sIn.substring(3,5) + "-" + sIn.substring(6,8));
																					sIn = sIn.substring(8);
																				} // if (cNode.sValue)
																		} // if (sIn)
																	else
																		{
																			bError = true;
																			sbLog.append("*** ERROR: Invalid node definition " + cNode.sText + "\n");
																		} // if (sIn)
																} // if (sNulErr)
														} // if (cNode.sText)
													else
														{
															bError = true;
															sbLog.append("*** ERROR: Invalid node definition "+cNode.sText+"\n");
														} // if (cNode.sText)
						} // if (!bError)
				} // if (iErr)
			if (bTR)
				sbLog.append("@@Value=" + cNode.sbValue+"\n");
			} // if (!bError)
		return sIn;
	}// SannNode

	/**
	 * Returns the first node of that name, so a duplicate node name is never reached.
	 */
	FileFormat.Node GetNode(String sNodeName, FileFormat.Node cFirstNode)
	{
		FileFormat.Node cNode = cFirstNode;
		while (cNode!=null)
			if (cNode.sName.equals(sNodeName))
				return cNode;
			else
				cNode = cNode.cNext;
		return null;
	} // GetNode

	/**
	 * The first tag of a name wins, so only the first INP, OUT, ERR or NUL tag is used.
	 */
	FileFormat.Tag GetTag(String sTagName, FileFormat.Tag cFirstTag)
	{
		FileFormat.Tag cTag = cFirstTag;
		while (cTag!=null)
			if (cTag.sName.equals(sTagName))
				return cTag;
			else
				cTag = cTag.cNext;
		return null;
	} // GetTag


	/**
	 * Tests whether the remaining input matches the end-of-input pattern. sIn is a local copy, so
	 * nothing is consumed from the caller's text. An empty definition chain returns true at once,
	 * which ends scanning before the first record.
	 */
	boolean ProcessEIR(String sIn, FileFormat.Tag.TagDef cFirstTagDef)
	{
		// This procedure/function executes the EIR tag.
		// The function parameters are the input string to be read and the first tag definition.
		// The function returns a boolean that is true if the EIR record matched the input.

		FileFormat.Tag.TagDef cTagDef = cFirstTagDef;
		int P;

		while (!bError && cTagDef!=null)
			{
				if (sIn.length()>80)
					{
						if (bTR)
							sbLog.append("@@[EIR_Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn.substring(0,80)+"\n");
					}
				else
					if (bTR)
						sbLog.append("@@[EIR_Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn+"\n");
				switch (cTagDef.iType)
					{
						// Quoted text matches only at the start of the rest of the input.
						case 1:
							if (sIn.startsWith(cTagDef.sText))
								sIn = sIn.substring(cTagDef.sText.length());
							else
								return false;
							break;
						case 3:
							P = sIn.indexOf('\n'); // Find the line end.
							if (P!=-1)
								sIn = sIn.substring(P+1);
							else
								return false;
							break;
						case 4:
							P = 0;
							while (P < sIn.length() && (sIn.charAt(P)==' ' || sIn.charAt(P)=='\t'))
								P++;
							sIn = sIn.substring(P);
							break;
						case 5:
							P = 0;
							while (P < sIn.length() && Character.isSpace(sIn.charAt(P)))
								P++;
							sIn = sIn.substring(P);
							break;
						case 10: // EOF
							if (sIn.length()>0)
								return false;
							break;
						default:
							bError = true;
							sbLog.append("*** ERROR: Unknown tag definition "+cTagDef.iType+"\n");
					}
				cTagDef = cTagDef.cNext;
			} // while (!bError)
		return true;
	} // ProcessEIR


	/**
	 * Consumes the start-of-input pattern once before the first record. Unlike EIR, text that is
	 * not found is a hard error.
	 */
	String ProcessSIR(String sIn, FileFormat.Tag.TagDef cFirstTagDef)
	{
		// This procedure/function executes the SIR tag.
		// The function parameters are the input string to be read and the first tag definition.

		String sLoc;
		FileFormat.Tag.TagDef cTagDef = cFirstTagDef;
		int P;
		while (!bError && cTagDef!=null)
			{
				if (sIn.length()>80)
					{
						if (bTR)
							sbLog.append("@@[SIR_Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn.substring(0,80)+"\n");
					}
				else
					if (bTR)
						sbLog.append("@@[SIR_Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn+"\n");
				switch (cTagDef.iType)
					{
						case 1:
							P = sIn.indexOf(cTagDef.sText);
							if (P!=-1)
								sIn = sIn.substring(P+cTagDef.sText.length());
							else
								{
									bError = true;
									if (sIn.length()>20)
										sLoc = sIn.substring(0,20); // Write the text as it was found.
									else
										sLoc = sIn;
									sbLog.append("*** ERROR: Cannot find record text '"+cTagDef.sText+"' at '"+sLoc+"'\n");
								}
							break;
						case 3:
							P = sIn.indexOf('\n'); // Find the line end.
							if (P!=-1)
								sIn = sIn.substring(P+1);
							else
								{
									bError = true;
									sbLog.append("*** ERROR: Cannot find L\n");
								}
							break;
						case 4:
							P = 0;
							while (P < sIn.length() && (sIn.charAt(P)==' ' || sIn.charAt(P)=='\t'))
								P++;
							sIn = sIn.substring(P);
							break;
						case 5:
							P = 0;
							while (P < sIn.length() && Character.isSpace(sIn.charAt(P)))
								P++;
							sIn = sIn.substring(P);
							break;
						default:
							bError = true;
							sbLog.append("*** ERROR: Unknown tag definition "+cTagDef.iType+"\n");
					}
				cTagDef = cTagDef.cNext;
			} // while (!bError)
		return sIn;
	} // ProcessSIR


	/**
	 * Consumes one record following the INP definitions and returns the unread rest. Node values
	 * go into the Node objects, not the return value.
	 */
	String ReadRecord(String sIn, FileFormat.Tag.TagDef cFirstTagDef, FileFormat.Node cFirstNode, FileFormat.Tag cErrTag, FileFormat.Tag cNullTag)
	{
		// This procedure/function executes the INP tag.
		// The function parameters are the input string to be read and the first tag definition.
		// The rest of parameters are passed forward to ScanNode function.
		// The function returns the not read string (input after record definition part).

		String sLoc;
		FileFormat.Tag.TagDef cTagDef = cFirstTagDef;
		int P;
		FileFormat.Node cNode;
		while (!bError && cTagDef!=null)
			{
				if (sIn.length()>80)
					{
						if (bTR)
							sbLog.append("@@[Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn.substring(0,80)+"\n");
					}
				else
					if (bTR)
						sbLog.append("@@[Tag "+cTagDef.iType+" "+cTagDef.sText+"]"+sIn+"\n");
				switch (cTagDef.iType)
					{
						// Skips everything up to and including the first later occurrence of the
						// text, so any characters in between are discarded without error.
						case 1:
							P = sIn.indexOf(cTagDef.sText);
							if (P!=-1)
								sIn = sIn.substring(P+cTagDef.sText.length());
							else
								{
									bError = true;
									if (sIn.length()>20)
										sLoc = sIn.substring(0,20); // Write the text as it was found.
									else
										sLoc = sIn;
									sbLog.append("*** ERROR: Cannot find record text '"+cTagDef.sText+"' at '"+sLoc+"'\n");
								}
							break;
						case 2:
							cNode = GetNode(cTagDef.sText,cFirstNode);
							if (cNode!=null && sIn.length()>0)
								sIn = ScanNode(sIn,cNode,cTagDef.cNext,cErrTag,cNullTag);
							else
								{
									bError = true;
									if (sIn.length()>20)
										sbLog.append("*** ERROR: Cannot find node '"+cTagDef.sText+"' at location '"+sIn.substring(0,20)+"'\n");
									else
										sbLog.append("*** ERROR: Cannot find node '"+cTagDef.sText+"' at location '"+sIn+"'\n");
								} // if (cTagDef)
							break;
						case 3:
							// PreProcess trims the input, so the last record usually has no
							// trailing newline. An L with nothing left therefore does nothing
							// instead of failing.
							if (sIn.length()>0)
								{
									P = sIn.indexOf('\n'); // Find the line end.
									if (P!=-1)
										sIn = sIn.substring(P+1);
									else
										{
											bError = true;
											sbLog.append("*** ERROR: Cannot find L\n");
										} // if (sIn)
								} // if sIn
							break;
						case 4:
							P=0;
							while (P<sIn.length() && (sIn.charAt(P)==' ' || sIn.charAt(P)=='\t'))
								P++;
							sIn = sIn.substring(P);
							break;
						case 5:
							P=0;
							while (P<sIn.length() && Character.isSpace(sIn.charAt(P)))
								P++;
							sIn = sIn.substring(P);
							break;
						case 6:
							bError = true;
							sbLog.append("*** ERROR: FILENAME tag definition cannot be used in INP\n");
							break;
						case 7:
							bError = true;
							sbLog.append("*** ERROR: FILEPATH tag definition cannot be used in INP\n");
							break;
						case 8:
							bError = true;
							sbLog.append("*** ERROR: FILETYPE tag definition cannot be used in INP\n");
							break;
						default:
							bError = true;
							sbLog.append("*** ERROR: Unknown tag definition "+cTagDef.iType+"\n");
					}
				cTagDef = cTagDef.cNext;
			} // while (!bError)
		return sIn;
	} // ReadRecord

	/**
	 * Builds one output record from the OUT definitions. Node values are those of the latest scan.
	 * A node not read in this record still carries its value from an earlier one.
	 */
	String GenRecord(FileFormat.Tag.TagDef cDef, FileFormat.Node cFirstNode, FileFormat cFF)
	{
		// This function generates the out record.
		// It has three arguments: the definition first-tag in the OUT-tag,
		// the first node where the values are kept and the
		// format file object with the input file name information.
		// The recors is returned to the main process for use. Logged in case TR option defined.
		StringBuffer sbRec = new StringBuffer(""); // The output formatted output record stored in string.
		FileFormat.Node cNode; // Node used to contain node value.
		FileFormat.Tag.TagDef cTagDef = cDef;
		// First tag def in the OUT-tag.

		while (cTagDef!=null)
			{
				switch (cTagDef.iType)
					{
						case 1: // text
							sbRec.append(cTagDef.sText);
							break;
						case 2: // node.
							cNode = GetNode(cTagDef.sText,cFirstNode);
							if (cNode!=null)
								sbRec.append(cNode.sbValue.toString());
							else
								{
									bError = true;
									sbLog.append("*** ERROR: Cannot find node "+cTagDef.sText+"\n");
								}
							break;
						case 3: // L (new line to the output file)
							sbRec.append("\n");
							break;
						case 4:
							bError = true;
							sbLog.append("*** ERROR: W tag definition cannot be used in OUT\n");
							break;
						case 5:
							bError = true;
							sbLog.append("*** ERROR: WL tag definition cannot be used in OUT\n");
							break;
						case 6: // FILENAME
							// FILENAME, FILEPATH and FILETYPE positions are 1-based and inclusive,
							// and iPar1 must be at least 1. FILENAME(2,4) on "report" gives "epo".
							// A zero second parameter means "to the end".
							if (cTagDef.iPar2==0)
								sbRec.append(cFF.sIF_Name.substring(cTagDef.iPar1-1));
							else // Assumed iPar1<=iPar2, otherwise StringIndexOutOfBoundsException
								sbRec.append(cFF.sIF_Name.substring(cTagDef.iPar1-1,cTagDef.iPar2));
							break;
						case 7: // FILEPATH
							if (cTagDef.iPar2==0)
								sbRec.append(cFF.sIF_Path.substring(cTagDef.iPar1-1));
							else
								sbRec.append(cFF.sIF_Path.substring(cTagDef.iPar1-1,cTagDef.iPar2));
							break;
						case 8: // FILETYPE
							if (cTagDef.iPar2==0)
								sbRec.append(cFF.sIF_Type.substring(cTagDef.iPar1-1));
							else
								sbRec.append(cFF.sIF_Type.substring(cTagDef.iPar1-1,cTagDef.iPar2));
							break;
						case 9: // Quote.
							sbRec.append('"');
							break;
						default: // No other formats supported.
							bError = true;
							sbLog.append("*** ERROR: Unknown tag definition in OUT "+cTagDef.iType+"\n");
							break;
					} // switch OutRecType
				cTagDef = cTagDef.cNext;
			} // while (Out tag def not exhausted.)
		if (bTR)
			sbLog.append("Output record generated!\n");
		return sbRec.toString();
	} // GenRecord


    /**
     * Order: preprocess, locate the tags, SIR once, then per record an EIR check, a read, and
     * output unless an ERR value was seen. The loop ends on empty input, an error, or an EIR
     * match.
     */
    String Transform(String sIn)
		{

			// This procedure/function is called from the constructor for each in-file.
			// The input text first is preprocessed.
			// Then all INP-tag records are scanned and for each input record,
			// one output record is generated and appended to the output.
			FileFormat.Tag cTagInp,cEIRtag,cSIRtag,cTagOut,cErrTag,cNullTag; // The tags used in scanning and output
			String sRecords; // The preprocessed input string to be processed.
			StringBuffer sbOut; // The outrecord
			int iRec;      			// counter for input records.
			boolean bEnd; // True if EIR did say so

			// Initialize and preprocess
			sRecords = PreProcess(sIn,cFormat.cFirstTag);

			if (bTR)
				sbLog.append("\nPreprocessed input:\n|**start**|"+sRecords+"|**end**|\n");

			// Verify consistency.
			cTagInp = GetTag("INP",cFormat.cFirstTag);
			cEIRtag = GetTag("EIR",cFormat.cFirstTag);
			cSIRtag = GetTag("SIR",cFormat.cFirstTag);
			cTagOut = GetTag("OUT",cFormat.cFirstTag);
			cErrTag = GetTag("ERR",cFormat.cFirstTag);
			cNullTag = GetTag("NUL",cFormat.cFirstTag);
			if (cTagInp==null)
				{
					bError = true;
					sbLog.append("*** ERROR: No INP-tag\n");
				}
			else
				if (cTagOut==null)
					{
						bError = true;
						sbLog.append("*** ERROR: No OUT-tag\n");
					}



			if (!bError)
				{

					sbOut = new StringBuffer();
					iRec = 0; // record counter initialization.
					bEnd = false;

					// Process the starting information record if any.
					if (cSIRtag!=null)
						{
							sRecords = ProcessSIR(sRecords,cSIRtag.cFirstTagDef);
						}

					while (sRecords.length()>0 && !bError && !bEnd)
						{
							iRec = iRec+1;
							sbLog.append("Scanning record "+iRec+"\n");
							bRecErr = false;

							// Process the EIR record if any
							if (cEIRtag!=null)
								{
									bEnd = ProcessEIR(sRecords,cEIRtag.cFirstTagDef);
								}

							if (!bEnd)
								{
									// Scanner
									sRecords = ReadRecord(sRecords,cTagInp.cFirstTagDef,cFormat.cFirstNode,cErrTag,cNullTag);

									// Write output.
									if (!bError)
										if (bRecErr)
											sbLog.append("Note! Error value in record "+iRec+"\n");
										else
											sbOut.append(GenRecord(cTagOut.cFirstTagDef,cFormat.cFirstNode,cFormat)); // Formatted output string.
								} // if (!bEnd)
						}
					return sbOut.toString();
				} // if (not error)
			else
				return ""; // Function must return something.
		} //Transform(infile)


	// --------------- COMMAND LINE METHODS ---------------
	// --------------- COMMAND LINE METHODS ---------------
	// --------------- COMMAND LINE METHODS ---------------

	boolean bTR; // Boolean set to true if execution trace option is set.
	boolean bOneOut; // Boolean set to true if only one output file(s).
	String sOF; // Output file type, or output file name if only one out-file.
	String sFF_Path; // Format-file path common to all input files as given in options.
	String sOF_Path; // Output-file path common to all input files as given in options.

	/**
	 * Each option has the form "/XX=arg;" or "/XX;". The argument starts after "/XX=". An argument
	 * containing '.' is a single output file name, otherwise an output file type.
	 */
	public boolean ProcessOptions(String sOptions)
		{
			// This function processes the options parameters.
			// These are valid:
			//     /OT= with a file type or file name, default is fsc (ends automatically with the char. before /)
			//     /TR (no argument)
 			//     /FF= a file path/ (ending with File.separatorChar)
			//     /OF= a file path/ (ending with File.separatorChar)
			// If more than one option given, the end of option is marked with ; (ends automatically with the char. before next /)

			// At this level the contents of the option is just checked. Values are stored in corresponding variables.

			int iStart=0; // The character processing the option begins.
			int iEnd; // The end of the option is found by the position of ';'
			String sOpt; // The short option name.
			String sArg; // The argument (if any).
			int iLen;

			// Initilization.
			bTR = false; // No execution trace.
			bOneOut = false; // Default for several output files.
			sOF = "fsc"; // Default output file type (one output file per input file).
			sFF_Path = ""; // Default format file path is the same as input file path.
			sOF_Path = ""; // Default output file path is the same as input file path.



			iLen = sOptions.length();
			if (iLen==0)
				return true;
			if (iLen<4)
				{
					System.out.println("Invalid option: "+sOptions+"\n");
					return false;
				}
			// Parsing stops at the first option that does not start with '/', and the rest is
			// ignored without error.
			while (iStart<iLen && sOptions.charAt(iStart)=='/')
				{
					sOpt = sOptions.substring(iStart+1,iStart+3);
					iEnd = sOptions.indexOf(';',iStart);
					if ((iEnd - (iStart+2))>1)
						sArg = sOptions.substring(iStart+4,iEnd);
					else
						sArg = "";
					if (sOpt.equals("OT")) // /OT argument
						{
							if (sArg.indexOf('.')==-1) // Assume file type
								{
									bOneOut = false;
									sOF = sArg;
									System.out.println("OPTION: OT="+sArg);
								}
							else
								{
									bOneOut = true;
									sOF = sArg;
									System.out.println("OPTION: OT="+sArg);
								}
						} // /OT
					else
						if (sOpt.equals("FF")) // /FF argument
							{
								sFF_Path = sArg;
								System.out.println("OPTION: FF="+sArg);
							} // /FF
						else
							if (sOpt.equals("OF")) // /OF argument
								{
									sOF_Path = sArg;
									System.out.println("OPTION: OF="+sArg);
								} // /OF
							else
								if (sOpt.equals("TR")) // /TR option
									{
										bTR = true;
										System.out.println("OPTION: TR");
									} // /TR
								else
									{
										System.out.println("Invalid option: "+sOpt+"\n");
										return false;
									}
					iStart = iEnd+1;
					if (iStart<iLen && (iLen - iStart+1) < 5)
						{
							System.out.println("Invalid option: "+sOptions.substring(iStart)+"\n");
							return false;
						}
				} // while end option
			return true;
		} // ProcessOPtions

	/**
	 * Only File.separatorChar separates directories: "C:\d\a.txt" gives "C:\d\" on Windows.
	 */
	public String FilePath(String S)
		{
			int iL = S.lastIndexOf(File.separatorChar);
			if (iL==-1)
				return "";
			else
				return S.substring(0,iL+1);
		} // FilePath

	/**
	 * For example, "C:\d\jan.txt" gives "jan".
	 */
	public String FileName(String S)
		{
			String sP = FilePath(S);
			int iL = S.indexOf('.',sP.length());
			if (iL==-1)
				return S.substring(sP.length());
			else
				return S.substring(sP.length(),iL);
		} // FileName

	/**
	 * Everything after the first '.' of the file's own name: "jan.v1.txt" gives "v1.txt".
	 */
	public String FileType(String S)
		{
			int iL = S.indexOf('.',FilePath(S).length());
			if (iL==-1)
				return "";
			else
				return S.substring(iL+1);
		} // FileType

	public void FS_Help()
		{
			System.out.println("There are four mandatory command line parameters:");
			System.out.println("- file-list file name");
			System.out.println("- format-file file type");
			System.out.println("- execution trace file");
			System.out.println("- error file");
			System.out.println("(Only the file-list file has to exist).");
			System.out.println("There are four optional execution options:");
			System.out.println("/OT=xxx  where xxx either is a file type or a file name (incl. type)");
			System.out.println("         one ouput file is generated if xxx is a file name");
			System.out.println("         one ouput file per input file is generated if xxx is a file type");
			System.out.println("/FF=xxx  where xxx is the path for format file(s)");
			System.out.println("/OF=xxx  where xxx is the path for output file(s)");
			System.out.println("Default values:");
			System.out.println("/OT=ftc");
			System.out.println("/FF=iii  where iii is the path of the corresponding input file");
			System.out.println("/OF=iii  where iii is the path of the corresponding input file or");
			System.out.println("         the file-list file if /OT is a file name");
			System.out.println("/TR      execution trace is enabled");
			System.out.println("Note that the format file corresponding to input file nnnnn.ttt is ttt.fff");
			System.out.println("where fff is the format-file file type.");
		}
} // FileScan
