/*
 * Checks that the shared EventManager calls only the listeners registered for an event's type,
 * calls each one once, and calls none after removeEventListener or unregisterAll. Each listener
 * appends to one log, so both the arguments and the delivery order can be compared.
 */
package org.lorralix.runtime.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    /**
     * Builds a listener that writes "name:type,arg1,arg2,obj" to the shared list; a null obj
     * prints as "null".
     */
    private static EventListener recorder(final List<String> log, final String name) {
        return new EventListener() {
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Object obj) {
                log.add(name + ":" + eventType + "," + arg1 + "," + arg2 + "," + obj);
            }
        };
    }

    @Test
    public void deliversToRegisteredListenersOnly() {
        List<String> log = new ArrayList<String>();
        EventManager ev = EventManager.getInstance();
        EventListener a = recorder(log, "a");
        EventListener b = recorder(log, "b");
        ev.addEventListener(4097, a);
        // The duplicate registration must still lead to a single call: the next assertion expects
        // exactly one entry for a.
        ev.addEventListener(4097, a);
        ev.addEventListener(4098, b);

        ev.sendEvent(4097, 1, 2, "x");
        assertEquals("[a:4097,1,2,x]", log.toString());

        ev.removeEventListener(4097, a);
        ev.sendEvent(4097, 0, 0, null);
        ev.unregisterAll(4098);
        ev.sendEvent(4098, 0, 0, null);
        // The size stays at 1, so neither the send after removal nor the send after unregisterAll
        // reached a listener.
        assertEquals(1, log.size());
    }
}
