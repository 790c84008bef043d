package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

/**
 * Callbacks a CustomDialog makes when its yes or no button is pressed.
 */
public interface CustomDialogInterface {
    public void yesDialogPressed(CustomDialog d);

    public void noDialogPressed(CustomDialog d);
}
