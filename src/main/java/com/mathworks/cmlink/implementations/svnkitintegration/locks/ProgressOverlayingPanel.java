/*
 * Shows either a base component or a progress overview in a single BorderLayout panel, switching
 * on events from a ProgressController. Callers must build it through newInstance, which adds the
 * listener once the object is fully constructed. After that, taskStarted shows the progress view,
 * and taskFinished or taskCancelled brings back the base view. Every swap is posted to the Swing
 * event thread, so the listener can be called from any thread. dispose removes the listener from
 * the controller.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Places the base component in the center of the panel, unless it is told otherwise by the
 * reporter of progress.
 * It relies on there only being one component at a time (as in a serial work flow).
 */
class ProgressOverlayingPanel implements DisposableComponent
{
    private final ProgressOverviewPanel fProgressOverviewPanel;
    private final ProgressListener fProgressListener;
    private final ProgressController fProgressController;
    private final Component fBaseComponent;
    /**
     * This is the only panel handed out by getComponent, so swapping its child changes what the
     * caller sees without giving them a new component.
     */
    private final JPanel fRoot = new MJPanel(new BorderLayout());

    private ProgressOverlayingPanel(final Component baseComponent,
                                    final ProgressController progressController)
    {
        fProgressOverviewPanel = ProgressOverviewPanel.newInstance(progressController);
        fBaseComponent = baseComponent;
        fProgressController = progressController;
        fProgressListener = new ProgressListener();
        // Queues the base component as the first child, so the panel starts out showing it before
        // any task has reported.
        setBaseView();
    }

    static DisposableComponent newInstance(final Component baseComponent,
                                           final ProgressController progressController)
    {
        ProgressOverlayingPanel instance = new ProgressOverlayingPanel(baseComponent,
                                                                       progressController);
        // The controller holds this listener until dispose removes it.
        progressController.addListener(instance.fProgressListener);
        return instance;
    }

    private void setBaseView()
    {
        setChild(fBaseComponent);
    }

    private void setProgressView()
    {
        setChild(fProgressOverviewPanel.getComponent());
    }

    private void setChild(final Component component)
    {
        // Deferred to the event thread because the listener may be called off that thread. Queued
        // swaps run in the order they were posted, so a start followed by a finish ends on the
        // base view.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the old child first, so the panel holds exactly one component at a time.
                fRoot.removeAll();
                fRoot.add(component, BorderLayout.CENTER);
                // Refreshes the UI so the new child appears without waiting for another layout
                // pass.
                fRoot.updateUI();
            }
        });
    }

    @Override
    public void dispose()
    {
        fProgressController.removeListener(fProgressListener);
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
    
    private class ProgressListener implements ProgressTaskListener
    {
        @Override
        public void taskStarted(final ProgressTask task)
        {
            setProgressView();
        }

        @Override
        public void taskCancelled(final ProgressTask task)
        {
            setBaseView();
        }

        @Override
        public void stateChanged(final ProgressTask task)
        {
            //empty
        }

        @Override
        public void taskFinished(final ProgressTask task)
        {
            setBaseView();
        }
    }
}
