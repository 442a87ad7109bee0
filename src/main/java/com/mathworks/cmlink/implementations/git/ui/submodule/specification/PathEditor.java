/*
 * Builds a path editor made of a label showing the repository root and a text field for the path
 * below that root. The text field is kept in two-way sync with a RepositoryPathModel: edits reach
 * the model through a document listener, and model changes are pushed back into the field by a
 * path listener. The text comparison in the model listener stops the two listeners from echoing
 * the same value back and forth. getComponent returns the panel laid out once in the constructor.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PathEditor implements ComponentBuilder {

    private final JTextField fTextField = new MJTextField();
    private final RepositoryPathModel fPathModel;
    private final JComponent fView;

    public final static String PATH_NAME = "PATH_FIELD";

    public PathEditor(final RepositoryPathModel pathModel, final File pathRoot) {
        fPathModel = pathModel;
        // The field gets the model's current path before any listener is added, so this setText
        // does not write back into the model.
        fTextField.setText(pathModel.getPath());
        fTextField.setName(PATH_NAME);

        fView = createPathView(fTextField, pathRoot);

        respondToDocumentEditEvents();
        respondToPathModelChanges();
    }


    /**
     * Lays out the prefix label and the editor side by side; with root /home/u/proj the label
     * reads /home/u/proj/ and the user types only the relative part after it.
     */
    private static JComponent createPathView(JComponent editor, File pathRoot) {
        final JLabel pathPrefix = new MJLabel(pathRoot.getAbsolutePath() + File.separator);
        pathPrefix.setBorder(BorderFactory.createEtchedBorder());
        final JPanel view = new MJPanel();
        final GroupLayout layout = new GroupLayout(view);
        view.setLayout(layout);
        // The label stays at its preferred width, while the editor is at least 150 pixels and may
        // grow without limit, so any extra dialog width goes to the field.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(pathPrefix, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(editor, 150, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));
        // Both components are pinned to the editor's preferred height so the etched label lines up
        // with the field.
        final int preferredHeight = editor.getPreferredSize().height;
        layout.setVerticalGroup(layout.createParallelGroup()
                .addComponent(pathPrefix, preferredHeight, preferredHeight, preferredHeight)
                .addComponent(editor, preferredHeight, preferredHeight, preferredHeight));
        return view;
    }


    private void respondToPathModelChanges() {
        fPathModel.addListener(new PathChangeListener() {
            public void pathChanged(String path, Object source) {
                // Without this check, a model change caused by typing would call setText, which
                // fires document events that call setPath again.
                if (fTextField.getText().equals(path)) {
                    return;
                }
                fTextField.setText(path);
            }
        });
    }

    private void respondToDocumentEditEvents() {

        // !IMPORTANT!
        // The value of the document is *not* put into the repository model on a
        // keypress or cursor movement (ie, via an Action), but via a document listener, since
        // all types of changes to the document must be accounted for.

        fTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                updatePathModel();
            }

            public void removeUpdate(DocumentEvent e) {
                updatePathModel();
            }

            public void changedUpdate(DocumentEvent e) {
                updatePathModel();
            }
        });

    }

    /**
     * Public so callers can push the current text into the model explicitly; the document listener
     * already calls it on every change.
     */
    public void updatePathModel() {
        fPathModel.setPath(fTextField.getText());
    }

    public JComponent getComponent() {
        return fView;
    }
}
