package com.mathworks.cmlink.util.system;

import com.mathworks.cmlink.util.system.commandexecution.CommandBuilder;
import com.mathworks.cmlink.util.system.commandexecution.StreamServedSystemCommandExecutor;
import com.mathworks.toolbox.cmlinkutils.file.search.BinaryRefExtractor;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;

public class CommandInstalledChecker implements AvailabilityCheck {
    private final String fCommand;


    public CommandInstalledChecker(String pCommand) {
        fCommand = pCommand;
    }

    @Override
    public boolean isAvailable() {
        // Only macOS is probed; on other platforms the command is assumed available. On macOS the
        // command must resolve through which, and must not be an Xcode stub while the command line
        // tools are missing.
        return !PlatformInfo.isMacintosh() || (isCommandOnSystemPath() && !willXCodeDialogAppear());
    }

    private boolean isCommandOnSystemPath() {
        try {
            // The canonical form follows symlinks to the real file. Any failure of which,
            // including a nonzero exit, gives false.
            return getExecutableLocation(fCommand).getCanonicalFile().exists();
        } catch (IOException | SystemCommandException e) {
            return false;
        }
    }

    private boolean willXCodeDialogAppear() {
        return isDelegationToXCodeToolsNecessary(fCommand) && !areXcodeCommandLineToolsInstalled();
    }

    private static File getExecutableLocation(final String pCommand) throws SystemCommandException {
        final StreamServedSystemCommandExecutor executor = new StreamServedSystemCommandExecutor();
        // Trimmed to drop the newline that which prints after the path.
        return new File(executor.execute(new CommandBuilder().add("which").add(pCommand)).trim());
    }

    /**
     * Checks whether the command is an Xcode stub executable that delegates to the
     * Xcode command line tools, on Mac OS X 10.9 or later.
     */
    public static boolean isDelegationToXCodeToolsNecessary(String pCommand) {
        return PlatformInfo.isMacintosh() &&
                isOsXMajorRelease9OrGreater(getMacOsVersionString()) &&
                isExecutableXcodeStub(pCommand);
    }

    private static boolean areXcodeCommandLineToolsInstalled() {
        final StreamServedSystemCommandExecutor executor = new StreamServedSystemCommandExecutor();

        try {
            // Only success matters: the executor throws on a nonzero exit, and that is read as not
            // installed.
            executor.execute(new CommandBuilder("xcode-select", "-p").build());
            return true;
        } catch (SystemCommandException e) {
            return false;
        }
    }

    private static String getMacOsVersionString() {
        return System.getProperty("os.version");
    }

    public static boolean isOsXMajorRelease9OrGreater(final String pOsxVersionValue) {
        // For example "11.2" gives true here without being parsed.
        if (!pOsxVersionValue.startsWith("10.")) {
            // versions not starting with "10." are treated as 10.9 or later
            return true;
        }
        try {
            return (readSecondDecimal(pOsxVersionValue) >= 9);
        } catch (final NumberFormatException e) {
            // unparseable versions are treated as 10.9 or later
            return true;
        }
    }

    /**
     * Reads the number between the first and second dot of a version string.
     */
    public static int readSecondDecimal(String pVersion) throws NumberFormatException {
        // The variable holds a dot position. For example "10.8.5" gives 8, "10.12" gives 12, "10"
        // and "10." give 0, and "10.x" throws NumberFormatException.
        int commaIndex = pVersion.indexOf('.');
        if (commaIndex < 0 || commaIndex == pVersion.length() - 1) {
            // no second decimal - let's return some valid number.
            return 0;
        }

        pVersion = pVersion.substring(commaIndex + 1);
        commaIndex = pVersion.indexOf('.');
        if (commaIndex > -1) {
            pVersion = pVersion.substring(0, commaIndex);
        }

        return Integer.parseInt(pVersion);
    }

    /**
     * Check if the executable is an Xcode stub, detected by its reference to libxcselect.
     */
    private static boolean isExecutableXcodeStub(final String pExecutableName) {
        try {

            // Resolved again so the search runs on the real binary, not on a link to it.
            final File foundExe = getExecutableLocation(pExecutableName).getCanonicalFile();
            final BinaryRefExtractor fileInspector = new BinaryRefExtractor(foundExe);
            // Only the first 20000 bytes of the file are searched
            return fileInspector.isRefFound("/usr/lib/libxcselect.dylib", 20000);
        } catch (final IOException e) {
            return false;
        } catch (SystemCommandException e) {
            return false;
        }
    }
}
