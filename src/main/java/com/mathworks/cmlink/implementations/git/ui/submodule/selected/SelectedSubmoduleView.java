/*
 * Shows details of one selected submodule, or a placeholder when none is selected, inside a single
 * root panel that this builder hands out. setSelection and setNoSelection each build a fresh panel
 * and swap it in as the root's only child. A selection panel stacks a scrollable body of labelled
 * values (path, remote, status, head and index ids) above a row of branch, push, fetch and update
 * buttons. The horizontal scroll bar height, measured once, is the spacing unit for margins and
 * for reserving room under the body. The placeholder is sized from a selection panel built for a
 * dummy submodule, so both states take the same space.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.selected;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.ui.submodule.specification.GitLabeledComponentLayoutBuilder;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.submodule.SubmoduleStatus;
import org.eclipse.jgit.submodule.SubmoduleStatusType;

/**
 * A component used for displaying information about an individual {@link Submodule}.
 */
public class SelectedSubmoduleView implements ComponentBuilder
{
    /**
     * Component names set on the value labels, so each label can be found by name within the
     * component tree.
     */
    public static final String PATH_NAME = "SUBMODULE_PATH";
    public static final String REMOTE_NAME = "SUBMODULE_REMOTE";
    public static final String STATUS_NAME = "SUBMODULE_STATUS";
    public static final String HEAD_NAME = "SUBMODULE_HEAD";
    public static final String INDEX_NAME = "SUBMODULE_INDEX";

    /**
     * Name of the text area shown when no submodule is selected.
     */
    public static final String NO_SELECTION_NAME = "SUBMODULE_NO_SELECTION";

    private final JPanel fRoot = new MJPanel();
    private final EventBroadcastingSubmoduleManager fSubmoduleManager;
    private final GitActionSet fGitActionSet;
    /**
     * Preferred height of a horizontal scroll bar, used as the spacing unit throughout the
     * layouts.
     */
    private final int fScrollBarHeight;

    public SelectedSubmoduleView( final EventBroadcastingSubmoduleManager dispatcher,
                                  final GitActionSet gitActionSet )
    {
        fRoot.setLayout( new BorderLayout() );
        fSubmoduleManager = dispatcher;
        fGitActionSet = gitActionSet;
        // Measured once from a throwaway scroll bar, so the value follows the look and feel active
        // at construction.
        fScrollBarHeight = new JScrollBar( JScrollBar.HORIZONTAL ).getPreferredSize().height;
        // Ending the constructor with the placeholder means the root already holds a child when
        // getComponent is first called.
        setNoSelection(); // By default.
    }

    public void setSelection( final Submodule submodule )
    {
        // Every selection rebuilds the panel and its buttons from scratch rather than updating the
        // previous one.
        setPanel( createSubmodulePanel( submodule ) );
    }

    private void setPanel( final Component component )
    {
        // Clearing first keeps exactly one child in the centre, and revalidate makes the root lay
        // out again for the new content.
        fRoot.removeAll();
        fRoot.add( component, BorderLayout.CENTER );
        fRoot.revalidate();
    }

    private Component createSubmodulePanel( final Submodule submodule )
    {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout( panel );

        panel.setLayout( layout );

        final Component submoduleBody = createBodyFor( submodule );
        final Component controlPanelFor = createControlPanelFor( submodule );

        // Horizontally there is a left margin of a quarter of the scroll bar height, then the body
        // and buttons share one column; with a 15-pixel scroll bar the margin is 15 / 4 = 3 pixels
        // after integer division.
        layout.setHorizontalGroup( layout.createSequentialGroup()
                                       .addGap( fScrollBarHeight / 4 ) // Margin alignment looks nicer with this in.
                                       .addGroup( layout.createParallelGroup()
                                                      .addComponent( submoduleBody )
                                                      .addComponent( controlPanelFor )
                                       ) );
        // Vertically there is a top gap of half the scroll bar height (7 pixels for 15), then the
        // body above the button row.
        layout.setVerticalGroup( layout.createSequentialGroup()
                                     .addGap( fScrollBarHeight / 2 ) // Leave space
                                     .addComponent( submoduleBody )
                                     .addComponent( controlPanelFor ) );

        // Adds default gaps between the body and the button row.
        layout.setAutoCreateGaps( true );

        return panel;
    }


    private Component createControlPanelFor( final Submodule submodule )
    {
        final JPanel panel = new MJPanel( new BorderLayout() );
        final GroupLayout layout = new GroupLayout( panel );
        panel.setLayout( layout );
        layout.setAutoCreateGaps( true );

        // Only the branch button gets the update action, so head changes made through it are
        // broadcast; the other buttons take just the submodule and the manager.
        final AbstractButton branch = new SubmoduleBranchManagementButton( submodule, fGitActionSet, fSubmoduleManager, createUpdateAction() );
        final AbstractButton fetch = new SubmoduleFetchButton( submodule, fGitActionSet, fSubmoduleManager );
        final AbstractButton push = new SubmodulePushButton( submodule, fGitActionSet, fSubmoduleManager );
        final AbstractButton update = new SubmoduleUpdateButton( submodule, fGitActionSet, fSubmoduleManager );

        // The branch button sits on the left, and a stretchable gap whose maximum is
        // Integer.MAX_VALUE pushes push, fetch and update to the right edge.
        layout.setHorizontalGroup( layout.createSequentialGroup()
                                       .addComponent( branch )
                                       .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE )
                                       .addComponent( push )
                                       .addComponent( fetch )
                                       .addComponent( update )
        );
        // A single parallel group puts all four buttons on one row.
        layout.setVerticalGroup( layout.createParallelGroup()
                                     .addComponent( branch )
                                     .addComponent( push )
                                     .addComponent( fetch )
                                     .addComponent( update )
        );

        return panel;
    }

    private Runnable createUpdateAction()
    {
        // Each call builds a new runnable bound to this view's event-broadcasting manager.
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Passed to the branch management button so that head changes are broadcast.
                fSubmoduleManager.broadcastChangeEvent();
            }
        };
    }

    private Component createBodyFor( final Submodule submodule )
    {
        // Adding the scroll bar height to the preferred height keeps the horizontal scroll bar,
        // when it appears, from covering the last row of values.
        final JPanel panel = new MJPanel()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // Leave room for the horizontal scroll bar.
                final Dimension dimension = super.getPreferredSize();
                dimension.height += fScrollBarHeight;
                return dimension;
            }
        };
        final ObjectId headId = submodule.getStatus().getHeadId();
        // A submodule with no head id shows "[]" instead of failing on a null id.
        final String headStatusString = headId == null ? "[]" : headId.getName();
        // Labels come in this order: path, remote (with "No URI" when the URI is null), status
        // type, head id and index id.
        new GitLabeledComponentLayoutBuilder()
            .add( "ui.submodules.path", createNamedLabel( PATH_NAME, submodule.getPath() ) )
            .add( "ui.submodules.remote", createNamedLabel( REMOTE_NAME, submodule.getUri() == null ? "No URI" : submodule.getUri() ) )
            .add( "ui.submodules.status", createNamedLabel( STATUS_NAME, submodule.getStatus().getType().toString() ))
            .add( "ui.submodules.head", createNamedLabel( HEAD_NAME, headStatusString ) )
            .add( "ui.submodules.index", createNamedLabel( INDEX_NAME, submodule.getStatus().getIndexId().getName() ) )
            .setPanelLayout( panel, false );

        final JScrollPane scrollPane = new MJScrollPane( panel );
        scrollPane.setBorder( BorderFactory.createEmptyBorder() );
        // Only horizontal scrolling is allowed, so long values scroll sideways while the body's
        // height stays fixed.
        scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
        return scrollPane;
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    public void setNoSelection()
    {
        final JTextArea label = new MJTextArea( GitResources.getString( "ui.submodules.noneSelected" ) );
        label.setOpaque( false );
        label.setEditable( false );
        label.setName( NO_SELECTION_NAME );

        // NB We force the panel that replaces the submodule panel in this case to be a given size so that
        // No-selection and Selection options have the same size.
        final Dimension preferredSize = createSubmodulePanel( new DummySubmodule() ).getPreferredSize();
        // Reports the measured size whatever its own contents are.
        final JPanel textPanel = new MJPanel(){
            @Override
            public Dimension getPreferredSize()
            {
                return preferredSize;
            }
        };
        textPanel.setOpaque( false );
        final GroupLayout layout = new GroupLayout( textPanel );
        textPanel.setLayout( layout );

        layout.setHorizontalGroup( layout.createSequentialGroup()
                                       .addComponent( label, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
                                       );
        layout.setVerticalGroup( layout.createSequentialGroup()
                                     .addGap( fScrollBarHeight / 2 ) // Leave space to align with the Selection options.
                                     .addComponent( label )
                                    );

        setPanel( textPanel );
    }

    /**
     * Builds a value label tagged with one of the name constants above.
     */
    private static JLabel createNamedLabel( final String name,
                                            final String value )
    {
        final JLabel label = new MJLabel( value );
        label.setName( name );
        return label;
    }

    /**
     * Placeholder used only for measuring: it has a single-space path and URI and a MISSING status
     * with a zero index id. With that JGit constructor it has no head id, so its head label shows
     * "[]".
     */
    private static class DummySubmodule implements Submodule
    {
        @Override
        public String getPath()
        {
            return " ";
        }

        @Override
        public String getUri()
        {
            return " ";
        }

        @Override
        public SubmoduleStatus getStatus()
        {
            return new SubmoduleStatus( SubmoduleStatusType.MISSING, " ", ObjectId.zeroId() );
        }

        @Override
        public String getUUID()
        {
            return null;
        }
    }
}
