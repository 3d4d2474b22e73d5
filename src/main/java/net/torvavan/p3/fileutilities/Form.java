/*
 * Builds the search window and turns its button clicks into work. The constructor registers this
 * object as listener on the four buttons, styles the fields, installs a GridBagLayout on the
 * content pane and then places the components through drawComponents. actionPerformed chooses the
 * action from the event source. Choosing a directory fills sDir, and searching splits sSearch on
 * the separator, runs FileFind and shows its result in sText. Saving writes sText through
 * FileUtility and reports the outcome in sMessage, and help replaces sText with usage text.
 */
package net.torvavan.p3.fileutilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

class Form extends JFrame implements ActionListener
{
	/**
	 * Created in the constructor and installed as mainPane's layout before drawComponents runs;
	 * constraints set by addComponent only take effect through it.
	 */
	GridBagLayout Layout;
	Container mainPane;
	/**
	 * The h fields serve as captions; sDir, sToken and sSearch hold the inputs that
	 * actionPerformed reads.
	 */
	JTextField  hDir = new JTextField("Search directory"),
								hToken = new JTextField("Separator"),
								hSearch = new JTextField("Search string"),
								sDir = new JTextField(),
								sToken = new JTextField(),
								sSearch = new JTextField();
	JButton bDir = new JButton("Select search directory"), bSave = new JButton("Save result"),
						bSearch = new JButton("Search"), bHelp = new JButton("Help");
	/**
	 * sMessage shows validation and save status; sText holds search results or help text and is
	 * what Save writes.
	 */
	JTextPane sMessage = new JTextPane();
	JTextArea sText = new JTextArea();
	JScrollPane sScroll = new JScrollPane(sText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


	/**
	 * Places one component in a grid cell, setting its position, its span in cells, int weights
	 * for sharing extra space, fill and anchor, with no internal padding.
	 */
	void addComponent(Container Pane,GridBagLayout Grid,Component Comp,
			int GridX,int GridY,int Gw,int Gh,int Wx,int Wy,int Fill,int Anchor)
	{
		GridBagConstraints Gc = new GridBagConstraints();
		Gc.gridx=GridX;
		Gc.gridy=GridY;
		Gc.gridwidth=Gw;
		Gc.gridheight=Gh;
		Gc.weightx = Wx;
		Gc.weighty = Wy;
		Gc.anchor = Anchor;
		Gc.fill=Fill;
		Gc.ipadx = 0;
		Gc.ipady = 0;
		Grid.setConstraints(Comp,Gc);
		Pane.add(Comp);
	}

	public void actionPerformed(ActionEvent E)
	{
		// Each branch compares the source by identity with one of the four buttons; any other
		// source does nothing.
		Object source = E.getSource();

		if (source == bDir)
		{
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = fc.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				String s = fc.getSelectedFile().getPath();
				sDir.setText(s);
			}
		}
		else if (source == bSearch)
		{
			String vDir = sDir.getText(), vSearch = sSearch.getText(), vToken = sToken.getText();
			// Inputs are not trimmed, so a directory or search string made only of blanks passes
			// these checks.
			if (vDir.length() < 1)
				sMessage.setText("*** ERROR: Enter a search directory! ***");
			else if (vSearch.length() < 1)
				sMessage.setText("*** ERROR: Enter a search string! ***");
			else
			{
				String sea[];
				// Without a separator, the whole search field becomes a single search string.
				if (vToken.length() < 1)
				{
					sea = new String [1];
					sea[0] = vSearch;
				}
				else
					// the separator is taken literally, e.g. "||"
					sea = vSearch.split(Pattern.quote(vToken));
				// split drops trailing empty strings but keeps inner ones: "a||||b" with "||"
				// gives a, an empty string and b, and an empty search string matches every line.
				FileFind ff = new FileFind(vDir, sea);
				ff.doFinds();
				String s = ff.result();
				sText.setText(s);
			}
		}
		else if (source == bSave)
		{
			JFileChooser fc = new JFileChooser();
			// An open dialog picks the target file, and FileUtility overwrites that file if it
			// exists.
			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				String sFileName = fc.getSelectedFile().getPath();
				String sContents = sText.getText();
				// A fresh FileUtility for each save, so its error flag reflects this write only.
				FileUtility FU = new FileUtility();
				FU.WriteFile(sFileName, sContents);
				if (FU.getError())
					sMessage.setText(FU.getMessage());
				else
					sMessage.setText("File saved as " + sFileName + "!");
			}
		}
		else if (source == bHelp)
		{
			String s = "FileFinder lists occurrences of one or more given strings in the files in a given directory\n(not recursively).\n\nSimply type the target directory or select by pressing the Select Search Directory button.\nEnter the token (string) you use a separator for search strings (you will need this only if\nyou search for more than one string.\nEnter search strings e.g. 'lookforstring' (one search string) or 'targetstr1||targetstr2'\n(two strings with || as separator token.\n\nNote that each search string is interpreted as a java regex.\n\nPress Save to save the search result to a text file.";
			// Replaces any shown search result, so a later Save writes this text unless a search
			// is run again.
			sText.setText(s);
		}

	}


	/**
	 * Lays out a grid five columns wide. Rows 0 to 2 pair a caption in column 0 (weight 20) with a
	 * field spanning columns 1 to 4 (weight 80), and row 3 holds the four buttons. The result area
	 * spans rows 4 to 18 and takes most extra height (weighty 75), and the message pane sits in
	 * row 19.
	 */
	public void drawComponents()
	{
		addComponent(mainPane, Layout, hDir, 0, 0, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, sDir, 1, 0, 4, 1, 80, 5, GridBagConstraints.BOTH, GridBagConstraints.EAST);
		addComponent(mainPane, Layout, hToken, 0, 1, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, sToken, 1, 1, 4, 1, 80, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, hSearch, 0, 2, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, sSearch, 1, 2, 4, 1, 80, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, bDir, 0, 3, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, bSearch, 1, 3, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, bSave, 2, 3, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, bHelp, 3, 3, 1, 1, 20, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, sScroll, 0, 4, 5, 15, 100, 75, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		addComponent(mainPane, Layout, sMessage, 0, 19, 5, 1, 100, 5, GridBagConstraints.BOTH, GridBagConstraints.WEST);
		mainPane.repaint();
	}


	/**
	 * Listeners and styling come first, then the layout is installed on the content pane before
	 * drawComponents adds to it, and the frame is sized and shown only once all components are in
	 * place.
	 */
	public Form()
	{

		Color Black = new Color(0,0,0);
		Color White = new Color(255,255,255);
		Color Gray = new Color(192,192,192);
		Color Blue = new Color(0,0,255);
		Color Red = new Color (255,0,0);
		Font F12 = new Font("MS Sans Serif", Font.PLAIN, 12);
		
		// Closing the window ends the whole program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		bDir.addActionListener(this);
		bSave.addActionListener(this);
		bSearch.addActionListener(this);
		bHelp.addActionListener(this);
		
		hDir.setBackground(Gray);
		hToken.setForeground(Black);
		hSearch.setFont(F12);
		hDir.setBorder(BorderFactory.createEmptyBorder());
		hDir.setBackground(Gray);
		hDir.setForeground(Black);
		hDir.setFont(F12);
		hSearch.setBorder(BorderFactory.createEmptyBorder());
		hSearch.setBackground(Gray);
		hSearch.setForeground(Black);
		hSearch.setFont(F12);
		hSearch.setBorder(BorderFactory.createEmptyBorder());
		hToken.setBorder(BorderFactory.createEmptyBorder());
		hToken.setBackground(Gray);
		hToken.setForeground(Black);
		hToken.setFont(F12);
		hToken.setBorder(BorderFactory.createEmptyBorder());

		// Red on grey, used for errors and success notes alike.
		sMessage.setBackground(Gray);
		sMessage.setForeground(Red);
		sMessage.setFont(F12);
		sMessage.setBorder(BorderFactory.createEmptyBorder());

		sDir.setBackground(Gray);
		sDir.setForeground(Blue);
		sDir.setFont(F12);
		sDir.setBorder(BorderFactory.createEmptyBorder());

		sSearch.setBackground(White);
		sSearch.setForeground(Blue);
		sSearch.setFont(F12);

		sSearch.setBackground(White);
		sSearch.setForeground(Blue);
		sSearch.setFont(F12);

		sText.setBackground(White);
		sText.setForeground(Black);
		sText.setFont(F12);

		// Set up the main GridBag pane
		mainPane = getContentPane();
		mainPane.setBackground(Gray);
		mainPane.setForeground(Black);
		Layout = new GridBagLayout();
		mainPane.setLayout(Layout);

		// Get a FlowLayout
		FlowLayout Flow = new FlowLayout(FlowLayout.LEFT);

		// Draw the components
		drawComponents();

		setSize(500, 500);
		setTitle("FileFinder v.1.0.0");
		setVisible(true);
	}
}
