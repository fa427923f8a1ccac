/*
 * Drives the cloud-storage lead page for a signed-in user's single device and checks which
 * fragment fills its player area and where its submit button leads. Each test signs in with one
 * device whose cloud_status differs (0 or 2), opens the page through openLead, waits for the page
 * to settle, then clicks submit and reads the next started activity.
 */
package com.cydedex.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cloud storage prompt, and the reopen page of a device whose plan has ended. */
public class CloudLeadTest extends DevsetTest {

    /**
     * Builds the launch intent with the item for physicalId under the "device_item" extra and
     * hands it to the base class's open.
     */
    private CloudLeadOpenActivity openLead(String physicalId) {
        return open(CloudLeadOpenActivity.class, new Intent(RuntimeEnvironment.getApplication(), CloudLeadOpenActivity.class)
                .putExtra("device_item", item(physicalId)));
    }

    @Test
    public void promptOpensTheSubscription() {
        signIn(device("CAM1", "Porch", "device_type", 1, "cloud_status", 0));
        CloudLeadOpenActivity lead = openLead("CAM1");
        // The page is checked only after the cloud list request has arrived, so the status text
        // and fragment reflect that answer.
        waitFor(() -> cloud.received.containsKey("/cloud/list"));
        settle();
        TextView status = lead.findViewById(R.id.mTv_des);
        waitFor(() -> lead.getString(R.string.txt_cloud_lead_open_content_4).equals(status.getText().toString()));
        assertTrue(lead.getSupportFragmentManager().findFragmentById(R.id.fl_player) instanceof CloudOpenPromptFragment);

        // Submit must start WebActivity with a load_url whose query is the device's physical id,
        // here CAM1.
        lead.findViewById(R.id.mBt_submit).performClick();
        Intent web = nextStarted(lead);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("load_url").endsWith("?physical_ids=CAM1"));
    }

    @Test
    public void endedPlanShowsReopen() {
        signIn(device("CAM2", "Yard", "device_type", 1, "cloud_status", 2));
        CloudLeadOpenActivity lead = openLead("CAM2");
        // With cloud_status 2 the player area ends up holding the reopen fragment instead of the
        // prompt, and its submit leads to the same kind of URL.
        waitFor(() -> lead.getSupportFragmentManager().findFragmentById(R.id.fl_player) instanceof CloudReopenFragment);
        lead.findViewById(R.id.mBt_submit).performClick();
        assertTrue(nextStarted(lead).getStringExtra("load_url").endsWith("?physical_ids=CAM2"));
    }
}
