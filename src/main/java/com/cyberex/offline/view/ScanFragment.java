package com.cyberex.offline.view;

import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offlinetest.R;

/**
 * The scanner of ScanActivity: hands each scanned text to the callback it was made with.
 */
public class ScanFragment extends camera.ScanFragment {
    private ScanCallback callback;

    public static ScanFragment newInstance(ScanCallback callback) {
        ScanFragment fragment = new ScanFragment();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Without the camera there is nothing to scan, so the user is told and the scanner closes.
     */
    @Override
    public void onPermissionDenied() {
        ToastUtils.showResToast(requireContext(), R.string.err_permission_denied);
        requireActivity().finish();
    }

    @Override
    public void onBarcodeScanned(String result) {
        if (callback != null) {
            callback.onScanned(result);
        }
    }

    public interface ScanCallback {
        void onScanned(String contents);
    }
}
