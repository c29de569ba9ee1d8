package de.miratix;

import android.view.View;
import android.widget.TextView;

/**
 * Erbt von {@link _DebugActivity} und verknüpft den Link zur Datenschutzerklärung, sofern vorhanden.
 */
public class CareSmartBaseActivity extends _DebugActivity implements MiraTixActivity {

	@Override
	public void onLoadedViewContent() {
		// Layouts without linkPrivatePolicy are allowed, and wiring is then skipped. A click opens
		// the policy link in a browser.
		TextView policyLink = (TextView) findViewById(R.id.linkPrivatePolicy);
		if (policyLink != null) {
			policyLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CareSmartApplication.policyLinkAlert(CareSmartBaseActivity.this);
				}
			});
		}

		super.onLoadedViewContent();
	}
}
