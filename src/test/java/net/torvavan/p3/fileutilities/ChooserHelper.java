package net.torvavan.p3.fileutilities;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

/**
 * Clicks a button that opens a file chooser, and approves the given file in that chooser.
 */
class ChooserHelper
{
	static void clickAndChoose(JButton b, Path file)
	{
		Timer t = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					fc.setSelectedFile(file.toFile());
					fc.approveSelection();
				}
		});
		t.start();
		try
		{
			b.doClick();
		}
		finally
		{
			t.stop();
		}
	}
}
