package com.velnetor.rplib.ui;

/**
 * Runs one second after a successful reset: closes the reset screen.
 */
class ResetPwdActivity$3$1 implements Runnable {
    final ResetPwdActivity$3 callback;

    ResetPwdActivity$3$1(ResetPwdActivity$3 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.finish();
    }
}
