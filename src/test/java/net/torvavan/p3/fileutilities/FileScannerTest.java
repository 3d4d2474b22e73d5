/*
 * Tests FileScanner.main on a temporary input folder. Each test writes a list file that names its
 * inputs by full path, a format file txt.fmt and the inputs themselves. run() builds four fixed
 * arguments (list file, format type "fmt", trace file and error file) and appends any options.
 * scan() combines these steps for a single input, jan.txt, and returns its jan.fsc output. Format
 * text gives tags such as [INP] and [OUT], which are built from quoted literals and angle-bracket
 * nodes, followed by a definition line for each node.
 */
package net.torvavan.p3.fileutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileScannerTest
{
	/**
	 * The header from [OHD] is written once, and each ";"-split record is written back in the same
	 * order. The day node turns "17.03.2005" into "17-03-2005", and the amount node prints two
	 * decimals, so 7.255 comes out as 7.25.
	 */
	static final String FMT = "[OHD]=\"NAME;AMOUNT;DAY\" L\n"
		+ "[INP]=<NAME> \";\" <AMT> \";\" <DAY> L\n"
		+ "[OUT]=<NAME> \";\" <AMT> \";\" <DAY> L\n"
		+ "Nodes\n"
		+ "<NAME>=aN\n<AMT>=n.2/0.00\n<DAY>=dDD_MM_YYYY\n";

	@TempDir
	Path tmp;
	Path dir; // The input folder; its name holds a dot.

	@BeforeEach
	void folder() throws Exception
	{
		dir = Files.createDirectory(tmp.resolve("data.v1"));
	}

	Path in(String sName)
	{
		return dir.resolve(sName);
	}

	void write(String sName, String sText) throws Exception
	{
		Files.writeString(in(sName), sText);
	}

	String read(String sName) throws Exception
	{
		// Gives null for an absent file, so a test can assert that nothing was written.
		return Files.exists(in(sName)) ? Files.readString(in(sName)) : null;
	}

	/** Runs FileScanner on list.txt, which names jan.txt by its full path, with format type fmt. */
	void run(String... opts)
	{
		// Options follow the four fixed arguments, in the order they are given.
		String[] args = new String[4 + opts.length];
		args[0] = in("list.txt").toString();
		args[1] = "fmt";
		args[2] = in("trace.txt").toString();
		args[3] = in("err.txt").toString();
		System.arraycopy(opts, 0, args, 4, opts.length);
		FileScanner.main(args);
	}

	/** Converts sInput as jan.txt with the format file sFmt and returns jan.fsc. */
	String scan(String sFmt, String sInput, String... opts) throws Exception
	{
		// The list file holds one full input path per line.
		write("list.txt", in("jan.txt") + "\n");
		write("txt.fmt", sFmt);
		write("jan.txt", sInput);
		run(opts);
		return read("jan.fsc");
	}

	@Test
	void perFileModeWritesOutputAndTraceAndRemovesOldErrorFile() throws Exception
	{
		// A stale error file that a successful run must delete.
		write("err.txt", "old");
		// FILENAME, FILETYPE and FILEPATH add "jan", "txt" and the folder path with its separator;
		// the dot in the folder name must not split the file name.
		String sOut = scan(FMT.replace("[OUT]=", "[OUT]=FILENAME(1,0) \"|\" FILETYPE(1,0) \"|\" FILEPATH(1,0) \"|\" "),
			"Smith;12.50;17.03.2005\nJones;7.255;02.01.2006\n", "/TR");
		String sP = dir + File.separator;
		assertEquals("NAME;AMOUNT;DAY\njan|txt|" + sP + "|Smith;12.50;17-03-2005\njan|txt|" + sP + "|Jones;7.25;02-01-2006\n", sOut);
		// The trace shows each raw record together with its tag number and first node name.
		assertTrue(read("trace.txt").contains("@@[Tag 2 NAME]Jones;7.255;02.01.2006\n"));
		assertTrue(read("trace.txt").endsWith("GRACEFUL EXIT FROM FileScan\n"));
		assertFalse(Files.exists(in("err.txt")));
	}

	@Test
	void oneOutputFileCollectsAllInputsUnderOneHeader() throws Exception
	{
		write("txt.fmt", FMT);
		write("jan.txt", "Smith;12.50;17.03.2005\n");
		write("feb.txt", "Jones;7.25;02.01.2006\n");
		write("list.txt", in("jan.txt") + "\n" + in("feb.txt") + "\n");
		Path all = tmp.resolve("all.csv");
		// /OT= with a full path sends every input to that one file, and the header is written only
		// once.
		run("/OT=" + all);
		assertEquals("NAME;AMOUNT;DAY\nSmith;12.50;17-03-2005\nJones;7.25;02-01-2006\n", Files.readString(all));
	}

	@Test
	void formatWithoutOutTagWritesErrorFile() throws Exception
	{
		// Without an OUT tag only the header is written, and the run ends with an error exit.
		assertEquals("NAME;AMOUNT;DAY\n", scan(FMT.replace("[OUT]", "[XXX]"), "Smith;12.50;17.03.2005\n"));
		assertTrue(read("err.txt").contains("*** ERROR: No OUT-tag"));
		assertTrue(read("err.txt").endsWith("ERROR EXIT FROM FileScan\n"));
	}

	@Test
	void optionsSetOutputTypeFolderFormatFolderAndTrace() throws Exception
	{
		write("list.txt", in("jan.txt") + "\n");
		write("jan.txt", "Smith;12.50;17.03.2005\n");
		Path fmt = Files.createDirectory(tmp.resolve("fmt"));
		Files.writeString(fmt.resolve("txt.fmt"), FMT);
		Path out = Files.createDirectory(tmp.resolve("out"));
		// /FF sets the format folder, /OT=csv the output type, /OF the output folder and /TR turns
		// the trace on.
		run("/FF=" + fmt + File.separator, "/OT=csv", "/OF=" + out + File.separator, "/TR");
		assertEquals("NAME;AMOUNT;DAY\nSmith;12.50;17-03-2005\n", Files.readString(out.resolve("jan.csv")));

		Files.delete(in("trace.txt"));
		// Plain /T does not turn the trace on, so no trace file is made.
		run("/FF=" + fmt + File.separator, "/T");
		assertEquals(null, read("trace.txt"));
	}

	@Test
	void nodeSpecsReadTheirFields() throws Exception
	{
		// i5 pads "123" to "00123", iB5 reads five characters and drops the leading blanks, and i.
		// removes the thousands dots. a5 takes exactly five characters, separator included, while
		// n.2 gives 12.34 from 12.345. w.2 reads the comma decimal "12,34", and Q adds a closing
		// quote.
		String sFmt = "[INP]=<I5>\";\"<IB>\";\"<I>\";\"<ID>\";\"<A5>\";\"<AN>\";\"<N>\";\"<NP>\";\"<N2>\";\"<W2>\";\" L\n"
			+ "[OUT]=<I5>\"|\"<IB>\"|\"<I>\"|\"<ID>\"|\"<A5>\"|\"<AN>\"|\"<N>\"|\"<NP>\"|\"<N2>\"|\"<W2> Q L\n-\n"
			+ "<I5>=i5\n<IB>=iB5\n<I>=i\n<ID>=i.\n<A5>=a5\n<AN>=aN\n<N>=n\n<NP>=n.\n<N2>=n.2\n<W2>=w.2\n";
		assertEquals("00123|123|-42|1234567|AB;CD|Smith Jr|-3.25|12.5|12.34|12.34\"\n",
			scan(sFmt, "00123;  123;-42;1.234.567;AB;CD;Smith Jr;-3.25;12.5;12.345;12,34;\n"));
		// A negative value below one keeps both its sign and its leading zero.
		assertEquals("-0.25\n", scan("[INP]=<N>\";\" L\n[OUT]=<N> L\n-\n<N>=n\n", "-0.25;\n"));

		// An a5 node read against the three-character "abc" must be reported as an error.
		scan("[INP]=<A5>\n[OUT]=<A5>\n-\n<A5>=a5\n", "abc\n");
		assertTrue(read("err.txt").contains("*** ERROR: a5 node longer than input string 'abc'"));
	}

	@Test
	void dateSpecsReorderDayMonthAndYear() throws Exception
	{
		String sFmt = "[INP]=<A>\";\"<B>\";\"<C>\";\"<D>\";\"<E> L\n[OUT]=<A>\";\"<B>\";\"<C>\";\"<D>\";\"<E> L\n-\n"
			+ "<A>=dDD_MM_YYYY\n<B>=dDD_MM_YY\n<C>=dDD_MM_YY\n<D>=dDD_MMM_YYYY\n<E>=dDD_MM_YYYY\n";
		// One-digit days are padded with a zero, two-digit years and month names are kept, and the
		// separators become "-".
		String sRec = "1.12.2004;17.03.05;1.12.04;7-MAR-2005;17.03.2005";
		String sOut = "01-12-2004;17-03-05;01-12-04;07-MAR-2005;17-03-2005\n";
		assertEquals(sOut + sOut, scan(sFmt, sRec + "\n" + sRec + "\n"));
		assertTrue(read("trace.txt").endsWith("GRACEFUL EXIT FROM FileScan\n"));

		// A one-digit-day date as the last text of the input, in each spec.
		String[][] aLast = {{"dDD_MM_YYYY", "1.12.2004", "01-12-2004"}, {"dDD_MM_YY", "1.12.04", "01-12-04"},
			{"dDD_MMM_YYYY", "7-MAR-2005", "07-MAR-2005"}, {"dDD_MMM_YY", "7-MAR-05", "07-MAR-05"}};
		// Each date spec is tested with the date as the last text in the input.
		for (String[] aCase : aLast)
			{
				assertEquals("x|" + aCase[2] + "\n", scan("[INP]=<N>\";\"<D> L\n[OUT]=<N>\"|\"<D> L\n-\n<N>=aN\n<D>=" + aCase[0] + "\n", "x;" + aCase[1] + "\n"));
				assertTrue(read("trace.txt").endsWith("GRACEFUL EXIT FROM FileScan\n"));
			}
	}

	@Test
	void preProcessTagsCutSubstituteAndSkipBrackets() throws Exception
	{
		// Text before BEGIN and after END is cut, "," becomes ";" and bracketed text is removed,
		// so "ab(note),cd" yields "ab-cd".
		String sFmt = "[STA]=\"BEGIN\"\n[END]=\"END\"\n[SUB]=\",\" \";\"\n[SKB]=\"(\" \")\"\n"
			+ "[INP]=<X>\";\"<Y> L\n[OUT]=<X>\"-\"<Y> L\n-\n<X>=aN\n<Y>=aN\n";
		assertEquals("ab-cd\nef-gh\n", scan(sFmt, "junk;x BEGIN\nab(note),cd\nef,gh(x)\nEND;trailer\n"));
	}

	@Test
	void errValueDropsRecordAndNulValueTakesDefault() throws Exception
	{
		// Record c holds the [ERR] value, so it is dropped and noted in the trace. The [NUL] value
		// "-" takes the default 9.9 from n/9.9, and "2" is printed as "2.0".
		String sFmt = "[ERR]=\"#ERR\"\n[NUL]=\"-\" \";\"\n[INP]=<N>\";\"<V>\";\" L\n[OUT]=<N>\"=\"<V> L\n-\n"
			+ "<N>=aN\n<V>=n/9.9\n";
		assertEquals("a=1.5\nb=9.9\nd=2.0\n", scan(sFmt, "a;1.5;\nb;-;\nc;#ERR;\nd;2;\n"));
		assertTrue(read("trace.txt").contains("Note! Error value in record 3"));
	}

	@Test
	void sirSkipsHeaderAndEirEndsScan() throws Exception
	{
		// [SIR] skips input up to and including the HEADER line, and [EIR] stops the scan at
		// TOTAL.
		String sFmt = "[SIR]=\"HEADER\" L\n[EIR]=\"TOTAL\"\n[INP]=<N>\";\" L\n[OUT]=<N> L\n-\n<N>=aN\n";
		assertEquals("one\ntwo\n", scan(sFmt, "x HEADER y\none;\ntwo;\n"));
		// With WL the indented "  TOTAL;2" still stops the scan, so "three" is not written.
		assertEquals("one\ntwo\n", scan(sFmt.replace("=\"TOTAL\"", "=WL \"TOTAL\""), "HEADER\none;\ntwo;\n  TOTAL;2\nthree;\n"));

		// Input that lacks the HEADER text is reported as an error.
		scan(sFmt, "one;\ntwo;\n");
		assertTrue(read("err.txt").contains("*** ERROR: Cannot find record text 'HEADER'"));
	}
}
