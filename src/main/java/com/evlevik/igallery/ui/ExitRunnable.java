/*
 * Runnable that, when run, calls exit on the MyApplication object owning the given MainActivity.
 */
package com.evlevik.igallery.ui;

class ExitRunnable implements Runnable {

    final MainActivity activity;

    ExitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((MyApplication) activity.getApplication()).exit();
    }

}
