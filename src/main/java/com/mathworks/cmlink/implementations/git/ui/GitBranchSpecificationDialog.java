/*
 * Dialog that keeps the BranchParameters given at construction; its package-private constructor
 * limits creation to this package.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.customizations.BranchParameters;
import com.mathworks.mwswing.MJDialog;

public class GitBranchSpecificationDialog extends MJDialog {

    private final BranchParameters fBranchParameters;


    GitBranchSpecificationDialog(BranchParameters branchParameters) {
        fBranchParameters = branchParameters;
    }
}
