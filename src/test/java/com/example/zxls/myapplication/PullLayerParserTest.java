package com.example.zxls.myapplication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullLayerParserTest {
    @Test
    public void serializeThenParseGivesBackTheLayers() throws Exception {
        HashMap<String, String> text = new HashMap<String, String>();
        text.put("图层类型", "文字");
        text.put("图层名称", "祝福");
        text.put("字体大小", "30");
        HashMap<String, String> card = new HashMap<String, String>();
        card.put("name", "生日快乐");
        card.put("imageUrl", "http://files.example/images/a.png?w=1&h=2");
        List<HashMap<String, String>> layers = new ArrayList<HashMap<String, String>>();
        layers.add(text);
        layers.add(card);

        PullLayerParser parser = new PullLayerParser();
        String xml = parser.serialize(layers);
        assertEquals(layers, parser.parse(new ByteArrayInputStream(xml.getBytes("GBK"))));
    }
}
