/*
 * Parses birthday.xml into five layers, the last one a 路径文字 layer, then serializes them and parses
 * the GBK bytes again.
 */
package com.example.zxls.myapplication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullLayerParserTest {
    @Test
    public void serializeThenParseGivesBackTheLayers() throws Exception {
        PullLayerParser parser = new PullLayerParser();
        List<HashMap<String, String>> layers = parser.parse(new FileInputStream("stubs/files.example/pages/birthday.xml"));
        assertEquals(5, layers.size());
        assertEquals("路径文字", layers.get(4).get("图层类型"));

        String xml = parser.serialize(layers);
        // The two lists must be equal, map by map, so layer order and every key and value must
        // survive the round trip.
        assertEquals(layers, parser.parse(new ByteArrayInputStream(xml.getBytes("GBK"))));
    }
}
