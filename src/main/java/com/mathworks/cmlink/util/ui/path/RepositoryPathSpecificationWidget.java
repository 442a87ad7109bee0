/*
 * Builds a panel that holds a path editor bound to the shared repository path model, with square
 * icon buttons beside it. The browse button is always added, and a create button is added only
 * when the customization supports repository creation. Each button hands the model and the root
 * panel to a customization callback. The layout lets the editor take all spare width, while the
 * buttons keep their preferred size. The class is marked for use on the event dispatch thread
 * only.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import static javax.swing.GroupLayout.PREFERRED_SIZE;

@ThreadCheck(access = OnlyEDT.class)
public class RepositoryPathSpecificationWidget implements Widget {
    private final RepositoryPathModel fPathModel;
    private final RepositoryPathSelectorCustomization fCmCustomization;
    private final JPanel fRootPanel;

    public RepositoryPathSpecificationWidget(RepositoryPathModel model, RepositoryPathSelectorCustomization cmCustomization) {
        fPathModel = model;
        fRootPanel = new MJPanel();
        fCmCustomization = cmCustomization;
        buildGUI();
    }

    private void buildGUI() {
        // The editor is built first because its preferred height sets the size of every button
        // below.
        final PathEditor editor = new PathEditor(fPathModel, fCmCustomization.getHistoryKey(), fCmCustomization.getUrlLabel(), true) ;

        Collection<MJButton> buttons = new ArrayList<MJButton>();

        buttons.add(makeBrowseRepositoryButton());
        if (fCmCustomization.isRepositoryCreationSupported()) {
            buttons.add(makeCreateRepositoryButton());
        }

        // Each button becomes a square matching the editor's preferred height. For example, an
        // editor 24 pixels tall gives 24×24 buttons.
        Dimension prefSize = editor.getComponent().getPreferredSize();
        final int prefHeight = prefSize.height;

        for (MJButton button : buttons) {
            MJToolBar.configureButton(button);
            button.setPreferredSize(new Dimension(prefHeight, prefHeight));
        }

        layoutGUI(editor.getComponent(), buttons);
    }

    /**
     * Both layout groups must contain every component, or GroupLayout rejects the layout when it
     * is laid out.
     */
    private void layoutGUI(Component editor, Collection<? extends Component> buttons) {
        GroupLayout layout = new GroupLayout(fRootPanel);
        fRootPanel.setLayout(layout);

        // Vertically, each component is pinned to its preferred height. Horizontally, the editor
        // has a minimum of 0 and a maximum of Short.MAX_VALUE, so it absorbs all extra width while
        // the buttons stay at their preferred width.
        GroupLayout.Group vertical = layout.createParallelGroup().addComponent(editor, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
        GroupLayout.Group horizontal = layout.createSequentialGroup().addComponent(editor, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

        for (Component button : buttons) {
            vertical.addComponent(button, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE);
            horizontal.addComponent(button);
        }

        layout.setVerticalGroup(vertical);
        layout.setHorizontalGroup(horizontal);
    }

    @Override
    public Component getComponent() {
        return fRootPanel;
    }

    private MJButton makeBrowseRepositoryButton() {
        final Runnable action = new Runnable() {
            @Override public void run() {
                // The root panel is passed so the customization has a component to parent any
                // dialog it opens.
                fCmCustomization.browseForRepository(fPathModel, fRootPanel);
            }
        };

        final ImageIcon icon = DocumentIcon.FOLDER.getIcon();
      
        return new PathSpecificationButton(action, icon, fCmCustomization.getRepositoryBrowserLabel());
    }

    private MJButton makeCreateRepositoryButton() {
        final Runnable action = new Runnable() {
            @Override public void run() {
                fCmCustomization.createRepository(fPathModel, fRootPanel);
            }
        };

        final ImageIcon icon = MiscellaneousIcon.ADD_ENTRY.getIcon();
       
        MJButton button = new PathSpecificationButton(action, icon, fCmCustomization.getRepositoryCreationLabel());
        // Only the create button gets a component name; the browse button is left unnamed.
        button.setName("createRepositoryButton");
        return button;
    }

    /**
     * An icon-only button whose tooltip carries the label text. Each click runs the supplied
     * action on the thread that fires the action event.
     */
    private class PathSpecificationButton extends MJButton {
        private PathSpecificationButton(final Runnable action, Icon icon, String toolTip) {
            super(icon);
            setToolTipText(toolTip);
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                   action.run();
                }
            });
        }
    }
}
