/*
 * Builds the UI for checking a repository path: a Validate button, gray advice text and a status
 * area that swaps between blank, busy, valid and invalid cards. Clicking the button hands the
 * input model's current path to the broadcaster. Its start and finish events switch the card,
 * toggle the button and hide the advice, while any change to the input path resets the status to
 * blank and shows the advice again. On success the checked path is pushed into a private model
 * that drives the customization's repository view, which also receives the output model.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorCustomization;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class PathValidationWidget implements Widget {
    private final RepositoryPathModel fInputPathModel;
    private final RepositoryPathModel fOutputPathModel;
    private final PathValidationBroadcaster fPathValidationBroadcaster;
    private final JPanel fRootComponent;
    private final Component fValidateButton;
    private final Component fValidatedPanel;
    private final Component fPathSyntaxAdvice;

    public PathValidationWidget(RepositoryPathModel inputPathModel,
                                RepositoryPathModel outputPathModel,
                                PathValidator pathValidator,
                                RepositoryPathSelectorCustomization customization) {
        fInputPathModel = inputPathModel;
        fOutputPathModel = outputPathModel;
        // Created first because the button and status panel below register listeners on it;
        // registration order also sets callback order, so the button and card panels update before
        // the card is swapped in.
        fPathValidationBroadcaster = new PathValidationBroadcaster(pathValidator);
        fValidateButton = createValidationButton();
        fValidatedPanel = createValidatedPanel(customization);
        fPathSyntaxAdvice = createPathSyntaxAdvicePanel(customization, pathValidator);
        // Laid out last, once every component exists; refresh relies on this field, so no event
        // should reach it before the constructor finishes.
        fRootComponent = layoutWidget();
    }

    private static Component createPathSyntaxAdvicePanel(
            RepositoryPathSelectorCustomization customization,
            PathValidator validator) {
        JTextComponent component = new MJTextArea();
        component.setOpaque(false);
        component.setEditable(false);
        component.setText(customization.getInvalidPathAdvice());
        component.setForeground(Color.GRAY.darker());
        return component;
    }
    
    /**
     * The button is not part of the root layout, so callers must place this component themselves.
     */
    public Component getValidationTrigger() {
        return fValidateButton;
    }

    private JComponent createValidatedPanel(RepositoryPathSelectorCustomization customization) {
        final JPanel panel = new MJPanel(new BorderLayout());
        panel.setName("pathValidationStatusPanel");

        // Holds only paths that passed validation; the repository view reads from it rather than
        // from the input model.
        final RepositoryPathModel validatedPath = new RepositoryPathModel();

        Widget outputWidget = customization.createRepositoryView(validatedPath, fOutputPathModel);
        final Component validatedCard = new ValidatedPathPanel(fPathValidationBroadcaster, outputWidget).getComponent();
        final Component invalidatedCard = new InvalidatedPathPanel(fPathValidationBroadcaster).getComponent();
        final Component validatingCard = new ValidatingPathPanel(fPathValidationBroadcaster).getComponent();
        final MJPanel disabledCard = new MJPanel();

        // The blank card is the starting state and the one restored whenever the input path
        // changes.
        panel.add(disabledCard, BorderLayout.CENTER);

        fPathValidationBroadcaster.addListener(new PathValidationListener() {
            public void pathValidating(String path) {
                // Only one card is a child of the panel at a time: each event clears it and adds
                // the card for the new state.
                panel.removeAll();
                panel.add(validatingCard, BorderLayout.CENTER);
                refresh(panel);

                fPathSyntaxAdvice.setVisible(false);
            }

            public void pathValidated(boolean isValid, String path, String explanation) {
                panel.removeAll();

                if (isValid) {
                    // Only a successful check feeds the repository view; a failed one leaves the
                    // previous validated path in place.
                    validatedPath.setPath(path);
                    panel.add(validatedCard, BorderLayout.CENTER);
                } else {
                    panel.add(invalidatedCard, BorderLayout.CENTER);
                }

                fPathSyntaxAdvice.setVisible(false);
                refresh(panel);
            }
        });

        fInputPathModel.addListener(new PathChangeListener() {
            public void pathChanged(String path, Object sender) {
                // Editing the path discards any earlier result: the advice reappears and the
                // status drops back to the blank card.
                fPathSyntaxAdvice.setVisible(true);

                panel.removeAll();
                panel.add(disabledCard, BorderLayout.CENTER);
                refresh(panel);
            }
        });

        return panel;
    }

    /**
     * Revalidating both the status panel and the root recomputes layout after a card swap; the
     * repaint clears the area of the removed card.
     */
    private void refresh(JPanel panel) {
        panel.revalidate();
        fRootComponent.revalidate();
        fRootComponent.repaint();
    }

    private JComponent createValidationButton() {
        final JButton validateButton = new MJButton(CMUtilResources.getString("ui.repoBrowser.validation.validateButton"));
        validateButton.setName("repoBrowser.validation.validateButton");
        validateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fPathValidationBroadcaster.validate(fInputPathModel.getPath());
            }
        });

        fPathValidationBroadcaster.addListener(new PathValidationListener() {
            public void pathValidating(String path) {
                validateButton.setEnabled(false);
            }

            public void pathValidated(boolean isValid, String path, String explanation) {
                // A valid path keeps the button disabled until the path changes; after a failure
                // it is enabled again so the user can retry.
                validateButton.setEnabled(!isValid);
            }
        });

        // Disabled at start; the path listener below enables it only when the new path is
        // non-empty.
        validateButton.setEnabled(false);
        fInputPathModel.addListener(new PathChangeListener() {
            public void pathChanged(String path, Object sender) {
                validateButton.setEnabled(!path.isEmpty());
            }
        });

        return validateButton;
    }

    public Component getComponent() {
        return fRootComponent;
    }

    /**
     * Stacks the advice above the status panel. Both stretch to any width, the advice stays at its
     * preferred height and the status panel takes all remaining height.
     */
    private JPanel layoutWidget() {
        JPanel view = new MJPanel();
        GroupLayout groupLayout = new GroupLayout(view);
        view.setLayout(groupLayout);

        // @formatter:off
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup()
                .addComponent(fPathSyntaxAdvice,
                              0,
                              GroupLayout.PREFERRED_SIZE,
                              Integer.MAX_VALUE)
                .addComponent(fValidatedPanel,
                              0,
                              GroupLayout.PREFERRED_SIZE,
                              Integer.MAX_VALUE)
        );
        groupLayout.setVerticalGroup(
            groupLayout.createSequentialGroup()
                .addComponent(fPathSyntaxAdvice,
                              0,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)
                .addComponent(fValidatedPanel,
                              0,
                              GroupLayout.PREFERRED_SIZE,
                              Integer.MAX_VALUE)
        );
        // @formatter:on
        return view;
    }
}
