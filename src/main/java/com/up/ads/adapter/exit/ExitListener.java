/*
 * Events of an exit dialog, including the user's exit-or-cancel choice.
 */
package com.up.ads.adapter.exit;

public interface ExitListener {
    void onDisplayed();

    void onClosed();

    void onClicked();

    void onClickMore();

    void onExit();

    void onCancel();
}
