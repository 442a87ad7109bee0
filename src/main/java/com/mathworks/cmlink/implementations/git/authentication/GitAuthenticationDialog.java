/*
 * Shows one row per entry widget, either a label alone or a label beside its control, above an
 * OK/Cancel panel, and reports whether the user confirmed. Callers build widgets with
 * generateWidgetsFor, pass them to the constructor, then call interactivelyPopulateCredentials.
 * That method reads fSuccess right after setVisible(true), so it depends on that call blocking
 * until OK, Cancel or Enter disposes the dialog. Copying the entered values into the credential
 * items is left to the caller.
 */
package com.mathworks.cmlink.implementations.git.authentication;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.eclipse.jgit.transport.CredentialItem;

public class GitAuthenticationDialog extends MJDialog
{
    /**
     * One factory is shared by every dialog. Its handler list is filled once and only read
     * afterwards.
     */
    private static final EntryWidgetFactory ENTRY_WIDGET_FACTORY =
            new EntryWidgetFactory();

    /**
     * Only ok() sets this to true. Any other way of closing leaves it false, so the caller treats
     * that as not confirmed.
     */
    private volatile boolean fSuccess = false;

    public final static String NAME = "GitAuthenticationDialog";

    public GitAuthenticationDialog(
            String uri,
            Frame parent,
            Collection<EntryWidget> widgets)
    {
        super(parent, uri, true);
        setName(NAME);

        // The OK/Cancel panel is built first because layoutUI places it as the last row.
        JComponent widget = createOkCancelPanel();
        layoutUI(widgets, widget);

        setLocationRelativeTo(parent);
        // The dialog is packed and then fixed at its preferred size, so the window fits its rows
        // exactly and cannot be resized.
        pack();
        setSize(getPreferredSize());
        setResizable(false);
    }

    private JComponent createOkCancelPanel()
    {
        return new OkCancelPanel(new OkAction(), new CancelAction()).
                getComponent();
    }

    private class OkAction implements Runnable
    {
        @Override
        public void run()
        {
            ok();
        }
    }

    /**
     * The OK button and the Enter key in a text field both call this, so both confirm the dialog
     * in the same way.
     */
    private void ok()
    {
        fSuccess = true;
        dispose();
    }

    private class CancelAction implements Runnable
    {
        @Override
        public void run()
        {
            fSuccess = false;
            dispose();
        }
    }

    /**
     * Enter in any JTextField control confirms the dialog, and a JPasswordField counts because it
     * is a subclass. Null controls, such as those of display widgets, and non-text controls, such
     * as the yes/no radio panel, get no listener.
     */
    private void connectControlWidgetToEnter(JComponent widget)
    {
        if (widget == null)
        {
            return;
        }
        if (JTextField.class.isAssignableFrom(widget.getClass()))
        {
            JTextField schmield = (JTextField) widget;
            schmield.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    ok();
                }
            });
        }
    }

    /**
     * Items with no matching handler are skipped. The result can therefore be shorter than items,
     * or empty.
     */
    public static Collection<EntryWidget> generateWidgetsFor(CredentialItem[] items)
    {
        ArrayList<EntryWidget> widgets = new ArrayList<EntryWidget>();
        for (CredentialItem item : items)
        {
            EntryWidget widget = ENTRY_WIDGET_FACTORY.produceFor(item);
            if (widget != null)
            {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    /**
     * Calls createLabel and createControl on each widget, so every widget builds fresh components
     * here. Rows stack in the vertical sequential group. A label-only row spans the full width. A
     * row with a control puts the label at a fixed width, followed by the control.
     */
    private void layoutUI(Collection<EntryWidget> items, JComponent okCancelWidget)
    {
        setLayout(new BorderLayout());
        JPanel parent = new MJPanel();
        add(parent, BorderLayout.CENTER);
        // For example, if two rows with controls have labels 80 and 120 pixels wide, both labels
        // are fixed at 120 and the two controls line up.
        final int widestLabelWidth = getWidestPreferredWidth(items);
        GroupLayout layout = new GroupLayout(parent);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        parent.setLayout(layout);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        GroupLayout.Group horizontal = layout.createParallelGroup();
        for (EntryWidget item : items)
        {
            JComponent labaleEntleiWelle = item.createLabel();
            JComponent controlWidget = item.createControl();
            connectControlWidgetToEnter(controlWidget);
            if (controlWidget == null)
            {
                vertical.addComponent(labaleEntleiWelle);
                horizontal.addComponent(labaleEntleiWelle);
            }
            else
            {
                vertical.addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.CENTER).addComponent(
                        labaleEntleiWelle).addComponent(controlWidget,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE));
                horizontal.addGroup(layout.createSequentialGroup().addComponent(
                        labaleEntleiWelle, widestLabelWidth, widestLabelWidth,
                        widestLabelWidth).addComponent(controlWidget));
            }
        }
        // This gap can stretch up to Integer.MAX_VALUE, which keeps the OK/Cancel panel at the
        // bottom when extra height is available.
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                GroupLayout.DEFAULT_SIZE,
                Integer.MAX_VALUE).
                addComponent(okCancelWidget);
        horizontal.addComponent(okCancelWidget);
        layout.setVerticalGroup(vertical);
        layout.setHorizontalGroup(horizontal);
    }

    /**
     * Builds throwaway controls and labels only to measure them. Label-only widgets are left out
     * because their labels span the whole row. Returns 0 when no widget has a control.
     */
    private static int getWidestPreferredWidth(Collection<EntryWidget> components)
    {
        int widest = 0;

        for (EntryWidget item : components)
        {
            JComponent child = item.createControl();
            if (child != null)
            {
                JComponent label = item.createLabel();
                int width = label.getPreferredSize().width;
                widest = (width > widest) ? width : widest;
            }
        }

        return widest;
    }

    /**
     * Returns true only when OK or Enter closed the dialog.
     */
    public boolean interactivelyPopulateCredentials()
    {
        setVisible(true);
        return fSuccess;
    }
}
