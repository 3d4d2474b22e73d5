/*
 * Drives Sites3Form opened on a temporary file. The test checks that the text loads without its
 * trailing newline and that a seven-character key is refused while the text stays unchanged. It
 * then checks that encrypting and decrypting with one key restores the text, and that Save writes
 * the shown text as is. A path inside a missing folder must give the same failure message from
 * Save, from Save as, and from Save with a blank name through the chooser.
 */
package net.torvavan.p3.fileutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SitesTest
{
	@Test
	void opensEncryptsDecryptsAndSaves(@TempDir Path tmp) throws Exception
	{
		Path file = tmp.resolve("sites.txt");
		String sPlain = "www.example.org user=anna pw=Secret#1\nsecond line";
		Files.writeString(file, sPlain + "\n");
		Sites3Form f = new Sites3Form(true, file.toString());
		try
		{
			assertEquals(sPlain, f.sText.getText());

			f.sPassword.setText("shortky");
			f.sRepeat.setText("shortky");
			f.bEncrypt.doClick();
			assertEquals("*** ERROR: The key must be at least 8 characters long! ***", f.sMessage.getText());
			assertEquals(sPlain, f.sText.getText());

			f.sPassword.setText("my key 2024");
			f.sRepeat.setText("my key 2024");
			f.bEncrypt.doClick();
			String sEnc = f.sText.getText();
			assertNotEquals(sPlain, sEnc);
			f.bDecrypt.doClick();
			assertEquals(sPlain, f.sText.getText());

			// The encrypted text is saved, and the file must match it exactly.
			f.sText.setText(sEnc);
			f.bSave.doClick();
			assertEquals("File saved!", f.sMessage.getText());
			assertEquals(sEnc, Files.readString(file));

			// A file that cannot be written is reported, from Save, Save as and Save with no name.
			Path none = tmp.resolve("none/sites.txt");
			f.sFile.setText(none.toString());
			f.bSave.doClick();
			assertEquals("Failed to save file " + none + "!", f.sMessage.getText());
			ChooserHelper.clickAndChoose(f.bSaveAs, none);
			assertEquals("Failed to save file " + none + "!", f.sMessage.getText());
			f.sFile.setText("");
			ChooserHelper.clickAndChoose(f.bSave, none);
			assertEquals("Failed to save file " + none + "!", f.sMessage.getText());
		}
		finally
		{
			f.dispose();
		}
	}
}
