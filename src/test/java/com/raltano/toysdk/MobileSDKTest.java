/*
 * Robolectric tests for MobileSDK's toy recognition. They feed it 8x6 frames from
 * UnityHostExample.frame, each holding a coloured square or nothing, and check the JSON lines it
 * returns, either as exact text or as the first letter of each status. setUp initialises the SDK
 * with the test application before every test.
 */
package com.raltano.toysdk;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unity.plugin.facecontroller.UnityHostExample;

@RunWith(RobolectricTestRunner.class)
public class MobileSDKTest
{
    private static final int GREEN = 0x20E040;

    @Before
    public void setUp() {
        MobileSDK.init(RuntimeEnvironment.getApplication());
    }

    // One result a line, for squares of these colours (0 for none).
    private static String recognize(int... colours) {
        String results = "";
        for (int rgb : colours) {
            results += MobileSDK.recognize(UnityHostExample.frame(rgb), 0, 8, 6, 3) + "\n";
        }
        return results;
    }

    // The first letter of each result's status.
    private static String statuses(String results) {
        // Each matching line shrinks to its status's first letter, so two PROCESSING lines read as
        // PP.
        return results.replaceAll("\\{\"status\":\"(.).*\n", "$1");
    }

    @Test
    public void recognizesTheToyAfterThreeAlikeFrames() {
        assertEquals("PP", statuses(recognize(GREEN, GREEN)));
        assertEquals("{\"status\":\"FINISH\",\"x1\":2,\"x2\":4,\"y1\":1,\"y2\":3,\"score\":\"0.19\",\"category\":\"green;0.19\",\"version\":\"3.0.0-V110\",\"toy\":\"green\"}\n", recognize(GREEN));
        MobileSDK.refresh();
        assertEquals("PP", statuses(recognize(GREEN, 0)));
        assertTrue(MobileSDK.recognize(UnityHostExample.frame(GREEN), 24, 8, 5, 3).contains("\"y1\":0,\"y2\":2"));
        MobileSDK.clear();
        assertEquals("{\"status\":\"PROCESSING\",\"x1\":0,\"x2\":0,\"y1\":0,\"y2\":0,\"version\":\"3.0.0-V110\"}\n", recognize(GREEN));
    }

    @Test
    public void finishRecordReturnsTheLastHundredOldestFirst() {
        MobileSDK.startRecord();
        recognize(0, 0, 0);
        for (int i = 0; i < 100; i++) {
            recognize(GREEN);
        }
        // After three empty frames and a hundred green ones, the hundred statuses asserted are two
        // PROCESSING followed by 98 FINISH.
        assertEquals("PP" + "F".repeat(98), statuses(MobileSDK.finishRecord()));
    }
}
