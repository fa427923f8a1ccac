package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.stubs.device.PassiveSensor;

import org.junit.Test;

import java.util.List;

/**
 * An accessory onto a hub, from the add-device menu: the user's hub is offered, the user
 * picks it, the cloud opens it to one accessory, the sensor set off near it joins, and the hub
 * lists it.
 */
public class AccessoryFlowTest extends MenuFlowTest {

    @Test
    public void sensorJoinsThePickedHub() throws Exception {
        openMenu(device("HUBA", "Porch hub", "device_type", 30), device("CAMA", "Camera", "device_type", 2));
        click(R.id.item_smart_link, R.id.item_smart_link_accessories);
        waitFor(() -> page() instanceof SelectDeviceFragment);
        ListView list = (ListView) page().getView().findViewById(R.id.lv_device_list);
        shadowOf(list).populateItems();
        // the hub alone, shown by its name
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        waitFor(() -> "Porch hub".equals(((TextView) row.findViewById(R.id.tv_dev_id)).getText().toString()));
        row.findViewById(R.id.item_content).performClick();
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof ConnectStepFragment);
        // the user sets the sensor off once the page has read the hub (a second reading under way)
        waitFor(() -> cloud.received.getOrDefault("/device/info", java.util.Collections.emptyList()).size() >= 2);
        new PassiveSensor("SENS1", cloud.port()).pair("HUBA");
        waitFor(() -> page().getView().findViewById(R.id.btn_submit).isEnabled());
        assertEquals("SENS1", devices.device("HUBA").getJSONArray("passive_device").getJSONObject(0).getString("physical_id"));
        click(R.id.btn_submit);
        assertTrue(add.isFinishing());
        // the flow hands back the hub
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<?> devices = (List<?>) shadowOf(add).getResultIntent().getSerializableExtra("devices");
        assertEquals("HUBA", ((DeviceItem) devices.get(0)).physical_id);
    }
}
