/*
 * Builds the settings screen from four list sections: sound entries, the RDM account row, the
 * basic list and five card settings in listViewTimer. onCreate fixes each list's height to the
 * measured height of its rows, pads the stored card settings to five, and scrolls to the top 500
 * ms later. onResume rebuilds the sound list each time the activity resumes, including after
 * returning from SoundActivity. The header texts toggle each section's visibility. The save button
 * sends card rows, the RDM record and basic settings to their adapters' save methods before
 * closing.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;
import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Sounddb;

public class SettingListActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener {

    ListView listView;
    ListView rdmListView;
    ListView basicListView;
    ListView soundListView;
    CardListAdapter adapter;
    RDMListAdapter rdmListAdapter;
    BasicListAdapter basicAdapter;
    SoundListAdapter soundAdapter;

    Button btnSave;
    List<SoundInformation> soundInfoList;
    List<SettingInformation> settingInfoList;
    /**
     * Row views measured in onCreate, kept so the save button can pass them to getListView.
     */
    List<View> viewCardListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ImageView icon = findViewById(R.id.imgSetting);
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.calrarel_logo_touka);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Scaled to half the screen width and a tenth of it in height, ignoring the bitmap's own
        // ratio: a 1080 px wide screen gives 540 × 108.
        Bitmap bit = Bitmap.createScaledBitmap(image,size.x/2,size.x/10,false);
        icon.setImageBitmap(bit);

        final float scale = getResources().getDisplayMetrics().density;
        // 8 dp in pixels for the side padding; at density 2.0 this is 16 px, and the cast drops
        // fractions.
        int dpValueTop = (int) (8 * scale);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        Sounddb sounddb= new Sounddb(this);

        soundListView = findViewById(R.id.listViewSound);
        soundListView.setPadding(dpValueTop,0,dpValueTop,0);
        //ScrollBarの設定
        soundListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        soundListView.setDivider(null);
        soundListView.setOnItemClickListener(this);
        View soundHeader = inflater.inflate(R.layout.list_header_footer, soundListView, false);
        View soundFooter = inflater.inflate(R.layout.list_header_footer, soundListView, false);
        // Passing false makes header and footer unselectable, but they still take list positions,
        // which is why onItemClick subtracts one.
        soundListView.addHeaderView(soundHeader, null, false);
        soundListView.addFooterView(soundFooter, null, false);

        rdmListAdapter = new RDMListAdapter(this);
        rdmListView = findViewById(R.id.listViewRDM);
        rdmListView.setPadding(dpValueTop,0,dpValueTop,0);
        //ScrollBarの設定
        rdmListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        rdmListView.setDivider(null);
        View rdmHeader = inflater.inflate(R.layout.list_header_footer, rdmListView, false);
        View rdmFooter = inflater.inflate(R.layout.list_header_footer, rdmListView, false);
        rdmListView.addHeaderView(rdmHeader, null, false);
        rdmListView.addFooterView(rdmFooter, null, false);
        rdmListView.setAdapter(rdmListAdapter);

        basicAdapter = new BasicListAdapter(this);
        basicListView = findViewById(R.id.listViewBasic);
        basicListView.setPadding(dpValueTop,0,dpValueTop,0);
        //ScrollBarの設定
        basicListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        basicListView.setDivider(null);
        View basicHeader = inflater.inflate(R.layout.list_header_footer, basicListView, false);
        View basicFooter = inflater.inflate(R.layout.list_header_footer, basicListView, false);
        basicListView.addHeaderView(basicHeader, null, false);
        basicListView.addFooterView(basicFooter, null, false);
        basicListView.setAdapter(basicAdapter);

        Settingdb settingdb = new Settingdb(this);
        adapter = new CardListAdapter(this);
        listView = findViewById(R.id.listViewTimer);
        listView.setPadding(dpValueTop,0,dpValueTop,0);

        //ScrollBarの設定
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(null);
        View cardHeader = inflater.inflate(R.layout.list_header_footer, listView, false);
        View cardFooter = inflater.inflate(R.layout.list_header_footer, listView, false);
        listView.addHeaderView(cardHeader, null, false);
        listView.addFooterView(cardFooter, null, false);
        listView.setAdapter(adapter);

        // Each adapter gets one placeholder item so its list shows exactly one row; RDMListAdapter
        // never reads the "0".
        basicAdapter.add("0");
        rdmListAdapter.add("0");
        // These helpers build row 0 through getView, so they must follow the add calls. For the
        // RDM adapter this call is also what first loads userInfo, which saveRDM later needs.
        setListViewHeightBasedOnChildren(rdmListView, rdmListAdapter);
        setBasicListViewHeightBasedOnChildren(basicListView,basicAdapter);

        settingInfoList = new ArrayList<SettingInformation>();
        if (settingInfoList != null) {
            settingInfoList.clear();
        }

        settingInfoList.addAll(settingdb.selectAll(this));

        // 設定が5件になるまで追加
        while(settingInfoList.size() != 5){
            SettingInformation settingInfo = new SettingInformation();
            settingInfoList.add(settingInfo);
            settingdb.insert(settingInfo);
        }

        if (settingInfoList != null) {
            for (SettingInformation settingInfo : settingInfoList) {
                adapter.add(settingInfo);
            }
        }
        // Measures the five card rows and keeps their views for the save path.
        viewCardListAdapter = setListViewHeightBasedOnChildren(listView, adapter);

        //表示位置を調整
        Timer timer = new Timer();
        CheckTimerTask task = new CheckTimerTask();
        Log.d("","time:" + 500);
        // The task runs once, 500 ms from now, on the Timer's own thread, which is why
        // CheckTimerTask switches to the UI thread.
        timer.schedule(task, 500);

        TextView txtMessage = findViewById(R.id.textRDMMessage);
        txtMessage.setOnClickListener(this);

        txtMessage = findViewById(R.id.textBasicMessage);
        txtMessage.setOnClickListener(this);

        txtMessage = findViewById(R.id.textBasicAuthMessage);
        txtMessage.setOnClickListener(this);

        txtMessage = findViewById(R.id.textSoundMessage);
        txtMessage.setOnClickListener(this);
        //保存ボタン
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Sounddb sounddb= new Sounddb(this);
        // Rebuilt on every resume, so this also covers the first display after onCreate.
        soundInfoList = new ArrayList<SoundInformation>();
        if (soundInfoList != null) {
            soundInfoList.clear();
        }

        soundInfoList.addAll(sounddb.selectAll(this));
        // The adapter gets the stored count before a blank SoundInformation is appended, so the
        // blank entry is the one row past that count. Three stored sounds give four rows.
        soundAdapter = new SoundListAdapter(this, soundInfoList.size());
        SoundInformation information = new SoundInformation();
        soundInfoList.add(information);
        soundListView.setAdapter(soundAdapter);

        if (soundInfoList != null) {
            for (SoundInformation soundinfo : soundInfoList) {
                soundAdapter.add(soundinfo);
            }
        }
        setSoundListViewHeightBasedOnChildren(soundListView, soundAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("","onItemClick:position:"+position);
        Intent intent = new Intent(this,SoundActivity.class);
        // Position 0 is the header, so the first sound row at position 1 is sent as POSITION 0.
        // The trailing blank row gets an index equal to the stored count.
        intent.putExtra("POSITION",position - 1);
        startActivity(intent);
    }

    /**
     * Height comes from row 0 alone, built with a fresh getView. With one item the divider term is
     * zero, and header and footer are not counted.
     */
    public void setListViewHeightBasedOnChildren(ListView listView, RDMListAdapter listadapter) {
        // Adapterのデフォルトのアイテムを取得
        View listItem = listadapter.getView(0, null, listView);

        int totalHeight = 0;
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height whatever
        // the list's width.
        listItem.measure(0, 0);
        totalHeight += listItem.getMeasuredHeight();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        Log.d("","totalHeight:" + totalHeight);
        Log.d("","listView.getDividerHeight():" + listView.getDividerHeight());
        // リストの高さを設定
        params.height = totalHeight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    public List<View> setListViewHeightBasedOnChildren(ListView listView, CardListAdapter listadapter) {
        int totalHeight = 0;
        // Each measured view is passed to this list's add, and the list is returned to onCreate,
        // which keeps it for getListView.
        List<View> viewCardListAdapters = new List<View>() {
            @Override
            public void add(int location, View object) {

            }

            @Override
            public boolean add(View object) {
                return false;
            }

            @Override
            public boolean addAll(int location, @NonNull Collection<? extends View> collection) {
                return false;
            }

            @Override
            public boolean addAll(Collection<? extends View> collection) {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public boolean contains(Object object) {
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> collection) {
                return false;
            }

            @Override
            public View get(int location) {
                return null;
            }

            @Override
            public int indexOf(Object object) {
                return 0;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @NonNull
            @Override
            public Iterator<View> iterator() {
                return null;
            }

            @Override
            public int lastIndexOf(Object object) {
                return 0;
            }

            @NonNull
            @Override
            public ListIterator<View> listIterator() {
                return null;
            }

            @NonNull
            @Override
            public ListIterator<View> listIterator(int location) {
                return null;
            }

            @Override
            public View remove(int location) {
                return null;
            }

            @Override
            public boolean remove(Object object) {
                return false;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean retainAll(Collection<?> collection) {
                return false;
            }

            @Override
            public View set(int location, View object) {
                return null;
            }

            @Override
            public int size() {
                return 0;
            }

            @NonNull
            @Override
            public List<View> subList(int start, int end) {
                return null;
            }

            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Override
            public <T> T[] toArray(T[] array) {
                return null;
            }
        };

        // Every row is built and measured: five rows of 200 px with 2 px dividers give 5×200 + 2×4
        // = 1008 px.
        for (int i = 0; i < listadapter.getCount(); i++) {
            // convertViewは必ずnull
            View listItem = listadapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            viewCardListAdapters.add(listItem);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        Log.d("","totalHeight:" + totalHeight);
        Log.d("","listView.getDividerHeight():" + listView.getDividerHeight());
        params.height = totalHeight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        return viewCardListAdapters;
    }

    /**
     * Runs only on save. For each index it asks the adapter for a view, offering viewList's
     * element at that index as convertView, and passes the result with the index to
     * saveCardListAdapter.
     */
    public void getListView(ListView listView,List<View> viewList,CardListAdapter listadapter) {
        for (int i = 0; i < listadapter.getCount(); i++) {
            View listItem = listadapter.getView(i, viewList.get(i), listView);
            listadapter.saveCardListAdapter(i,listItem);
        }
    }
    /**
     * Same single-row sizing as the RDM variant, for the basic list.
     */
    public void setBasicListViewHeightBasedOnChildren(ListView listView, BasicListAdapter listadapter) {
        int totalHeight = 0;

        // Adapterのデフォルトのアイテムを取得
        View listItem = listadapter.getView(0, null, listView);

        listItem.measure(0, 0);
        totalHeight += listItem.getMeasuredHeight();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        Log.d("","totalHeight:" + totalHeight);
        Log.d("","listView.getDividerHeight():" + listView.getDividerHeight());
        // リストの高さを設定
        params.height = totalHeight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    /**
     * Sums every row, including the blank one appended in onResume.
     */
    public void setSoundListViewHeightBasedOnChildren(ListView listView, SoundListAdapter listadapter) {
        int totalHeight = 0;
        for (int i = 0; i < listadapter.getCount(); i++) {
            // convertViewは必ずnull
            View listItem = listadapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        Log.d("","totalHeight:" + totalHeight);
        Log.d("","listView.getDividerHeight():" + listView.getDividerHeight());
        params.height = totalHeight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onClick(View view) {
        Log.d("view ID:","view ID:" + view.getId());
        // textBasicMessage toggles the card list (listView) and textBasicAuthMessage toggles
        // basicListView. Any state other than GONE, INVISIBLE included, becomes GONE.
        switch(view.getId()){
            case R.id.textRDMMessage:
                if(rdmListView.getVisibility() == View.GONE){
                    rdmListView.setVisibility(View.VISIBLE);
                }else{
                    rdmListView.setVisibility(View.GONE);
                }
                break;
            case R.id.textBasicMessage:
                if(listView.getVisibility() == View.GONE){
                    listView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.GONE);
                }
                break;
            case R.id.textBasicAuthMessage:
                if(basicListView.getVisibility() == View.GONE){
                    basicListView.setVisibility(View.VISIBLE);
                }else{
                    basicListView.setVisibility(View.GONE);
                }
                break;
            case R.id.textSoundMessage:
                if(soundListView.getVisibility() == View.GONE){
                    soundListView.setVisibility(View.VISIBLE);
                }else{
                    soundListView.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSave:
                //設定を保存
                getListView(listView,viewCardListAdapter,adapter);
                rdmListAdapter.saveRDM();
                basicAdapter.saveBasicListAdapter();
                finish();
                break;
            default:
                break;
        }
    }

    //戻るキーで画面を閉じる
    @Override
    public  void  onBackPressed(){
        // Closes without the save steps, so RDM edits held only in RDMListAdapter's userInfo are
        // not written.
        finish();
    }

    //スクロール位置の調整用
    public class CheckTimerTask extends TimerTask {
        @Override
        public void run() {
            // 0.5秒後に実行
            SettingListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // 先頭までスクロール
                    ScrollView scroll = findViewById(R.id.scrollView1);
                    scroll.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }
}
