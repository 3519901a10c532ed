package jp.co.telvezo.oda;

import jp.co.telvezo.android.framebuffer.IFrameBuffer;
import jp.co.telvezo.android.userinput.IUserInput;

/**
 * 端末アクセスのセッション: 画面、入力、電源。
 */
public interface IOdaSession {
    IFrameBuffer getFrameBuffer();

    IUserInput getUserInput();

    IPowerManager getPowerManager();

    void close();
}
