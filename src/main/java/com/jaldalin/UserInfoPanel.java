package com.jaldalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * A panel for viewing and editing the user's info text.
 *
 * <p>Call send() to hex-encode the current text and send it.
 * You can also use setEncodedText("hexstring") to populate it.</p>
 */
public final class UserInfoPanel extends JPanel implements Translatable
{
    private final App app;
    /**
     * Limit shared by the document filter, the counter and the initial label text.
     */
    private final int maxLength = 64;

    private JTextArea textArea;
    private JButton sendButton;
    private JLabel countLabel;

    private boolean updating = false; // Prevent recursive update loops

    /**
     * Creates a new UserInfoPanel.
     */
    public UserInfoPanel(App app)
    {
        this.app = app;
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createTitledBorder(Translations.translate("ui.UserInfoPanel")));
        LocaleManager.register(this);

        Font largeFont = new Font(Font.SANS_SERIF, Font.BOLD, 20);

        // --- Text Area
        textArea = new JTextArea(5, 30);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(largeFont);
        ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new LimitedTextFilter(maxLength));

        JScrollPane scrollPane = new JScrollPane(textArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // --- Bottom panel with Send button & counter
        sendButton = new JButton(Translations.translate("ui.SendTextButton"));
        sendButton.addActionListener(e -> send());

        countLabel = new JLabel(String.valueOf(maxLength));
        countLabel.setFont(largeFont);

        JPanel bottom = new JPanel(new BorderLayout(5, 5));
        bottom.add(sendButton, BorderLayout.WEST);
        bottom.add(countLabel, BorderLayout.EAST);

        add(scrollPane, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        // --- Update char count live
        textArea.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override public void insertUpdate(DocumentEvent e) { updateCount(); }
            @Override public void removeUpdate(DocumentEvent e) { updateCount(); }
            @Override public void changedUpdate(DocumentEvent e) { updateCount(); }
        });

        // --- Initialize with empty text
        setText("");
    }

    /**
     * Updates remaining character count and prevents recursive editing.
     */
    private void updateCount()
    {
        // Skipped while setText runs, so loading text from code does not mark it as unsent.
        // setText refreshes the counter itself.
        if (updating) { return; }
        // Counts UTF-16 units in the document; e.g. 10 typed characters leave 54.
        int remaining = maxLength - textArea.getDocument().getLength();
        countLabel.setText(String.valueOf(remaining));
        // Red marks edited text that has not been sent; send() and setEncodedText() clear it.
        sendButton.setBackground(Color.RED);
    }

    /**
     * Sends the current text from the text area.
     * The text shown is the same that the vario will see.
     */
    public final void send()
    {
        // --- Get text from text area and encode it
        String originalText = textArea.getText();
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++)
        {
            char c = originalText.charAt(i);
            // Each char becomes exactly four upper-case hex digits of its UTF-16 value, e.g. "Hi"
            // becomes "00480069". A surrogate pair yields two groups.
            hex.append(String.format("%04X", (int) c));
        }
        String encodedHex = hex.toString();

        // --- Send the encoded text to device
        app.serial.sendInfo(encodedHex);

        // --- Display encoded text in text area
        String decodedText = decodeHex(encodedHex);
        // Goes through setText so the reload does not turn the button red again.
        setText(decodedText);

        sendButton.setBackground(null);
    }

    /**
     * Directly sets hex-encoded text (from a received message).
     *
     * @param hex raw hex string
     */
    public final void setEncodedText(String hex)
    {
        // A group with non-hex digits makes decodeHex throw NumberFormatException before the area
        // is changed.
        String clean = decodeHex(hex);
        setText(clean);
        sendButton.setBackground(null);
    }

    /**
     * Gets the current text in the textarea.
     *
     * @return text
     */
    public final String getText()
    {
        return textArea.getText();
    }

    /**
     * Sets the text area contents safely (no recursion or weirdness).
     *
     * @param text editor text
     */
    public final void setText(String text)
    {
        // Document events fired by setText would otherwise run updateCount and mark the text as
        // edited. The flag is reset before the count is refreshed below.
        updating = true;
        textArea.setText(text);
        updating = false;
        int remaining = maxLength - textArea.getDocument().getLength();
        countLabel.setText(String.valueOf(remaining));
    }

    /**
     * Decodes a hex string into text.
     *
     * @param hex hexadecimal string, 4 hex digits per character
     * @return decoded text
     */
    private static String decodeHex(String hex)
    {
        StringBuilder sb = new StringBuilder();
        // Reads whole 4-digit groups only. A trailing group of 1 to 3 digits is dropped, e.g.
        // "0041004" gives "A". An empty string gives an empty result.
        for (int i = 0; i + 4 <= hex.length(); i += 4)
        {
            String part = hex.substring(i, i + 4);
            // Each group is one UTF-16 unit in 0..FFFF.
            sb.append((char) Integer.parseInt(part, 16));
        }
        return sb.toString();
    }

    /**
     * Handling translations
     */
    @Override public final void retranslate()
    {
        sendButton.setText(Translations.translate("ui.SendTextButton"));
        // The border is rebuilt because its title is fixed when the border is created.
        setBorder(BorderFactory.createTitledBorder(Translations.translate("ui.UserInfoPanel")));
    }
}
