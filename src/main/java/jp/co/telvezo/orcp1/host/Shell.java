package jp.co.telvezo.orcp1.host;

/**
 * シェル機能の Java インタフェース
 */
public class Shell {

    /**
     * コマンドの実行結果
     */
    public static class Result {
        public final int errorCode;
        public final int exitStatus;
        public final String response;

        public Result(int errorCode, int exitStatus, String response) {
            this.errorCode = errorCode;
            this.exitStatus = exitStatus;
            this.response = response;
        }
    }

    /**
     * ショートカット (設定画面など) の実行
     */
    public static interface IShellShortcut {
        int exec(String shortcut);
    }

    /**
     * コマンドプロセスの実行
     */
    public static interface IShellProcess {
        int popen(String command);
        int pwait();
        Result pclose();
    }

    public static interface IShell extends IShellShortcut, IShellProcess {
    }

}
