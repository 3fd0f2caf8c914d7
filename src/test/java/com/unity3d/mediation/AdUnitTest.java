package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.unity3d.mediation.ad.AdStateException;
import com.unity3d.mediation.ad.AdUnit;

import org.junit.Test;

public class AdUnitTest {
    private final AdUnit adUnit = new AdUnit("unit-1");

    private void assertRefused(Runnable call, AdState state) {
        assertEquals(state, assertThrows(AdStateException.class, call::run).getState());
        assertEquals(state, adUnit.getState());
    }

    @Test
    public void loadThenShowMoveTheStateOnce() {
        assertRefused(adUnit::show, AdState.UNLOADED);
        adUnit.load();
        assertRefused(adUnit::load, AdState.LOADING);
        assertRefused(adUnit::show, AdState.LOADING);

        adUnit.setState(AdState.LOADED);
        assertRefused(adUnit::load, AdState.LOADED);
        adUnit.show();
        assertRefused(adUnit::show, AdState.SHOWING);
        assertRefused(adUnit::load, AdState.SHOWING);
    }
}
