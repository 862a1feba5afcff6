/*
 * Converts between an XML document of layer records and a list of string maps, in both directions.
 * parse reads a GBK-decoded stream event by event: it starts a new map at each 图层 element, stores
 * each other child element's name with its text, and appends the map when 图层 closes. serialize
 * writes the same shape back under a layers root.
 */
package com.example.zxls.myapplication;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullLayerParser implements LayerParser {

    @Override
    public List<HashMap<String, String>> parse(InputStream is) throws Exception {
        List<HashMap<String, String>> layers = null;
        HashMap<String,String> layerNode= new HashMap<String,String>();

        // 由android.util.Xml创建一个XmlPullParser实例
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "GBK");
        int event = parser.getEventType();// 获取事件类型
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created only here, so it relies on a fresh parser reporting
                    // START_DOCUMENT first.
                    layers = new ArrayList<HashMap<String, String>>();
                    break;
                case XmlPullParser.START_TAG:
                    Log.i("a", parser.getName());
                    if ("图层".equals(parser.getName())) {
                        layerNode = new HashMap<String,String>();
                        Log.i("a", "新建图层");
                    }
                    else if (!"layers".equals(parser.getName())) {
                        // 子元素名作为键，其文本内容作为值
                        String key = parser.getName();
                        // The parser moves to the child's text event. For an empty element it
                        // lands on the end tag instead, getText returns null there, and the key is
                        // stored with a null value.
                        parser.next();
                        String value = parser.getText();
                        // If a record repeats a child name, the later text overwrites the earlier
                        // one.
                        layerNode.put(key, value);

                        Log.i("parse", key + value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only a closing 图层 finishes a record, so its children stay in the same map
                    // until then.
                    if (parser.getName().equals("图层")) {
                        layers.add(layerNode);
                        Log.i("parse", "lay" + layers.size());
                    }
                    break;
            }
            event = parser.next();
        }
        Log.i("parse", "lay" + layers.size());
        // This loop only logs. It leaves the returned list unchanged.
        for (Map<String, String> map : layers) {
            for (String key : map.keySet()) {
                Log.i("shuchu", "key=" + " " + key + " and " + "value=" + " " + map.get(key));
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String mapKey = entry.getKey();
                String mapValue = entry.getValue();
                Log.i("shuchu", mapKey + ": " + mapValue);
            }
        }
        return layers;

    }

    @Override
    public String serialize(List<HashMap<String, String>> layers) throws Exception {
        // 由android.util.Xml创建一个XmlSerializer实例
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // 设置输出
        serializer.setOutput(writer);
        // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
        serializer.startDocument("GBK", true);

        // The root name matches the tag that parse skips, so serialized output can be parsed
        // again.
        serializer.startTag("", "layers");
        for (HashMap<String,String>map : layers) {
            serializer.startTag("", "图层");
            for (Map.Entry<String, String> entry : map.entrySet()) {
                serializer.startTag("",entry.getKey());
                // A null value produces an empty element, which parse reads back as null.
                if (entry.getValue() != null) serializer.text(entry.getValue());
                serializer.endTag("",entry.getKey());
            }
            serializer.endTag("", "图层");
        }
        serializer.endTag("", "layers");
        serializer.endDocument();
        return writer.toString();
    }


}
