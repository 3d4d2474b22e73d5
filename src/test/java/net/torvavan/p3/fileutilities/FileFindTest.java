/*
 * Tests the search window and the command-line search over a temporary folder that holds three
 * small text files. Before each test a setup writes the files. The window test types a folder, a
 * separator token and a token-joined word list, then checks the results, the empty-search error,
 * the help text and both save outcomes through the chooser helper. The Xgrep test passes folder,
 * output file, separator and word list as arguments, then reads back the written file.
 */
package net.torvavan.p3.fileutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFindTest
{
	static final String A = "____________________a.txt____________________\n2:mix: beta mix\n3:max: max gamma";
	static final String B = "____________________b.txt____________________\n2:mix: mixmax\n2:max: mixmax";

	@TempDir
	Path tmp;
	Path dir;

	@BeforeEach
	void files() throws Exception
	{
		dir = Files.createDirectory(tmp.resolve("search"));
		Files.writeString(dir.resolve("a.txt"), "alpha\nbeta mix\nmax gamma\n");
		Files.writeString(dir.resolve("b.txt"), "nothing\nmixmax\n");
		Files.writeString(dir.resolve("c.txt"), "none here\n");
	}

	@Test
	void windowSearchesShowsErrorAndHelp()
	{
		Form f = new Form();
		try
		{
			f.sDir.setText(dir.toString());
			f.sToken.setText("||");
			f.sSearch.setText("mix||max");
			f.bSearch.doClick();
			String s = f.sText.getText();
			assertTrue(s.contains(A) && s.contains(B), s);
			// c.txt has no match, so it must not appear at all.
			assertTrue(!s.contains("c.txt") && !s.contains("error"), s);

			f.sSearch.setText("");
			f.bSearch.doClick();
			assertEquals("*** ERROR: Enter a search string! ***", f.sMessage.getText());

			f.bHelp.doClick();
			assertTrue(f.sText.getText().startsWith("FileFinder lists occurrences"));

			// The folder "none" does not exist, so the save must fail.
			ChooserHelper.clickAndChoose(f.bSave, tmp.resolve("none/out.txt"));
			assertTrue(f.sMessage.getText().startsWith("*** ERROR: Cannot write to file"), f.sMessage.getText());
			ChooserHelper.clickAndChoose(f.bSave, tmp.resolve("out.txt"));
			assertTrue(f.sMessage.getText().startsWith("File saved as"), f.sMessage.getText());
		}
		finally
		{
			f.dispose();
		}
	}

	@Test
	void xgrepWritesMatchesToOutputFile() throws Exception
	{
		Path out = tmp.resolve("out.txt");
		Xgrep.main(new String[] {dir.toString(), out.toString(), "|", "mix|max"});
		String s = Files.readString(out);
		assertTrue(s.contains(A + "\n") && s.contains(B + "\n"), s);
		// The count is two banners plus two match lines for each file.
		assertEquals(6, s.split("\n").length, s);

		Xgrep.main(new String[] {tmp.resolve("none").toString(), out.toString(), "|", "mix|max"});
		// For a missing folder the output file holds only this error line.
		assertEquals("** error ** dir=" + tmp.resolve("none") + "\n", Files.readString(out));
	}
}
