/*
 * Dismisses the agreement screen's progress dialog when a dialog is cancelled, and does nothing if
 * that progress dialog is null.
 */
package com.zalmemex.airptt.activity;

import android.content.DialogInterface;

class AgreementCancelListener implements android.content.DialogInterface.OnCancelListener {
  final ServiceAgreementInfo agreementInfo;

  AgreementCancelListener(ServiceAgreementInfo agreementInfo) {
    this.agreementInfo = agreementInfo;
  }

  @Override
  public void onCancel(DialogInterface dialoginterface) {
    if(agreementInfo.progressDialog != null) {
      agreementInfo.progressDialog.dismiss();
    }
  }
}
