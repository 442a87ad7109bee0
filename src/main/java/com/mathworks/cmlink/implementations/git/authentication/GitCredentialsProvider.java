/*
 * Acts as a JGit CredentialsProvider that asks the user for the requested credential items through
 * GitAuthenticationDialog. get turns the items into widgets. If the weakly held interactor has
 * been collected, it falls back to JGit's AwtCredentialsProvider; otherwise it calls launchDialog.
 * launchDialog builds and shows the dialog on the Swing event thread with invokeAndWait. Only
 * after the user confirms does it call applyEntry on each widget, which writes the entered values
 * back into the items.
 */
package com.mathworks.cmlink.implementations.git.authentication;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.util.interactor.NullExceptionHandler;
import com.mathworks.mlservices.MatlabDesktopServices;

import java.awt.Component;
import java.awt.Frame;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.awtui.AwtCredentialsProvider;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

public class GitCredentialsProvider extends CredentialsProvider
{
    /**
     * The interactor is held weakly, so it can be collected. get and getCredentials handle a
     * cleared reference in different ways.
     */
    private final WeakReference<ApplicationInteractor> fApplicationInteractorReference;


    public GitCredentialsProvider(final ApplicationInteractor applicationInteractor)
    {
        fApplicationInteractorReference = new WeakReference<ApplicationInteractor>(applicationInteractor);
    }

    public boolean isInteractive()
    {
        return true;
    }

    /**
     * Every item set is accepted. Item types with no handler get no widget and stay unchanged.
     */
    public boolean supports(CredentialItem... credentialItems)
    {
        return true;
    }

    /**
     * Returns true only when the user confirmed the dialog. In that case every widget's value has
     * been written to its item.
     */
    public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem
    {
        final String uriString = uri.toString();
        final Collection<EntryWidget> widgets =
            GitAuthenticationDialog.generateWidgetsFor(items);

        final ApplicationInteractor applicationInteractor = fApplicationInteractorReference.get();

        if(applicationInteractor == null)
        {
            return new AwtCredentialsProvider().get(uri, items);    // Default handling if there's no ApplicationInteractor
        }

        return launchDialog(applicationInteractor, uriString, widgets);
    }

    private boolean launchDialog(final ApplicationInteractor applicationInteractor,
                                 final String uriString,
                                 final Collection<EntryWidget> widgets)
    {
        // The event-thread Runnable cannot assign to a local variable, so the dialog result is
        // carried out through this holder.
        final AtomicBoolean success = new AtomicBoolean(false);

        // When there is no interactor, the desktop main frame becomes the parent. The object is
        // later cast to Frame for the dialog and to Component for error reporting.
        final Object parent = (applicationInteractor == null)
                                ? MatlabDesktopServices.getDesktop().getMainFrame()
                                : applicationInteractor.getParentFrame();

        try
        {
            // invokeAndWait runs the dialog on the event thread and blocks this thread until the
            // dialog closes. The success flag is therefore set before it is read below.
            SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        GitAuthenticationDialog dialog = new GitAuthenticationDialog(uriString,
                            (Frame)parent, widgets);
                        success.set(dialog.interactivelyPopulateCredentials());
                    }
                });
        }
        catch (InterruptedException | InvocationTargetException exception)
        {
            // An interrupted or failing dialog is reported through the interactor's handler, or
            // through a NullExceptionHandler when there is no interactor. The items are left
            // untouched and false is returned.
            final ExceptionHandler handler = (applicationInteractor == null)
                                            ? new NullExceptionHandler()
                                            : applicationInteractor.getExceptionHandler();
            new GitExceptionHandler(handler, (Component) parent).handle(exception);
            return false;
        }

        // Entries are applied only after confirmation, so Cancel leaves every item as it was.
        if(success.get())
        {
            for(EntryWidget widget : widgets)
            {
                widget.applyEntry();
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The runtime type of items must be a CredentialItem array, or the cast throws. Unlike get, a
     * cleared interactor here goes to launchDialog with null, which then uses the desktop main
     * frame as parent.
     */
    public boolean getCredentials(String uri, Object[] items)
    {
        CredentialItem[] itemArray = (CredentialItem[])items;
        final Collection<EntryWidget> widgets = GitAuthenticationDialog.generateWidgetsFor(itemArray);
        return launchDialog(fApplicationInteractorReference.get(), uri, widgets);
    }
}
