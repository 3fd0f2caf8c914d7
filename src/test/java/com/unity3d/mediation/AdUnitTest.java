/*
 * Checks that an ad unit refuses a second load while loading and a second show while showing,
 * along with the state and exact message of each refusal.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.unity3d.mediation.ad.AdStateException;
import com.unity3d.mediation.ad.AdUnit;

import org.junit.Test;

public class AdUnitTest {
    private final AdUnit adUnit = new AdUnit("unit-1");

    @Test
    public void loadThenShowMoveTheStateOnce() {
        adUnit.load();
        AdStateException refused = assertThrows(AdStateException.class, adUnit::load);
        assertEquals(AdState.LOADING, refused.getState());
        assertEquals("You cannot call load on a currently loading ad. AdUnit with adUnitId: unit-1 is currently being loaded.",
                refused.getMessage());

        // The state is set directly, since no real load completes in this test.
        adUnit.setState(AdState.LOADED);
        adUnit.show();
        refused = assertThrows(AdStateException.class, adUnit::show);
        // The refused show leaves the state at SHOWING.
        assertEquals(AdState.SHOWING, adUnit.getState());
        assertEquals("Ad with adUnitId: unit-1 is already showing. You cannot call show on it again.", refused.getMessage());
    }
}
