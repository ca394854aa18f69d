/*
 * Offers a fixed printing API in which printing always appears unavailable. The status queries
 * report false or a count of zero. The download, print, cache, cache-clearing and cash-drawer
 * calls return without doing anything, and the two factory methods hand back null. Callers can
 * call any method in any order, because no state is kept between calls.
 */
package com.fenvevo.merchant.print;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvevo.print.contract.model.ReceiptDownloaderListener;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Printing entry points for SDK consumers.
 * Every method here is an empty stub that does nothing or returns a default value.
 */
public class ReceiptPrinterHelper {

    public static boolean isPrinterSelected() {
        return false;
    }

    /**
     * Zero is what a caller sees when it has no printer, so a loop that prints this many copies
     * prints none.
     */
    public static int getReceiptPrintCount() {
        return 0;
    }

    public static boolean isPrintingEnabled() {
        return false;
    }

    public static boolean isAutoPrintingEnabled() {
        return false;
    }

    public static boolean isCashDrawerEnabled() {
        return false;
    }

    /**
     * The listener is never invoked, so code waiting on it for either a PDF or an error gets no
     * callback at all.
     */
    public static void downloadReceiptAsPdfForTxCode(String transactionCode, ReceiptDownloaderListener listener) {
    }

    /**
     * As with the transaction-code variant, the map and listener are ignored and no callback ever
     * arrives.
     */
    public static void downloadReceiptAsPdfForUrls(String id, Map<String, String> urls, ReceiptDownloaderListener listener) {
    }

    public static void printReceiptForUrls(Activity activity, Map<String, String> urls) {
    }

    public static void printReceiptForTransactionCode(Activity activity, String transactionCode) {
    }

    public static void cacheReceiptImageForUrls(Activity activity, Map<String, String> urls) {
    }

    public static void cacheReceiptImageForTransactionCode(Activity activity, String txCode) {
    }

    public static void clearCache() {
    }

    public static void openCashDrawer(Activity activity) {
    }

    /**
     * @return always null
     */
    public static List<ActivityInfo> listSupportingActivities(Context context) {
        // Callers that iterate or size the result must check for null first.
        return null;
    }

    /**
     * @return always null
     */
    public static PagerAdapter createAdapter(FragmentManager supportFragmentManager, List<ActivityInfo> originalReferences, File imageFile) {
        // Passing this result straight to a ViewPager leaves it without an adapter.
        return null;
    }
}
