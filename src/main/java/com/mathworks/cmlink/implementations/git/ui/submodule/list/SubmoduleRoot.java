/*
 * Marks the hidden root of the submodule tree with the fixed UUID "submoduleRoot".
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list;

import com.mathworks.toolbox.shared.computils.util.Unique;

public class SubmoduleRoot implements Unique
{
    @Override
    public String getUUID()
    {
        return "submoduleRoot";
    }
}
