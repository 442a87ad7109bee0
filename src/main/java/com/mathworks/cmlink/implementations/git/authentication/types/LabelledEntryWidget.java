/*
 * Supplies the prompt label for the entry widgets. The constructor takes the item's prompt text,
 * optionally adds a suffix, and stores the result. createLabel splits that text at newlines and
 * stacks one HTMLMessagePane per line in a vertical GroupLayout. Each call builds new components,
 * so the dialog can call it once to measure and again to lay out.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import com.mathworks.cmlink.implementations.git.authentication.EntryWidget;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;

import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.jgit.transport.CredentialItem;

public abstract class LabelledEntryWidget implements EntryWidget
{
    private final String fText;

    public LabelledEntryWidget(CredentialItem item)
    {
        this(item, null);
    }

    /**
     * The suffix is appended directly with no separator. TextEntryWidget passes ":", so a prompt
     * of "Username" becomes "Username:".
     */
    public LabelledEntryWidget(CredentialItem item, String suffix)
    {
        String text = item.getPromptText();
        if (suffix != null)
        {
            text += suffix;
        }
        fText = text;
    }

    @Override
    public JComponent createLabel()
    {
        // StringTokenizer skips empty tokens. So "Host\n\nKey:" gives two panes, and text that is
        // empty or only newlines gives an empty panel.
        StringTokenizer tokenizer = new StringTokenizer(fText, "\n");
        JPanel holder = new MJPanel();
        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        GroupLayout.Group horizontal = layout.createParallelGroup();
        GroupLayout.Group vertical = layout.createSequentialGroup();
        while (tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            HTMLMessagePane pane = new HTMLMessagePane(false);
            pane.setText(token);
            // -2 is GroupLayout.PREFERRED_SIZE, so each line pane is pinned to its preferred
            // width.
            horizontal.addComponent(pane, -2, -2, -2);
            vertical.addComponent(pane);
        }
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        return holder;
    }
}
