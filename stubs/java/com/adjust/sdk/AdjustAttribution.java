// Stand-in for the Adjust SDK's AdjustAttribution (not served here): the install's attribution. Attribution comes
// from Adjust's servers, which are not reached here, so none is ever made.
package com.adjust.sdk;

/**
 * Unlike Adjust's class, this one has no fields such as trackerToken or network.
 */
public class AdjustAttribution {
    private AdjustAttribution() {
    }
}
