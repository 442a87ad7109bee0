// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Read-only HTML text in the label font; plain text is wrapped in <html> with new lines as <br>; links open in the browser.
package com.mathworks.toolbox.shared.computils.widgets;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

public class HTMLMessagePane extends JEditorPane {
    public HTMLMessagePane() {
        this(true);
    }

    public HTMLMessagePane(boolean opaque) {
        super("text/html", "");
        setEditable(false);
        setOpaque(opaque);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setFont(UIManager.getFont("Label.font"));
        addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && event.getURL() != null
                    && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(event.getURL().toURI());
                } catch (IOException | URISyntaxException | UnsupportedOperationException ignored) {
                    // no browser to open the link in
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        if (text != null && !text.regionMatches(true, 0, "<html", 0, 5)) {
            text = "<html>" + text.replace("\n", "<br>") + "</html>";
        }
        super.setText(text);
    }
}
