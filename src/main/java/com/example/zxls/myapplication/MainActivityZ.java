/*
 * Shows a two-column staggered grid of cards built from string maps. The maps come first from a
 * cached home.xml in app-private storage, and from XML downloaded on a background thread on
 * pull-to-refresh or when that file is missing. Both sources are parsed with PullLayerParser and
 * go through the same merge: each map not yet in productHashSet is inserted at the top of
 * productList, the list the adapter displays, followed by a notify call. A non-empty download is
 * serialized back to home.xml for the next start. Tapping a card opens MainActivity with that
 * card's name and PageUrl.
 */
package com.example.zxls.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivityZ  extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private MasonryAdapter adapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * This is the same list object the adapter shows; every change must be followed by an adapter
     * notify call on the UI thread.
     */
    private List<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map = new HashMap<String, String>();
    private SwipeRefreshLayout swipeLayout;
    private InputStream inXml;
    private final String homeXml = "home.xml";
    /**
     * Deduplicates by content, since HashMap equality compares entries, so re-downloading an
     * unchanged entry adds nothing.
     */
    private HashSet productHashSet = new HashSet<HashMap<String, String>>();
    int[] firstVisibleItemPositions = new int[2];
    @Override
    public void onRefresh(){
        // The spinner is shown explicitly because initView also calls this method directly,
        // without any swipe gesture.
        swipeLayout.setRefreshing(true);
        new RefreshTask().execute();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView inflates the layout's drawee views.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {

        File sd = Environment.getExternalStorageDirectory();
        String path = sd.getPath() + "/Kadou";
        File file = new File(path);
        if (!file.exists())
            file.mkdir();

        swipeLayout = this.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        mRecyclerView = findViewById(R.id.recyclerView);
        int spanCount = 2;
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MasonryAdapter(productList);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while item 0 is fully visible in the first span,
                // so a downward swipe in mid-list scrolls instead of refreshing.
                swipeLayout.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions)[0] == 0);
            }
        });
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Adapter positions index productList directly, because the adapter
                        // displays that same list.
                        startCardActivity(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );


        mRecyclerView.setAdapter(adapter);
        try {
            inXml = openFileInput(homeXml);
            PullLayerParser parser = new PullLayerParser();
            List<HashMap<String, String>> productListTemp = parser.parse(inXml);
            // Inserting each new map at index 0 reverses the parsed order: parsed A, B, C end up
            // shown as C, B, A above any earlier items.
            for (HashMap<String, String> productT : productListTemp) {
                //过滤并添加进
                if (productHashSet.add(productT)) {
                    productList.add(0, productT);
                    adapter.notifyItemInserted(0);
                }
            }
            inXml.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map field is filled, added, then replaced with a fresh map, so the second entry is a
     * separate object.
     */
    private List<HashMap<String, String>> getList() {
        map.put("name", "card");
        map.put("imageUrl", "http://news.baidu.com/resource/img/logo_news_276_88.png");
        map.put("imageWidth", "276");
        map.put("imageHeight", "88");
        productList.add(map);
        map = new HashMap<String, String>();
        map.put("name", "news");
        map.put("imageUrl", "http://img.baidu.com/video/img/video_logo_new.gif");
        map.put("imageWidth", "136");
        map.put("imageHeight", "46");
        productList.add(map);
        return productList;
    }

    /**
     * Downloads and parses the remote XML off the UI thread, then merges the result on the UI
     * thread in onPostExecute.
     */
    private class RefreshTask extends AsyncTask<Void, Void, List<HashMap<String, String>>> {
        boolean refresh = false;

        @Override
        protected List<HashMap<String, String>> doInBackground(Void... params) {
            List<HashMap<String, String>> productListTemp = new ArrayList<HashMap<String, String>>();
            try {
                URL url = new URL("http://files.example/z.xml");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connect and read each time out after 40 seconds. Only a 200 response is parsed;
                // any other response yields an empty list.
                conn.setConnectTimeout(40000);
                conn.setReadTimeout(40000);

                if (conn.getResponseCode() == 200) { //如果连接成功获取输入流
                    InputStream input = conn.getInputStream();
                    if (input != null) {
                        // ifRefresh only compares toString values and reads no bytes, so the
                        // parser still sees the whole stream.
                        refresh = ifRefresh(input);
                        PullLayerParser parser = new PullLayerParser();
                        productListTemp = parser.parse(input);
                        // An empty parse is not saved, so the previous cache stays untouched.
                        if(productListTemp.size()!=0) saveXml(productListTemp,homeXml);
                        input.close();
                    }
                }
                conn.disconnect();

            } catch (Exception e) {
            }
            // Exceptions are swallowed; the list is empty if the failure came before parsing
            // finished.
            return productListTemp;

        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // This is the same merge as in initView; the spinner is stopped afterwards even when
            // the result is empty.
            for (HashMap<String, String> productT : result) {
                //过滤并添加进
                if (productHashSet.add(productT)) {
                    productList.add(0, productT);
                    adapter.notifyItemInserted(0);
                }
            }
            swipeLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    private boolean ifRefresh(InputStream inputStream) {

        // True when no cache stream was opened; otherwise true only when the two streams' toString
        // values match.
        return inXml!=null&&inXml.toString().equals(inputStream.toString()) || inXml==null;
    }

    /**
     * Missing name or PageUrl keys are passed on as null extras.
     */
    private void startCardActivity(int position) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("name", productList.get(position).get("name"));
        intent.putExtra("PageUrl", productList.get(position).get("PageUrl"));
        startActivity(intent);
    }
    /**
     * Overwrites the private file with the serialized list, encoded as GBK; failures are logged,
     * never thrown.
     */
    public void saveXml(List<HashMap<String, String>> in, String name) {
        try {
            PullLayerParser parser = new PullLayerParser();
            String xml = parser.serialize(in);
            Log.i("save", xml);
            FileOutputStream fos = openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(xml.getBytes("GBK"));
            fos.close();
        } catch (Exception e) {
            Log.e("save", e.getMessage());
        }
    } 
}
