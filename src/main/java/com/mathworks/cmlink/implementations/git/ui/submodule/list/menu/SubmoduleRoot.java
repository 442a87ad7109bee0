package com.mathworks.cmlink.implementations.git.ui.submodule.list.menu;

import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * Global root of the submodule tree.
 */
public class SubmoduleRoot implements Unique
{
    @Override
    public String getUUID()
    {
        // This UUID is fixed, so every instance identifies as the same root.
        return "submoduleRoot";
    }
}
