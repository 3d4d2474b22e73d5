/*
 * Finds lines containing any of several substrings in the files of one directory, without
 * recursing into subdirectories. The constructor lists the directory once. doFinds fills finds
 * with a header per matching file, one entry per match and any error entries, and result or report
 * then output those entries, so doFinds must run first.
 */
package net.torvavan.p3.fileutilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileFind 
{
	private String dir, files[], searches[], outFile;
	ArrayList<String> finds = new ArrayList<String>();

	public FileFind(String Dir, String[] Searches)
	{
		dir = Dir;
		searches = Searches;
		File df = new File(dir);
		// File.list gives bare names, subdirectories included, and null when dir is not a listable
		// directory; the listing is taken once, here.
		files = df.list();
	}

	public FileFind(String Dir, String[] Searches, String OutFile)
	{
		dir = Dir;
		searches = Searches;
		outFile = OutFile;
		File df = new File(dir);
		files = df.list();
	}

	/**
	 * Appends to finds without clearing it, so a second call repeats every entry.
	 */
	public void doFinds()
	{
		// A directory that cannot be listed gives one error entry, as an unreadable file does.
		if (files == null)
		{
			finds.add("** error ** dir=" + dir);
			return;
		}
		int nFiles = files.length;

		for (int i = 0; i < nFiles; i++)
		{
			String fname;
			// An empty directory string makes names relative to the working directory; otherwise
			// File.separator joins them.
			if (dir.equals(""))
				fname = files[i];
			else
				fname = dir + File.separator + files[i];
			File f = new File(fname);
			try {
				String line = "";
				String s = "";
				int lineNo = 0;
				boolean first = true;
				FileReader fr = new FileReader(f);
				BufferedReader fbr = new BufferedReader(fr);
				boolean eof = false;

				while (eof == false) {
					line = fbr.readLine();
					// Counted before the null check, so the first line is numbered 1.
					lineNo++;
					if (line == null)
						eof = true;
					else
						for (int k = 0; k < searches.length; k++) {
							if (line.indexOf(searches[k]) != -1) {
								if (first) {
									finds.add("____________________" + files [i] + "____________________");
									first = false;
								}
								s = Integer.valueOf(lineNo).toString() + ":"+ searches[k] + ": " + line;
								finds.add(s);
							}
						}
				}

				fbr.close();
			} catch (IOException e) {
				// Also reached for subdirectory entries, which FileReader cannot open; entries
				// already added for this file stay.
				String s = "** error ** file=" + files[i];
				finds.add(s);
			}
		}
		
	}

	public String result()
	{
		// A newline goes before each entry, so a non-empty result starts with one, and no entries
		// give "".
		String res = "";

		Iterator<String> i = finds.iterator();
		while (i.hasNext()) {
			String s = i.next();
			res = res + "\n" + s;
		}

		return res;
	}

	public void report()
	{
		// Writes to outFile, which only the three-argument constructor sets.
		Iterator<String> i = finds.iterator();
		File f = new File(outFile);
		FileWriter fw;

		try {
			fw = new FileWriter(f);
			BufferedWriter fb = new BufferedWriter(fw);

			while (i.hasNext()) {
				String s = i.next();
				fb.write(s, 0, s.length());
				fb.newLine();
			}

			fb.flush();
			fb.close();
			fw.close();
		} catch (IOException e) {
			System.out.println("** error in writing file **");
		}
	}
}
