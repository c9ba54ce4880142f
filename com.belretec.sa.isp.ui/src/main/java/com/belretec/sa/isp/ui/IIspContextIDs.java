/*
 * Help context identifiers, each the shared prefix plus a suffix, which wizard pages and dialogs
 * register with the workbench help system.
 */
package com.belretec.sa.isp.ui;

public interface IIspContextIDs {

    public final String PREFIX = "com.belretec.sa.isp.ui.";
    public static final String ISP_WIZARD_PAGE1 = PREFIX + "ctx_isp_wizard_page1";
    public static final String ISP_WIZARD_PAGE2 = PREFIX + "ctx_isp_wizard_page2";
    public static final String ISP_WIZARD_PAGE3 = PREFIX + "ctx_isp_wizard_page3";
    public static final String DIALOG_ISP_WIZARD_RESOLVESELECTION = PREFIX + "ctx_isp_wizard_resolveselection";
}
