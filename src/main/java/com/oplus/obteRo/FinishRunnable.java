/*
 * Runnable that finishes the given CardDialogActivity when posted, used for delayed closing.
 */
package com.oplus.obteRo;

class FinishRunnable implements Runnable {
  final CardDialogActivity activity;
  
  FinishRunnable(CardDialogActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    this.activity.finish();
  }
}
