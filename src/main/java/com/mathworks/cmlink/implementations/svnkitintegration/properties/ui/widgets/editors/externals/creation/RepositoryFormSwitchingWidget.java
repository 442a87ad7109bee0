/*
 * Presents a combo box of the ways the selected repository's URL can be specified and keeps it in
 * step with a SelectedRepository in both directions. A user choice is passed to
 * applyRepositorySpecificationStrategy. Each urlUpdated notification rebuilds the list and the
 * selection from the repository through update. The fUpdating flag separates these two paths, so a
 * rebuild is not taken for a user choice and pushed back.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers.RepositorySpecificationStrategy;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class RepositoryFormSwitchingWidget implements ComponentBuilder
{
    public static final String NAME = "RepositoryFormatChooser";
    private final JComponent fRoot;
    private final SelectedRepository fSelectedRepository;
    private final DefaultComboBoxModel<RepositorySpecificationStrategy> fComboBoxModel;
    /**
     * True only while update is rebuilding the model; the action listener ignores any event fired
     * during that time.
     */
    private boolean fUpdating;

    public RepositoryFormSwitchingWidget(final SelectedRepository fSelectedRepository)
    {
        this.fSelectedRepository = fSelectedRepository;
        fComboBoxModel = new DefaultComboBoxModel<>();
        final JComboBox comboBox = new JComboBox(fComboBoxModel);
        comboBox.setName(NAME);
        fRoot = comboBox;

        // The first fill runs before the action listener is attached, so it triggers nothing.
        update();

        comboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                if (fUpdating)
                {
                    return;
                }

                final RepositorySpecificationStrategy selectedItem =
                        (RepositorySpecificationStrategy) fComboBoxModel.getSelectedItem();

                fSelectedRepository.applyRepositorySpecificationStrategy(selectedItem);
            }
        });

        fSelectedRepository.add(new SelectedRepository.Listener()
        {
            // Revision changes leave the list of strategies as it is.
            @Override
            public void revisionUpdated()
            {

            }

            @Override
            public void urlUpdated()
            {
                update();
            }
        });
    }

    /**
     * Clearing, refilling and reselecting the model can fire combo box action events. The flag
     * makes the listener skip them, and the finally block resets the flag even if one of these
     * steps throws.
     */
    private void update()
    {
        fUpdating = true;
        try
        {
            fComboBoxModel.removeAllElements();

            for (RepositorySpecificationStrategy repositorySpecificationStrategy : fSelectedRepository.getSupportedSpecificationStrategies())
            {
                fComboBoxModel.addElement(repositorySpecificationStrategy);
            }

            final RepositorySpecificationStrategy currentRepositorySpecificationStrategy =
                    fSelectedRepository.getCurrentRepositorySpecificationStrategy();

            fComboBoxModel.setSelectedItem(currentRepositorySpecificationStrategy);
        }
        finally
        {
            fUpdating = false;
        }
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
