/*
 * Places a repository-specific widget's component along the top edge of a BorderLayout panel and
 * returns that panel as this widget's component, so the panel's remaining space stays empty.
 */
package com.mathworks.cmlink.util.ui.repository;

import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class BasicRepositoryView implements Widget
{
    private final JPanel fComponent;

    public BasicRepositoryView(RepositoryPathModel repositoryPath, Widget repositorySpecificComponent)
    {
        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(repositorySpecificComponent.getComponent(), BorderLayout.NORTH);
    }

    @Override
    public Component getComponent()
    {
        return fComponent;
    }
}
