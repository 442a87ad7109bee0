/*
 * A red, word-wrapped, read-only message shown in the status area after a path fails validation,
 * scrollable when the explanation is long. It listens only for results and rewrites its text on
 * failures, keeping the old text on success.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class InvalidatedPathPanel implements Widget {
    private final JComponent fRoot = new MJPanel(new BorderLayout());
    
    public InvalidatedPathPanel(PathValidationBroadcaster broadcaster) {
        final JTextArea textView = new MJTextArea();
        textView.setOpaque(false);
        textView.setEditable(false);
        textView.setLineWrap(true);
        textView.setWrapStyleWord(true);
        textView.setName("pathValidationStatusPanel.label");
        textView.setOpaque(false);
        textView.setForeground(Color.RED);

        MJScrollPane pane = new MJScrollPane(textView);
        fRoot.add(pane, BorderLayout.CENTER);

        broadcaster.addListener(new AbstractPathValidationListener() {
            @Override
            public void pathValidated(boolean isValid, String path, String explanation) {
                if (!isValid) {
                    // The localized line naming the path comes first and the explanation follows
                    // on its own line; when the validator returned false without an error the
                    // explanation is empty, leaving a blank second line.
                    String message = CMUtilResources.getString("ui.repoBrowser.validation.invalidPath", path) +
                            "\n" +
                            explanation;
                    textView.setText(message);
                }
            }
        });
    }
    
    public Component getComponent() {
        return fRoot;
    }
}
