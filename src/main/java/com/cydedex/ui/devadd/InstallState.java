package com.cydedex.ui.devadd;

/**
 * Where a camera's USB installation stands (UsbInstallFragment keeps one; it holds nothing yet).
 */
public class InstallState {
}
