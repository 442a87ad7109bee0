/*
 * Shows the HEAD commit id in a named label, read once at creation and updated on every head
 * change the provider broadcasts.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

public class HeadView implements ComponentBuilder
{
    private final JLabel fLabel;
    public static final String NAME = "HEAD COMMIT";

    /**
     * Private so that instances come from create, which registers the head listener after
     * construction finishes.
     */
    private HeadView(HeadCommitInformationProvider headProvider, GitExceptionHandler handler)
    {
        fLabel = new MJLabel();
        fLabel.setName(NAME);
        updateLabel(headProvider, handler);
    }

    /**
     * The label is filled from the provider's current head before the change listener is added.
     */
    public static HeadView create(HeadCommitInformationProvider provider, GitExceptionHandler handler)
    {
        HeadView view = new HeadView(provider, handler);
        view.handleHeadChanges(provider);
        return view;
    }

    private void handleHeadChanges( final HeadCommitInformationProvider headInfo )
    {
        headInfo.add(new HeadCommitInformationProvider.Listener()
        {
            @Override
            public void headChanged(RevCommit newHead)
            {
                updateLabel( newHead );
            }
        });
    }

    private void updateLabel( final HeadCommitInformationProvider headProvider, final GitExceptionHandler handler )
    {
        try
        {
            updateLabel(headProvider.getHead());
        }
        catch (GitException e)
        {
            // If reading HEAD fails, the label shows "?" and the error goes to the handler.
            updateLabel(null);
            handler.handle( e );
        }
    }

    private void updateLabel( final RevCommit head )
    {
        // A null commit shows "?"; otherwise the commit's full hexadecimal id from getName is
        // shown.
        final String headName = (head == null) ? "?" : head.getId().getName();

        // The text is set on the Swing event thread whatever thread the head change came from.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                fLabel.setText( GitResources.getString("ui.branchManagement.section.currentBranch.HEAD", headName) );
            }
        });
    }

    @Override
    public JComponent getComponent()
    {
        return fLabel;
    }
}
