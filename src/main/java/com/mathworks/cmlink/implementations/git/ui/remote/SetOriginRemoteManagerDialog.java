/*
 * Shows a modal dialog for editing a repository path without touching the caller's model until the
 * user confirms. The constructor builds a working RepositoryPathModel and binds a
 * GitRepositorySelectorWidget to that copy. It seeds the copy from the given model and lays out a
 * description, the selector, a progress panel and OK/Cancel buttons. It then shows the dialog and
 * blocks. OK writes the copy back into the original model, while Cancel only hides the dialog.
 * Either way the constructor disposes the dialog once it is hidden, so each instance is used only
 * once.
 */
package com.mathworks.cmlink.implementations.git.ui.remote;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.GitRepositorySelectorWidget;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetOriginRemoteManagerDialog extends MJDialog {
  /**
   * Fixed dialog width, scaled from 800 for the screen resolution; the height still comes from
   * pack.
   */
  private static final int WIDTH = ResolutionUtils.scaleSize(800);
  private static final String NAME = "GIT SET ORIGIN REMOTE WINDOW";
  /**
   * The caller's model, written only by OkAction.
   */
  private final RepositoryPathModel fPath;
  /**
   * Working copy that the selector edits, so Cancel leaves fPath unchanged.
   */
  private final RepositoryPathModel fPathCopy;

  public SetOriginRemoteManagerDialog(GitActionSet actionSet, RepositoryPathModel originPath) {
    super(actionSet.getParentFrame());
    fPathCopy = new RepositoryPathModel();
    fPath = originPath;
    setTitle(GitResources.getString("ui.remote.dialog.setOrigin.title"));
    setModal(true);
    setName(NAME);
    MJLabel label = new MJLabel(GitResources.getString("ui.remote.dialog.setOrigin.description"));
    BasicProgressController progressController = new BasicProgressController();
    OkCancelPanel okCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction());
    ProgressOverviewPanel progressPanel = ProgressOverviewPanel.newInstance(progressController);
    GitRepositorySelectorWidget repoSelectorWidget =
        new GitRepositorySelectorWidget(fPathCopy,
            actionSet.getApplicationInteractor(),
            actionSet.provideExceptionHandler(getParent()),
            progressController);
    // Seeds the working copy with the current path, so the user starts from the existing value.
    fPathCopy.setPath(fPath.getPath());
    layoutWidgets(okCancelPanel, repoSelectorWidget, label, progressPanel);
    // pack sets the dialog to its preferred size first, so setWidth can keep that height while it
    // replaces the width.
    pack();
    setWidth(WIDTH);
    setLocationRelativeTo(getParent());
    // The dialog is modal, so this call blocks until OkAction or CancelAction hides it; dispose
    // then releases it before the constructor returns.
    setVisible(true);
    dispose();
  }

  private void setWidth(int newWidth) {
    // Reads the packed size so that only the width changes.
    Dimension size = getSize();
    setSize(new Dimension(newWidth, size.height));
  }

  private class OkAction implements Runnable {
    @Override
    public void run() {
      // Copies the edited path back before hiding, so the constructor returns with the caller's
      // model already updated.
      fPath.setPath(fPathCopy.getPath());
      setVisible(false);
    }
  }

  private class CancelAction implements Runnable {
    @Override
    public void run() {
      // Hides without copying, so the original path stays as it was.
      setVisible(false);
    }
  }

  private void layoutWidgets(OkCancelPanel okCancelPanel,
                             GitRepositorySelectorWidget repoSelectorWidget,
                             JLabel descriptionLabel,
                             ProgressOverviewPanel progressPanel) {
    setLayout(new BorderLayout());
    add(createContentPanel(repoSelectorWidget, descriptionLabel), BorderLayout.CENTER);
    add(createButtonPanel(progressPanel, okCancelPanel), BorderLayout.SOUTH);
  }

  private JPanel createContentPanel(GitRepositorySelectorWidget repoSelectorWidget,
                                    JLabel descriptionLabel) {
    JPanel contentPanel = new MJPanel();
    GroupLayout contentGroupLayout = new GroupLayout(contentPanel);
    contentGroupLayout.setAutoCreateContainerGaps(true);
    contentGroupLayout.setAutoCreateGaps(true);
    contentPanel.setLayout(contentGroupLayout);
    // The label and the selector share one column; vertically, the selector is held at its
    // preferred height.
    contentGroupLayout.setHorizontalGroup(
        contentGroupLayout.createParallelGroup()
            .addComponent(descriptionLabel)
            .addComponent(repoSelectorWidget.getComponent())
                                     );
    contentGroupLayout.setVerticalGroup(
        contentGroupLayout.createSequentialGroup()
            .addComponent(descriptionLabel)
            .addComponent(repoSelectorWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE)
                                   );
    return contentPanel;
  }

  private JPanel createButtonPanel(ProgressOverviewPanel progressPanel, OkCancelPanel okCancelPanel) {
    JPanel buttonPanel = new MJPanel();
    GroupLayout buttonGroupLayout = new GroupLayout(buttonPanel);
    buttonGroupLayout.setAutoCreateContainerGaps(true);
    buttonGroupLayout.setAutoCreateGaps(true);

    buttonPanel.setLayout(buttonGroupLayout);
    // The progress panel and the buttons sit side by side in one row, above a light gray top
    // border.
    buttonGroupLayout.setHorizontalGroup(
        buttonGroupLayout.createSequentialGroup()
            .addComponent(progressPanel.getComponent())
            .addComponent(okCancelPanel.getComponent())
                                   );
    buttonGroupLayout.setVerticalGroup(
        buttonGroupLayout.createParallelGroup()
            .addComponent(progressPanel.getComponent())
            .addComponent(okCancelPanel.getComponent())
                                 );
    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
    return buttonPanel;
  }
}
