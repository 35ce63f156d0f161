/*
 * Purchase callback; AndroidLauncher passes item 1, 5 or 6.
 */
package com.norveza.jumpidol;

public interface IABListener {
    void OnIabPurchaseFinished(int item);
}
