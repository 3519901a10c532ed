/*
 * Combines a shortcut launcher and a process runner behind one shell interface. exec goes to the
 * first; popen, pwait and pclose go to the second, unchanged.
 */
package jp.co.telvezo.ore1.host.shell;

import jp.co.telvezo.orcp1.host.Shell;

public class ShellWrapper implements Shell.IShell {

    private final Shell.IShellShortcut mShortcut;
    private final Shell.IShellProcess mProcess;
    
    /**
     * Neither argument is checked; a null one fails only when its methods are first called.
     */
    public ShellWrapper(Shell.IShellShortcut shortcut,
                        Shell.IShellProcess process) {
        mShortcut = shortcut;
        mProcess = process;
    }
    
    @Override
    public int exec(String shortcut) {
        return mShortcut.exec(shortcut);
    }

    @Override
    public int popen(String command) {
        return mProcess.popen(command);
    }

    @Override
    public int pwait() {
        return mProcess.pwait();
    }

    @Override
    public Shell.Result pclose() {
        return mProcess.pclose();
    }

}
