/*
 * Callbacks from the renderer's touch dispatch; the zone argument is null for RTOs stored without
 * a zone.
 */
package com.ralnono.common.rendertouch;

import com.ralnono.common.IZone;

/**
 * Listener class for RTO objects
 */
public interface IRTOListener {

    void onRTOClicked(IRTO rto, IZone zone);

    void onRTOSelected(IRTO rto, IZone z);

    void onRTOReleased(IRTO rto, IZone zone);

    void onRTOMoved(IRTO rto, IZone zone);

}
