package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverQRPackage;

import com.norvara.eshool_driver.DriverVersionOnePackage.QRCodeReaderPackage.QRCodeScanActivity;
import com.norvara.eshool_driver.R;

/**
 * Scans the teacher's code and returns it as "RawValue" with RESULT_OK, together with the extras
 * it was started with.
 */
public class DriverTeacherQRCodeScanActivity extends QRCodeScanActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout._driver_qr_scanner_main_layout;
    }
}
