/*
 * Presents a yes/no credential item as two radio buttons in one button group. The buttons'
 * listeners keep fLiveData in step with the current selection, and applyEntry writes it to the
 * item. The constructor seeds fLiveData from the item, but every call to createControl selects Yes
 * and sets fLiveData to true again.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.jgit.transport.CredentialItem;

public class BooleanEntryWidget extends LabelledEntryWidget
{
    private final CredentialItem.YesNoType fItem;
    /**
     * The event thread writes this value and applyEntry reads it, possibly after the dialog has
     * closed on another thread.
     */
    private volatile boolean fLiveData;

    public BooleanEntryWidget(CredentialItem item)
    {
        super(item);
        fItem = (CredentialItem.YesNoType) item;
        fLiveData = fItem.getValue();
    }

    @Override
    public JComponent createControl()
    {
        JPanel holder = new MJPanel();

        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        layout.setAutoCreateGaps(true);

        // The button captions come from GitResources by key, so the wording follows the localised
        // resource.
        String localised = GitResources.getString("answer.yes");
        JRadioButton yesButton = new JRadioButton(localised);
        localised = GitResources.getString("answer.no");
        JRadioButton noButton = new JRadioButton(localised);

        yesButton.setName("BooleanEntryWidget.yesbutton");
        noButton.setName("BooleanEntryWidget.nobutton");

        // Putting both buttons in one group means selecting one clears the other.
        ButtonGroup group = new ButtonGroup();
        group.add(yesButton);
        group.add(noButton);

        layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(
                yesButton).addComponent(noButton));
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.CENTER).addComponent(yesButton).addComponent(
                noButton));

        yesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent unused)
            {
                fLiveData = true;
            }
        });
        noButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent unused)
            {
                fLiveData = false;
            }
        });

        // setSelected does not fire action listeners, so fLiveData is set directly to match the
        // selection.
        yesButton.setSelected(true);
        fLiveData = true;

        return holder;
    }

    @Override
    public void applyEntry()
    {
        fItem.setValue(fLiveData);
    }
}
