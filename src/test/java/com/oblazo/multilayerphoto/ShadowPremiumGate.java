/*
 * Records each PremiumGate that Robolectric shadows, through its constructor, with the real gate
 * injected into gate, so AppDriver.unlock can call onUnlocked on the gate made last.
 */
package com.oblazo.multilayerphoto;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import app.ui.PremiumGate;

/**
 * Test helper, not a stand-in: it changes nothing in the gate and only remembers the gate made
 * last, so that a test can begin behind it (AppDriver.unlock) while the user stays free.
 */
@Implements(PremiumGate.class)
public class ShadowPremiumGate {
    static ShadowPremiumGate last;

    @RealObject
    PremiumGate gate;

    public ShadowPremiumGate() {
        last = this;
    }
}
