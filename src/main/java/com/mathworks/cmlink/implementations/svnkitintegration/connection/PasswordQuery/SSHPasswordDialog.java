/*
 * Modal Swing dialog that collects a username, password and SSH port number and turns them into
 * SVN SSH credentials. The port starts at 22. Callers show it with getUserInputs, which blocks
 * until OK or Cancel hides the dialog and then disposes it, and afterwards read getAuthentication.
 * A dialog that was not confirmed through OK or Enter yields null, because fCancelled starts true
 * and only okAction clears it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.AbstractLabeledComponentLayoutBuilder;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSHAuthentication;

/**
 *
 * A UI that prompts the user for their username, password and port.
 */
public class SSHPasswordDialog extends MJDialog implements PasswordQuery {
    private final JPasswordField fPasswordField;
    private final JTextField fUsernameField;
    /**
     * Backs the port spinner; getAuthentication reads the port from this model rather than from
     * the spinner itself.
     */
    private final SpinnerNumberModel fNumberModel;
    private final JSpinner fPortField;
    /**
     * True until okAction runs; it decides whether getAuthentication returns credentials or null.
     */
    private final AtomicBoolean fCancelled = new AtomicBoolean(true);
    private final OkCancelPanel fOkCancelPanel;

    public SSHPasswordDialog(String kind, String errorMessage, SVNURL svnurl, ApplicationInteractor interactor){
	   	super(interactor.getParentFrame());
		setTitle( CMUtilResources.getString("ui.login.authenticationRequired") );

    	fPasswordField = new JPasswordField(20);
    	fUsernameField = new MJTextField(20);
        // The no-argument model has no minimum or maximum, so the spinner does not restrict the
        // port range.
        fNumberModel = new SpinnerNumberModel();
        // 22 is the standard SSH port and serves as the starting value.
        fNumberModel.setValue(22);
        fPortField = new JSpinner(fNumberModel);
    	 
    	// Enter in either text field confirms the dialog; the port spinner gets no such listener.
    	addEnterAction( fUsernameField );
    	addEnterAction( fPasswordField );
    	 
    	fOkCancelPanel = new OkCancelPanel(new Runnable() {
    		public void run() {
    		    okAction();
    		}
    	}, new Runnable() {
    		public void run() {
    		    cancelAction();
    		}
    	});
        // builds the ui from resources
	    layoutDialog();
	    // Modal so that setVisible(true) in getUserInputs blocks until okAction or cancelAction
	    // hides the dialog.
	    setModal(true);
	    setResizable(false);
        setLocationRelativeTo(interactor.getParentFrame());
        pack();
    }    

	private void cancelAction(){
		// Hiding without clearing fCancelled makes getAuthentication return null.
		setVisible(false);
    }
	
    private void addEnterAction( JTextField temp ){
		temp.addKeyListener( new KeyAdapter()
    		{
    		public void keyTyped( KeyEvent evt )
    			{
    				char C = evt.getKeyChar();
    				if( '\n' == C )
    					{	okAction();	}
    			}
	    });
    }
    
    private void okAction(){
    	setVisible(false);
        fCancelled.set(false);
    }

    public void getUserInputs() {
    	this.setVisible(true);
    	// Disposes right after the modal wait ends; the field members remain readable by
    	// getAuthentication.
    	this.dispose();
    }

    /**
     * @return The user-supplied password authentication credentials
     * or <code>null</code> in the case of a cancelled dialog
     */
    public SVNAuthentication getAuthentication() {
        if (fCancelled.get())
            return null;
        // The port comes from the spinner model's current number converted with intValue, so a
        // value of 2222 in the spinner gives port 2222.
        return new SVNSSHAuthentication(
                    fUsernameField.getText(),
                    new String(fPasswordField.getPassword()),
                    fNumberModel.getNumber().intValue(), false);
    }

    public void dispose()
        {
        // Unlike PasswordDialog, the content pane is not emptied before the window is released.
        super.dispose() ;
        }
    
    private void layoutDialog() {
    	// This label is built directly from SVNResources with a colon appended, while the username
    	// and password labels go through the builder's createLabel with CMUtilResources keys.
    	final JLabel portNumberLabel = new MJLabel(SVNResources.getString("ui.ssh.portNumber") + ":");
		JPanel mainPanel = new MJPanel(new BorderLayout());
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        JPanel username_password = new MJPanel();
        final AbstractLabeledComponentLayoutBuilder builder = new AbstractLabeledComponentLayoutBuilder()
            {
                protected JLabel createLabel( String textWithMnemonic )
                { return new MJLabel( CMUtilResources.getString( textWithMnemonic )); }
            };

        final JPanel portNumberPanel = new MJPanel(new BorderLayout());
        // Placing the spinner in the WEST slot keeps it at its preferred width instead of
        // stretching across the row.
        portNumberPanel.add(fPortField, BorderLayout.WEST);

        builder.add( "ui.login.username", fUsernameField )
               .add( "ui.login.password", fPasswordField )
               .add( portNumberLabel, portNumberPanel ) 
               .setPanelLayout( username_password );
        mainPanel.add(username_password,BorderLayout.CENTER);
        mainPanel.add(fOkCancelPanel.getComponent(), BorderLayout.SOUTH);
	}
}
