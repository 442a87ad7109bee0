/*
 * Lets toolbox code that expects a ViewContext show dialogs over the right window and report
 * exceptions through the cmlink interactor's handler tagged as SVN.
 */
package com.mathworks.cmlink.implementations.svncore.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * Provides a ViewContext backed by an ApplicationInteractor, with an optional
 * parent dialog, so that exceptions are passed to the interactor's handler.
 */
public class SVNViewContext implements ViewContext
{
    private final ApplicationInteractor fApplicationInteractor;
    private final ExceptionHandler      fExceptionHandler;

    /**
     * Stays null when the single-argument constructor is used, and getComponent then falls back to
     * the interactor's frame.
     */
    JDialog fParent;

    public SVNViewContext(ApplicationInteractor applicationInteractor, JDialog dialog)
    {
        // Chaining first sets up both final fields, and only then is the optional parent recorded.
        this(applicationInteractor);
        fParent = dialog;
    }

    public SVNViewContext(ApplicationInteractor applicationInteractor)
    {
        fApplicationInteractor = applicationInteractor;
        // Adapted once here, so every handle call reuses the same wrapper.
        fExceptionHandler = SVNExceptionHandlerUtils.adapt(fApplicationInteractor.getExceptionHandler());
    }

    public Component getComponent()
    {
        // The dialog takes priority over the application frame as the parent for anything shown.
        if (fParent != null)
            return fParent;

        return fApplicationInteractor.getParentFrame();
    }

    public void handle(Exception e)
    {
        fExceptionHandler.handle(e);
    }
}
