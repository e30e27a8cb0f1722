package com.zalmemex.airptt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Consent screen where the terms and privacy checkboxes must both be ticked before the agree
 * button works. Agreeing closes any open selectMode screen, starts WalkieTalkie with a "data"
 * bundle carrying isServiceAgreement=true, and finishes; cancel just finishes. The two link texts
 * open ServiceAgreementInfo with the matching INFO_TYPE value to show the full document.
 */
public class ServiceAgreement extends RootActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Views are looked up once in onCreate, and this activity is the listener for all of them.
     */
    private TextView termsLink, privacyLink;
    private CheckBox termsCheckBox, privacyCheckBox;
    private Button agreeButton, cancelButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        Logger.info(getClass().getSimpleName(), "onCheckedChanged v="+v+", isChecked="+isChecked);

        // Both checkbox ids share one branch that re-reads both boxes, so the button follows their
        // combined state: one ticked and one not leaves it disabled.
        switch (v.getId()) {
            case R.id.service_agreement_checkBox1:
            case R.id.service_agreement_checkBox2:

                if(termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                    agreeButton.setEnabled(true);
                }else{
                    agreeButton.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Logger.info(getClass().getSimpleName(), "onClick v="+v.getId());

        Intent intent;

        switch (v.getId()) {
            case R.id.service_agreement_agree_btn:
            {
                if(selectMode.instance != null) {
                    selectMode.instance.finish();
                }

                // WalkieTalkie receives the flag inside a nested Bundle under the "data" extra
                // rather than as a top-level extra, so the reader must unwrap it.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isServiceAgreement", true);

                intent = new Intent(this,WalkieTalkie.class);
                // setFlags replaces any earlier flags; SINGLE_TOP then stops a second WalkieTalkie
                // from being stacked when one is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("data", bundle);
                startActivity(intent);

                // Zero animations make the switch instant before this screen finishes.
                overridePendingTransition(0, 0);

                finish();
            }
            break;

            case R.id.service_agreement_cancel_btn:
            {
                finish();
            }
            break;

            case R.id.service_agreement_terms_link:
            {
                intent = new Intent(this, ServiceAgreementInfo.class);
                // CLEAR_TOP with SINGLE_TOP means tapping a link while an info screen is already
                // in the stack reuses it instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(ServiceAgreementInfo.INFO_TYPE, ServiceAgreementInfo.INFO_TYPE_TERMOFUSE);

                startActivity(intent);
                // Both links fade the info screen in and out with the platform's fade animations.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;

            case R.id.service_agreement_privacy_link:
            {
                intent = new Intent(this, ServiceAgreementInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(ServiceAgreementInfo.INFO_TYPE, ServiceAgreementInfo.INFO_TYPE_PRIVACY);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getClass().getSimpleName(), "onCreate");

        setContentView(R.layout.service_agreement);

        termsLink = (TextView)findViewById(R.id.service_agreement_terms_link);
        privacyLink = (TextView)findViewById(R.id.service_agreement_privacy_link);
        termsCheckBox = (CheckBox)findViewById(R.id.service_agreement_checkBox1);
        privacyCheckBox = (CheckBox)findViewById(R.id.service_agreement_checkBox2);
        agreeButton = (Button)findViewById(R.id.service_agreement_agree_btn);
        cancelButton = (Button)findViewById(R.id.service_agreement_cancel_btn);

        this.termsLink.setOnClickListener(this);
        this.privacyLink.setOnClickListener(this);
        this.agreeButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        // Html.fromHtml wraps the localized strings in an underline tag so the links render
        // underlined.
        termsLink.setText(Html.fromHtml("<u>" + getString(R.string.service_agreement_termsofuse) + "</u>"));
        privacyLink.setText(Html.fromHtml("<u>" + getString(R.string.service_agreement_privacy) + "</u>"));

        // The listeners are attached only now, so the check below sets the starting button state,
        // which no listener call has set yet.
        this.termsCheckBox.setOnCheckedChangeListener(this);
        this.privacyCheckBox.setOnCheckedChangeListener(this);


        if(termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
            agreeButton.setEnabled(true);
        }else{
            agreeButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        if(Logger.isInfoEnabled()) {
            Logger.info(getClass().getSimpleName(), "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if(Logger.isInfoEnabled()) {
            Logger.info(getClass().getSimpleName(), "onResume");
        }
        super.onResume();
    }

}
