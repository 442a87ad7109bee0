/*
 * Credential prompt: show with getUserInputs, then read getAuthentication, which both dialogs
 * return as null when cancelled.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery;

import org.tmatesoft.svn.core.auth.SVNAuthentication;

public interface PasswordQuery {
     public void getUserInputs();

     public void dispose();

     public SVNAuthentication getAuthentication();
}
