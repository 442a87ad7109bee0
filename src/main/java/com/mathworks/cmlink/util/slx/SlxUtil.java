/*
 * Works out the counterpart of a model file under the other extension and filters file collections
 * by extension. hasBeenResaved is true when a model file is missing on disk but its counterpart
 * with the other extension exists.
 */
package com.mathworks.cmlink.util.slx;

import java.io.File;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class SlxUtil {
    private static final String MDL_EXT = ".mdl";
    private static final String SLX_EXT = ".slx";

    private static File getSlxForMdl(File file) {
        return changeExtension(file, SLX_EXT);
    }

    private static File getMdlForSlx(File file) {
        return changeExtension(file, MDL_EXT);
    }

    public static File getResavedFile(File file) {
        if (isMdl(file)) {
            return getSlxForMdl(file);
        } else if (isSlx(file)) {
            return getMdlForSlx(file);
        }
        // Files that are not models are returned as the same object they came in as.
        return file;
    }

    private static File changeExtension(File file, String newExtension) {
        final String oldPath = file.getAbsolutePath();
        // Only the last extension is replaced, and the result is always absolute, so a relative
        // a.mdl becomes <working dir>/a.slx.
        final String newPath = FilenameUtils.removeExtension(oldPath) + newExtension;
        return new File(newPath);
    }

    private static boolean isSlx(File file) {
        // The match is case-sensitive and checks only the name, so A.SLX does not count as a
        // model.
        return file.getName().endsWith(SLX_EXT);
    }

    private static boolean isMdl(File file) {
        return file.getName().endsWith(MDL_EXT);
    }

    public static boolean isModel(File file) {
        return isMdl(file) || isSlx(file);
    }

    private static boolean hasMdlBeenSavedAsSlx(File file) {
        // For example, this is true when a.mdl is absent and a.slx is present, and false when both
        // files exist.
        return isMdl(file) && !file.exists() && getSlxForMdl(file).exists();
    }

    private static boolean hasSlxBeenSavedAsMdl(File file) {
        return isSlx(file) && !file.exists() && getMdlForSlx(file).exists();
    }

    public static boolean hasBeenResaved(File file) {
        return hasMdlBeenSavedAsSlx(file) || hasSlxBeenSavedAsMdl(file);
    }

    public static Collection<File> getSlxFiles(Collection<File> files) {
        // The results are collected into a set, so duplicates are dropped and input order is not
        // kept.
        return files.stream().filter(SlxUtil::isSlx).collect(Collectors.toSet());
    }

    public static Collection<File> getMdlFiles(Collection<File> files) {
        return files.stream().filter(SlxUtil::isMdl).collect(Collectors.toSet());
    }

    public static Collection<File> getModels(Collection<File> files) {
        return files.stream().filter(SlxUtil::isModel).collect(Collectors.toSet());
    }
}
