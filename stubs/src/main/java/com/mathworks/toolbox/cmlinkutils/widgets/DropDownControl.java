// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A small arrow button that drops down a menu of the given items.
package com.mathworks.toolbox.cmlinkutils.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

public class DropDownControl extends BasicArrowButton {
    private final List<JMenuItem> fItems;

    public DropDownControl(Collection<? extends JMenuItem> items) {
        super(SOUTH);
        fItems = new ArrayList<JMenuItem>(items);
        setName("DropDownControl");
        addActionListener(event -> showMenu());
    }

    private void showMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (JMenuItem item : fItems) {
            menu.add(item);
        }
        menu.show(this, 0, getHeight());
    }
}
