/*
 * Modal Swing dialog that asks for a username and password and turns them into SVN password
 * credentials. getUserInputs shows it, blocking because it is modal, and disposes it once it is
 * hidden; getAuthentication is read afterwards. The fCancelled flag starts true and only the OK
 * path clears it, so cancelling leaves it true and getAuthentication returns null. Pressing Enter
 * in either text field acts like OK.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery;

import com.mathworks.cmlink.api.ApplicationInteractor;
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
import javax.swing.JTextField;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;

public class PasswordDialog extends MJDialog implements PasswordQuery {
    /**
     * Component names given to the dialog and its two fields through setName.
     */
    public static final String NAME = "passwordDialog";
    public static final String USERNAME = "usernameTextbox";
	public static final String CODE = "passwordTextbox";
	private final JPasswordField fPasswordField;
    private final JTextField fUsernameField;
    private final OkCancelPanel fOkCancelPanel;
    /**
     * True until okAction runs; while it is true getAuthentication returns null.
     */
    private AtomicBoolean fCancelled = new AtomicBoolean(true);

    public PasswordDialog(String kind, String errorMessage, SVNURL url, ApplicationInteractor interactor){
    	super(interactor.getParentFrame());
        setTitle(CMUtilResources.getString("ui.login.authenticationRequired"));
    	setName(NAME);
    	fPasswordField = new JPasswordField(20);
        fPasswordField.setName(CODE);
    	// Enter in this field, and in the username field below, triggers okAction.
    	addEnterAction(fPasswordField);
    	
    	fUsernameField = new MJTextField(20);
    	fUsernameField.setName(PasswordDialog.USERNAME);
    	addEnterAction(fUsernameField);
    	 
    	fOkCancelPanel = new OkCancelPanel(new Runnable() {
    		public void run() {
    			okAction();
    		}
    	}, new Runnable() {
    		public void run() {
    			cancelAction();
    		}
    	});
    	 
    	layoutDialog();	
    	// Modality makes setVisible(true) in getUserInputs block until okAction or cancelAction
    	// hides the dialog.
    	setModal(true);
        setResizable( false );
        setLocationRelativeTo(interactor.getParentFrame());
        // pack runs after layoutDialog so the window size fits the laid-out fields.
        pack();
    }

	private void cancelAction(){
    	// Only hides the dialog and leaves fCancelled true, so no credentials are produced.
    	setVisible(false);
    }
    
	private void addEnterAction(JTextField temp){
    	temp.addKeyListener( new KeyAdapter()
    	{
    		public void keyTyped(KeyEvent evt)
    		{
    			char C = evt.getKeyChar();
    			// Only the newline character confirms; other typed keys pass through untouched.
    			if( '\n' == C ) {
    				okAction();
    			}
    		}
    	} );
    }
    
	private void okAction(){
    	// The flag is cleared before hiding, so credentials are available once the blocked
    	// getUserInputs call returns.
    	fCancelled.set(false);
        setVisible( false );
    }
	
	public SVNAuthentication getAuthentication(){
	    if (fCancelled.get())
	        return null;
        // The char array from getPassword is turned into a String for the credential object.
        return new SVNPasswordAuthentication(fUsernameField.getText(), new String(fPasswordField.getPassword()), false);   
    }
    
    public void getUserInputs() {
    	this.setVisible( true );
    	// Disposal follows the modal wait directly, so each dialog is shown once; the fields stay
    	// referenced by this object, which lets getAuthentication still read them afterwards.
    	this.dispose();
    }

    /**
     * Releases any system resources associated with this window,
     * after removing all components from its content pane.
     */
    public void dispose()
    {
        // Components are removed before the superclass releases the window; the field members
        // still hold their own references.
        getContentPane().removeAll();
        super.dispose();
    }

    private void layoutDialog() {
		JPanel mainPanel = new MJPanel( new BorderLayout() );
        setLayout(new BorderLayout() );
        add(mainPanel, BorderLayout.CENTER);

        JPanel username_password = new MJPanel();
        final AbstractLabeledComponentLayoutBuilder builder = new AbstractLabeledComponentLayoutBuilder()
            {
                protected JLabel createLabel( String textWithMnemonic )
                { return new MJLabel( CMUtilResources.getString( textWithMnemonic )); }
            };

        // The strings are resource keys that the builder resolves through createLabel above.
        builder.add( "ui.login.username", fUsernameField )
			   .add( "ui.login.password", fPasswordField )
               .setPanelLayout( username_password );

        mainPanel.add(username_password,BorderLayout.CENTER);
        mainPanel.add(fOkCancelPanel.getComponent(), BorderLayout.SOUTH);
	}
}
