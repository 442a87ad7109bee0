/*
 * Base class for buttons whose subclasses supply clickAction. A click disables the button, runs
 * clickAction on the given executor and passes any GitException to the handler. Afterwards, on the
 * event dispatch thread, it re-enables the button only if no other setEnabled call happened in
 * between.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Button that runs {@link #clickAction()} on an executor when clicked.
 */
public abstract class GitActionButton extends MJButton {

    private final GitExceptionHandler fExceptionHandler;
    // Counts setEnabled calls; the button is re-enabled only if nothing else changed its state meanwhile.
    private int enables = 0;

    public GitActionButton(String name, final GitExceptionHandler gitExceptionHandler, final Executor executor) {
        super(name);
        fExceptionHandler = gitExceptionHandler;
        handleClick(executor);
    }

    private void handleClick(final Executor executor) {
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                 // Resetting before disabling leaves the count at exactly 1 unless other code
                 // toggles the button. For example, if a listener disables it during the action,
                 // the count reaches 2 and the button stays disabled.
                 enables = 0;
                 setEnabled(false);
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            clickAction();
                        } catch (GitException ge) {
                            fExceptionHandler.handle(ge);
                        } finally {
                            // Placed in finally so the check runs whether clickAction succeeds or
                            // throws. It is posted to the event dispatch thread, the same thread
                            // on which the click reset the count.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if(enables == 1){
                                        setEnabled(true);
                                    }
                                    enables = 0;
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        enables++;
        super.setEnabled(enabled);
    }

    /**
     *  The action to take when clicking.
     *
     * @throws GitException If something goes wrong.
     */
    protected abstract void clickAction() throws GitException;
}
