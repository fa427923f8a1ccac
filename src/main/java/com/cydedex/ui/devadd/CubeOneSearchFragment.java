/*
 * Starts a ScanManager scan for CubeOne hubs as soon as initData runs, and waits for the outcome
 * on scanHandler. Message 1 opens TroubleshootFragment. Message 2 cancels the scanner's two
 * timers, records a page event and opens CubeOneResultFragment, which reads the found hubs from
 * ScanManager.scannedIpus.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ipu.device.ScanManager;
import com.cydedex.library.ui.BaseFragment;

public class CubeOneSearchFragment extends BaseFragment {


    public ScanManager scanner;

    private String pageName = "Act1_7_Scan_device";


    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(" Add CubeOne");

        // scanHandler is a field initialised when the fragment is constructed, so it already
        // exists when the scanner is created and started here.
        scanner = new ScanManager(getContext(),scanHandler);
        scanner.startScan();

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.devadd_fragment_add_cubeone_search, null);
        return rootView;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public Handler scanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    startFragment(TroubleshootFragment.newInstance(), true);
                    break;
                case 2:
                    // Either timer may be null, so each is checked before it is cancelled,
                    // stopping both before the result page opens.
                    if(scanner.scanTimer!=null)
                    {
                    scanner.scanTimer.cancel();
                    }

                    if(scanner.timeoutTimer!=null)
                    {
                        scanner.timeoutTimer.cancel();
                    }

                    // The tracked page name is pageName with "1" appended.
                    scanner.tracker.trackPage(pageName+"1");
                    startFragment(CubeOneResultFragment.newInstance(), true);
                    break;

                default:
                    break;
            }
        }


    };
}
