/*
 * Swing window that loads a text file, encrypts or decrypts its contents in place with a key, and
 * writes it back. The constructor styles the fields and buttons, makes the frame the listener of
 * all five buttons, lays them out through drawComponents and addComponent, shows the window and
 * can load a file. actionPerformed routes each click by comparing the event source with the button
 * fields. Open and the save branches go through FileUtility and its error flag, while Encrypt and
 * Decrypt check the two key fields and then run the static Encrypt cipher over the text area. The
 * text area, the file field and the message pane are the shared state that every branch reads or
 * updates.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

// JFrame for Sites3
class Sites3Form extends JFrame implements ActionListener {
    /**
     * Cipher alphabet of 92 characters, where a character's index is its value in the shift
     * arithmetic: space is 0, 'a' is 1 and '?' is 91. Reordering or extending it changes every
     * result, and text encrypted under one alphabet will not decrypt under another. Characters
     * that are not in it, such as newlines, tabs and double quotes, pass through the cipher
     * unchanged.
     */
    String                sAlpha = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~!@#$%^&*()-_=+[{]}|;:',<.>/?";
    GridBagLayout         Layout;
    Container             mainPane;
    JTextField            hFile = new JTextField("File"), 
                         hPassword = new JTextField("Key"),
                          hRepeat = new JTextField("Key (repeat)");
    JTextField            sFile = new JTextField();
    /**
     * Declared as JTextField but built as JPasswordField, so the input is masked while getText
     * still returns the typed key.
     */
    JTextField            sPassword = new JPasswordField();
    JTextField            sRepeat = new JPasswordField();
    JButton               bOpen = new JButton("Open"),
                          bEncrypt = new JButton("Encrypt"),
                          bDecrypt = new JButton("Decrypt"),
                          bSave = new JButton("Save"),
                          bSaveAs = new JButton("Save as");
    JTextPane             sMessage = new JTextPane();
    JTextArea             sText = new JTextArea();
    JScrollPane           sScroll = new JScrollPane(sText,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    

    // Encryption
    public static String Encrypt(String sText, String sAlpha, String sPass, boolean bEncrypt) {
        // Each of the iCycles passes shifts every in-alphabet character at position i by the
        // alphabet index of key character i mod (key length minus one). The shift goes forward
        // when bEncrypt is true and backward otherwise. Decryption undoes encryption because both
        // use the same cycle count and the same shift at each position, only with opposite sign.
        int                 iTextLen, iAlphaLen, iPassLen, iGet, iPass, iPassIx, iGetIx, iPutIx, iCycles, iRep;
        char                cGet, cPut;
        StringBuffer        sbRet;
        
        // Get the lengths of input strings
        iTextLen = sText.length();
        iAlphaLen = sAlpha.length();
        // Only the first length-minus-one key characters are used, both for the cycle count and as
        // shifts, so the last key character never affects the output. The callers require at least
        // 8 characters, so this divisor is at least 7 and never zero.
        iPassLen = sPass.length() - 1;
        
        // Initialize results buffer
        sbRet = new StringBuffer(sText);
        
        // Get the number of encryption cycles
        iCycles = 0;
        // Cycle count example: the key "bbbbbbbbb" (9 chars) has 8 used characters with index 2
        // each, so the sum is 16, 16 % 8 = 0, and the result is 8 cycles. Any key gives between 8
        // and 15 cycles.
        for (iGet = 0; iGet < iPassLen; iGet++) {
            iCycles = iCycles + sAlpha.indexOf(sPass.charAt(iGet));
        }
        // Finalize cycle number; minimum of 8 cycles
        iCycles = (iCycles % 8) + 8;
        
        // Do the shift!
        for (iRep = 1; iRep <= iCycles; iRep++) {

            // The buffer is rewritten in place, so each cycle works on the output of the previous
            // one. Trace with the key above: 'a' (index 1) gains 2 per cycle and after 8 cycles
            // reaches index 17, which is 'q'. Decrypting subtracts 16 and returns it to 'a'.
            for (iGet = 0; iGet < iTextLen; iGet++) {
                // Get a character
                cGet = sbRet.charAt(iGet);

                // Get index in sAlpha
                iGetIx = sAlpha.indexOf(cGet);
                
                // Character is in the alphabet
                if (iGetIx != -1) {
                
                    // Get password component index
                    iPass = iGet % iPassLen;
                
                    //  Get index of password component in sAlpha
                    iPassIx = sAlpha.indexOf(sPass.charAt(iPass));
                
                    // Determine the new index
                    if (bEncrypt) iPutIx = (iGetIx + iPassIx) % iAlphaLen;
                    else {
                        // Make modulo work even on negative inputs
                        iPutIx = (iGetIx - iPassIx) % iAlphaLen;
                        // Java's % keeps the sign of the dividend. Decrypting 'a' (1) with shift 2
                        // gives -1 % 92 = -1, which is corrected to 91, '?'. Encrypting '?' with
                        // shift 2 gives 93 % 92 = 1, so the two directions wrap consistently.
                        if (iPutIx < 0) iPutIx = iPutIx + iAlphaLen;
                    }    
                
                    // Get the new character
                    cPut = sAlpha.charAt(iPutIx);
                }
                // Character outside the alphabet - leave unchanged
                else {
                    cPut = cGet;
                }
            
                // Set the new code
                sbRet.setCharAt(iGet, cPut);
            }
        }

        return sbRet.toString();
    }

    // Grid bag constraints and object placing
    void addComponent(Container Pane, GridBagLayout Grid, Component Comp, int GridX, int GridY, int Gw, int Gh, int Wx, int Wy, int Fill, int Anchor) {
        // A fresh constraints object is built for each component and registered with the layout
        // before the component is added to the pane. The int weights are widened to the double
        // fields, and internal padding is always zero. Pane must already use Grid as its layout
        // manager, or the registered constraints have no effect.
        GridBagConstraints Gc = new GridBagConstraints();

        Gc.gridx = GridX;
        Gc.gridy = GridY;
        Gc.gridwidth = Gw;
        Gc.gridheight = Gh;
        Gc.weightx = Wx;
        Gc.weighty = Wy;
        Gc.anchor = Anchor;
        Gc.fill = Fill;
        Gc.ipadx = 0;
        Gc.ipady = 0;
        Grid.setConstraints(Comp,Gc);
        Pane.add(Comp);
    }
    
    // Open file for edit
    public void openFile(String sFileName) {
        FileUtility             FU = new FileUtility();
        String                  sFileText;
        
        // Success is judged only by FileUtility's error flag after the read, not by the returned
        // text.
        sFileText = FU.ReadFile(sFileName);
        if (! FU.getError()) {
            sText.setText(sFileText);
            // The file field is updated only on success. On failure the text area is cleared but
            // the field keeps its previous name.
            sFile.setText(sFileName);
            sMessage.setText("File " + sFileName + " read!");
        }
        else {
            sText.setText("");
            sMessage.setText("Failed to open file " + sFileName + "!");
        }

    }

    // ******************************** Action Events *******************************************************************

    // Action for button click
    public void actionPerformed(ActionEvent E) {
        // Branches are chosen by object identity with the button fields, and each branch returns
        // after handling its button. Events from any other source fall through and do nothing.
        Object             source = E.getSource();
        
        // Open file button
        if (source == bOpen) {
            //Create a file chooser
            final JFileChooser fc = new JFileChooser();
            // Cancelling the chooser leaves the current text and file name untouched.
            int returnVal = fc.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String sFileName = fc.getSelectedFile().getPath();
                openFile(sFileName);
                return;
            }
            
            return;
        }

        // Encrypt Text button
        if (source == bEncrypt) {
            String      sContents = sText.getText();
            String      sPass = sPassword.getText();
            String      sRep = sRepeat.getText();
            boolean     bEncryptable;
            
            // Keys of 8 or more characters are accepted. Both fields must match exactly, so an
            // empty repeat field blocks encryption.
            if (sPass.length() > 7) {
                // Password transcription error
                if (! sPass.equals(sRep)) {
                    sMessage.setText("*** ERROR: The two keys do not match! ***");
                    return;
                }
                // Check if the password contains encryptable characters
                bEncryptable = true;
                int iTextLen = sPass.length();
                // Every key character must be in sAlpha, since Encrypt uses each key character's
                // sAlpha index as a shift.
                for (int iGet = 0; iGet < iTextLen; iGet++) {
                    char cGet = sPass.charAt(iGet);
                    int iGetIx = sAlpha.indexOf(cGet);
                    if (iGetIx == -1) { 
                        bEncryptable = false;
                        // Setting the index to the length ends the loop at the first character
                        // outside the alphabet.
                        iGet = iTextLen;
                    }
                }
                // Password can be used for encryption
                if (bEncryptable) {
                    String sEnc = Encrypt(sContents, sAlpha, sPass, true);
                    sText.setText(sEnc);
                    sMessage.setText("Text encrypted!");
                    return;
                }
                // Password contains unencryptable characters
                sMessage.setText("*** ERROR: Password contains characters outside the encryptable character set! ***");
            }
            else {
                sMessage.setText("*** ERROR: The key must be at least 8 characters long! ***");
            }
            
            return;    
        }

        // Decrypt Text button
        if (source ==  bDecrypt) {
            String      sContents = sText.getText();
            String      sPass = sPassword.getText();
            String      sRep = sRepeat.getText();
            
            // Unlike encryption, decryption accepts an empty repeat field, so a key typed once is
            // enough. A repeat that is not empty must still match.
            if (sPass.length() > 7) {
                // Password transcription error
                if (! sPass.equals(sRep) && (! sRep.equals(""))) {
                    sMessage.setText("*** ERROR: The two keys do not match! ***");
                }
                else {
                    // The text area is replaced with the result even if the key is wrong, because
                    // the cipher has no check that detects a wrong key.
                    String sEnc = Encrypt(sContents, sAlpha, sPass, false);
                    sText.setText(sEnc);
                    sMessage.setText("Text decrypted!");
                }
            }
            else {
                sMessage.setText("*** ERROR: The key must be at least 8 characters long! ***");
            }
                
            return;
        }
        
        // Save button
        if (source == bSave) {
            String      sContents = sText.getText();
            String      sFileName = sFile.getText();
            FileUtility FU;
            
            // With no file name yet, Save behaves like Save as. Cancelling the chooser saves
            // nothing and shows no message.
            if (sFileName.equals("")) {
                //Create a file chooser
                final JFileChooser fc = new JFileChooser();
                int returnVal = fc.showOpenDialog(this);
            
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    sFileName = fc.getSelectedFile().getPath();
                    // The name is stored before writing, so it stays in the file field even when
                    // the write fails.
                    sFile.setText(sFileName);
                    FU = new FileUtility();
                    FU.WriteFile(sFileName, sContents);
                    if (FU.getError()) sMessage.setText("Failed to save file " + sFileName + "!");
                    else sMessage.setText("File saved as " + sFileName + "!");
                }
            }
            else {
                FU = new FileUtility();
                FU.WriteFile(sFileName, sContents);
                if (FU.getError()) sMessage.setText("Failed to save file " + sFileName + "!");
                else sMessage.setText("File saved!");
            }
            
            return;
        }
        
        // Save as button
        if (source == bSaveAs) {
            //Create a file chooser
            final JFileChooser fc = new JFileChooser();
            // Save as always asks for a path, ignoring the current file field, and then makes the
            // chosen path the current file.
            int returnVal = fc.showOpenDialog(this);
            
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String sFileName = fc.getSelectedFile().getPath();
                sFile.setText(sFileName);
                String sContents = sText.getText();
                FileUtility FU = new FileUtility();
                FU.WriteFile(sFileName, sContents);
                if (FU.getError()) sMessage.setText("Failed to save file " + sFileName + "!");
                else sMessage.setText("File saved as " + sFileName + "!");
            }
            
            return;
        }
        
        
    }


    // Define all contents
    public void drawComponents() {

        // Rows 0-2 pair a header field in column 0 with an input spanning columns 1-4, and row 3
        // holds the five buttons, one per column. The text area spans rows 4-18 across all five
        // columns with the largest weights, so it takes up resizing. The message pane sits in row
        // 19.
        addComponent(mainPane,Layout,hFile,0,0,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,sFile,1,0,4,1,80,5,GridBagConstraints.BOTH,GridBagConstraints.EAST);
        addComponent(mainPane,Layout,hPassword,0,1,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,sPassword,1,1,4,1,80,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,hRepeat,0,2,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,sRepeat,1,2,4,1,80,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,bOpen,0,3,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,bEncrypt,1,3,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,bDecrypt,2,3,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,bSave,3,3,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,bSaveAs,4,3,1,1,20,5,GridBagConstraints.BOTH,GridBagConstraints.WEST);
        addComponent(mainPane,Layout,sScroll,0,4,5,15,100,75,GridBagConstraints.BOTH, GridBagConstraints.WEST);
        addComponent(mainPane,Layout,sMessage,0,19,5,1,100,5,GridBagConstraints.BOTH, GridBagConstraints.WEST);
        
        // Asks Swing to redraw the content pane once all components have been added.
        mainPane.repaint();
    }
    
    // Constructor
        public Sites3Form(boolean bFileGiven, String sFileName) {
        // Set colors
        Color Black = new Color(0,0,0);
        Color White = new Color(255,255,255);
        Color Gray = new Color(192,192,192);
        Color Blue = new Color(0,0,255);
        Color Red = new Color(255,0,0);
        Font F12 = new Font("MS Sans Serif",Font.PLAIN, 12);
        
        // Set defaults
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Set listeners
        bOpen.addActionListener(this);
        bDecrypt.addActionListener(this);
        bEncrypt.addActionListener(this);
        bSave.addActionListener(this);
        bSaveAs.addActionListener(this);

        // Set label formats for text fields        
        hFile.setBackground(Gray);
        hFile.setForeground(Black);
        hFile.setFont(F12);
        hFile.setBorder(BorderFactory.createEmptyBorder());
        hPassword.setBackground(Gray);
        hPassword.setForeground(Black);
        hPassword.setFont(F12);
        hPassword.setBorder(BorderFactory.createEmptyBorder());
        hRepeat.setBackground(Gray);
        hRepeat.setForeground(Black);
        hRepeat.setFont(F12);
        hRepeat.setBorder(BorderFactory.createEmptyBorder());
        
        // Set message label format
        sMessage.setBackground(Gray);
        // Message text is red for both success and error messages.
        sMessage.setForeground(Red);
        sMessage.setFont(F12);
        sMessage.setBorder(BorderFactory.createEmptyBorder());
        
        // Set colors for text fields and buttons
        sFile.setBackground(Gray);
        // The file field is gray and borderless like the headers but remains editable, so Save
        // also writes to a name typed there by hand.
        sFile.setForeground(Blue);
        sFile.setFont(F12);
        sFile.setBorder(BorderFactory.createEmptyBorder());
        sPassword.setBackground(White);
        sPassword.setForeground(Blue);
        sPassword.setFont(F12);
        sRepeat.setBackground(White);
        sRepeat.setForeground(Blue);
        sRepeat.setFont(F12);
        bOpen.setBackground(Gray);
        bOpen.setForeground(Black);
        bOpen.setFont(F12);
        bEncrypt.setBackground(Gray);
        bEncrypt.setForeground(Black);
        bEncrypt.setFont(F12);
        bDecrypt.setBackground(Gray);
        bDecrypt.setForeground(Black);
        bDecrypt.setFont(F12);
        bSave.setBackground(Gray);
        bSave.setForeground(Black);
        bSave.setFont(F12);
        bSaveAs.setBackground(Gray);
        bSaveAs.setForeground(Black);
        bSaveAs.setFont(F12);
        sText.setBackground(White);
        sText.setForeground(Black);
        sText.setFont(F12);
        
        // Get content pane to proceed with layout
        mainPane = getContentPane();

        // Set colors.
        mainPane.setBackground(Gray);
        mainPane.setForeground(Black);
        // Layout and mainPane must both be set before drawComponents, which passes them to
        // addComponent for every component.
        Layout = new GridBagLayout();
        mainPane.setLayout(Layout);
        
        // Define Flow Layout
        FlowLayout layoutFlow = new FlowLayout(FlowLayout.LEFT);
        
        // Draw all components
        drawComponents();

        // Set size
        setSize(500,500);
        
        // Set title
        setTitle("SITES v.1.3.3");
        
        // Show the window
        setVisible(true);
        
        // Open file if command line parameter is given
        if (bFileGiven) openFile(sFileName);
    }
};
