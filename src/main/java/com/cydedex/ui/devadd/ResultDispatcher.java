/*
 * Runs on the UI thread after DeviceInfoConverter has filled infos. With at least one hub info, it
 * opens SelectDeviceFragment with them. With none, it sets errorCode 2 on the shared status and
 * opens AddFailedFragment, which shows the no-available-device hint for accessory adds.
 */
package com.cydedex.ui.devadd;

class ResultDispatcher implements Runnable {
    final DeviceInfoConverter converter;

    ResultDispatcher(DeviceInfoConverter deviceInfoConverter) {
        this.converter = deviceInfoConverter;
    }

    public void run() {
        if (this.converter.infos.size() > 0) {
            this.converter.scanListener.fragment.startFragment(SelectDeviceFragment.newInstance(this.converter.status, this.converter.infos), true);
            return;
        }
        DeviceInfoConverter deviceInfoConverter = this.converter;
        deviceInfoConverter.status.errorCode = 2;
        deviceInfoConverter.scanListener.fragment.startFragment(AddFailedFragment.newInstance(deviceInfoConverter.status), true);
    }
}
