package com.torririx.base.util.ex

import com.ixbeno.utils.CloseCompanion
import com.ixbeno.utils.LogoutEvent
import org.junit.Assert.assertEquals
import org.junit.Test

/** Normal events reach only those already listening; sticky ones also those who come later. */
class EventBusTest {

    @Test
    fun aStickyEventReachesALateListenerAndANormalOneDoesNot() {
        LogoutEvent.post()
        CloseCompanion.postStick()

        val normal = LogoutEvent::class.java.toObservable().test()
        val sticky = EventBus.toStickObservable(CloseCompanion::class.java).test()
        normal.assertNoValues()
        sticky.assertValue(CloseCompanion)

        LogoutEvent.post()
        normal.assertValueCount(1)
        assertEquals(1, sticky.valueCount())
    }
}
