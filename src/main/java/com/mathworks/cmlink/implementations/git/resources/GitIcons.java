/*
 * Gives the Git user interface its Swing icons, each looked up by file name in the resources
 * directory through IconEnumerationUtils.getIcon. The class holds no state and only exposes static
 * getters. Most are fixed 16-pixel images, but getBranchCreate builds no image file of its own and
 * instead reuses the merge icon.
 */
package com.mathworks.cmlink.implementations.git.resources;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.cmlinkutils.icon.FlippedIcon;

import javax.swing.Icon;

/**
 * Access to the icons used for the Git UI elements.
 */
public class GitIcons {
    /**
     * Slash-separated resource path that mirrors this class's package, so the image files are
     * expected beside this class on the classpath; renaming the package without moving or renaming
     * this path would break every getter.
     */
    private static final String RESOURCES_DIR = "com/mathworks/cmlink/implementations/git/resources";

    /**
     * Private so the class can't be instantiated; it is only a holder for static getters.
     */
    private GitIcons() {
    }

    public static Icon getFetchIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "fetch_16.png");
    }

    public static Icon getPushIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "push_16.png");
    }

    public static Icon getPullIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "pull_16.png");
    }

    public static Icon getBranchManagementIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "branches_16.png");
    }

    public static Icon getSubmoduleIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_submodule_16.png");
    }

    public static Icon getStashIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_stash_16.png");
    }

    public static Icon getStashPop() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_stash_pop_16.png");
    }

    public static Icon getStashDrop() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_stash_drop_16.png");
    }

    public static Icon getStashApply() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_stash_apply_16.png");
    }

    public static Icon getResetHeadIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_revert_head_16.png");
    }

    public static Icon getCloseIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_close_16.png");
    }

    public static Icon getMergeIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "merge_16.png");
    }

    public static Icon getSwitchIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "switch_16.png");
    }

    public static Icon getHelpIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "SC_help_16.png");
    }

    public static Icon getBranchCreate() {
        // Wraps the result of getMergeIcon in a FlippedIcon with Direction.VERTICAL, so any change
        // to the merge image also changes how this icon looks.
        return new FlippedIcon(getMergeIcon(), FlippedIcon.Direction.VERTICAL);
    }

    public static Icon getRemoveIcon() {
        // Unlike most getters, this one and getAddIcon load .gif files with no size suffix in the
        // name.
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "remove.gif");
    }

    public static Icon getAddIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "add.gif");
    }

    public static Icon getRemotesIcon() {
        return IconEnumerationUtils.getIcon(RESOURCES_DIR, "remote_16.png");
    }
}
