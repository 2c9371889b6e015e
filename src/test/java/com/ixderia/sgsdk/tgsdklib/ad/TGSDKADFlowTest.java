package com.ixderia.sgsdk.tgsdklib.ad;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TGSDKADFlowTest {

    @Test
    public void placementsAreOrderedByPriceAndInvalidOnesDropped() throws Exception {
        JSONObject json = new JSONObject("{\"award\":["
                + "{\"placement\":\"a\",\"price\":\"1.5\",\"type\":\"2\"},"
                + "{\"placement\":\"b\",\"price\":\"3.0\",\"type\":\"1\"},"
                + "{\"placement\":\"\",\"price\":\"9\"},"
                + "{\"placement\":\"c\",\"price\":\"x\"},"
                + "{\"placement\":\"d\",\"price\":\"2.0\",\"type\":\"5\"}],"
                + "\"empty\":\"none\"}");

        TGSDKADFlow flow = new TGSDKADFlow(json);

        List<TGSDKADFlow.AdFlow> award = flow.adflow.get("award");
        assertEquals(3, award.size());
        assertEquals("b", award.get(0).placement);
        assertEquals(TGAdType.TGAdType3rdCP, award.get(0).type);
        assertEquals("d", award.get(1).placement);
        assertEquals(TGAdType.TGAdTypeNone, award.get(1).type);
        assertEquals("a", award.get(2).placement);
        assertEquals(0, flow.adflow.get("empty").size());
    }
}
