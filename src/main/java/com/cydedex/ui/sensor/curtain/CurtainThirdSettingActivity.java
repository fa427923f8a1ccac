package com.cydedex.ui.sensor.curtain;

/**
 * A curtain motor on a hub ("extra_device_id", "extra_device_type"; the hub in "extra_device_hub_id"):
 * the curtain's page, its switch opens or closes it.
 */
public class CurtainThirdSettingActivity extends CurtainSettingActivity {
}
